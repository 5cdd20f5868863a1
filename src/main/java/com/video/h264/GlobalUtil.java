package com.video.h264;

import java.util.concurrent.Semaphore;

/**
 * Switches and the lock shared by the tunnel's connections.
 */
public class GlobalUtil
{
    /** Every link goes through the relay: the LAN search and the direct modes are skipped. */
    public static boolean ONLYFORWARDING = false;

    /** The relay fallback after a failed UDP link is never asked for. */
    public static boolean IGNOREFORWARDING = false;

    /** This phone's LAN address, kept by ConnectionChangeReceiver; null when unknown. */
    public static String LocalHost;

    /**
     * One UDP exchange with the servers at a time. A hole punch keeps it after success and it is
     * released later, often on another thread, so it is a semaphore and not an owned lock.
     */
    private static final Semaphore lock = new Semaphore(1);

    public static void lockAcquire()
    {
        // An interrupt does not end the wait; the thread keeps waiting and its interrupt status is
        // kept.
        lock.acquireUninterruptibly();
    }

    public static void lockRelease()
    {
        // Nothing checks the caller or the count, so each release must match exactly one acquire.
        // An extra release leaves two permits, and two exchanges can then run at once.
        lock.release();
    }
}
