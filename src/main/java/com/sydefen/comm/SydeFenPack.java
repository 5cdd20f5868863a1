/*
 * Builds and parses the binary messages exchanged with the servers and with the device, and uses
 * them to choose how to reach that device. Each builder returns a 4-byte header (message type,
 * body length) followed by a fixed-size body; numbers go on the wire low byte first through
 * MyUtil, and IDs and addresses are zero-padded byte arrays. anlyData cuts the body of a wanted
 * type out of a received buffer, and the nested deserialize methods turn that body into fields.
 * queryNetAdd tries a LAN multicast search and then a TCP open-connection query. On the UDP path,
 * GooCUdpGetTermAddr or GooCUdpGetTermAddr2 is followed by the matching UdpHoleReq, and success
 * leaves a socket open and the GlobalUtil lock held until closePUNCHSocket or closePUNCHSocket2.
 * Every route found is written into the EyeDeviceInfo passed in.
 */
package com.sydefen.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.altevel.test.recvAddressOut;
import com.altevel.test.udp;
import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;

public class SydeFenPack {
    /**
     * Return codes of getCurrentNetType; WlanConnect only goes on to search when the result is
     * NETWORK_TYPE_WIFI.
     */
    private static final int NETWOKR_TYPE_MOBILE = 2;
    private static final int NETWORK_TYPE_NONE = -1;
    private static final int NETWORK_TYPE_WIFI = 1;
    /**
     * Log tag for many of the Log.e calls here; several calls pass their own tag or an empty one
     * instead.
     */
    static String TAG = "GllLinkPack";
    /**
     * Static, so shared by every instance. WlanConnect and GetTUDPPorterr create and close it
     * within one call. GooCUdpGetTermAddr leaves it open on success for UdpHoleReq, which closes
     * it on failure, and closePUNCHSocket closes it at the end of a session.
     */
    private static DatagramSocket datagramSocket = null;
    /**
     * Told the hole-punch outcome at the end of UdpHoleReq and UdpHoleReq2; when it is null, no
     * one is told.
     */
    UdpHoleCallback mListener;
    /**
     * Handle returned by udp.UdpOpen in GooCUdpGetTermAddr2 and used again by UdpHoleReq2 and
     * closePUNCHSocket2; setUdpFd can replace it.
     */
    private int sockFd;
    /**
     * EyeSocket users of the udpTest handle; closePUNCHSocket2 closes that handle only when it
     * removes the last entry. resetConnect or addConnect creates the list on first use.
     */
    LinkedList<EyeSocket> socketList;
    /**
     * Created on each GooCUdpGetTermAddr2 call and kept after a success for UdpHoleReq2; set back
     * to null whenever it is closed.
     */
    private udp udpTest;
    /**
     * TCP connection used by queryNetAdd, FailedOpenUdp and FailedOpenUpnp. closeSocket nulls it
     * so the next call builds a fresh Socket, because a closed java.net.Socket cannot connect
     * again.
     */
    private Socket mSocket = null;

    /**
     * Wire constants: the type codes carried in the 4-byte header, the sizes of the fixed body
     * fields, and the fixed ports, multicast group and timeout.
     */
    public class Define
    {
        public static final int COMMON_LEN				= 16;

        /**
         * ADDR_LEN and ID_LEN size the 32-byte address and ID arrays. The builders also use
         * ADDR_LEN as the bound for writing a zero terminator, which lines up with the 32-byte ID
         * arrays.
         */
        public static final int ADDR_LEN				= 32;
        public static final int ID_LEN					= 32;
        /**
         * Sizes the 16-byte address fields of the UDP terminal messages.
         */
        public static final int IP_LEN					= 16;

        public static final int GA_OPEN_CONN_REQUEST = 0x4001;		//帐号服务器发来的打开设备连接的请求
        public static final int GA_OPEN_CONN_RESPONSE = 0x4002;	//帐号服务器发给终端服务器，以告知客户端设备的网络状态，如设备不在线或绑定错误等
        //***ID服务器***
        public static final int GC_OPEN_CONN_REQUEST = 0xA017;			//客户端发给ID服务器的打开设备连接的请求。
        /**
         * Codes at 0x8000 and above do not fit a Java short, so builders and anlyData callers cast
         * them with (short). For example, 0xA002 becomes -24574, which is also what bytes2short
         * yields for the wire bytes 0x02, 0xA0, so the types still compare equal.
         */
        public static final int GC_OPEN_CONN_RESPONSE = 0xA002;		//ID服务器发给客户端，返回设备连接的VRM的IP地址和端口
        public static final int GC_DEVICE_STATUS_REQUEST = 0xA005;		//客户端来查询m_nStatus
        public static final int GC_DEVICE_STATUS_RESPONSE = 0xA006;	//ID服务器返回查询结果给客户端
        public static final int GC_CLOSE_CONN_REQUEST = 0xA003;		//客户端主动向VRM账号服务器发送的关闭连接请求。
        public static final int GC_CLOSE_CONN_RESPONSE = 0xA004;		//账号服务器返回客户端关闭连接的响应。

        public static final int GC_SEARCH_DEVICE_REQUEST = 0xa007;		//查询局域网下设备
        public static final int GC_SEARCH_DEVICE_RESPONSE = 0xa008;	//查询局域网下设备

        public static final int GC_CREATE_CLOUDYSTORAGE_REQUEST  = 0xa009;
        public static final int GC_CREATE_CLOUDYSTORAGE_RESPONSE = 0xa010;

        public static final int GC_RENEW_CLOUDYSTORAGE_REQUEST   = 0xa011;
        public static final int GC_RENEW_CLOUDYSTORAGE_RESPONSE  = 0xa012;

        public static final int GC_FAILED_OPENUDP_CONN_REQUEST  = 0xA013;
        public static final int GC_FAILED_OPENUDP_CONN_RESPONSE  = 0xA014;
        public static final int GC_FAILED_OPENUPNP_CONN_REQUEST  = 0xA019;
        public static final int GC_FAILED_OPENUPNP_CONN_RESPONSE  = 0xA016;


        //***终端服务器***

        public static final int GCTUDP_OPEN_STREAM		= 0x2008;	//向终端服务器UDP发送，告知CLIENT成功打开视频流
        public static final int GCTUDP_STOP_STREAM		= 0x2009;	//向终端服务器UDP发送，告知CLIENT停止视频流
        //***UDP包格式***
        public static final int GCUDP_LOGIN					= 0x2001;	//UDP客户端登录
        public static final int GCUDP_LOGOUT				= 0x2004;	//UDP客户端注销
        public static final int GCUDP_KEEP_ALIVE			= 0x2005;	//UDP心跳
        public static final int GCUDP_GET_T_ADDR_REQUEST	= 0x2002;	//UDP客户端向终端服务器获取终端UDP地址
        /**
         * GCUDP_GET_T_ADDR_REQ and _RES are the request and reply used by both GooCUdpGetTermAddr
         * methods; GCUDP_GET_T_ADDR_REQUEST and _RESPONSE are the pair GetTUDPPorterr uses.
         */
        public static final int GCUDP_GET_T_ADDR_REQ			=0x2010;
        public static final int GCUDP_GET_T_ADDR_RES			=0x2011;
        public static final int GCUDP_GET_T_ADDR_RESPONSE	= 0x2003;	//终端服务器返回终端地址
        public static final int GCUDP_HOLE					= 0x2006;	//客户端发给终端服务器的过洞包
        public static final int GCUDP_HOLE_TO_PEER			= 0x2007;	//终端服务器发给终端过洞

        //***终端***
        public static final int GTUDP_HOLE_TO_PEER			= 0x1006;	//终端接收到终端服务器转发的过洞包后，向客户端发送的过洞包

        /**
         * GUDP_HOLE_REQ is sent to the terminal server by both hole-punch methods; UdpHoleReq
         * accepts a GUDP_HOLE_RES body as success.
         */
        public static final int GUDP_HOLE_REQ              = 0X3001;
        public static final int GUDP_HOLE_RES              = 0X3002;

        /**
         * GUDP_PUNCH heads the packet sent straight at the device's external address; a GUDP_PUNCH
         * packet received back counts as a successful hole in both UdpHoleReq methods.
         */
        public static final int GUDP_PUNCH              = 0X1008;
        public static final int GUDP_PUNCH_RES              = 0X1009;


        /**
         * Local port that WlanConnect binds to. If another socket already holds it, the
         * DatagramSocket constructor throws and the search returns false.
         */
        public static final int UDP_RECEIVE_PORT			= 23456;	//UDP接受端口
        /**
         * Multicast group and port that WlanConnect sends its search request to.
         */
        public static final String GROUP_IP					= "235.10.10.10";	//局域网多播IP
        public static final int GROUP_PORT					= 1500;				//局域网多播端口
        public static final int UDP_REPEATED_SEND_INTERVAL	= 30;				//UDP重发时间间隔
        /**
         * In milliseconds. Used as the TCP connect timeout and read timeout, and as the UDP
         * receive timeout in both GooCUdpGetTermAddr methods.
         */
        public static final int timeOut=10000; //接收超时

    }
    /**
     * Plain instance fields, not constants. The values match the modes that queryNetAdd and
     * FailedOpenUpnp map: 0 to DIRECTMODE, 1 to FORWARDING_MODE, and any other value to
     * FORWARDING_BY_UDP.
     */
    class _GooConnectMode{
        int DIRECT_MODE = 0;
        int FORWARDING_MODE = 1;
    }
    class GooTermHoleResult{
        int _HOLE_FAILED = 0;
        int _HOLE_SUCCESS = 1;
        int _HOLE_ON_WLAN = 2;
    }
    /**
     * Route results. INTMODE comes from a LAN hit in queryNetAdd; DIRECTMODE, FORWARDING_MODE and
     * FORWARDING_BY_UDP come from the server's mode field; TERMINA_INT and TERMINA_EXT come from
     * the terminal address query; FAILMODE means no route was found.
     */
    public enum NetMode
    {
        INTMODE,
        DIRECTMODE,
        FORWARDING_MODE,
        FORWARDING_BY_UDP,
        TERMINA_INT,
        TERMINA_EXT,
        GUDP_HOLE_FAIL,
        GUDP_HOLE_SUCC,
        FAILMODE,
        DEVICE_OFFLINE
    }
    /**
     * Receives the result of UdpHoleReq and UdpHoleReq2, called on the caller's thread just before
     * those methods return.
     */
    public interface UdpHoleCallback{
        public void udpHoleRes(boolean is_success);
    }
    /**
     * Values of the result field in open-connection replies. The methods here test only for
     * _RESPONSE_SUCCESS and treat any other value as failure.
     */
    static class _GooResponseResult
    {
        static int _RESPONSE_SERVER_ERROR = -1;		// 服务器解析错误
        static int _RESPONSE_SUCCESS = 0;				// 成功
        static int _RESPONSE_NODEVICE = 1;			// 没有该设备
        static int _RESPONSE_DEVICE_OFFLINE = 2;		// 该设备离线
        static int _RESPONSE_DEVICE_NOT_AUTHORITY = -2;// 服务器不认账
    }
    /**
     * Header placed before every body: message type, then body length, each 2 bytes low byte
     * first. msgLength counts only the body, so a whole packet is 4 + msgLength bytes.
     */
    static class _GooPacketHeader
    {
        short msgType;
        short msgLength;

        public   static int GetStructSize(){
            return 4;
        }
        /**
         * Reads a header starting at byte iReadBefore of data. The first read consumes iReadBefore
         * bytes, copying them back into data at index 0 where they came from, so the two 2-byte
         * reads start at the right offset. Bytes 0x01, 0x40 give msgType 0x4001. anlyData only
         * calls this while at least 4 bytes remain after pos.
         */
        public   static _GooPacketHeader deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooPacketHeader daHead = new _GooPacketHeader();

            MyUtil m_util = new MyUtil();
            dis.read(data,0, iReadBefore);
            byte[] testbyte= new byte[2];
            dis.read(testbyte, 0, 2);
            daHead.msgType =m_util.bytes2short(testbyte);
            dis.read(testbyte, 0, 2);
            daHead.msgLength = m_util.bytes2short(testbyte);

            bais.close();
            dis.close();

            return daHead;
        }
        /**
         * Each short is written as short2bytes (high byte first) and then reversed by
         * ChangeByteOrder, giving low byte first: msgType 0xA017 goes out as 0x17, 0xA0.
         */
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            MyUtil m_util = new MyUtil();
            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(msgType),2), 0, 2);
            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(msgLength),2), 0, 2);

            baos.close();
            dos.close();
            return baos.toByteArray();	//得到字节流数组
        }
    }

    /**
     * Open-connection request body: the device ID, zero-padded to 32 bytes.
     */
    static class _GooOpenConnRequest
    {
        byte[] deviceId=new byte[Define.ID_LEN];

        public   static int GetStructSize(){
            return 32;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.write(deviceId, 0, deviceId.length);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }

    /**
     * 80-byte open-connection reply: result(4), mode(4), deviceId(32), address(32),
     * connectionId(4), port(2), and a 2-byte field stored in revese.
     */
    static class _GooOpenConnResponse
    {
        int result;
        int mode;
        byte[] deviceId=new byte[Define.ID_LEN];
        byte[] address=new byte[Define.ADDR_LEN];
        int connectionId;
        int port;//大的，转成int
        short revese;
        public   static int GetStructSize(){
            return 80;
        }
        /**
         * Skips iReadBefore bytes, then reads the fields in declared order, each number low byte
         * first. port goes through bytes2shortUnsigned, so 0xFF 0xFF reads as 65535 rather than
         * -1; that is why port is an int.
         */
        public  static _GooOpenConnResponse deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooOpenConnResponse daHead = new _GooOpenConnResponse();

            MyUtil m_util = new MyUtil();
            dis.read(data,0, iReadBefore);
            byte[] testbyte= new byte[4];
            dis.read(testbyte, 0, 4);
            daHead.result =m_util.bytes2int(testbyte);
            dis.read(testbyte, 0, 4);
            daHead.mode = m_util.bytes2int(testbyte);
            dis.read(daHead.deviceId, 0, daHead.deviceId.length);
            dis.read(daHead.address,0,daHead.address.length);
            dis.read(testbyte,0,4);
            daHead.connectionId=m_util.bytes2int(testbyte);
            // testbyte is still 4 bytes long. Only its first 2 are refilled here, and the
            // conversion reads only those 2.
            dis.read(testbyte,0,2);
            daHead.port=m_util.bytes2shortUnsigned(testbyte);
            dis.read(testbyte,0,2);
            daHead.revese=m_util.bytes2short(testbyte);
            bais.close();
            dis.close();

            return daHead;
        }
    }
    /**
     * GA_OPEN_CONN_REQUEST body: a 32-byte zero-padded device ID, with conversion in both
     * directions.
     */
    public static class _GAOpenConnRequest
    {
        public byte[] deviceId=new byte[Define.ID_LEN];

        public   static int GetStructSize(){
            return 32;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.write(deviceId, 0, deviceId.length);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
        /**
         * Skips iReadBefore bytes and copies the next 32 into deviceId; a raw byte array needs no
         * byte-order handling.
         */
        public  static _GAOpenConnRequest deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GAOpenConnRequest daHead = new _GAOpenConnRequest();

            dis.read(data,0, iReadBefore);
            dis.read(daHead.deviceId, 0, daHead.deviceId.length);
            bais.close();
            dis.close();

            return daHead;
        }
    }
    /**
     * Builds a GA_OPEN_CONN_REQUEST packet: a header with length 32, then the ID bytes. Each
     * character is copied as one byte, so the ID must be at most 32 single-byte characters; a
     * longer one throws ArrayIndexOutOfBoundsException before the try. A 4-character ID gives 36
     * bytes: 0x01 0x40 0x20 0x00, the 4 ID bytes, then 28 zeros.
     */
    public static byte[] GAOpenConnRequest(String strDelID)
    {
        _GAOpenConnRequest termAddrReq = new _GAOpenConnRequest();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++)
        {
            termAddrReq.deviceId[iii]=temp[iii];
        }
        // The new array is already all zeros, so this write only fills the terminator slot. An ID
        // of exactly 32 characters fills the array and gets no zero after it.
        if(strLength<Define.ADDR_LEN)
        {
            termAddrReq.deviceId[strLength]= (byte)0;
        }
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType = Define.GA_OPEN_CONN_REQUEST;
        packetHeader.msgLength = (short)_GAOpenConnRequest.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(termAddrReq.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        // Null if either serialize call threw, since the empty catch leaves bs unset.
        return bs;
    }
    /**
     * 12-byte reply body holding three ints, low byte first, with conversion in both directions.
     */
    public static class _GAOpenConnResponse
    {
        public int result;
        int connectionId;
        int reverse;		// 保留

        public  static int GetStructSize(){
            return 12;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            MyUtil m_util = new MyUtil();
            dos.write(m_util.ChangeByteOrder(m_util.int2bytes(result),4), 0, 4);
            dos.write(m_util.ChangeByteOrder(m_util.int2bytes(connectionId),4), 0, 4);
            dos.write(m_util.ChangeByteOrder(m_util.int2bytes(reverse),4), 0, 4);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }

        public  static _GAOpenConnResponse deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GAOpenConnResponse daHead = new _GAOpenConnResponse();

            MyUtil m_util = new MyUtil();
            dis.read(data,0, iReadBefore);
            byte[] testbyte= new byte[4];
            dis.read(testbyte, 0, 4);
            daHead.result =m_util.bytes2int(testbyte);
            dis.read(testbyte, 0, 4);
            daHead.connectionId = m_util.bytes2int(testbyte);
            dis.read(testbyte,0,4);
            daHead.reverse=m_util.bytes2int(testbyte);
            bais.close();
            dis.close();

            return daHead;
        }
    }
    /**
     * Builds a GA_OPEN_CONN_RESPONSE packet: a header with length 12, then result, connectionId
     * and reverse. A result of 0 is written as 00 00 00 00, and 1 as 01 00 00 00.
     */
    public static byte[] GAOpenConnResponse(int result, int connectionId, int reverse)
    {
        _GAOpenConnResponse termAddrReq = new _GAOpenConnResponse();
        termAddrReq.result = result;
        termAddrReq.connectionId = connectionId;
        termAddrReq.reverse = reverse;

        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType = Define.GA_OPEN_CONN_RESPONSE;
        packetHeader.msgLength = (short)_GAOpenConnResponse.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(termAddrReq.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }


    /**
     * Body of the multicast LAN search request: the device ID, zero-padded to 32 bytes.
     */
    static class _GooSearchDeviceRequest
    {
        byte[]deviceId=new byte[Define.ID_LEN];

        public   static int GetStructSize(){
            return 32;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.write(deviceId, 0, deviceId.length);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }

    /**
     * 68-byte search reply. The wire order is deviceId(32), type(2), bindport(2), addr(32), which
     * differs from the order the fields are declared in.
     */
    public static class _GooSearchDeviceResponse
    {
        public byte[] addr=new byte[Define.ADDR_LEN];	//地址
        public int    bindport;	//绑定端口，低位在前
        public int    type;		//低位在前
        public byte[]deviceId=new byte[Define.ID_LEN];

        public  static int GetStructSize(){
            return 68;
        }
        /**
         * Both 2-byte numbers are read unsigned, so they range from 0 to 65535; WlanConnect
         * accepts each one only when it is strictly between 0 and 65535.
         */
        public static _GooSearchDeviceResponse deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooSearchDeviceResponse daHead = new _GooSearchDeviceResponse();

            MyUtil m_util = new MyUtil();
            dis.read(data,0, iReadBefore);
            byte[] testbyte= new byte[2];
            dis.read(daHead.deviceId, 0, daHead.deviceId.length);
            dis.read(testbyte,0,2);
            daHead.type= m_util.bytes2shortUnsigned(testbyte);
            dis.read(testbyte, 0, 2);
            daHead.bindport = m_util.bytes2shortUnsigned(testbyte);
            // addr comes last, after the two ports; reading in declared order instead would shift
            // every field after deviceId.
            dis.read(daHead.addr, 0, daHead.addr.length);

            bais.close();
            dis.close();

            return daHead;
        }
    }

    /**
     * Builds the GC_SEARCH_DEVICE_REQUEST packet that WlanConnect multicasts: type 0xa007 cast to
     * short, length 32, then the ID. The same ID rule applies as in GAOpenConnRequest: at most 32
     * one-byte characters.
     */
    public static byte[] GooSearchDeviceRequest(String strDelID)
    {
        _GooSearchDeviceRequest searchDevice = new _GooSearchDeviceRequest();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++)
        {
            searchDevice.deviceId[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN)
        {
            searchDevice.deviceId[strLength]= (byte)0;
        }
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType =(short)Define.GC_SEARCH_DEVICE_REQUEST;
        packetHeader.msgLength = (short)_GooSearchDeviceRequest.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(searchDevice.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }

    /**
     * Builds the GC_OPEN_CONN_REQUEST packet that queryNetAdd writes to the TCP socket: 36 bytes,
     * a header of 0x17 0xA0 0x20 0x00, then the padded ID.
     */
    public static byte[] GooOpenConnRequest(String strDelID)
    {
        _GooOpenConnRequest openConn = new _GooOpenConnRequest();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++)
        {
            openConn.deviceId[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN)
        {
            openConn.deviceId[strLength]= (byte)0;
        }
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType =(short)Define.GC_OPEN_CONN_REQUEST;
        packetHeader.msgLength = (short)_GooOpenConnRequest.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(openConn.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }



    /**
     * Body of a device-status query: the device ID, zero-padded to 32 bytes.
     */
    static class _GooQueryStatusRequest
    {
        byte[]deviceId=new byte[Define.ID_LEN];

        public   static int GetStructSize(){
            return 32;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.write(deviceId, 0, deviceId.length);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }

    /**
     * Builds a 36-byte GC_DEVICE_STATUS_REQUEST packet; the ID is copied the same way as in the
     * other builders, and the result is null if writing fails.
     */
    public static byte[] GooQueryStatusRequest(String strDelID)
    {
        _GooQueryStatusRequest queryStatus = new _GooQueryStatusRequest();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++)
        {
            queryStatus.deviceId[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN)
        {
            queryStatus.deviceId[strLength]= (byte)0;
        }
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType =(short)Define.GC_DEVICE_STATUS_REQUEST;
        packetHeader.msgLength = (short)_GooQueryStatusRequest.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(queryStatus.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }

    /**
     * 36-byte status reply: deviceId(32), one status byte, then 3 padding bytes.
     */
    static class _GooQueryStatusResponse
    {
        byte[]deviceId=new byte[Define.ID_LEN];
        byte status;
        byte[]reverse=new byte[3];

        public  static int GetStructSize(){
            return 36;
        }
        /**
         * Reads from the start of data and does not use iReadBefore, so it expects a body already
         * cut out, such as anlyData returns.
         */
        public static _GooQueryStatusResponse deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooQueryStatusResponse daHead = new _GooQueryStatusResponse();

            dis.read(daHead.deviceId, 0, daHead.deviceId.length);
            daHead.status = dis.readByte();
            dis.read(daHead.reverse, 0, daHead.reverse.length);

            bais.close();
            dis.close();

            return daHead;
        }
    }
    /**
     * 70-byte close request: deviceId(32), address(32), port(2) and connectionId(4), with numbers
     * low byte first.
     */
    static class _GooCloseConnRequest
    {
        byte[] deviceId=new byte[Define.ID_LEN];
        byte[] address=new byte[Define.ADDR_LEN];
        short port;			//低位在前
        int connectionId;						//唯一标识终端连接的ID

        public  static int GetStructSize(){
            return 70;
        }
        public  byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            MyUtil m_util = new MyUtil();
            dos.write(deviceId, 0, deviceId.length);
            dos.write(address, 0, address.length);
            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(port),2), 0, 2);
            dos.write(m_util.ChangeByteOrder(m_util.int2bytes(connectionId),4), 0, 4);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }
    /**
     * 36-byte close reply: deviceId, then connectionId low byte first.
     */
    static class _GooCloseConnResponse
    {
        byte[] deviceId=new byte[Define.ID_LEN];
        int connectionId;

        public   static int GetStructSize(){
            return 36;
        }
        /**
         * Unlike the other deserialize methods this is an instance method, so it needs an object
         * to call on, and it returns a new one. Like the status reply, it reads from offset 0 and
         * does not use iReadBefore.
         */
        public _GooCloseConnResponse deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooCloseConnResponse daHead = new _GooCloseConnResponse();

            MyUtil m_util = new MyUtil();
            byte[] testbyte= new byte[4];
            dis.read(daHead.deviceId, 0, daHead.deviceId.length);
            dis.read(testbyte, 0, 4);
            daHead.connectionId = m_util.bytes2int(testbyte);
            bais.close();
            dis.close();
            return daHead;
        }

    }

    /**
     * Builds a GC_CLOSE_CONN_REQUEST packet of 4 + 70 bytes. Only the ID and connectionId are
     * filled in, so address and port go out as zeros. Unlike the static builders, this is an
     * instance method.
     */
    public byte[] GooCloseConnRequest(String strDelID,int connectionId)
    {
        _GooCloseConnRequest closeConn = new _GooCloseConnRequest();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++)
        {
            closeConn.deviceId[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN)
        {
            closeConn.deviceId[strLength]= (byte)0;
        }
        closeConn.connectionId = connectionId;
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType =(short)Define.GC_CLOSE_CONN_REQUEST;
        packetHeader.msgLength = (short)_GooCloseConnRequest.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(closeConn.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }

    /**
     * 36-byte body: the padded device ID, then an int written low byte first.
     */
    static class _GooFailedOpenUdpConnRequest{
        byte[] deviceId=new byte[Define.ID_LEN];
        int reverse;

        public static int GetStructSize(){
            return 36;
        }
        public byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            MyUtil m_util = new MyUtil();
            dos.write(deviceId, 0, deviceId.length);
            dos.write(m_util.ChangeByteOrder(m_util.int2bytes(reverse),4), 0, 4);
            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }
    /**
     * Builds the GC_FAILED_OPENUDP_CONN_REQUEST packet that FailedOpenUdp sends over TCP.
     * FailedOpenUdp passes reverse as 0, which becomes four zero bytes.
     */
    public static byte[] GooFailedOpenUdpConnRequest(String strDelID, int reverse)
    {
        _GooFailedOpenUdpConnRequest request = new _GooFailedOpenUdpConnRequest();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++)
        {
            request.deviceId[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN)
        {
            request.deviceId[strLength]= (byte)0;
        }
        request.reverse = reverse;
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType = (short)Define.GC_FAILED_OPENUDP_CONN_REQUEST;
        packetHeader.msgLength = (short)_GooFailedOpenUdpConnRequest.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(request.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }

    /**
     * Same layout as _GooFailedOpenUdpConnRequest; only the header type that goes with it differs.
     */
    static class _GooFailedOpenUpnpConnRequest{
        byte[] deviceId=new byte[Define.ID_LEN];
        int reverse;

        public static int GetStructSize(){
            return 36;
        }
        public byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            MyUtil m_util = new MyUtil();
            dos.write(deviceId, 0, deviceId.length);
            dos.write(m_util.ChangeByteOrder(m_util.int2bytes(reverse),4), 0, 4);
            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }
    /**
     * Builds the packet FailedOpenUpnp sends. Its bytes match GooFailedOpenUdpConnRequest except
     * for the type, which is 0x19 0xA0 instead of 0x13 0xA0.
     */
    public static byte[] GooFailedOpenUpnpConnRequest(String strDelID, int reverse)
    {
        _GooFailedOpenUpnpConnRequest request = new _GooFailedOpenUpnpConnRequest();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++)
        {
            request.deviceId[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN)
        {
            request.deviceId[strLength]= (byte)0;
        }
        request.reverse = reverse;
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType = (short)Define.GC_FAILED_OPENUPNP_CONN_REQUEST;
        packetHeader.msgLength = (short)_GooFailedOpenUpnpConnRequest.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(request.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }

    /**
     * 32-byte padded device ID sent to a UDP address to ask for the device's UDP port.
     */
    public static class _GooGetTUDPPortRequest{
        byte[]deviceId=new byte[Define.ID_LEN];

        public   static int GetStructSize(){
            return 32;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.write(deviceId, 0, deviceId.length);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }
    /**
     * Builds the GCUDP_GET_T_ADDR_REQUEST packet that GetTUDPPorterr sends; the ID rules match the
     * other builders.
     */
    public static byte[] GooGetTUDPPortRequest(String strDelID)
    {
        _GooGetTUDPPortRequest request = new _GooGetTUDPPortRequest();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++){
            request.deviceId[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN){
            request.deviceId[strLength]= (byte)0;
        }
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType = Define.GCUDP_GET_T_ADDR_REQUEST;
        packetHeader.msgLength = (short)_GooGetTUDPPortRequest.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(request.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }

    /**
     * 72-byte reply: deviceId(32), connectionId(4), IP(32), port(2), reserve(2).
     */
    public static class _GooGetTUDPPortResponse
    {
        byte[] deviceId=new byte[Define.ID_LEN];
        int connectionId;
        byte[] IP=new byte[Define.ADDR_LEN];
        int port;
        short reserve;

        public   static int GetStructSize(){
            return 72;
        }
        /**
         * Follows the same reading pattern as _GooOpenConnResponse: it skips iReadBefore bytes,
         * reads the fields in declared order, and reads port unsigned.
         */
        public static _GooGetTUDPPortResponse deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooGetTUDPPortResponse daHead = new _GooGetTUDPPortResponse();

            MyUtil m_util = new MyUtil();
            dis.read(data,0, iReadBefore);
            byte[] testbyte= new byte[4];
            dis.read(daHead.deviceId, 0, daHead.deviceId.length);
            dis.read(testbyte, 0, 4);
            daHead.connectionId = m_util.bytes2int(testbyte);
            dis.read(daHead.IP, 0, daHead.IP.length);
            dis.read(testbyte,0,2);
            daHead.port = m_util.bytes2shortUnsigned(testbyte);
            dis.read(testbyte,0,2);
            daHead.reserve = m_util.bytes2short(testbyte);

            bais.close();
            dis.close();

            return daHead;
        }
    }

    /**
     * 32-byte free-form payload of a GUDP_PUNCH packet.
     */
    public static class _GooUdpPunch{
        byte[]buffer=new byte[32];

        public   static int GetStructSize(){
            return 32;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.write(buffer, 0, buffer.length);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }
    /**
     * Builds a GUDP_PUNCH packet that carries strDelID as text in the 32-byte payload. The
     * hole-punch methods pass the literals "test" and "android_punch_test", both under 32
     * characters, so a zero follows each one.
     */
    public static byte[] sendPunchPackage(String strDelID)
    {
        _GooUdpPunch request = new _GooUdpPunch();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++){
            request.buffer[iii]=temp[iii];
        }
        // The terminator check uses 32, the payload size, as its bound.
        if(strLength<32){
            request.buffer[strLength]= (byte)0;
        }
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType = Define.GUDP_PUNCH;
        packetHeader.msgLength = (short)_GooUdpPunch.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(request.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }

    /**
     * 32-byte ID body of the terminal address request.
     */
    public static class _GooCUdpGetTermAddrReq
    {
        byte[] deviceId=new byte[Define.ID_LEN];

        public   static int GetStructSize(){
            return 32;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.write(deviceId, 0, deviceId.length);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }

    }

    /**
     * Builds the GCUDP_GET_T_ADDR_REQ packet that both GooCUdpGetTermAddr methods send to the
     * terminal server.
     */
    public static byte[] GooCUdpGetTermAddrReq(String strDelID)
    {
        _GooCUdpGetTermAddrReq termAddrReq = new _GooCUdpGetTermAddrReq();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++){
            termAddrReq.deviceId[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN){
            termAddrReq.deviceId[strLength]= (byte)0;
        }
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType = Define.GCUDP_GET_T_ADDR_REQ;
        packetHeader.msgLength = (short)_GooCUdpGetTermAddrReq.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(termAddrReq.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }
    /**
     * 88-byte reply: deviceId(32), then the 16-byte local_ext_addr, peer_ext_addr and
     * peer_int_addr, then three unsigned 2-byte ports in the same order, then 2 reserved bytes.
     */
    public static class _GooCUdpGetTermAddrRes
    {
        byte[]deviceId=new byte[Define.ID_LEN] ;
        byte[]local_ext_addr=new byte[Define.IP_LEN] ;
        byte[]peer_ext_addr=new byte[Define.IP_LEN] ;
        byte[]peer_int_addr=new byte[Define.IP_LEN] ;
        int local_ext_port;
        int peer_ext_port;
        int peer_int_port;
        short	reserve;

        public   static int GetStructSize(){
            return 88;
        }
        /**
         * All three addresses are read before any port, so the addresses start at offsets 32, 48
         * and 64, the ports at 80, 82 and 84, and reserve at 86.
         */
        public static _GooCUdpGetTermAddrRes deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooCUdpGetTermAddrRes daHead = new _GooCUdpGetTermAddrRes();

            MyUtil m_util = new MyUtil();
            dis.read(data,0, iReadBefore);
            byte[] testbyte= new byte[4];
            dis.read(daHead.deviceId, 0, daHead.deviceId.length);
            dis.read(daHead.local_ext_addr,0,daHead.local_ext_addr.length);
            dis.read(daHead.peer_ext_addr,0,daHead.peer_ext_addr.length);
            dis.read(daHead.peer_int_addr,0,daHead.peer_int_addr.length);
            dis.read(testbyte,0,2);
            daHead.local_ext_port = m_util.bytes2shortUnsigned(testbyte);
            dis.read(testbyte,0,2);
            daHead.peer_ext_port = m_util.bytes2shortUnsigned(testbyte);
            dis.read(testbyte,0,2);
            daHead.peer_int_port  = m_util.bytes2shortUnsigned(testbyte);
            dis.read(testbyte,0,2);
            daHead.reserve  = m_util.bytes2short(testbyte);

            bais.close();
            dis.close();

            return daHead;
        }
    }
    /**
     * 20-byte login body: a 16-byte address, then port and reserve as shorts, low byte first.
     */
    public static class _GooCUdpLoginReq
    {
        byte[] int_addr=new byte[Define.IP_LEN];
        short  int_port;
        short	 reserve;

        public   static int GetStructSize(){
            return 20;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            MyUtil m_util = new MyUtil();
            dos.write(int_addr, 0, int_addr.length);
            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(int_port),2), 0, 2);
            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(reserve),2), 0, 2);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }
    /**
     * 24-byte login reply: clientId(4), ext_addr(16), ext_port(2, read unsigned), reserve(2).
     */
    public static class _GooCUdpLoginRes{
        int clientId;
        byte[]ext_addr=new byte[Define.IP_LEN] ;
        int  ext_port;
        short reserve;

        public   static int GetStructSize(){
            return 24;
        }
        public static _GooCUdpLoginRes deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooCUdpLoginRes daHead = new _GooCUdpLoginRes();
            MyUtil m_util = new MyUtil();

            dis.read(data,0, iReadBefore);
            byte[] testbyte= new byte[4];
            dis.read(testbyte, 0, 4);
            daHead.clientId= m_util.bytes2int(testbyte);
            dis.read(daHead.ext_addr,0,daHead.ext_addr.length);
            dis.read(testbyte,0,2);
            daHead.ext_port  = m_util.bytes2shortUnsigned(testbyte);
            dis.read(testbyte,0,2);
            daHead.reserve  =  m_util.bytes2short(testbyte);
            bais.close();
            dis.close();

            return daHead;
        }
    }

    /**
     * 4-byte body holding clientId, low byte first.
     */
    public static class _GooCUdpLogoutReq{
        int clientId;

        public   static int GetStructSize(){
            return 4;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            MyUtil m_util = new MyUtil();
            dos.write(m_util.ChangeByteOrder(m_util.int2bytes(clientId),4), 0, 4);
            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }

    /**
     * 4-byte body holding a result int, low byte first.
     */
    public static class _GooCUdpPunchRes{
        int result;

        public   static int GetStructSize(){
            return 4;
        }
        public static _GooCUdpPunchRes deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooCUdpPunchRes daHead = new _GooCUdpPunchRes();
            MyUtil m_util = new MyUtil();

            dis.read(data,0, iReadBefore);
            byte[] testbyte= new byte[4];
            dis.read(testbyte, 0, 4);
            daHead.result= m_util.bytes2int(testbyte);
            bais.close();
            dis.close();

            return daHead;
        }
    }

    /**
     * 52-byte body: deviceId(32), int_addr(16), then int_port and reserve as shorts, low byte
     * first.
     */
    public static class _GooTUdpLoginReq
    {
        byte[] deviceId=new byte[Define.ID_LEN];
        byte[] int_addr=new byte[Define.IP_LEN];
        short  int_port;
        short	 reserve;

        public   static int GetStructSize(){
            return 52;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            MyUtil m_util = new MyUtil();
            dos.write(deviceId, 0, deviceId.length);
            dos.write(int_addr, 0, int_addr.length);
            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(int_port),2), 0, 2);
            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(reserve),2), 0, 2);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }

    /**
     * 32-byte body holding only the padded device ID.
     */
    public static class _GooTUdpLogoutReq
    {
        byte[] deviceId=new byte[Define.ID_LEN];

        public   static int GetStructSize(){
            return 32;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.write(deviceId, 0, deviceId.length);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }

    /**
     * 72-byte hole request: deviceId(32), id(4), dst_addr(16), src_addr(16), dst_port(2),
     * src_port(2), with numbers low byte first.
     */
    public static class _GooUdpHoleReq
    {
        byte[]deviceId=new byte[Define.ID_LEN] ;
        int  id;
        byte[]dst_addr=new byte[Define.IP_LEN];
        byte[]src_addr=new byte[Define.IP_LEN];
        short dst_port;
        short src_port;

        public   static int GetStructSize(){
            return 72;
        }
        public   byte[] serialize() throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            MyUtil m_util = new MyUtil();
            dos.write(deviceId, 0, deviceId.length);
            dos.write(m_util.ChangeByteOrder(m_util.int2bytes( id),4), 0, 4);
            dos.write(dst_addr, 0, dst_addr.length);
            dos.write(src_addr, 0, src_addr.length);
            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(dst_port),2), 0, 2);
            dos.write(m_util.ChangeByteOrder(m_util.short2bytes(src_port),2), 0, 2);

            baos.close();
            dos.close();
            return baos.toByteArray();
        }
    }

    /**
     * Builds the GUDP_HOLE_REQ packet. The hole-punch methods pass the device's stored peer
     * external address and port as dst, and the stored local external address and port as src.
     */
    public static byte[] GooUdoHoleReq(String strDelID, String dst_addr, String src_addr, int dst_port, int src_port)
    {
        _GooUdpHoleReq holeReq = new _GooUdpHoleReq();
        byte[] temp = strDelID.getBytes();
        int strLength=strDelID.length();
        int iii=0;
        for(iii=0;iii<strLength;iii++){
            holeReq.deviceId[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN){
            holeReq.deviceId[strLength]= (byte)0;
        }
        // id is always sent as 0.
        holeReq.id = 0;
        // dst_addr and src_addr are only 16 bytes, but the terminator check compares with ADDR_LEN
        // (32). Each address string must therefore be at most 15 characters, which a dotted IPv4
        // address always is; at 16 characters the write at index 16 throws.
        temp = dst_addr.getBytes();
        strLength=dst_addr.length();
        for(iii=0;iii<strLength;iii++){
            holeReq.dst_addr[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN){
            holeReq.dst_addr[strLength]= (byte)0;
        }
        temp = src_addr.getBytes();
        strLength=src_addr.length();
        for(iii=0;iii<strLength;iii++){
            holeReq.src_addr[iii]=temp[iii];
        }
        if(strLength<Define.ADDR_LEN){
            holeReq.src_addr[strLength]= (byte)0;
        }
        // Ports are narrowed to short. 40000 becomes -25536, but its two wire bytes, 0x40 0x9C,
        // are the same ones an unsigned reader turns back into 40000.
        holeReq.dst_port = (short)dst_port;
        holeReq.src_port = (short)src_port;
        _GooPacketHeader packetHeader = new _GooPacketHeader();
        packetHeader.msgType = Define.GUDP_HOLE_REQ;
        packetHeader.msgLength = (short)_GooUdpHoleReq.GetStructSize();

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        byte[] bs = null;
        try
        {
            dos.write(packetHeader.serialize());
            dos.write(holeReq.serialize());
            dos.close();
            bas.close();
            bs = bas.toByteArray();
        }
        catch (Exception e)
        {

        }
        return bs;
    }

    /**
     * Reply to the hole request: the same 72-byte layout, with the ports read as unsigned ints.
     */
    public static class _GooUdpHoleRes
    {
        byte[]deviceId=new byte[Define.ID_LEN] ;
        int  id;
        byte[]dst_addr=new byte[Define.IP_LEN];
        byte[]src_addr=new byte[Define.IP_LEN];
        int dst_port;
        int src_port;

        public  static int GetStructSize(){
            return 72;
        }
        /**
         * Skips iReadBefore bytes, then reads deviceId, id, the two 16-byte addresses and the two
         * ports, in that order.
         */
        public static _GooUdpHoleRes deserialize(byte[] data, int iReadBefore) throws IOException{
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            _GooUdpHoleRes daHead = new _GooUdpHoleRes();
            MyUtil m_util = new MyUtil();
            dis.read(data,0, iReadBefore);
            byte[] testbyte= new byte[4];
            dis.read(daHead.deviceId, 0, daHead.deviceId.length);
            dis.read(testbyte, 0, 4);
            daHead.id= m_util.bytes2int(testbyte);
            dis.read(daHead.dst_addr, 0, daHead.dst_addr.length);
            dis.read(daHead.src_addr, 0, daHead.src_addr.length);
            dis.read(testbyte,0,2);
            daHead.dst_port  = m_util.bytes2shortUnsigned(testbyte);
            dis.read(testbyte,0,2);
            daHead.src_port  = m_util.bytes2shortUnsigned(testbyte);

            bais.close();
            dis.close();

            return daHead;
        }
    }

    // Walks the packets in the buffer and returns the body of the first one of the requested type.
    public static byte[] anlyData(byte[] recvData, short anlyType)
    {
        // Returns null when recvData is null, when no packet of anlyType is found, or when a
        // header's length runs past the end of the buffer.
        byte[] bs = null;
        if (recvData != null)
        {
            int pos = 0;
            byte[] responseData = null;
            boolean result = false;
            // Loops while a whole 4-byte header still fits. In a 1024-byte receive buffer the
            // unused tail is zeros; these parse as type 0, length 0 headers and are stepped over 4
            // bytes at a time until the end.
            while (recvData.length - pos >= _GooPacketHeader.GetStructSize())
            {
                try
                {
                    // For a reply that starts 0x11 0x20 0x58 0x00 and is followed by 88 bytes, pos
                    // goes from 0 to 4 to 92, and the 88-byte body is returned when anlyType is
                    // 0x2011.
                    _GooPacketHeader packetHeader = _GooPacketHeader.deserialize(recvData, pos);
                    pos += _GooPacketHeader.GetStructSize();
                    short msgType = packetHeader.msgType;
                    int msgLen = packetHeader.msgLength;
                    // A body length of 0x8000 or more reads as a negative short and stops the
                    // walk. So does a length longer than the bytes left: a declared length of 80
                    // with only 50 bytes remaining ends the search with null.
                    if (msgLen < 0 || msgLen > recvData.length - pos)
                    {
                        break;
                    }
                    // Each body is copied before its type is tested, so responseData holds the
                    // last body walked; result decides whether it is returned.
                    responseData = new byte[msgLen];
                    System.arraycopy(recvData, pos, responseData, 0, msgLen);
                    pos += msgLen;
                    // Compares signed shorts. This is why callers cast codes such as 0xA002 to
                    // short, so they match the signed value bytes2short produced.
                    if (msgType == anlyType)
                    {
                        result = true;
                        break;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (result)
            {
                bs = responseData;
            }
        }
        return bs;
    }

    /**
     * Decodes a search reply body from offset 0. The ID, address and port are kept only in locals,
     * and an IOException is only printed.
     */
    private static void addSearchDevice(byte[] data)
    {
        try
        {
            _GooSearchDeviceResponse deviceResponse = _GooSearchDeviceResponse.deserialize(data, 0);
            new String(deviceResponse.deviceId);
            new String(deviceResponse.addr);
            int bindport = deviceResponse.bindport;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Finds how to reach device and records its host and port on it. Unless
     * GlobalUtil.ONLYFORWARDING is set, a LAN hit from WlanConnect wins with INTMODE. A connect
     * mode remembered from an earlier query is reused without network traffic. Otherwise it asks
     * server serverIndex over TCP and maps the reply's mode: 0 gives DIRECTMODE, 1 gives
     * FORWARDING_MODE, and any other value gives FORWARDING_BY_UDP.
     */
    public NetMode queryNetAdd(EyeDeviceInfo device, int serverIndex, boolean needMode)
    {
        boolean queryResult = false;
        if (!GlobalUtil.ONLYFORWARDING)
        {
            queryResult = WlanConnect(device);
            if (queryResult)
            {
                return NetMode.INTMODE;
            }
        }
        // With needMode false the method stops after the LAN search, so under ONLYFORWARDING this
        // returns FAILMODE without contacting anything.
        if (!needMode)
        {
            return NetMode.FAILMODE;
        }
        int connMode = device.getConnectMode();
        // A connMode of -1 means nothing is remembered; the cached IP must also be non-empty and
        // the cached port non-zero.
        if (connMode != -1 && device.getSydeFenIp() != null && !device.getSydeFenIp().equals("")
                && device.getSydeFenPort() != 0)
        {
            // reuse the address remembered from an earlier query
            device.setHost(device.getSydeFenIp());
            device.setPort(device.getSydeFenPort());
            if (connMode == 0)
            {
                return NetMode.DIRECTMODE;
            }
            if (connMode == 1)
            {
                return NetMode.FORWARDING_MODE;
            }
            return NetMode.FORWARDING_BY_UDP;
        }
        // serverIndex counts from 1 into GooHost.GSERVER_IP and GSERVER_PORT, and the lookups
        // below subtract 1; a value of 0 is treated as the first server.
        if (serverIndex == 0)
        {
            serverIndex = 1;
        }
        try
        {
            // An existing mSocket is reused. After closeSocket the field is null, so a new socket
            // is created here.
            if (mSocket == null)
            {
                mSocket = new Socket();
            }
            InetSocketAddress remoteAddr = new InetSocketAddress(GooHost.GSERVER_IP[serverIndex - 1],
                    GooHost.GSERVER_PORT[serverIndex - 1]);
            // The connect and each read wait up to Define.timeOut (10000 ms). A timeout throws, is
            // caught below, and ends in FAILMODE.
            mSocket.connect(remoteAddr, Define.timeOut);
            mSocket.setKeepAlive(true);
            mSocket.setSoTimeout(Define.timeOut);
            InputStream mInput = mSocket.getInputStream();
            OutputStream mOutput = mSocket.getOutputStream();
            byte[] readData = new byte[1024];
            byte[] requestData = GooOpenConnRequest(device.getUID());
            mOutput.write(requestData, 0, requestData.length);
            // Only one read of up to 1024 bytes is parsed; anlyData returns null if that read does
            // not hold a whole GC_OPEN_CONN_RESPONSE packet.
            if (mInput.read(readData, 0, readData.length) != -1)
            {
                Log.e(TAG, "tcp connect request return data");
                byte[] resData = anlyData(readData, (short) Define.GC_OPEN_CONN_RESPONSE);
                if (resData != null)
                {
                    _GooOpenConnResponse connRes = _GooOpenConnResponse.deserialize(resData, 0);
                    // Any result other than _RESPONSE_SUCCESS goes to the next-server check below
                    // instead.
                    if (connRes.result == _GooResponseResult._RESPONSE_SUCCESS)
                    {
                        device.setServerIndex(serverIndex);
                        int mode = connRes.mode;
                        // The 32-byte ID and address are decoded with the platform charset and cut
                        // at the first zero byte, so "ABC" followed by zeros compares equal to a
                        // getUID() of "ABC".
                        String deviceId = new String(connRes.deviceId);
                        int index = deviceId.indexOf(0);
                        if (index != -1)
                        {
                            deviceId = deviceId.substring(0, index);
                        }
                        String address = new String(connRes.address);
                        index = address.indexOf(0);
                        if (index != -1)
                        {
                            address = address.substring(0, index);
                        }
                        int connectionId = connRes.connectionId;
                        int port = connRes.port;
                        Log.e("", "device info:\n mode:" + mode + "\n device id:" + deviceId + "\n address:" + address
                                + "\n connectionId:" + connectionId + "\n port:" + port);
                        // Only a reply carrying this device's ID updates it; a mismatch falls
                        // through to the closing FAILMODE return.
                        if (deviceId.equals(device.getUID()))
                        {
                            // The SydeFen IP, port and mode stored here are what the
                            // remembered-mode branch above reuses on later calls.
                            device.setSydeFenIP(address);
                            device.setSydeFenPort(port);
                            device.setConnectMode(mode);
                            device.setHost(address);
                            device.setPort(port);
                            // Closed before returning so mSocket is null for the next query.
                            closeSocket();
                            if (mode == 0)
                            {
                                return NetMode.DIRECTMODE;
                            }
                            if (mode == 1)
                            {
                                return NetMode.FORWARDING_MODE;
                            }
                            return NetMode.FORWARDING_BY_UDP;
                        }
                    }
                    else if (device.getServerIndex() == 0 && serverIndex < GooHost.GSERVER_IP.length)
                    {
                        // try the next server
                        serverIndex++;
                        // Closed first so the recursive call opens a fresh socket. Recursion
                        // happens only while device.getServerIndex() is still 0, and it stops at
                        // the last entry: with two servers, index 1 moves on to 2, and index 2
                        // goes no further.
                        closeSocket();
                        return queryNetAdd(device, serverIndex, needMode);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached after any failure. queryResult is false here, because a true value already
        // returned INTMODE, so the result is FAILMODE in both branches.
        if (mSocket == null)
        {
            return NetMode.FAILMODE;
        }
        closeSocket();
        return queryResult ? NetMode.FORWARDING_BY_UDP : NetMode.FAILMODE;
    }

    /**
     * Shuts down input, shuts down output and closes the socket, each in its own try, so a failing
     * step (for example on a socket that never connected) does not skip the rest. Then it drops
     * the reference.
     */
    public void closeSocket()
    {
        if (mSocket != null)
        {
            try
            {
                mSocket.shutdownInput();
            }
            catch (Exception e)
            {
            }
            try
            {
                mSocket.shutdownOutput();
            }
            catch (Exception e)
            {
            }
            try
            {
                mSocket.close();
            }
            catch (Exception e)
            {
            }
            mSocket = null;
        }
    }

    /**
     * True only when GlobalUtil.LocalHost and the device's remembered SydeFen IP are both
     * non-empty and differ. A missing value on either side counts as the same network, so the LAN
     * search still runs.
     */
    private static boolean diffNetwork(EyeDeviceInfo device)
    {
        Log.e("diffNetwork", "localAddress:" + GlobalUtil.LocalHost + "--deviceAddress:" + device.getSydeFenIp());
        String deviceIp = device.getSydeFenIp();
        if (GlobalUtil.LocalHost != null && deviceIp != null && GlobalUtil.LocalHost.length() > 0
                && deviceIp.length() > 0 && !GlobalUtil.LocalHost.equals(deviceIp))
        {
            Log.e("",
                    "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u540c\u4e00\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
            return true;
        }
        return false;
    }

    /**
     * Checks Wi-Fi before mobile, so a phone connected to both reports NETWORK_TYPE_WIFI. If
     * neither is connected, or both NetworkInfo objects are null, the result is NETWORK_TYPE_NONE.
     */
    private static int getCurrentNetType()
    {
        ConnectivityManager connManager = (ConnectivityManager) ContextUtil.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
        {
            Log.d("", "Current net type:  WIFI.");
            return NETWORK_TYPE_WIFI;
        }
        if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED)
        {
            Log.d("", "Current net type:  MOBILE.");
            return NETWOKR_TYPE_MOBILE;
        }
        Log.e("", "Current net type:  NONE.");
        return NETWORK_TYPE_NONE;
    }

    /**
     * Looks for device on the local network and, on a hit, sets its host and port. It requires
     * Wi-Fi and a device not known to be on another network. A remembered internal address is used
     * directly; otherwise a multicast search runs under GlobalUtil's lock for about five seconds.
     */
    private static boolean WlanConnect(EyeDeviceInfo device)
    {
        if (getCurrentNetType() != NETWORK_TYPE_WIFI || diffNetwork(device))
        {
            return false;
        }
        String intIp = device.getPeerintIp();
        int intPort = device.getPeerintPort();
        int intUdpPort = device.getPeerintUdpPort();
        if (intIp != null && !intIp.equals("") && (intPort > 0 || intUdpPort > 0))
        {
            // the intranet address is already known
            device.setHost(intIp);
            // When both ports are known, setPort is called twice and the UDP port is the one that
            // stays.
            if (intPort > 0)
            {
                device.setPort(intPort);
            }
            if (intUdpPort > 0)
            {
                device.setPort(intUdpPort);
            }
            Log.e("", "has rember Intranet info");
            return true;
        }
        boolean result = false;
        // Held for the whole search and released after the socket is closed; because the catch
        // below takes every Exception, each path reaches lockRelease.
        GlobalUtil.lockAcquire();
        byte[] message = new byte[1024];
        try
        {
            byte[] connData = GooSearchDeviceRequest(device.getUID());
            DatagramPacket datagramPacket = new DatagramPacket(message, 0, message.length);
            // Bound to the fixed UDP_RECEIVE_PORT, and replies are read on that port.
            datagramSocket = new DatagramSocket(Define.UDP_RECEIVE_PORT);
            // 1000 ms per receive, so when the network is silent the request is resent about once
            // a second within the five-second window.
            datagramSocket.setSoTimeout(1000);
            InetAddress serverAddr = InetAddress.getByName(Define.GROUP_IP);
            DatagramPacket dp = new DatagramPacket(connData, connData.length, serverAddr, Define.GROUP_PORT);
            // Sent three times at the start, since UDP may drop any single copy.
            datagramSocket.send(dp);
            datagramSocket.send(dp);
            datagramSocket.send(dp);
            // The deadline is checked only between receives, so a search can run up to one receive
            // timeout past 5000 ms.
            long startTime = System.currentTimeMillis();
            // search the LAN by multicast for up to five seconds
            while (System.currentTimeMillis() - startTime < 5000L)
            {
                try
                {
                    datagramSocket.receive(datagramPacket);
                }
                catch (SocketTimeoutException e)
                {
                    // A timeout resends the request and waits again rather than ending the search.
                    datagramSocket.send(dp);
                    continue;
                }
                // getData returns the whole 1024-byte buffer, not just the received length.
                // anlyData walks it from the start, and the zero tail, or bytes left over from a
                // longer earlier packet, follow the new data.
                byte[] readData = datagramPacket.getData();
                if (readData == null)
                {
                    continue;
                }
                byte[] resData = anlyData(readData, (short) Define.GC_SEARCH_DEVICE_RESPONSE);
                if (resData == null)
                {
                    continue;
                }
                _GooSearchDeviceResponse searchRes = _GooSearchDeviceResponse.deserialize(resData, 0);
                String deviceId = new String(searchRes.deviceId);
                int index = deviceId.indexOf(0);
                if (index != -1)
                {
                    deviceId = deviceId.substring(0, index);
                }
                String address = new String(searchRes.addr);
                index = address.indexOf(0);
                if (index != -1)
                {
                    address = address.substring(0, index);
                }
                int type = searchRes.type;
                int port = searchRes.bindport;
                // Replies from other devices on the LAN are skipped, and the search keeps waiting.
                if (!deviceId.equals(device.getUID()))
                {
                    continue;
                }
                // A bindport strictly between 0 and 65535 becomes the host port and is stored as
                // PeerintPort.
                if (!address.equals("") && port > 0 && port < 65535)
                {
                    device.setHost(address);
                    device.setPort(port);
                    device.setPeerintIp(address);
                    device.setPeerintPort(port);
                    result = true;
                }
                // The return value depends on type alone. A type of 6000 stores 6000 as the host
                // port and PeerintUdpPort and returns true. A type of 0 sets result to false even
                // if a bindport of 8000 was stored just above, which leaves the host and port set
                // from that bindport.
                if (!address.equals("") && type > 0 && type < 65535)
                {
                    device.setHost(address);
                    device.setPort(type);
                    device.setPeerintIp(address);
                    device.setPeerintUdpPort(type);
                    result = true;
                }
                else
                {
                    result = false;
                }
                Log.e("", "device info:\n\n device id:" + deviceId + "\n address:" + address + "\n type:" + type
                        + "\n port:" + port);
                // The first reply carrying this device's ID ends the search, whether or not its
                // ports were in range.
                break;
            }
            Log.e("", "search time:" + (System.currentTimeMillis() - startTime));
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // Closed on every path before the lock is released.
        if (datagramSocket != null)
        {
            datagramSocket.disconnect();
            datagramSocket.close();
        }
        GlobalUtil.lockRelease();
        return result;
    }

    /**
     * Asks udp_address:udp_port for the device's UDP address with a GCUDP_GET_T_ADDR_REQUEST and,
     * if a reply arrives, sets the device's host and port from it. Returns true when a
     * GCUDP_GET_T_ADDR_RESPONSE body is found; the reply's device ID is logged but not compared
     * with getUID().
     */
    public static boolean GetTUDPPorterr(EyeDeviceInfo device, String udp_address, int udp_port)
    {
        boolean result = false;
        GlobalUtil.lockAcquire();
        byte[] message = new byte[1024];
        try
        {
            byte[] connData = GooGetTUDPPortRequest(device.getUID());
            DatagramPacket datagramPacket = new DatagramPacket(message, 0, message.length);
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(3000);
            InetAddress serverAddr = InetAddress.getByName(udp_address);
            // connect fixes the peer, so dp needs no address, and receive takes datagrams only
            // from that peer.
            datagramSocket.connect(serverAddr, udp_port);
            DatagramPacket dp = new DatagramPacket(connData, connData.length);
            byte[] readData = null;
            // Up to five send-and-wait rounds of 3000 ms each, about 15 seconds at most. Any
            // exception in a round, including a timeout, just moves on to the next round.
            int maxRecvTime = 5;
            while (maxRecvTime > 0)
            {
                maxRecvTime--;
                try
                {
                    datagramSocket.send(dp);
                    datagramSocket.receive(datagramPacket);
                    readData = datagramPacket.getData();
                    break;
                }
                catch (Exception e)
                {
                    Log.e("GetTUDPPort", "recv fail");
                }
            }
            // readData stays null only when all five rounds failed.
            if (readData != null)
            {
                Log.e(TAG, "GetTUDPPort request return data");
                byte[] resData = anlyData(readData, (short) Define.GCUDP_GET_T_ADDR_RESPONSE);
                if (resData != null)
                {
                    _GooGetTUDPPortResponse portRes = _GooGetTUDPPortResponse.deserialize(resData, 0);
                    String deviceId = new String(portRes.deviceId);
                    int index = deviceId.indexOf(0);
                    if (index != -1)
                    {
                        deviceId = deviceId.substring(0, index);
                    }
                    String address = new String(portRes.IP);
                    index = address.indexOf(0);
                    if (index != -1)
                    {
                        address = address.substring(0, index);
                    }
                    int port = portRes.port;
                    Log.e("", "udt info:\n\n device id:" + deviceId + "\n address:" + address + "\n port:" + port);
                    device.setHost(address);
                    device.setPort(port);
                    result = true;
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // Closed and unlocked on every path.
        if (datagramSocket != null)
        {
            datagramSocket.disconnect();
            datagramSocket.close();
        }
        GlobalUtil.lockRelease();
        return result;
    }

    /**
     * Resolves a host name or dotted string to its dotted address text with InetAddress.getByName.
     * An unknown host yields "", which callers then pass on as the target.
     */
    private String hostName2String(String host)
    {
        String hostAddress;
        try
        {
            InetAddress address = InetAddress.getByName(host);
            hostAddress = address.getHostAddress();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            hostAddress = "";
        }
        return hostAddress;
    }

    /**
     * Asks the terminal server at getServerIndex() - 1 (clamped to 0), through the udp class, for
     * the external and internal UDP addresses, and stores them on device. Returns TERMINA_INT when
     * the two external addresses match, TERMINA_EXT when they differ, and FAILMODE otherwise. On
     * success the handle stays open in udpTest and sockFd, and the GlobalUtil lock stays held, for
     * UdpHoleReq2; they are released by a failing UdpHoleReq2 or by closePUNCHSocket2.
     */
    public NetMode GooCUdpGetTermAddr2(EyeDeviceInfo device)
    {
        Log.e("SydeFenPack", "GooCUdpGetTermAddr");
        int queryResult = 0;
        GlobalUtil.lockAcquire();
        // getServerIndex() counts from 1; both 0 (no server chosen yet) and 1 map to entry 0.
        int serverIndex = device.getServerIndex() - 1;
        if (serverIndex < 0)
        {
            serverIndex = 0;
        }
        try
        {
            byte[] requestData = GooCUdpGetTermAddrReq(device.getUID());
            udpTest = new udp();
            udpTest.SockInit();
            // The handle is kept in the field so that UdpHoleReq2 sends and receives on this same
            // socket.
            sockFd = udpTest.UdpOpen(0);
            udpTest.UdpSendto(sockFd, hostName2String(GooHost.TERMINAL_ADDRESS[serverIndex]),
                    GooHost.TERMINAL_PORT[serverIndex], requestData, requestData.length);
            byte[] readData = new byte[1024];
            recvAddressOut recv = new recvAddressOut();
            // The return value is not used. If nothing arrives, readData stays zero-filled and
            // anlyData finds no GCUDP_GET_T_ADDR_RES.
            udpTest.UdpRecvfromTimeOut(sockFd, hostName2String(GooHost.TERMINAL_ADDRESS[serverIndex]),
                    GooHost.TERMINAL_PORT[serverIndex], readData, readData.length, Define.timeOut, recv, 0);
            if (readData != null)
            {
                Log.e(TAG, "GooCUdpGetTermAddr request return data");
                byte[] resData = anlyData(readData, (short) Define.GCUDP_GET_T_ADDR_RES);
                if (resData != null)
                {
                    _GooCUdpGetTermAddrRes connRes = _GooCUdpGetTermAddrRes.deserialize(resData, 0);
                    String deviceId = new String(connRes.deviceId);
                    int index = deviceId.indexOf(0);
                    if (index != -1)
                    {
                        deviceId = deviceId.substring(0, index);
                    }
                    String local_ext_addr = new String(connRes.local_ext_addr);
                    index = local_ext_addr.indexOf(0);
                    if (index != -1)
                    {
                        local_ext_addr = local_ext_addr.substring(0, index);
                    }
                    String peer_ext_addr = new String(connRes.peer_ext_addr);
                    index = peer_ext_addr.indexOf(0);
                    if (index != -1)
                    {
                        peer_ext_addr = peer_ext_addr.substring(0, index);
                    }
                    String peer_int_addr = new String(connRes.peer_int_addr);
                    index = peer_int_addr.indexOf(0);
                    if (index != -1)
                    {
                        peer_int_addr = peer_int_addr.substring(0, index);
                    }
                    int local_ext_port = connRes.local_ext_port;
                    int peer_ext_port = connRes.peer_ext_port;
                    int peer_int_port = connRes.peer_int_port;
                    Log.e("GetTermAddr Info:",
                            "deviceId:" + deviceId + "\nlocal_ext_addr:" + local_ext_addr + "\npeer_ext_addr:"
                            + peer_ext_addr + "\npeer_int_addr:" + peer_int_addr + "\nlocal_ext_port:" + local_ext_port
                            + "\npeer_ext_port:" + peer_ext_port + "\npeer_int_port:" + peer_int_port + "\n");
                    // The device fields are written only for a reply carrying this device's ID.
                    // The mode then also requires a non-empty peer external address and a non-zero
                    // peer external port.
                    if (deviceId.equals(device.getUID()))
                    {
                        device.setPeerextIp(peer_ext_addr);
                        device.setPeerextPort(peer_ext_port);
                        device.setPeerintIp(peer_int_addr);
                        device.setPeerintUdpPort(peer_int_port);
                        device.setLocalextIp(local_ext_addr);
                        device.setLocalextPort(local_ext_port);
                        if (!peer_ext_addr.equals("") && peer_ext_port != 0)
                        {
                            // same public address means both sides are behind the same router
                            if (local_ext_addr.equals(peer_ext_addr))
                            {
                                queryResult = 1;
                            }
                            else
                            {
                                queryResult = 2;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // Cleanup runs only on failure; a TERMINA_INT or TERMINA_EXT result leaves the handle and
        // the lock in place for the hole-punch step.
        if (queryResult != 1 && queryResult != 2)
        {
            if (udpTest != null)
            {
                udpTest.UdpClose(sockFd);
                udpTest.SockExit();
            }
            udpTest = null;
            GlobalUtil.lockRelease();
        }
        return queryResult == 1 ? NetMode.TERMINA_INT : queryResult == 2 ? NetMode.TERMINA_EXT : NetMode.FAILMODE;
    }

    /**
     * DatagramSocket version of GooCUdpGetTermAddr2, with the same request, parsing and result
     * mapping. It sends once and receives once, bounded by Define.timeOut. On success the static
     * datagramSocket stays open and the lock stays held for UdpHoleReq; closePUNCHSocket or a
     * failing UdpHoleReq releases them.
     */
    public NetMode GooCUdpGetTermAddr(EyeDeviceInfo device)
    {
        Log.e("SydeFenPack", "GooCUdpGetTermAddr");
        int queryResult = 0;
        GlobalUtil.lockAcquire();
        byte[] message = new byte[1024];
        int serverIndex = device.getServerIndex() - 1;
        if (serverIndex < 0)
        {
            serverIndex = 0;
        }
        try
        {
            DatagramPacket datagramPacket = new DatagramPacket(message, 0, message.length);
            // Bound to a system-chosen local port; UdpHoleReq sends on this same socket.
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(Define.timeOut);
            byte[] requestData = GooCUdpGetTermAddrReq(device.getUID());
            InetAddress serverAddr = InetAddress.getByName(GooHost.TERMINAL_ADDRESS[serverIndex]);
            DatagramPacket dp = new DatagramPacket(requestData, requestData.length, serverAddr,
                    GooHost.TERMINAL_PORT[serverIndex]);
            datagramSocket.send(dp);
            datagramSocket.receive(datagramPacket);
            // As in WlanConnect, the whole 1024-byte buffer is parsed, not just the received
            // bytes.
            byte[] readData = datagramPacket.getData();
            if (readData != null)
            {
                Log.e(TAG, "GooCUdpGetTermAddr request return data");
                byte[] resData = anlyData(readData, (short) Define.GCUDP_GET_T_ADDR_RES);
                if (resData != null)
                {
                    _GooCUdpGetTermAddrRes connRes = _GooCUdpGetTermAddrRes.deserialize(resData, 0);
                    String deviceId = new String(connRes.deviceId);
                    int index = deviceId.indexOf(0);
                    if (index != -1)
                    {
                        deviceId = deviceId.substring(0, index);
                    }
                    String local_ext_addr = new String(connRes.local_ext_addr);
                    index = local_ext_addr.indexOf(0);
                    if (index != -1)
                    {
                        local_ext_addr = local_ext_addr.substring(0, index);
                    }
                    String peer_ext_addr = new String(connRes.peer_ext_addr);
                    index = peer_ext_addr.indexOf(0);
                    if (index != -1)
                    {
                        peer_ext_addr = peer_ext_addr.substring(0, index);
                    }
                    String peer_int_addr = new String(connRes.peer_int_addr);
                    index = peer_int_addr.indexOf(0);
                    if (index != -1)
                    {
                        peer_int_addr = peer_int_addr.substring(0, index);
                    }
                    int local_ext_port = connRes.local_ext_port;
                    int peer_ext_port = connRes.peer_ext_port;
                    int peer_int_port = connRes.peer_int_port;
                    Log.e("GetTermAddr Info:",
                            "deviceId:" + deviceId + "\nlocal_ext_addr:" + local_ext_addr + "\npeer_ext_addr:"
                            + peer_ext_addr + "\npeer_int_addr:" + peer_int_addr + "\nlocal_ext_port:" + local_ext_port
                            + "\npeer_ext_port:" + peer_ext_port + "\npeer_int_port:" + peer_int_port + "\n");
                    if (deviceId.equals(device.getUID()))
                    {
                        device.setPeerextIp(peer_ext_addr);
                        device.setPeerextPort(peer_ext_port);
                        device.setPeerintIp(peer_int_addr);
                        device.setPeerintUdpPort(peer_int_port);
                        device.setLocalextIp(local_ext_addr);
                        device.setLocalextPort(local_ext_port);
                        // Equal local and peer external address strings give 1, which maps to
                        // TERMINA_INT. Different strings give 2, which maps to TERMINA_EXT. An
                        // empty peer address or a port of 0 leaves 0, which maps to FAILMODE.
                        if (!peer_ext_addr.equals("") && peer_ext_port != 0)
                        {
                            if (local_ext_addr.equals(peer_ext_addr))
                            {
                                queryResult = 1;
                            }
                            else
                            {
                                queryResult = 2;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // Cleanup runs only on failure, as in GooCUdpGetTermAddr2.
        if (queryResult != 1 && queryResult != 2)
        {
            if (datagramSocket != null)
            {
                datagramSocket.disconnect();
                datagramSocket.close();
            }
            GlobalUtil.lockRelease();
        }
        return queryResult == 1 ? NetMode.TERMINA_INT : queryResult == 2 ? NetMode.TERMINA_EXT : NetMode.FAILMODE;
    }

    /**
     * Punches a UDP hole to the device over the static datagramSocket that a successful
     * GooCUdpGetTermAddr left open. It sends a GUDP_PUNCH packet straight to the device's stored
     * external address, then a GUDP_HOLE_REQ to the terminal server, and waits once. A reply
     * holding either GUDP_HOLE_RES or GUDP_PUNCH counts as success. Failure closes the socket and
     * releases the lock, and mListener hears the result in both cases.
     */
    public boolean UdpHoleReq(EyeDeviceInfo device)
    {
        Log.e("SydeFenPack", "UdpHoleReq");
        boolean result = false;
        byte[] message = new byte[1024];
        // Maps the server index the same way as the address query, so the hole request goes to the
        // server that query used.
        int serverIndex = device.getServerIndex() - 1;
        if (serverIndex < 0)
        {
            serverIndex = 0;
        }
        try
        {
            DatagramPacket datagramPacket = new DatagramPacket(message, 0, message.length);
            byte[] punchRequestData = sendPunchPackage("test");
            byte[] requestData = GooUdoHoleReq(device.getUID(), device.getPeerextIp(), device.getLocalextIp(),
                    device.getPeerextPort(), device.getLocalextPort());
            InetAddress serverAddr = InetAddress.getByName(device.getPeerextIp());
            DatagramPacket dp = new DatagramPacket(punchRequestData, punchRequestData.length, serverAddr,
                    device.getPeerextPort());
            // If GooCUdpGetTermAddr left no socket, this throws NullPointerException, which the
            // catch turns into a false result.
            datagramSocket.send(dp);
            DatagramPacket dp1 = new DatagramPacket(requestData, requestData.length,
                    InetAddress.getByName(GooHost.TERMINAL_ADDRESS[serverIndex]), GooHost.TERMINAL_PORT[serverIndex]);
            datagramSocket.send(dp1);
            // A single receive, bounded by the Define.timeOut that GooCUdpGetTermAddr set on the
            // socket.
            datagramSocket.receive(datagramPacket);
            byte[] readData = datagramPacket.getData();
            if (readData != null)
            {
                Log.e(TAG, "UdpHoleReq request return data");
                byte[] resData = anlyData(readData, (short) Define.GUDP_HOLE_RES);
                // The same buffer is searched for both types, so either a server answer or a punch
                // from the device is enough.
                byte[] resData2 = anlyData(readData, (short) Define.GUDP_PUNCH);
                if (resData != null || resData2 != null)
                {
                    String packetIp = datagramPacket.getAddress().getHostAddress();
                    int packPort = datagramPacket.getPort();
                    Log.e("SydeFenPack", "UdpHoleReq info:packetIp" + packetIp + "-" + packPort);
                    // The stored target is the device's external address from the earlier query,
                    // not the sender address logged above.
                    device.setUdpPacketIp(device.getPeerextIp());
                    device.setUdpPacketPort(device.getPeerextPort());
                    result = true;
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        if (!result)
        {
            if (datagramSocket != null)
            {
                datagramSocket.disconnect();
                datagramSocket.close();
            }
            // Nulled so that a later closePUNCHSocket does nothing and does not release the lock a
            // second time.
            datagramSocket = null;
            GlobalUtil.lockRelease();
        }
        if (mListener != null)
        {
            mListener.udpHoleRes(result);
        }
        return result;
    }

    /**
     * udp-class version of UdpHoleReq, run on the udpTest handle and sockFd that a successful
     * GooCUdpGetTermAddr2 leaves open. In up to three rounds it sends a punch to the device and a
     * hole request to the server, then waits up to 5000 ms for a reply from the device; only a
     * GUDP_PUNCH body counts. Failure closes the handle and releases the lock, and mListener is
     * told the result in both cases.
     */
    public boolean UdpHoleReq2(EyeDeviceInfo device)
    {
        Log.e("SydeFenPack", "UdpHoleReq");
        boolean result = false;
        int serverIndex = device.getServerIndex() - 1;
        if (serverIndex < 0)
        {
            serverIndex = 0;
        }
        try
        {
            byte[] readData = new byte[1024];
            byte[] punchRequestData = sendPunchPackage("android_punch_test");
            byte[] requestData = GooUdoHoleReq(device.getUID(), device.getPeerextIp(), device.getLocalextIp(),
                    device.getPeerextPort(), device.getLocalextPort());
            int maxRecvNum = 3;
            recvAddressOut recv = new recvAddressOut();
            // Names are resolved to dotted text once, before the rounds, because the udp send and
            // receive calls take address strings.
            String deviceIp = hostName2String(device.getPeerextIp());
            int devicePort = device.getPeerextPort();
            String serverIp = hostName2String(GooHost.TERMINAL_ADDRESS[serverIndex]);
            int serverPort = GooHost.TERMINAL_PORT[serverIndex];
            while (maxRecvNum > 0)
            {
                maxRecvNum--;
                // punch towards the device and ask the terminal server to make the device punch back
                udpTest.UdpSendto(sockFd, deviceIp, devicePort, punchRequestData, punchRequestData.length);
                udpTest.UdpSendto(sockFd, serverIp, serverPort, requestData, requestData.length);
                // Waits up to 5000 ms per round, so three silent rounds take about 15 seconds.
                int recvLen = udpTest.UdpRecvfromTimeOut(sockFd, deviceIp, devicePort, readData, readData.length, 5000,
                        recv, 0);
                Log.e("", "recvLen:" + recvLen);
                // A recvLen above 0 means bytes arrived. readData is reused across rounds, and
                // anlyData stops at the first matching packet it walks.
                if (recvLen > 0)
                {
                    Log.e("", "recvNo." + (3 - maxRecvNum));
                    if (readData != null)
                    {
                        Log.e(TAG, "UdpHoleReq request return data:" + Arrays.toString(readData));
                        byte[] resData2 = anlyData(readData, (short) Define.GUDP_PUNCH);
                        if (resData2 != null)
                        {
                            // The sender reported through recv replaces the stored external
                            // address as the target for the device's UDP packets.
                            deviceIp = recv.getHost();
                            devicePort = recv.getPort();
                            Log.e("", "recvIp:" + deviceIp);
                            Log.e("", "recvPort:" + devicePort);
                            device.setUdpPacketIp(deviceIp);
                            device.setUdpPacketPort(devicePort);
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        if (!result)
        {
            if (udpTest != null)
            {
                udpTest.UdpClose(sockFd);
                udpTest.SockExit();
            }
            udpTest = null;
            GlobalUtil.lockRelease();
        }
        if (mListener != null)
        {
            mListener.udpHoleRes(result);
        }
        return result;
    }

    /**
     * Ends a UdpHoleReq session by closing the static datagramSocket and releasing the lock
     * GooCUdpGetTermAddr took. The null check makes a second call do nothing, so the lock is
     * released only once per session.
     */
    public void closePUNCHSocket()
    {
        if (datagramSocket != null)
        {
            datagramSocket.disconnect();
            datagramSocket.close();
            datagramSocket = null;
            GlobalUtil.lockRelease();
        }
    }

    /**
     * Makes eyeSocket the only listed user of the udpTest handle; earlier entries are dropped
     * without closing anything.
     */
    public void resetConnect(EyeSocket eyeSocket)
    {
        if (socketList == null)
        {
            socketList = new LinkedList<>();
        }
        else
        {
            socketList.clear();
        }
        socketList.add(eyeSocket);
    }

    /**
     * Adds another user of the shared handle. Duplicates are kept, so a socket added twice needs
     * two removals before closePUNCHSocket2 closes the handle.
     */
    public void addConnect(EyeSocket eyeSocket)
    {
        if (socketList == null)
        {
            socketList = new LinkedList<>();
        }
        socketList.add(eyeSocket);
    }

    /**
     * Drops eyeSocket without closing the handle, even if the list becomes empty;
     * closePUNCHSocket2 is the version that closes it.
     */
    public void removeConnect(EyeSocket eyeSocket)
    {
        if (socketList != null)
        {
            socketList.remove(eyeSocket);
        }
    }

    /**
     * Removes eyeSocket. If it was present and was the last entry, this closes the udpTest handle,
     * releases the lock GooCUdpGetTermAddr2 took, and nulls udpTest.
     */
    public void closePUNCHSocket2(EyeSocket eyeSocket)
    {
        if (socketList != null)
        {
            boolean result = socketList.remove(eyeSocket);
            // the native socket is closed only after its last user is gone
            if (result && socketList.size() <= 0 && udpTest != null)
            {
                udpTest.UdpClose(sockFd);
                udpTest.SockExit();
                udpTest = null;
                GlobalUtil.lockRelease();
                Log.e("sydeFenPack", "close udtTest");
            }
        }
    }

    /**
     * The static socket. It is null before a GooCUdpGetTermAddr success and again after the socket
     * is closed.
     */
    public DatagramSocket getPUNCHSocket()
    {
        return datagramSocket;
    }

    /**
     * sockFd as last set by GooCUdpGetTermAddr2 or setUdpFd.
     */
    public int getUdpFd2()
    {
        return sockFd;
    }

    /**
     * Replaces the handle that UdpHoleReq2 and closePUNCHSocket2 use.
     */
    public void setUdpFd(int fd)
    {
        sockFd = fd;
    }

    /**
     * Sends a GC_FAILED_OPENUDP_CONN_REQUEST over TCP and takes the address the server answers
     * with. It returns false without any traffic when GlobalUtil.IGNOREFORWARDING is set. The
     * reply is parsed as a GC_OPEN_CONN_RESPONSE, and a successful one carrying this device's ID
     * sets host and port and returns true. The TCP socket is closed on every path.
     */
    public boolean FailedOpenUdp(EyeDeviceInfo device)
    {
        if (GlobalUtil.IGNOREFORWARDING)
        {
            return false;
        }
        Log.e("SydeFenPack", "FailedOpenUdp");
        boolean queryResult = false;
        // Counts from 1, as in queryNetAdd; 0 means the first server.
        int serverIndex = device.getServerIndex();
        if (serverIndex == 0)
        {
            serverIndex = 1;
        }
        try
        {
            if (mSocket == null)
            {
                mSocket = new Socket();
            }
            InetSocketAddress remoteAddr = new InetSocketAddress(GooHost.GSERVER_IP[serverIndex - 1],
                    GooHost.GSERVER_PORT[serverIndex - 1]);
            mSocket.connect(remoteAddr, Define.timeOut);
            mSocket.setKeepAlive(true);
            mSocket.setSoTimeout(Define.timeOut);
            InputStream mInput = mSocket.getInputStream();
            OutputStream mOutput = mSocket.getOutputStream();
            // Uses a 4096-byte buffer, against 1024 in queryNetAdd, but is still parsed from a
            // single read.
            byte[] readData = new byte[4096];
            byte[] requestData = GooFailedOpenUdpConnRequest(device.getUID(), 0);
            mOutput.write(requestData, 0, requestData.length);
            if (mInput.read(readData, 0, readData.length) != -1)
            {
                Log.e(TAG, "FailedOpenUdp request return data");
                byte[] resData = anlyData(readData, (short) Define.GC_OPEN_CONN_RESPONSE);
                if (resData != null)
                {
                    _GooOpenConnResponse connRes = _GooOpenConnResponse.deserialize(resData, 0);
                    if (connRes.result == _GooResponseResult._RESPONSE_SUCCESS)
                    {
                        int mode = connRes.mode;
                        String deviceId = new String(connRes.deviceId);
                        int index = deviceId.indexOf(0);
                        if (index != -1)
                        {
                            deviceId = deviceId.substring(0, index);
                        }
                        String address = new String(connRes.address);
                        index = address.indexOf(0);
                        if (index != -1)
                        {
                            address = address.substring(0, index);
                        }
                        int connectionId = connRes.connectionId;
                        int port = connRes.port;
                        Log.e("", "device info:\n mode:" + mode + "\n device id:" + deviceId + "\n address:" + address
                                + "\n connectionId:" + connectionId + "\n port:" + port);
                        if (deviceId.equals(device.getUID()))
                        {
                            device.setHost(address);
                            device.setPort(port);
                            queryResult = true;
                        }
                    }
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // Closed after success and failure alike.
        closeSocket();
        return queryResult;
    }

    /**
     * Same exchange as FailedOpenUdp with GC_FAILED_OPENUPNP_CONN_REQUEST, but it returns a
     * NetMode from the reply's mode: 0 gives DIRECTMODE, 1 gives FORWARDING_MODE, and any other
     * value gives FORWARDING_BY_UDP. It does not check IGNOREFORWARDING, and exceptions are
     * dropped without logging.
     */
    public NetMode FailedOpenUpnp(EyeDeviceInfo device)
    {
        Log.e("SydeFenPack", "FailedOpenUpnp");
        int serverIndex = device.getServerIndex();
        if (serverIndex == 0)
        {
            serverIndex = 1;
        }
        boolean queryResult = false;
        try
        {
            if (mSocket == null)
            {
                mSocket = new Socket();
            }
            InetSocketAddress remoteAddr = new InetSocketAddress(GooHost.GSERVER_IP[serverIndex - 1],
                    GooHost.GSERVER_PORT[serverIndex - 1]);
            mSocket.connect(remoteAddr, Define.timeOut);
            mSocket.setKeepAlive(true);
            mSocket.setSoTimeout(Define.timeOut);
            InputStream mInput = mSocket.getInputStream();
            OutputStream mOutput = mSocket.getOutputStream();
            byte[] readData = new byte[4096];
            byte[] requestData = GooFailedOpenUpnpConnRequest(device.getUID(), 0);
            mOutput.write(requestData, 0, requestData.length);
            if (mInput.read(readData, 0, readData.length) != -1)
            {
                Log.e(TAG, "FailedOpenUpnp request return data");
                byte[] resData = anlyData(readData, (short) Define.GC_OPEN_CONN_RESPONSE);
                if (resData != null)
                {
                    _GooOpenConnResponse connRes = _GooOpenConnResponse.deserialize(resData, 0);
                    if (connRes.result == _GooResponseResult._RESPONSE_SUCCESS)
                    {
                        int mode = connRes.mode;
                        String deviceId = new String(connRes.deviceId);
                        int index = deviceId.indexOf(0);
                        if (index != -1)
                        {
                            deviceId = deviceId.substring(0, index);
                        }
                        String address = new String(connRes.address);
                        index = address.indexOf(0);
                        if (index != -1)
                        {
                            address = address.substring(0, index);
                        }
                        int connectionId = connRes.connectionId;
                        int port = connRes.port;
                        Log.e("", "device info:\n mode:" + mode + "\n device id:" + deviceId + "\n address:" + address
                                + "\n connectionId:" + connectionId + "\n port:" + port);
                        if (deviceId.equals(device.getUID()))
                        {
                            device.setHost(address);
                            device.setPort(port);
                            closeSocket();
                            if (mode == 0)
                            {
                                return NetMode.DIRECTMODE;
                            }
                            if (mode == 1)
                            {
                                return NetMode.FORWARDING_MODE;
                            }
                            return NetMode.FORWARDING_BY_UDP;
                        }
                    }
                }
            }
        }
        catch (Exception e1)
        {
        }
        // queryResult keeps its false value throughout, so every path that reaches here returns
        // FAILMODE.
        if (mSocket == null)
        {
            return NetMode.FAILMODE;
        }
        closeSocket();
        return queryResult ? NetMode.FORWARDING_BY_UDP : NetMode.FAILMODE;
    }

    /**
     * Byte and number conversions for the wire format. short2bytes or int2bytes followed by
     * ChangeByteOrder gives low-byte-first output, and bytes2short, bytes2shortUnsigned and
     * bytes2int read that back.
     */
    static class MyUtil
    {

        /**
         * High byte first: 0x01020304 gives {1, 2, 3, 4}. Callers reverse it with ChangeByteOrder.
         */
        public byte[] int2bytes(int num)
        {
            byte[] b=new byte[4];
            for (int i=0;i<4;i++){
                b[i]=(byte)(num>>>(24-i*8));
            }
            return b;
        }

        /**
         * Builds {low, low, low, top} from num and reads it low byte first. For 0x12345678 the
         * bytes are {0x78, 0x78, 0x78, 0x12}, and the result is 0x12787878.
         */
        public int ChangeIndex(int num){
            int test=0;
            byte[] testbyte=new byte[4];
            testbyte[0]=(byte)(num&0x000000ff);
            testbyte[1]=(byte)(num&0x000000ff);
            testbyte[2]=(byte)(num&0x000000ff);
            testbyte[3]=(byte)((num&0xff000000)>>24);
            test=bytes2int(testbyte);
            return test;
        }

        /**
         * Low byte first, so the first byte is least significant: {4, 3, 2, 1} gives 0x01020304.
         * Masking with 0xff keeps negative bytes from sign-extending into the higher bits. b needs
         * at least 4 bytes.
         */
        public int bytes2int(byte[] b) {
            int mask=0xff;
            int temp=0;
            int res=0;
            for (int i=0;i<4;i++){
                res<<=8;
                temp=b[3-i]&mask;
                res|=temp;
            }
            return res;
        }
        /**
         * Creates a new Random on each call, seeded by the library default.
         */
        public  int random(){
            Random r = new Random();
            return r.nextInt();
        }
       /**
        * Reverses the byte order of an int: 0x01020304 gives 0x04030201.
        */
       public int ntohl(int in) {
        return   (in&0xff)<<24|(in&0x0000ff00)<<8|(in&0x00ff0000)>>8|(in&0xff000000)>>24;
    }

        /**
         * High byte first, the same as int2bytes: 0x01020304 gives {1, 2, 3, 4}.
         */
        byte[] htonl(int i)
    {
        byte[] sReturn = new byte[4];
        sReturn[0] = (byte)(i >> 24 & 0xFF);
        sReturn[1] = (byte)(i >> 16 & 0xFF);
        sReturn[2] = (byte)(i >> 8 & 0xFF);
        sReturn[3] = (byte)(i & 0xFF);
        return sReturn;
    }
        /**
         * Eight bytes, low byte first: it builds the high-byte-first form and reverses it, so 1L
         * gives {1, 0, 0, 0, 0, 0, 0, 0}.
         */
        public byte[] long2bytes(long num){
            byte[] b=new byte[8];
            for (int i=0;i<8;i++){
                b[i]=(byte)(num>>>(56-i*8));
            }
            byte[] bReturn=new byte[8];

            bReturn[0]=b[7];
            bReturn[1]=b[6];
            bReturn[2]=b[5];
            bReturn[3]=b[4];
            bReturn[4]=b[3];
            bReturn[5]=b[2];
            bReturn[6]=b[1];
            bReturn[7]=b[0];
            return bReturn;
        }

        /**
         * Reads b as 64 bit flags, where entry i stands for bit i and only entries equal to 1
         * count. {1, 0, 0, 1, 0, ...} gives 9. b must hold at least 64 entries.
         */
        public long byteFuckLong(byte[] b){
            long lReturn=0;

            long lmask = 1L<<0;
            for (int i=0;i<64;i++){

                if (1==b[i])
                    lReturn += lmask<<i;
            }

            return lReturn;
        }
        /**
         * Returns a new array holding the first iLen bytes of b in reverse order, leaving b as it
         * is. {0x40, 0x01} with iLen 2 gives {0x01, 0x40}.
         */
        public byte[] ChangeByteOrder(byte[] b,int iLen){
            byte[] bTest=new byte[iLen];
            for(int i=0;i<iLen;i++) {
                bTest[i] = b[iLen-i-1];
            }
            return bTest;
        }
        /**
         * Unsigned long from 8 bytes, low byte first. Adding 256 first turns a negative byte into
         * the range 0 to 255, so {0xFF, 0, ...} gives 255 and {1, 1, 0, ...} gives 257.
         */
        public long byte2long(byte[] b){

            long jj=0;
            for(int i=0,shift=0;i<8;i++,shift+=8){

                long kk=b[i];
                if (kk<0){
                    kk+=(long)256;
                }
                kk=kk<<shift;
                jj+=kk;
            }
            return jj;
        }
        /**
         * Value from up to 4 bytes at start, low byte first, with len capped at 4. The 0x80 part
         * and the 0x7f part of each byte together make the whole byte, so {0x34, 0x12} with len 2
         * gives 0x1234.
         */
        public long byte2longB(byte[] buf,int start,int len){
            long ret=0;
            if (len>4)
                len=4;
            ret|=(long)(buf[start] & 0x80);
            ret|=(long)(buf[start] & 0x7f);
            for(int i=1;i<len;i++){
                ret|=(long)((buf[start + i] & 0x80) << (8*i));
                ret|=(long)((buf[start + i] & 0x7f) << (8*i));
            }
            return ret;
        }
        /**
         * Signed short, low byte first: {0x01, 0x40} gives 0x4001 and {0xFF, 0xFF} gives -1. It is
         * used for header fields, whose type codes are compared as signed shorts.
         */
        public short bytes2short(byte[] b) {
            short mask=0xff;
            short temp=0;
            short res=0;
            for (int i=0;i<2;i++){
                res<<=8;
                temp=(short)(b[1-i]&mask);
                res|=temp;
            }
            return res;
        }
        /**
         * Unsigned 2-byte value in an int, low byte first: {0xFF, 0xFF} gives 65535, and {0x40,
         * 0x9C} gives 40000. It is used for ports, which can exceed 32767.
         */
        public int bytes2shortUnsigned(byte[] b) {
            int mask=0xff;
            int temp=0;
            int res=0;
            for (int i=0;i<2;i++){
                res<<=8;
                temp=b[1-i]&mask;
                res|=temp;
            }
            return res;
        }
        /**
         * High byte first: 0x4001 gives {0x40, 0x01}. The high byte comes from masking with 0xff00
         * and shifting right by 8.
         */
        public byte[] short2bytes(short data){
           return new byte[]{(byte)((data&0xff00)>>8),(byte)(data&0xff)};
        }
   }


}
