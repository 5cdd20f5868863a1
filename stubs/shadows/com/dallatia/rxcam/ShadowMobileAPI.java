/*
 * Static state ties the calls together: logins gates every answer, streams holds at most one
 * Stream per "dvrId:channel", and the single worker thread runs each stream's 100 ms ticks and the
 * update posts 50 ms after the call that made them. Reading the settings, parsing the recordings
 * and opening the listening socket all happen in the static initializer, which throws
 * IllegalStateException if any of them fails.
 */
package com.dallatia.rxcam;

// Stands in for the device SDK behind MobileAPI's natives (libffmpeg, libANKOclient, libRSIOSNet)
// and for the DVR it talks to: the device described by stubs/dvr.properties (address, port, user,
// password, channels, MAC, ids, type, recordings). Answers come on a worker thread through
// MobileAPI.update and MobileAPI.requestRender; streams give a frame every 100 ms, recorders write
// one line per frame (its time in microseconds) that the local player (dvrId 0, channel 0) plays
// back. The DVR also listens on its address and port and gives every connection its MAC, so a login
// through another port (a tunnel's, netMode 2) finds out whether that port leads to it.
// Message codes are those of network/PlayInfo. Each device (dvrId) keeps its configuration, made
// from the same settings at its first login; its users are the logins the device accepts.

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.TimeInfo;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.viewdata.ConfInfoData;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;
import com.dallatia.rxcam.viewdata.ConfMainStreamData;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.ConfScheduleData;
import com.dallatia.rxcam.viewdata.ConfSubStreamData;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.dallatia.rxcam.viewdata.LoginRsp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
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
@SuppressWarnings("unchecked")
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
            // Each entry splits on '-', ' ' and ':' into eight numbers: year, month, day, start
            // hour and minute, end hour and minute, and type; a start of 08:30 becomes minute 510.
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
    /** What reached the device that only its camera head or speaker would show: "live dvrId channel streamType", "mute dvrId channel mute", "playmute dvrId channel mute", "ptz dvrId channel ptzCmd action step speed". */
    public static final List<String> commands = new CopyOnWriteArrayList<String>();
    /** Each device's configuration by part ("info", "osd", "live", "sub", "main", "network", "schedule", "users"); kept after logout. */
    public static final Map<Integer, Map<String, Object>> configs = new ConcurrentHashMap<Integer, Map<String, Object>>();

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
        // Starting replaces any stream already on that dvrId and channel, so a live start ends a
        // playback running on the same channel.
        stop(stream(s.dvrId, s.channel));
        streams.put(s.dvrId + ":" + s.channel, s);
        s.task = worker.scheduleAtFixedRate(() -> {
            if (!s.paused)
                frame(s);
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * One frame: time moves on by 100 ms at the stream's speed (negative: 1/n), playback skipping
     * to the next recording; then it is recorded and rendered, or the stream ends. The move holds
     * the stream's lock, as seeks do, so a seek from the app's thread is never overwritten.
     */
    private static void frame(Stream s) {
        long pos;
        boolean ended;
        synchronized (s) {
            // Live time is the wall clock; other streams move on by 100 ms times speed, or divided
            // by -speed when it is negative: speed 4 gives 400000 µs a tick, speed -2 gives 50000.
            pos = s.type == 1 ? System.currentTimeMillis() * 1000 : s.pos + (s.speed > 0 ? 100000L * s.speed : 100000L / -s.speed);
            if (s.type == 2)
                pos = recorded(pos);
            // A -1 from recorded() or a pos past a set end stops the stream; end 0 means no end,
            // as for live streams.
            ended = pos < 0 || s.end > 0 && pos > s.end;
            if (!ended)
                s.pos = pos;
        }
        if (ended) {
            stop(s);
            if (s.type == 0)
                MobileAPI.update(9999, 0, 0, 0, 0, 0);
            else
                MobileAPI.update(2, 300, 0, s.dvrId, s.channel, s.flag);
            return;
        }
        PrintWriter rec = s.rec;
        if (rec != null)
            rec.println(pos);
        MobileAPI.requestRender(s.dvrId, s.channel, s.flag);
    }

    private static Stream stream(int dvrId, int channel) {
        return streams.get(dvrId + ":" + channel);
    }

    private static void stop(Stream s) {
        // remove(key, s) drops only this very stream, so ending a stream that start() has already
        // replaced leaves the new one running.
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
            // Only recordings on pos's UTC day count, and one ending at or before pos is skipped:
            // pos 09:00 with recordings 08:00-08:30 and 10:00-11:00 gives 10:00.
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
            // readFully waits up to 10 s for the whole MAC; a short read, a timeout or a refused
            // connection gives false.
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
        // Checking a tunnel's port connects and reads the MAC, which can take seconds, so it runs
        // off the caller's thread.
        if (loginType != 1 && netMode == 2)
            new Thread(() -> answer(a, reaches(a[0], a[1]), dvrId, flag)).start();
        else
            answer(a, cfg.getProperty(loginType == 1 ? "p2pid" : "address").equals(a[0]) && cfg.getProperty("port").equals(a[1]), dvrId, flag);
        return 0;
    }

    /** After the host and port, the device's active users: their names and passwords. */
    private static void answer(String[] a, boolean found, int dvrId, long flag) {
        ConfUserData user = null;
        for (ConfUserData u : (List<ConfUserData>) config(dvrId).get("users"))
            if (u.getHaveUser() == 1 && a[2].equals(new String(u.getUserName())))
                user = u;
        // Codes: 2 when host or port do not lead here, 12 when no active user has that name, 13
        // for a wrong password, 11 when logged in; if several users match, the last one wins.
        int code = !found ? 2
                : user == null ? 12
                : !a[3].equals(new String((byte[]) field(user, "Password"))) ? 13 : 11;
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
        synchronized (s) {
            s.pos = utc(year, month, day, hour, minute, second);
            s.end = utc(year, month, day, endHour, endMinute, endSecond);
        }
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
            // frame() itself does not check paused, so this one frame runs on the worker while the
            // scheduled ticks stay held.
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
            // Gaps before each recording become flag 0 spans: recordings at minutes 60-120 and
            // 180-200 give 60 off, 60 on, 60 off, 20 on; nothing is added after the last
            // recording.
            int at = 0;
            for (int[] r : found) {
                if (r[3] > at)
                    result.times.add(timeInfo(r[3] - at, 0));
                result.times.add(timeInfo(r[4] - r[3], 1));
                at = r[4];
            }
        }
        // A day without recordings stores null, which searchDayDetail then returns.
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
        // A file with the header but no frames is refused.
        if (times.isEmpty())
            return -1;
        // The local player's range runs from the first to the last recorded time.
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
            synchronized (s) {
                s.pos = timestamp;
            }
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

    private static Map<String, Object> config(int dvrId) {
        return configs.computeIfAbsent(dvrId, id -> factory());
    }

    /** A configuration from stubs/dvr.properties (channels, port, address, MAC, user, password); the rest as from the factory. */
    private static Map<String, Object> factory() {
        // all has one bit per channel: 4 channels give 0b1111.
        int channels = Integer.parseInt(cfg.getProperty("channels")), all = (1 << channels) - 1;
        Map<String, Object> c = new ConcurrentHashMap<String, Object>();
        ConfInfoData info = new ConfInfoData();
        field(info, "deviceName", "DVR".getBytes());
        field(info, "deviceId", 1);
        field(info, "deviceType", (channels + "CH DVR").getBytes());
        for (String version : new String[] {"hardwareVer", "softwareVer", "ieClientVer"})
            field(info, version, "1.0".getBytes());
        field(info, "macAddress", cfg.getProperty("mac").getBytes());
        c.put("info", info);
        ConfLiveOsdSetData osd = new ConfLiveOsdSetData();
        osd.setPreviewTimeSet(1);
        osd.setRecordTimeSet(1);
        c.put("osd", osd);
        ArrayList<ConfLiveData> live = new ArrayList<ConfLiveData>();
        ArrayList<ConfSubStreamData> sub = new ArrayList<ConfSubStreamData>();
        ArrayList<ConfMainStreamData> main = new ArrayList<ConfMainStreamData>();
        ArrayList<ConfScheduleData> schedule = new ArrayList<ConfScheduleData>();
        for (int ch = 1; ch <= channels; ch++) {
            ConfLiveData l = new ConfLiveData();
            l.setChannelName(("CH" + ch).getBytes());
            l.setPreview(1);
            l.setPreviewTimeSet(1);
            l.setRecordTimeSet(1);
            live.add(l);
            ConfSubStreamData s = new ConfSubStreamData();
            s.setSubVideo(1);
            s.setSubFps(15);
            s.setSubBitrate(1);
            sub.add(s);
            ConfMainStreamData m = new ConfMainStreamData();
            m.setMainFps(25);
            m.setMainBitrate(5);
            m.setMainAudio(1);
            main.add(m);
            // hour h is bit h: normal recording all day
            ConfScheduleData d = new ConfScheduleData();
            d.setNormalHourList(new ArrayList<Integer>(Collections.nCopies(7, 0xFFFFFF)));
            d.setMotionHourList(new ArrayList<Integer>(Collections.nCopies(7, 0)));
            d.setAlarmHourList(new ArrayList<Integer>(Collections.nCopies(7, 0)));
            schedule.add(d);
        }
        c.put("live", live);
        c.put("sub", sub);
        c.put("main", main);
        c.put("schedule", schedule);
        ConfNetworkData net = new ConfNetworkData();
        net.setType(1);
        net.setClientPort(Integer.parseInt(cfg.getProperty("port")));
        net.setHttpPort(80);
        try {
            net.setIpAddress(InetAddress.getByName(cfg.getProperty("address")).getAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        net.setSubnetMask(new byte[] {(byte) 255, (byte) 255, (byte) 255, 0});
        byte[] gateway = net.getIpAddress().clone();
        gateway[3] = 1;
        net.setGateway(gateway);
        net.setDns1(gateway);
        net.setDns2(gateway);
        c.put("network", net);
        c.put("users", new ArrayList<ConfUserData>(Arrays.asList(user(cfg.getProperty("user"), cfg.getProperty("password"), 1, all),
                user("guest", "", 0, 0))));
        return c;
    }

    /** A user; on 1: active, with a password and every right on the given channels. */
    private static ConfUserData user(String name, String password, int on, long channels) {
        ConfUserData u = new ConfUserData();
        u.setUserName(name.getBytes());
        u.setPassword(password.getBytes());
        u.setHaveSwitch(on);
        u.setHaveUser(on);
        UserRightParam r = new UserRightParam();
        r.UserSetRight = on * 0x7F;
        r.UserBackup = r.UserPlayBack = r.UserPreview = r.UserPtzControl = on;
        r.BackupChannel = r.PlayBackChannel = r.PreviewChannel = r.PtzControlChannel = channels;
        field(u, "UserRights", r);
        return u;
    }

    /** Sets (given a value) and reads a field that the app's class has no accessor for, as the native SDK does. */
    private static Object field(Object o, String name, Object... value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            if (value.length > 0)
                f.set(o, value[0]);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A deep copy, as data crossing the native boundary is. */
    private static <T> T copy(T o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Every stored part must be Serializable, or this throws IllegalStateException; get
            // and set each copy, so the app's edits reach the stored configuration only through
            // set.
            new ObjectOutputStream(bytes).writeObject(o);
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of a part of a logged-in device's configuration; null when it is not logged in. */
    private static <T> T get(int dvrId, String part) {
        return logins.contains(dvrId) ? (T) copy(config(dvrId).get(part)) : null;
    }

    /** Keeps a copy of a part; 1, or -1 when the device is not logged in. */
    private static int set(int dvrId, String part, Object value) {
        if (!logins.contains(dvrId))
            return -1;
        config(dvrId).put(part, copy(value));
        return 1;
    }

    /** The configuration is at hand once logged in: 0, or -1 when not. */
    private static int ready(int dvrId) {
        return logins.contains(dvrId) ? 0 : -1;
    }

    @Implementation
    protected int getUiType(int dvrId) {
        return ready(dvrId) < 0 ? -1 : 1;
    }

    @Implementation
    protected int initInfoParameter(int dvrId) {
        return ready(dvrId);
    }

    @Implementation
    protected ConfInfoData getInfoParameter(int dvrId) {
        return get(dvrId, "info");
    }

    @Implementation
    protected int initLiveParameter(int dvrId) {
        return ready(dvrId);
    }

    @Implementation
    protected ConfLiveOsdSetData getConfLiveOsdSetData(int dvrId) {
        return get(dvrId, "osd");
    }

    @Implementation
    protected ArrayList<ConfLiveData> getConfLiveDataList(int dvrId) {
        return get(dvrId, "live");
    }

    @Implementation
    protected int setLiveParameter(int dvrId, ArrayList<ConfLiveData> liveDatas, ConfLiveOsdSetData osdSetData) {
        set(dvrId, "osd", osdSetData);
        // The result of setting osd is dropped; only the live part's result is returned.
        return set(dvrId, "live", liveDatas);
    }

    @Implementation
    protected int initSubStreamParameter(int dvrId) {
        return ready(dvrId);
    }

    @Implementation
    protected ArrayList<ConfSubStreamData> getSubStreamParameter(int dvrId) {
        return get(dvrId, "sub");
    }

    @Implementation
    protected int setSubStreamParameter(int dvrId, ArrayList<ConfSubStreamData> subStreamDatas) {
        return set(dvrId, "sub", subStreamDatas);
    }

    @Implementation
    protected int initMainStreamParameter(int dvrId) {
        return ready(dvrId);
    }

    @Implementation
    protected ArrayList<ConfMainStreamData> getMainStreamParameter(int dvrId) {
        return get(dvrId, "main");
    }

    @Implementation
    protected int setMainStreamParameter(int dvrId, ArrayList<ConfMainStreamData> mainStreamDatas) {
        return set(dvrId, "main", mainStreamDatas);
    }

    @Implementation
    protected int initNetworkParameter(int dvrId) {
        return ready(dvrId);
    }

    @Implementation
    protected ConfNetworkData getNetworkParameter(int dvrId) {
        return get(dvrId, "network");
    }

    @Implementation
    protected int setNetworkParameter(int dvrId, ConfNetworkData networkData) {
        return set(dvrId, "network", networkData);
    }

    @Implementation
    protected int initScheduleParameter(int dvrId) {
        return ready(dvrId);
    }

    @Implementation
    protected ArrayList<ConfScheduleData> getScheduleParameter(int dvrId) {
        return get(dvrId, "schedule");
    }

    @Implementation
    protected int setScheduleParameter(int dvrId, ArrayList<ConfScheduleData> scheduleDatas) {
        return set(dvrId, "schedule", scheduleDatas);
    }

    @Implementation
    protected int initUserParameter(int dvrId) {
        return ready(dvrId);
    }

    @Implementation
    protected ArrayList<ConfUserData> getUserParameter(int dvrId) {
        return get(dvrId, "users");
    }

    @Implementation
    protected int setUserParameter(int dvrId, ArrayList<ConfUserData> userDatas) {
        return set(dvrId, "users", userDatas);
    }

    // No picture, sound or camera head: these have nothing to do (mute and PTZ are noted in commands).
    @Implementation
    protected int liveMute(int dvrId, int channel, int mute) {
        commands.add("mute " + dvrId + " " + channel + " " + mute);
        return 0;
    }
    @Implementation
    protected void playMute(int dvrId, int channel, int mute) {
        commands.add("playmute " + dvrId + " " + channel + " " + mute);
    }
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
