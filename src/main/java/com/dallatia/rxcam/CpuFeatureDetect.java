package com.dallatia.rxcam;

/**
 * Asks the CPU for its features through its own native library.
 */
public class CpuFeatureDetect {

	/** Whether the native library loaded; cpuSupportNeon can be called only then. */
	public static boolean isLoadLib = false;

	/** Below 0: the CPU has no NEON. */
	public native int cpuSupportNeon();

	static {
		try {
			// A missing or unloadable library leaves isLoadLib false instead of failing class
			// loading.
			System.loadLibrary("cpufeature");
			isLoadLib = true;
		} catch (UnsatisfiedLinkError e) {
			// isLoadLib stays false
		}
	}
}
