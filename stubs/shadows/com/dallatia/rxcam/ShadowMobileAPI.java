package com.dallatia.rxcam;

// Stands in for the device SDK behind MobileAPI's natives (libffmpeg, libANKOclient, libRSIOSNet)
// and for the DVR it talks to: the device described by stubs/dvr.properties (address, port, user,
// password, channels, MAC, ids, type, recordings). Answers come on a worker thread through
// MobileAPI.update and MobileAPI.requestRender; streams give a frame every 100 ms, recorders write
// one line per frame (its time in microseconds) that the local player (dvrId 0, channel 0) plays
// back. The DVR also listens on its address and port and gives every connection its MAC, so a login
// through another port (a tunnel's, netMode 2) finds out whether that port leads to it.
// Message codes are those of network/PlayInfo.

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.TimeInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Implements(MobileAPI.class)
public class ShadowMobileAPI {

    private static final String MAGIC = "dvr stand-in recording";
    private static final Properties cfg = new Properties();
    /** {year, month, day, start minute, end minute, type} */
    private static final List<int[]> records = new ArrayList<int[]>();

    static {
        try (FileReader r = new FileReader("stubs/dvr.properties")) {
            cfg.load(r);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String rec : cfg.getProperty("recordings").split(",")) {
            int[] v = Arrays.stream(rec.trim().split("[- :]+")).mapToInt(Integer::parseInt).toArray();
            records.add(new int[] {v[0], v[1], v[2], v[3] * 60 + v[4], v[5] * 60 + v[6], v[7]});
        }
        try {
            ServerSocket listen = new ServerSocket(Integer.parseInt(cfg.getProperty("port")), 50, InetAddress.getByName(cfg.getProperty("address")));
            Thread t = new Thread(() -> {
                while (true)
                    try (Socket s = listen.accept()) {
                        s.getOutputStream().write(cfg.getProperty("mac").getBytes());
                    } catch (IOException e) {
                    }
            }, "dvr-stand-in port");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dvr-stand-in");
        t.setDaemon(true);
        return t;
    });
    private static final Set<Integer> logins = ConcurrentHashMap.newKeySet();
    private static final Map<String, Stream> streams = new ConcurrentHashMap<String, Stream>();
    private static final Map<Integer, Integer> months = new ConcurrentHashMap<Integer, Integer>();
    private static final Map<String, SearchChannelObject> days = Collections.synchronizedMap(new HashMap<String, SearchChannelObject>());
    /** What reached the device that only its camera head or speaker would show: "live dvrId channel streamType", "mute dvrId channel mute", "ptz dvrId channel ptzCmd action step speed". */
    public static final List<String> commands = new CopyOnWriteArrayList<String>();

    /** A stream: type 1 live, 2 playback, 0 the local player; pos is its time in microseconds. */
    private static class Stream {
        final int type, dvrId, channel;
        final long flag, begin;
        volatile long pos, end;
        volatile int speed = 1;
        volatile boolean paused;
        volatile PrintWriter rec;
        ScheduledFuture<?> task;

        Stream(int type, int dvrId, int channel, long flag, long begin, long end) {
            this.type = type;
            this.dvrId = dvrId;
            this.channel = channel;
            this.flag = flag;
            this.begin = pos = begin;
            this.end = end;
        }
    }

    private static void post(int type, int data, int reserve, int dvrId, int channel, long flag) {
        worker.schedule(() -> MobileAPI.update(type, data, reserve, dvrId, channel, flag), 50, TimeUnit.MILLISECONDS);
    }

    private static void start(Stream s) {
        stop(stream(s.dvrId, s.channel));
        streams.put(s.dvrId + ":" + s.channel, s);
        s.task = worker.scheduleAtFixedRate(() -> {
            if (!s.paused)
                frame(s);
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * One frame: time moves on by 100 ms at the stream's speed (negative: 1/n), playback skipping
     * to the next recording; then it is recorded and rendered, or the stream ends.
     */
    private static void frame(Stream s) {
        long pos = s.type == 1 ? System.currentTimeMillis() * 1000 : s.pos + (s.speed > 0 ? 100000L * s.speed : 100000L / -s.speed);
        if (s.type == 2)
            pos = recorded(pos);
        if (pos < 0 || s.end > 0 && pos > s.end) {
            stop(s);
            if (s.type == 0)
                MobileAPI.update(9999, 0, 0, 0, 0, 0);
            else
                MobileAPI.update(2, 300, 0, s.dvrId, s.channel, s.flag);
            return;
        }
        s.pos = pos;
        PrintWriter rec = s.rec;
        if (rec != null)
            rec.println(pos);
        MobileAPI.requestRender(s.dvrId, s.channel, s.flag);
    }

    private static Stream stream(int dvrId, int channel) {
        return streams.get(dvrId + ":" + channel);
    }

    private static void stop(Stream s) {
        if (s != null && streams.remove(s.dvrId + ":" + s.channel, s)) {
            s.task.cancel(false);
            stopRecord(s);
        }
    }

    private static int startRecord(int dvrId, int channel, String path) {
        Stream s = stream(dvrId, channel);
        if (s == null)
            return -1;
        try {
            PrintWriter rec = new PrintWriter(new FileWriter(path), true);
            rec.println(MAGIC);
            s.rec = rec;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static int stopRecord(Stream s) {
        PrintWriter rec = s == null ? null : s.rec;
        if (rec != null) {
            s.rec = null;
            rec.close();
        }
        return 0;
    }

    private static long utc(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis() * 1000;
    }

    /** pos if it falls in a recording, else the start of the next one that day; -1 if none. */
    private static long recorded(long pos) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(pos / 1000);
        long day = utc(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0, 0), next = -1;
        for (int[] r : records) {
            long from = day + r[3] * 60000000L, to = day + r[4] * 60000000L;
            long at = Math.max(from, pos);
            if (day == utc(r[0], r[1], r[2], 0, 0, 0) && to > pos && (next < 0 || at < next))
                next = at;
        }
        return next;
    }

    private static TimeInfo timeInfo(int minutes, int flag) {
        TimeInfo t = new TimeInfo();
        t.time = minutes;
        t.flag = flag;
        return t;
    }

    @Implementation
    protected int init() {
        return 0;
    }

    @Implementation
    protected void destroy() {
        for (Stream s : streams.values())
            stop(s);
        logins.clear();
    }

    /** Whether host:port leads to this DVR: a connection there gets its MAC. */
    private static boolean reaches(String host, String port) {
        byte[] mac = cfg.getProperty("mac").getBytes();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, Integer.parseInt(port)), 3000);
            s.setSoTimeout(10000);
            byte[] got = new byte[mac.length];
            new DataInputStream(s.getInputStream()).readFully(got);
            return Arrays.equals(mac, got);
        } catch (Exception e) {
            return false;
        }
    }

    /** loginType 1 takes the DVR's P2P id for host; netMode 2 (a tunnel's local port) is tried out on a thread of its own. */
    @Implementation
    protected int login(String[] hostPortUserPwd, int dvrId, int loginType, int netMode, long flag) {
        String[] a = hostPortUserPwd;
        if (loginType != 1 && netMode == 2)
            new Thread(() -> answer(a, reaches(a[0], a[1]), dvrId, flag)).start();
        else
            answer(a, cfg.getProperty(loginType == 1 ? "p2pid" : "address").equals(a[0]) && cfg.getProperty("port").equals(a[1]), dvrId, flag);
        return 0;
    }

    private static void answer(String[] a, boolean found, int dvrId, long flag) {
        int code = !found ? 2
                : !cfg.getProperty("user").equals(a[2]) ? 12
                : !cfg.getProperty("password").equals(a[3]) ? 13 : 11;
        if (code == 11)
            logins.add(dvrId);
        else
            logins.remove(dvrId);
        post(0, code, 0, dvrId, 0, flag);
    }

    @Implementation
    protected int loginOut(int dvrId) {
        logins.remove(dvrId);
        for (Stream s : streams.values())
            if (s.dvrId == dvrId)
                stop(s);
        return 0;
    }

    @Implementation
    protected LoginRsp getLoginRsp(int dvrId) {
        LoginRsp rsp = new LoginRsp();
        rsp.setChCount(getChannelNum(dvrId));
        rsp.setAnalogChCount(rsp.getChCount());
        rsp.setMacAddr(cfg.getProperty("mac").getBytes());
        return rsp;
    }

    @Implementation
    protected int getChannelNum(int dvrId) {
        return logins.contains(dvrId) ? Integer.parseInt(cfg.getProperty("channels")) : 0;
    }

    @Implementation
    protected String getP2PId(int dvrId) {
        return logins.contains(dvrId) ? cfg.getProperty("p2pid") : null;
    }

    @Implementation
    protected int getDeviceType(int dvrId) {
        return logins.contains(dvrId) ? Integer.parseInt(cfg.getProperty("type")) : 0;
    }

    @Implementation
    protected int liveStart(int dvrId, int channel, int streamType, long flag) {
        commands.add("live " + dvrId + " " + channel + " " + streamType);
        boolean on = logins.contains(dvrId);
        if (on)
            start(new Stream(1, dvrId, channel, flag, System.currentTimeMillis() * 1000, 0));
        post(1, on ? 21 : 22, 0, dvrId, channel, flag);
        return 0;
    }

    @Implementation
    protected int liveStop(int dvrId, int channel) {
        stop(stream(dvrId, channel));
        return 0;
    }

    @Implementation
    protected int liveStartRecord(int dvrId, int channel, String path) {
        return startRecord(dvrId, channel, path);
    }

    @Implementation
    protected int liveStopRecord(int dvrId, int channel) {
        return stopRecord(stream(dvrId, channel));
    }

    /** A small grey PNG for the frame of a running stream (dvrId 0: the local player). */
    @Implementation
    protected int snapshot(int dvrId, int channel, String path, int snapshotType) {
        if (stream(dvrId, channel) == null)
            return 0;
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.PNG, 100, out) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected int playStart(int dvrId, int channel, int year, int month, int day, int hour, int minute, int second,
            int endHour, int endMinute, int endSecond, boolean clear, long flag) {
        boolean on = logins.contains(dvrId);
        if (on)
            start(new Stream(2, dvrId, channel, flag, utc(year, month, day, hour, minute, second),
                    utc(year, month, day, endHour, endMinute, endSecond)));
        post(2, on ? 121 : 122, 0, dvrId, channel, flag);
        return 0;
    }

    @Implementation
    protected int playStop(int dvrId, int channel, boolean stopAudio) {
        stop(stream(dvrId, channel));
        return 0;
    }

    @Implementation
    protected long getPlayTime(int dvrId, int channel) {
        Stream s = stream(dvrId, channel);
        return s == null ? 0 : s.pos;
    }

    @Implementation
    protected int playSeek(int dvrId, int channel, int year, int month, int day, int hour, int minute, int second,
            int endHour, int endMinute, int endSecond, boolean clear) {
        Stream s = stream(dvrId, channel);
        if (s == null)
            return -1;
        s.pos = utc(year, month, day, hour, minute, second);
        s.end = utc(year, month, day, endHour, endMinute, endSecond);
        return 0;
    }

    private static int pause(int dvrId, int channel, boolean paused) {
        Stream s = stream(dvrId, channel);
        if (s != null)
            s.paused = paused;
        return 0;
    }

    /** Holds the stream paused and shows its next frame. */
    private static int step(int dvrId, int channel) {
        Stream s = stream(dvrId, channel);
        if (s != null) {
            s.paused = true;
            worker.execute(() -> frame(s));
        }
        return 0;
    }

    /** A speed change plays on at that speed, out of a pause or step. */
    private static int speed(int dvrId, int channel, int speed) {
        Stream s = stream(dvrId, channel);
        if (s != null) {
            s.speed = speed;
            s.paused = false;
        }
        return 0;
    }

    @Implementation
    protected int playPause(int dvrId, int channel) {
        return pause(dvrId, channel, true);
    }

    @Implementation
    protected int playResume(int dvrId, int channel) {
        return pause(dvrId, channel, false);
    }

    @Implementation
    protected int playSingleFrame(int dvrId, int channel) {
        return step(dvrId, channel);
    }

    @Implementation
    protected void playFF(int dvrId, int channel, int speed) {
        speed(dvrId, channel, speed);
    }

    @Implementation
    protected int playRecordStart(int dvrId, int channel, String path) {
        return startRecord(dvrId, channel, path);
    }

    @Implementation
    protected int playRecordStop(int dvrId, int channel) {
        return stopRecord(stream(dvrId, channel));
    }

    /** Day mask of the recordings of a month: bit day-1. */
    @Implementation
    protected int searchMonth(int dvrId, int year, int month, long flag) {
        boolean on = logins.contains(dvrId);
        int mask = 0;
        for (int[] r : records)
            if (on && r[0] == year && r[1] == month)
                mask |= 1 << (r[2] - 1);
        months.put(dvrId, mask);
        post(1001, mask, on ? 101 : 102, dvrId, 0, flag);
        return 0;
    }

    @Implementation
    protected int getMonthResult(int dvrId) {
        Integer mask = months.get(dvrId);
        return mask == null ? 0 : mask;
    }

    /** The day from 00:00 as back-to-back spans of minutes, flag 1 where recorded (recordType: a mask of the app's record types, 255 all). */
    @Implementation
    protected int searchDay(int dvrId, int channel, int year, int month, int day, int recordType, long flag) {
        boolean on = logins.contains(dvrId);
        List<int[]> found = new ArrayList<int[]>();
        for (int[] r : records)
            if (on && r[0] == year && r[1] == month && r[2] == day && (recordType & r[5]) != 0)
                found.add(r);
        Collections.sort(found, (p, q) -> p[3] - q[3]);
        SearchChannelObject result = null;
        if (!found.isEmpty()) {
            result = new SearchChannelObject();
            result.dvrId = dvrId;
            result.channel = channel;
            result.type = recordType;
            result.times = new ArrayList<TimeInfo>();
            int at = 0;
            for (int[] r : found) {
                if (r[3] > at)
                    result.times.add(timeInfo(r[3] - at, 0));
                result.times.add(timeInfo(r[4] - r[3], 1));
                at = r[4];
            }
        }
        days.put(dvrId + ":" + channel, result);
        post(1002, 0, on ? 101 : 102, dvrId, channel, flag);
        return 0;
    }

    @Implementation
    protected SearchChannelObject searchDayDetail(int dvrId, int channel) {
        return days.get(dvrId + ":" + channel);
    }

    /** Plays a file a stand-in recorder wrote, as dvrId 0 channel 0; 1 when it opened. */
    @Implementation
    protected int localStart(String path) {
        List<Long> times = new ArrayList<Long>();
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            if (!MAGIC.equals(in.readLine()))
                return -1;
            for (String line; (line = in.readLine()) != null; )
                times.add(Long.parseLong(line));
        } catch (IOException e) {
            return -1;
        }
        if (times.isEmpty())
            return -1;
        start(new Stream(0, 0, 0, 0, times.get(0), times.get(times.size() - 1)));
        return 1;
    }

    @Implementation
    protected int localStop() {
        stop(stream(0, 0));
        return 0;
    }

    @Implementation
    protected ArrayList<Long> getLocalRange() {
        Stream s = stream(0, 0);
        return s == null ? null : new ArrayList<Long>(Arrays.asList(s.begin, s.end));
    }

    @Implementation
    protected long getLocalTime() {
        return getPlayTime(0, 0);
    }

    @Implementation
    protected int localSeek(long timestamp) {
        Stream s = stream(0, 0);
        if (s != null)
            s.pos = timestamp;
        return 0;
    }

    @Implementation
    protected int localPause() {
        return pause(0, 0, true);
    }

    @Implementation
    protected int localResume() {
        return pause(0, 0, false);
    }

    @Implementation
    protected int localStep() {
        return step(0, 0);
    }

    @Implementation
    protected int localPlayFF(int speed) {
        return speed(0, 0, speed);
    }

    // No picture, sound or camera head: these have nothing to do (mute and PTZ are noted in commands).
    @Implementation
    protected int liveMute(int dvrId, int channel, int mute) {
        commands.add("mute " + dvrId + " " + channel + " " + mute);
        return 0;
    }
    @Implementation
    protected void playMute(int dvrId, int channel, int mute) {}
    @Implementation
    protected void localPlayMute(int enable) {}
    @Implementation
    protected int ptzControl(int dvrId, int channel, int ptzCmd, int action, int step, int speed) {
        commands.add("ptz " + dvrId + " " + channel + " " + ptzCmd + " " + action + " " + step + " " + speed);
        return 0;
    }
    @Implementation
    protected void setOpenMenu(boolean openMenu) {}
    @Implementation
    protected void opengl2Init() {}
    @Implementation
    protected void setViewport(int x, int y, int width, int height) {}
    @Implementation
    protected int render(int dvrId, int channel, boolean playSound, int left, int top, int right, int bottom) { return 0; }
    @Implementation
    protected void snapshotCapture() {}
    @Implementation
    protected void releaseSnapshotCapture() {}
}
