package com.dallatia.rxcam.network;

/**
 * A channel's parameters, as SCDevice.getParam/setParam take them.
 */
public class ChannelParam {
}
