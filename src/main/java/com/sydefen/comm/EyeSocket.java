/*
 * Manages one connection to a device, either a plain TCP socket or a session from the udt library,
 * behind shared read, write and close calls. connect(NetMode) picks the path: it gets addresses
 * and a mode from a SydeFenPack, then tries TCP, UDT to the peer's internal or external address,
 * UDP hole punching and server forwarding, calling itself again each time a step fails. mState
 * moves from Unconn to Wait to Run, or to Err, after which read and write refuse to work until
 * close(true) sets it back to Unconn. close(true) clears the isConnect flag, and every fallback
 * step checks that flag, so a close from another thread stops the chain.
 */
package com.sydefen.comm;

import android.util.Log;

import com.sydefen.comm.SydeFenPack.NetMode;
import com.udt.udt;
import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class EyeSocket {
    /**
     * The connect loops run i = 0..MaxConnRetry, so a value of 3 gives up to four attempts.
     */
    private final static int MaxConnRetry = 3;  //最大重连次数

    /**
     * socket 错误代码.
     * 
     */
    public class SocketErrCode {
        /**
         * getErrCode() returns these values. The constructors set ErrNone, and connect, read and
         * write set ErrConn, ErrRead and ErrWrite; ErrUnknown and ErrConnReset are never set in
         * this class.
         */
        public final static int ErrNone = 0; //无错误
        public final static int ErrUnknown = 16; //未知错误
        public final static int ErrConn = 17; //连接错误
        public final static int ErrRead = 18; //读数据错误
        public final static int ErrWrite = 19; //写数据错误
        public final static int ErrConnReset = 20; //连接被重置
    }

    /**
     * Chosen during connect. It decides whether read, write and getReceiveBufferSize use udtSocket
     * and UDTHandle or the TCP streams.
     */
    public static enum ConnectType {
        UDTSocket,
        TCPSocket
    }

    /**
     * socket 状态代码.
     * 
     */
    public static enum SocketState {
        /**
         * setRunning switches only between Wait and Run. shouldReadMore is true only in Run.
         */
        SocketStateErr, //产生错误
        SocketStateUnconn, //未连接
        SocketStateWait, //已连接，等待中
        SocketStateRun //运行中
    }

    /**
     * ConnTimeOut bounds each Socket.connect. SocketTimeOut becomes SO_TIMEOUT, so a TCP read that
     * blocks more than 10 s throws, and read() turns that into Err and returns -2.
     */
    private static final int ConnTimeOut = 10 * 1000; //单位ms
    private static int SocketTimeOut = 10 * 1000; //单位ms
    private String mHost = null;
    private int mPort = 0;
    private Socket mSocket = null;
    private InputStream mInput = null; //输入流
    private OutputStream mOutput = null; //输出流
    /**
     * This value is applied to every Socket created later in either connect method, before it
     * connects.
     */
    private int mSocketRevBufferSize = 0; //接收Buffer大小 0:默认大小
    private SocketState mState = null; //socket 状态
    private int mErrCode = 0; //错误代码
    private EyeDeviceInfo mDeviceInfo;
    private ConnectType mConnType;
    /**
     * A UDTHandle of 0 means no open UDT session. read() checks for this, and close() zeroes the
     * handle before closing it.
     */
    private udt udtSocket = null;
    private int UDTHandle = 0;

    // 打洞成功后复用的UDP socket句柄
    private int sockFd;


    /**
     * Host and port start as the device's own values. connect(NetMode) replaces them with the
     * address that suits the chosen mode.
     */
    public EyeSocket(EyeDeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mHost = deviceInfo.getHost();
        mPort = deviceInfo.getPort();
        mState = SocketState.SocketStateUnconn;
        mErrCode = SocketErrCode.ErrNone;
    }

    /**
     * Only host and port are kept. mDeviceInfo stays null, so getDevice() returns null for this
     * socket.
     */
    public EyeSocket(String host, int port ,String deviceName) {
        mHost = host;
        mPort = port;
        mState = SocketState.SocketStateUnconn;
        mErrCode = SocketErrCode.ErrNone;
    }
    
    /**
     * connect(NetMode) resets this to false. udtError() treats a false value as a sign that a
     * punched or UDT link has not yet delivered an I-frame.
     */
    private boolean getFirstIFrame;
    
    public void setGetFirstFrame(boolean getFrame) {
        getFirstIFrame = getFrame;
    }
    
    

    public boolean isGetFirstFrame() {
        return getFirstIFrame;
    }
    
    /**
     * Only stored and returned here.
     */
    private byte socketWriteNum;
    
    public void setWriteNum(byte num){
        socketWriteNum= num;
    }
    
    public byte getWriteNum(){
        return socketWriteNum;
    }
    
    

    public String getSocketIp() {
        return mHost;
    }

    public int getSocketPort() {
        return mPort;
    }

    public EyeDeviceInfo getDevice() {
        return mDeviceInfo;
    }

    //返回错误代码
    public int getErrCode() {
        return mErrCode;
    }

    /**
     * Only chains to the superclass. Sockets are released only through close().
     */
    public void finalize() throws Throwable {
        super.finalize();

    }

    // 设置running状态
    public void setRunning(boolean run) {
        // Ignored in Err and Unconn, so a failed or closed socket cannot be marked running. The
        // heartbeat thread and shouldReadMore depend on Run.
        if ((SocketState.SocketStateErr != mState)
                && (SocketState.SocketStateUnconn != mState)) {
            if (run)
                mState = SocketState.SocketStateRun;
            else
                mState = SocketState.SocketStateWait;
        }
    }

    // 设置接收Buffer大小
    public void setReceiveBufferSize(int size) {
        // If the socket refuses the size, the SocketException is dropped, but the stored value is
        // still used for sockets created later.
        mSocketRevBufferSize = size;
        if (null != mSocket) {
            try {
                mSocket.setReceiveBufferSize(size);
            } catch (SocketException e) {
            }
        }
    }

    // 获取接收Buffer大小
    public int getReceiveBufferSize() {
        int bufferSize = 0;
        // UDT reports a fixed 65536 without asking the library. TCP asks the socket and gives 0 if
        // that throws.
        if(mConnType==ConnectType.UDTSocket)
            bufferSize=65536;
        else {
            try {
                bufferSize = mSocket.getReceiveBufferSize();
            } catch (SocketException e) {
            }
        }
        return bufferSize;
    }

    public boolean shouldReadMore() {
        // Reader loops and the heartbeat thread stop once a read or write error sets Err, or once
        // setRunning(false) sets Wait.
        return (mState == SocketState.SocketStateRun);
    }

    //是否连接成功
    private boolean isConnect;
    /**
     * Releases gooPack's socket first, then probes the TCP link by sending the urgent byte 0xFF.
     * The result is true only if the send does not throw; with no socket the exception is caught
     * and the result is false.
     */
    public boolean isConnect() {
        if (gooPack != null) {
            gooPack.closeSocket();
        }
        boolean result = false;
        try {
            mSocket.sendUrgentData(0xFF);
            result = true;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    // 连接socket
    public boolean connect() {
        // Returns false at once in Err. Returns true in Wait or Run without reconnecting.
        boolean bResult = false;
        mConnType = ConnectType.TCPSocket;
        if (SocketState.SocketStateErr == mState) {
            return bResult;
        }
        if ((SocketState.SocketStateWait == mState)
                || (SocketState.SocketStateRun == mState)) {
            return true;
        }

        if (null == mSocket) {
            try {
                mSocket = new Socket();
                if (0 != mSocketRevBufferSize) {
                    mSocket.setReceiveBufferSize(mSocketRevBufferSize);
                }
            } catch (Exception e) {
                mState = SocketState.SocketStateErr;
                mErrCode = SocketErrCode.ErrConn;
                return bResult;
            }
        }
        bResult = false;

        // A new Socket is made inside the loop only when the old one is closed and isConnect is
        // set. An IllegalArgumentException, such as a port out of range, ends the loop because the
        // same address will fail again. Other exceptions retry, so four timeouts can block for
        // about 4 × 10 s = 40 s.
        for (int i = 0; i <= MaxConnRetry; i++) {
            try {
                if (mSocket.isClosed() && isConnect) {
                    mSocket = new Socket();
                    if (0 != mSocketRevBufferSize) {
                        mSocket.setReceiveBufferSize(mSocketRevBufferSize);
                    }
                }
                InetSocketAddress remoteAddr = new InetSocketAddress(mHost,
                        mPort);
                mSocket.connect(remoteAddr, ConnTimeOut);
                mSocket.setKeepAlive(true);
                mSocket.setSoTimeout(SocketTimeOut);
                mInput = mSocket.getInputStream();
                mOutput = mSocket.getOutputStream();
                bResult = true;
                break;
            } catch (IllegalArgumentException argEx) {
                break;
            } catch (Exception ex) {
            }
        }

        // On success the state is Wait, and the caller must call setRunning(true) before readers
        // run. On failure netMode is marked DEVICE_OFFLINE.
        if (bResult) {
            mState = SocketState.SocketStateWait;
        } else {
            mState = SocketState.SocketStateErr;
            mErrCode = SocketErrCode.ErrConn;
            mInput = null;
            mOutput = null;
            netMode = NetMode.DEVICE_OFFLINE;
        }

        return bResult;
    }

    // 写socket
    public boolean write(byte[] data, int offset, int len, boolean istender) {
        // Does nothing in Err. Returns false without changing state when no UDT session or TCP
        // stream exists.
        boolean bResult = false;
        if (SocketState.SocketStateErr == mState) {
            return bResult;
        }
        if(mConnType==ConnectType.UDTSocket){
            if(udtSocket != null){
                int send_count=udtSocket.udtWrite(UDTHandle,data,offset,len);
                // Success needs the whole buffer to go out in one call. For example, len 1024 with
                // 1000 bytes sent returns false, with no retry and no state change.
                if(send_count==len){
                    bResult=true;
                }
            }
        }else{
            if (null != mOutput) {
                try {
                    mOutput.write(data, offset, len);
                    // Unflushed data may wait in the stream's buffer. Heartbeats pass true so each
                    // one leaves at once.
                    if (istender) {
                        mOutput.flush();
                    }
                    bResult = true;
                } catch (Exception ioEx) {
                    mState = SocketState.SocketStateErr;
                    mErrCode = SocketErrCode.ErrWrite;
                    ioEx.printStackTrace();
                    return bResult;
                }
            }
        }
        return bResult;
    }

    // 读socket
    public int read(byte[] data, int offset, int len) {
        // Returns a byte count, or -1 on end of stream, in Err or with no UDT handle. Returns -2
        // on an IOException, including a timeout, and -3 on any other exception, such as a missing
        // stream. The UDT result is passed through as is.
        int result = -1;
        if (SocketState.SocketStateErr == mState) {
            return result;
        }
        if(mConnType==ConnectType.UDTSocket){
            if(UDTHandle != 0){
                result = udtSocket.udtRead(UDTHandle, data, offset, len);
            }
        }else {
            try {
                result = mInput.read(data, offset, len);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                mState = SocketState.SocketStateErr;
                mErrCode = SocketErrCode.ErrRead;

                result = -2;
            } catch (Exception e) {
                e.printStackTrace();
                mState = SocketState.SocketStateErr;
                mErrCode = SocketErrCode.ErrRead;
                result = -3;
            }
        }
        return result;
    }

    Thread HeartThread;
    /**
     * Works only in INTMODE. The thread is created at most once per EyeSocket and the field is
     * never cleared, so later calls do nothing even after that thread has ended.
     */
    public void startSendHeart(final byte[] sendData){
        if(netMode == NetMode.INTMODE) {
            if(HeartThread == null) {
                HeartThread = new Thread(){
                    @Override
                    public void run() {
                        // Sends every 300 ms while the state is Run. It stops when the state
                        // leaves Run or netMode stops being INTMODE.
                        while (shouldReadMore()) {
                            if(netMode == NetMode.INTMODE){
                            }else{
                                break;
                            }
                            write(sendData, 0, sendData.length, true);
                            Log.w("", "send heart");
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                try{
                    HeartThread.start();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    // 关闭socket
    public void close(boolean close) {
        // The handle is zeroed before anything else, so a concurrent read() sees 0 and stops
        // calling udtRead on the session being closed.
        int UDTHandleTemp=UDTHandle;
        UDTHandle=0;
        try {
            //关闭连接开关
            if (close) {
                // close(true) ends the whole attempt. It stops any running connect(NetMode) chain
                // at its next check and sets Unconn so connect can run again. close(false), used
                // between fallback steps, keeps the flag and the state.
                isConnect = false;

                mState = SocketState.SocketStateUnconn;
                // Without a UDT session, gooPack's hole-punch socket is released here. With one,
                // it is released after the UDT close below.
                if(udtSocket==null || UDTHandleTemp==0){
                    if (gooPack != null) {
                        try {
                            gooPack.closePUNCHSocket2(this);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            if (mSocket != null) {
                // The streams are cleared first. Each shutdown and close has its own catch, so one
                // failure does not skip the later steps.
                mInput = null;
                mOutput = null;
                try {
                    mSocket.shutdownInput();
                } catch (Exception ex) {
                }
                try {
                    mSocket.shutdownOutput();
                } catch (Exception ex) {
                }
                try {
                    mSocket.close();
                } catch (Exception ex) {
                }

                mSocket = null;
                Log.e("", "tcp close");
            }
            if (udtSocket != null) {
                try {
                    if (UDTHandleTemp != 0) {
                        Log.e("", "udt close start:"+UDTHandleTemp);
                        int i= udtSocket.udtClose(UDTHandleTemp);
                        Log.e("", "udt close:"+i);
                    }
                    // udtSocket is dropped after cleanup, so the next UDT connect makes a new
                    // instance and calls startup again.
                    udtSocket.cleanup(0);
                    udtSocket = null;
                } catch (Exception ex) {
                }
                if (close) {
                    if (gooPack != null) {
                        gooPack.closePUNCHSocket2(this);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }



    public boolean udtError(){
        // True when netMode is set and is neither INTMODE nor FORWARDING_MODE, no I-frame has
        // arrived, and an attempt is still wanted. For example, GUDP_HOLE_SUCC with getFirstIFrame
        // false gives true, after which udtErrorConnect can switch to forwarding.
        if(netMode!=null && netMode !=SydeFenPack.NetMode.INTMODE
                && netMode != NetMode.FORWARDING_MODE && !getFirstIFrame && isConnect){
            return true;
        }
        return false;
    }

    public boolean udtErrorConnect(){
        boolean udtSucc = false;
        Log.e("", "udt error connect");
        // A fresh SydeFenPack replaces the old one. If FailedOpenUdp fails, the method returns
        // false and changes nothing else.
        isConnect = true;
        gooPack =new SydeFenPack();
        boolean result = gooPack.FailedOpenUdp(mDeviceInfo);
        if(result){
            if(!isConnect){
                close(true);
            }else{
                netMode = NetMode.FORWARDING_MODE;
                mHost = mDeviceInfo.getHost();
                mPort = mDeviceInfo.getPort();

                // mState is set to null so that connect(NetMode) skips its Err, Wait and Run early
                // returns. FORWARDING_MODE is not a UDT mode, so the attempt ends in the TCP loop
                // against the forwarding host and port. On success the state jumps straight to
                // Run.
                mState = null;
                udtSucc = connect(netMode);

                Log.e("", "forwarding mode:"+udtSucc);

                if(udtSucc){
                    mState = SocketState.SocketStateRun;
                }

            }
        }
        return udtSucc;

    }
    /**
     * Holds the server queries and UDP punch state. After a punch it can be shared through the
     * device's setSydeFenPack and getSydeFenPack, so a later socket reuses it through addConnect.
     */
    private SydeFenPack gooPack = null;
    /**
     * The path last chosen. startSendHeart, udtError and getNetMode read it, and failed attempts
     * set it to DEVICE_OFFLINE.
     */
    private NetMode netMode;

    public NetMode getNetMode(){
        return netMode;
    }

    // 连接socket
    public boolean connect(NetMode anetMode) {

        // anetMode is only a hint, and null means "ask the server". Both flags are reset so each
        // attempt starts with no I-frame seen and isConnect set. A close(true) from elsewhere
        // after this point makes the next check return false.
        getFirstIFrame = false; //是否接收到I帧数据
        isConnect = true;
        Log.e("", "anetMode:"+anetMode);

        // With ONLYFORWARDING the hint is dropped. The server query below runs first, then the
        // forwarding step at the guarded block replaces whatever mode it returned.
        if (GlobalUtil.ONLYFORWARDING) {
            anetMode=null;
        }else if (anetMode!=null){
            // Mode resolution runs only when no gooPack exists. Recursive calls and
            // udtErrorConnect already have one, so they go straight to the given mode.
            if(gooPack==null){
                if(anetMode==NetMode.FORWARDING_MODE){
                    gooPack = new SydeFenPack();
                    boolean result = gooPack.FailedOpenUdp(mDeviceInfo);
                    if(result){
                        if(!isConnect){
                            close(true);
                            return false;
                        }else{
                            mHost = mDeviceInfo.getHost();
                            mPort = mDeviceInfo.getPort();
                            anetMode=NetMode.FORWARDING_MODE;
                        }
                    }else{
                        return false;
                    }
                }else{

                    gooPack =new SydeFenPack();
                    // If this query answers INTMODE, that overrides the hint and the device's own
                    // host and port are used.
                    final NetMode testMode=gooPack.queryNetAdd(mDeviceInfo, mDeviceInfo.getServerIndex(), false);


                    if(testMode!=NetMode.INTMODE){
                        if(anetMode==NetMode.GUDP_HOLE_SUCC){
                            // A pack already kept by the device comes from an earlier punch, so
                            // its UDP address is reused. Otherwise the peer addresses are fetched,
                            // and if that fails the code falls back to forwarding.
                            if(mDeviceInfo.getSydeFenPack()!=null){
                                mHost = mDeviceInfo.getUdpPacketIp();
                                mPort = mDeviceInfo.getUdpPacketPort();
                                gooPack = mDeviceInfo.getSydeFenPack();
                                gooPack.addConnect(this);
                            }else{
                                anetMode=gooPack.GooCUdpGetTermAddr2(mDeviceInfo);
                                if(anetMode!=NetMode.FAILMODE){
                                    if(!isConnect){
                                        close(true);
                                        return false;
                                    }else
                                    if(anetMode==NetMode.TERMINA_INT){
                                        mHost = mDeviceInfo.getPeerintIp();
                                        mPort = mDeviceInfo.getPeerintUdpPort();
                                    }else if(anetMode==NetMode.TERMINA_EXT){
                                        mHost = mDeviceInfo.getPeerextIp();
                                        mPort = mDeviceInfo.getPeerextPort();
                                    }
                                }else{
                                    close(false);
                                    boolean result1 = gooPack.FailedOpenUdp(mDeviceInfo);
                                    if(result1){
                                        if(!isConnect){
                                            close(true);
                                            return false;
                                        }else{
                                            anetMode=NetMode.FORWARDING_MODE;
                                            mHost = mDeviceInfo.getHost();
                                            mPort = mDeviceInfo.getPort();
                                        }
                                    }else{
                                        return false;
                                    }
                                }
                            }
                        }else if(anetMode==NetMode.FORWARDING_BY_UDP){
                            mHost = mDeviceInfo.getSydeFenIp();
                            mPort = mDeviceInfo.getSydeFenPort();
                        }else if(anetMode==NetMode.TERMINA_INT){
                            mHost = mDeviceInfo.getPeerintIp();
                            mPort = mDeviceInfo.getPeerintUdpPort();
                        }else if(anetMode==NetMode.TERMINA_EXT){
                            mHost = mDeviceInfo.getPeerextIp();
                            mPort = mDeviceInfo.getPeerextPort();
                        }else if(anetMode==NetMode.FORWARDING_MODE){
                            // FORWARDING_MODE and INTMODE hints are cleared, so the server query
                            // below decides the mode.
                            anetMode=null;
                        }else if(anetMode==NetMode.INTMODE){
                            anetMode=null;
                        }
                    }else{
                        anetMode=NetMode.INTMODE;
                        mHost = mDeviceInfo.getHost();
                        mPort = mDeviceInfo.getPort();
                    }
                }

            }
        }
        //未确定连接模式时，向服务器查询设备地址
        if(anetMode==null){
            String uid=mDeviceInfo.getUID();
            if(uid!=null && uid.length()>0){
                if(gooPack==null){
                    gooPack =new SydeFenPack();
                }
                // Needs a non-empty UID. Without one anetMode stays null, and the method ends in
                // the plain connect() at the bottom.
                NetMode no=gooPack.queryNetAdd(mDeviceInfo,mDeviceInfo.getServerIndex(), true);
                if(no==NetMode.FAILMODE){
                    this.netMode = NetMode.DEVICE_OFFLINE;
                    return false;
                }
                mHost = mDeviceInfo.getHost();
                mPort = mDeviceInfo.getPort();

                anetMode =no;

            }
        }

        boolean bResult = false;
        if(anetMode!=null){
            if(!isConnect){
                close(true);
                return false;
            }
            // Whatever mode was found, forwarding replaces it here.
            if(GlobalUtil.ONLYFORWARDING){
                boolean result1 = gooPack.FailedOpenUdp(mDeviceInfo);
                if(result1){
                    if(!isConnect){
                        close(true);
                        return false;
                    }else{
                        anetMode=NetMode.FORWARDING_MODE;
                        mHost = mDeviceInfo.getHost();
                        mPort = mDeviceInfo.getPort();
                    }
                }else{
                    return false;
                }
            }
            netMode = anetMode;
            // These early returns run only after netMode is set, so the mode is recorded even when
            // no connection is made.
            if (SocketState.SocketStateErr == mState) {
                return bResult;
            }
            if ((SocketState.SocketStateWait == mState)
                    || (SocketState.SocketStateRun == mState)) {
                return true;
            }

            // UDT modes. TERMINA_EXT opens no UDT session here: bResult stays false and it goes
            // straight to the hole-punch fallback below.
            if(netMode== NetMode.FORWARDING_BY_UDP
                    || netMode== NetMode.GUDP_HOLE_FAIL
                    || netMode == NetMode.TERMINA_INT
                    || netMode == NetMode.TERMINA_EXT
                    || netMode== NetMode.GUDP_HOLE_SUCC) {
                if(netMode == NetMode.TERMINA_EXT){
                    Log.e("EyeSocket", "connect by udt:"+netMode);
                }else{
                    //使用udt协议
                    mConnType = ConnectType.UDTSocket;
                    if (null == udtSocket) {
                        udtSocket = new udt();
                    }

                    Log.e("EyeSocket", "connect by udt:"+netMode);
                    // A punched link uses initUdp and then bindUdt on the punch socket's
                    // descriptor; the other modes use init and then connectUdt. A handle of 0
                    // means init failed, and bResult stays false.
                    int status = udtSocket.startup(0);
                    Log.e("EyeSocket", "startup result = " + status);
                    if (netMode== NetMode.GUDP_HOLE_SUCC) {
                        UDTHandle = udtSocket.initUdp();
                    }else{
                        UDTHandle = udtSocket.init();
                    }
                    Log.e("EyeSocket", "handle = " + UDTHandle);
                    if (UDTHandle != 0) {
                        Log.e("EyeSocket", "connect host:" + mHost + "  port:" + mPort);

                        if(netMode== NetMode.GUDP_HOLE_SUCC){
                            sockFd=gooPack.getUdpFd2();
                            Log.e("", "udpSocketFd:" + sockFd);
                            status = udtSocket.bindUdt(UDTHandle, mHost, mPort,sockFd);
                        }else {
                            status = udtSocket.connectUdt(UDTHandle, mHost, mPort);
                        }

                        Log.e("EyeSocket", "connect result = " + status);
                        // A status of 0 or more is success. With TERMINA_INT the punch socket is
                        // no longer needed and is released. With GUDP_HOLE_SUCC the UDT session is
                        // bound to that socket, so it is released only on failure.
                        if(status>=0){
                            bResult=true;
                            if(netMode==NetMode.TERMINA_INT || netMode==NetMode.TERMINA_EXT){
                                gooPack.closePUNCHSocket2(this);
                            }
                        }else{
                            if(netMode==NetMode.GUDP_HOLE_SUCC){
                                gooPack.closePUNCHSocket2(this);
                            }
                        }
                    }
                }
                if (!isConnect) {
                    close(true);
                    return false;
                }
                // Fallback order: FORWARDING_BY_UDP goes to the peer addresses, else to
                // forwarding. TERMINA_INT goes to TERMINA_EXT. TERMINA_EXT goes to a hole punch
                // and then GUDP_HOLE_SUCC, else to forwarding. Any other mode goes to forwarding.
                // The forwarding branches do not return; they fall through to the TCP loop below.
                if (bResult) {
                    mState = SocketState.SocketStateWait;
                    return bResult;
                } else {
                    if(netMode== NetMode.FORWARDING_BY_UDP){
                        close(false);
                        netMode=gooPack.GooCUdpGetTermAddr2(mDeviceInfo);
                        if(netMode!=NetMode.FAILMODE){
                            if(!isConnect){
                                close(true);
                                return false;
                            }else
                            if(netMode==NetMode.TERMINA_INT){
                                mHost = mDeviceInfo.getPeerintIp();
                                mPort = mDeviceInfo.getPeerintUdpPort();
                            }else if(netMode==NetMode.TERMINA_EXT){
                                mHost = mDeviceInfo.getPeerextIp();
                                mPort = mDeviceInfo.getPeerextPort();
                            }
                            // gooPack now exists, so this recursive call skips mode resolution.
                            bResult=connect(netMode);
                            return bResult;
                        }else{
                            close(false);
                            boolean result1 = gooPack.FailedOpenUdp(mDeviceInfo);
                            if(result1){
                                if(!isConnect){
                                    close(true);
                                    return false;
                                }else{
                                    netMode=NetMode.FORWARDING_MODE;
                                    mHost = mDeviceInfo.getHost();
                                    mPort = mDeviceInfo.getPort();
                                }
                            }else{
                                return false;
                            }
                        }
                    }else if(netMode == NetMode.TERMINA_INT){
                        if (!isConnect) {
                            close(true);
                            return false;
                        }
                        close(false);
                        mHost = mDeviceInfo.getPeerextIp();
                        mPort = mDeviceInfo.getPeerextPort();
                        bResult =connect(NetMode.TERMINA_EXT);
                        return bResult;
                    }else if(netMode == NetMode.TERMINA_EXT){
                        if (!isConnect) {
                            close(true);
                            return false;
                        }
                        close(false);
                        // After a successful punch, gooPack is stored on the device so later
                        // connects reuse it, and the code waits 500 ms before binding UDT to the
                        // punched address.
                        if(gooPack.UdpHoleReq2(mDeviceInfo)){
                            if (!isConnect) {
                                close(true);
                                return false;
                            }
                            close(false);
                            mHost = mDeviceInfo.getUdpPacketIp();
                            mPort = mDeviceInfo.getUdpPacketPort();
                            gooPack.resetConnect(this);
                            mDeviceInfo.setSydeFenPack(gooPack);
                            try {
                                Log.e("", "\u93b5\u64b4\u790a\u93b4\u612c\u59dbsleep 1s");
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bResult = connect(NetMode.GUDP_HOLE_SUCC);
                            return bResult;
                        }else{
                            if (!isConnect) {
                                close(true);
                                return false;
                            }
                            close(false);
                            boolean result1 = gooPack.FailedOpenUdp(mDeviceInfo);
                            if(result1){
                                if(!isConnect){
                                    close(true);
                                    return false;
                                }else{
                                    netMode=NetMode.FORWARDING_MODE;
                                    mHost = mDeviceInfo.getHost();
                                    mPort = mDeviceInfo.getPort();
                                }
                            }else{
                                return false;
                            }
                        }
                    }else{
                        close(false);
                        boolean result1 = gooPack.FailedOpenUdp(mDeviceInfo);
                        if(result1){
                            if(!isConnect){
                                close(true);
                                return false;
                            }else{
                                netMode=NetMode.FORWARDING_MODE;
                                mHost = mDeviceInfo.getHost();
                                mPort = mDeviceInfo.getPort();
                            }
                        }else{
                            return false;
                        }
                    }
                }
            }
            // INTMODE with an internal UDP port from 1 to 65534 is first tried as UDT to
            // TERMINA_INT. mHost is kept and only the port changes. A port of 0 or 65535 skips
            // this and goes to TCP.
            if(netMode==NetMode.INTMODE){
                int intUdpPort=mDeviceInfo.getPeerintUdpPort();
                if(intUdpPort>0 && intUdpPort<65535){
                    mPort = intUdpPort;
                    netMode=NetMode.TERMINA_INT;
                    bResult=connect(netMode);
                    return bResult;
                }
            }

            bResult = false;

            if (null == mSocket) {
                try {
                    mSocket = new Socket();
                    if (0 != mSocketRevBufferSize) {
                        mSocket.setReceiveBufferSize(mSocketRevBufferSize);
                    }
                } catch (Exception e) {
                    mState = SocketState.SocketStateErr;
                    mErrCode = SocketErrCode.ErrConn;
                    return bResult;
                }
            }

            // Same retry loop as connect(): up to four attempts, each bounded by ConnTimeOut.
            for (int i = 0; i <= MaxConnRetry; i++) {
                Log.e("connect socket time", i + "");
                Log.e("EyeSocket", "connect by "+netMode);
                try {
                    if (mSocket.isClosed() && isConnect) {
                        mSocket = new Socket();
                        if (0 != mSocketRevBufferSize) {
                            mSocket.setReceiveBufferSize(mSocketRevBufferSize);
                        }
                    }
                    Log.e("EyeSocket", "tcp connectip:" + mHost + "-port:" + mPort);
                    InetSocketAddress remoteAddr = new InetSocketAddress(mHost,
                            mPort);
                    mSocket.connect(remoteAddr, ConnTimeOut);
                    mSocket.setKeepAlive(true);
                    mSocket.setSoTimeout(SocketTimeOut);
                    mInput = mSocket.getInputStream();
                    mOutput = mSocket.getOutputStream();
                    bResult = true;
                    break;
                } catch (IllegalArgumentException argEx) {
                    Log.e("", "io ex:" + argEx.getMessage());
                    break;
                } catch (Exception ex) {
                    Log.e("", "io ex:" + ex.getMessage());
                }
            }

            // On success the connection type is set to TCP only now, which replaces any UDT type
            // set by an earlier failed step.
            if (bResult) {
                mConnType = ConnectType.TCPSocket;
                mState = SocketState.SocketStateWait;
            } else {
                // If a direct connection fails, FailedOpenUpnp supplies a new mode and the
                // device's updated address, and the method tries again with it.
                if (netMode== NetMode.DIRECTMODE) {
                    if(!isConnect){
                        close(true);
                        return false;
                    }
                    close(false);
                    netMode = gooPack.FailedOpenUpnp(mDeviceInfo);
                    if(netMode==NetMode.FAILMODE){
                        return false;
                    }
                    if(!isConnect){
                        close(true);
                        return false;
                    }
                    mHost =  mDeviceInfo.getHost();
                    mPort =  mDeviceInfo.getPort();
                    bResult=connect(netMode);
                    return bResult;
                } else if (netMode== NetMode.INTMODE) {
                    // If an INTMODE TCP connection fails, the code goes next to UDT forwarding
                    // through the server address. When that also fails, the UDT fallbacks above
                    // continue the chain.
                    netMode = NetMode.FORWARDING_BY_UDP;
                    mHost =  mDeviceInfo.getSydeFenIp();
                    mPort =  mDeviceInfo.getSydeFenPort();
                    bResult=connect(netMode);
                    return bResult;
                } else {
                    mState = SocketState.SocketStateErr;
                    mErrCode = SocketErrCode.ErrConn;
                    mInput = null;
                    mOutput = null;
                }
            }

            Log.e("socket connect", "succ");
        }else{
            // No mode could be set, for example because the UID was empty, so a plain TCP connect
            // to the current host and port is tried.
            bResult=connect();
        }
        return bResult;
    }

}
