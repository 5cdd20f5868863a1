package com.dallatia.rxcam.network;

/**
 * The device's properties, as SCDevice.getDeviceInfo takes them.
 */
public class DeviceProperty {
}
