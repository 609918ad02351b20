/*
 * Keeps one long-lived TCP socket open to the push server and drives it through a synchronized
 * state machine in handleState, with the states idle, connected, ready and closing. The
 * constructor starts two threads. A read thread polls until a socket exists, then reads framed
 * packets and feeds the decoded packages into handleState. A Looper-backed write thread sends the
 * frames that the send helpers queue. Building a connection runs on its own short-lived thread;
 * success leads to a login request, and the login response leads to READY and heartbeats. Any
 * error, login timeout or missing heartbeat reply leads to CLOSING, which closes the socket and
 * sets a reconnect alarm with backoff. Alarms come back through AlarmConnectionReceiver into
 * handleState, and checkNetwork is the external entry that reconnects on network changes or
 * triggers a heartbeat.
 */
package ctrip.android.pushsdk.connect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import ctrip.android.pushsdk.PushConfig;
import ctrip.android.pushsdk.PushLog;
import ctrip.android.pushsdk.PushSDK;
import ctrip.android.pushsdk.PushService;
import ctrip.android.pushsdk.UBTHelper;
import ctrip.android.pushsdk.utils.NetStatusUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The constructor starts two threads that keep running until destroyConnection interrupts them and
 * quits the write Looper.
 */
public class LongConnection {
    // socket 操作超时
    private static final int SOCKET_TIMEOUT = 10000;
    // 响应包超时时间
    private static final int HEARTBEAT_RESPONSE_TIMEOUT = 6 * 60 * 1000;
    // 1分钟为单位毫秒数
    private static final int MINUTE = 60 * 1000;
    // 默认心跳间隔
    private static final int DEFAULT_HEARTBEAT_INTERVAL = 3 * MINUTE;
    // 登陆超时报文
    private static final String ACTION_LOGIN_TIMEOUT = "ctrip.android.pushsdk.ACTION_LOGIN_TIMEOUT";
    /**
     * Broadcast action for the heartbeat-reply alarm; AlarmConnectionReceiver turns it into
     * MSG_HEARTBEAT_CHECK.
     */
    private static final String ACTION_RESPONSE_TIMEOUT = "ctrip.android.pushsdk.ACTION_RESPONSE_TIMEOUT";
    /**
     * Broadcast action for the reconnect alarm; the receiver turns it into MSG_BUILD_CONNECTION,
     * which only STATE_IDLE acts on.
     */
    private static final String ACTION_RECONNECT = "ctrip.android.pushsdk.ACTION_RECONNECT";
    /**
     * Zero here means that the first reconnect after a reset or a successful login uses the 5
     * second fallback in setMsgReconnect.
     */
    private static int INIT_RECONNECT_INTERVAL = 0 * MINUTE;
    /**
     * Static backoff for the next reconnect alarm, shared by all instances. Each close steps it 0
     * to 1, 2, 4 minutes and then holds it at 4; a login response or resetMainLooper puts it back
     * to INIT_RECONNECT_INTERVAL.
     */
    private static int RECONNECT_INTERVAL = INIT_RECONNECT_INTERVAL;
    // Alarm requestCode
    private static final int LOGIN_TIMEOUT_REQ_CODE = 1;
    /**
     * Each alarm pairs its own request code with its own action, and the cancel helpers rebuild
     * the PendingIntent from the same pair so that they find the alarm set earlier.
     */
    private static final int RESPONSE_TIMEOUT_REQ_CODE = 2;
    private static final int RECONNECT_REQ_CODE = 3;

    // 消息定义
    // 全局
    private static final int MSG_BUILD_CONNECTION = 0;
    /**
     * Codes for handleState. Each state acts only on the codes handled in its branch and drops
     * every other code.
     */
    private static final int MSG_CONNECTION_SUCCESS = 1;
    private static final int MSG_CLOSE_CONNECTION = 2;
    // READY
    private static final int MSG_HEARTBEAT_REQUEST = 6;
    /**
     * Acted on only while connState is STATE_READY.
     */
    private static final int MSG_HEARTBEAT_RESPONSE = 7;
    private static final int MSG_HEARTBEAT_CHECK = 8;
    private static final int MSG_RECEIVE_PUSH = 9;
    private static final int MSG_ACT_PUSH = 10;
    // CONNECTED
    private static final int MSG_LOGIN_REQUEST = 3;
    /**
     * Acted on only while connState is STATE_CONNECTED.
     */
    private static final int MSG_LOGIN_RESPONSE = 4;
    private static final int MSG_LOGIN_TIMEOUT = 5;
    // 错误
    private static final int MSG_ERROR_OCCURED = 255;
    // write thread
    private static final int SEND_TO_SERVER = 0x00001002;

    // 连接的socket (volatile: the read, write, build and alarm threads all use them)
    private volatile Socket socket;
    /**
     * Set by doBuildConnection and nulled by closeSocket; the read thread only touches it after
     * isConnected has seen it non-null.
     */
    private volatile DataInputStream inputStream;
    private volatile BufferedOutputStream outputStream;

    // 写入线程
    private Thread writeThread;
    // 读取线程
    private Thread readThread;

    // 写入线程Looper
    private Looper writeLooper;
    /**
     * Built on the write thread, so it is non-null only once writeLooperReady is true.
     */
    private Handler writeHandler;

    /**
     * The value -1 means that no network has been chosen; networkType2Name prints it as NONE.
     * Starting at -1 makes the first checkNetwork on wifi take the switch branch and open a
     * connection.
     */
    private int curNetworkType = -1;

    /**
     * Wall-clock milliseconds of the last fully decoded packet. It stays 0 until the first packet,
     * and checkNetwork skips its staleness test while it is 0.
     */
    private long lastResponseTime;

    // 心跳间隔
    private int heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;

    // 主线程控制定义
    // 状态定义
    public static final int STATE_IDLE = 1;
    /**
     * Normal flow is IDLE to CONNECTED to READY; any failure goes through CLOSING back to IDLE
     * with a reconnect alarm set.
     */
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_CLOSING = 4;

    // 当前状态 (changed under the lock of handleState and stopConnection, read by checkNetwork)
    private volatile int connState = STATE_IDLE;

    // 回调
    private ServiceCallback connectCallback;

    // 状态
    private volatile boolean writeLooperReady = false;
    /**
     * Set on every turn of the listen loop and cleared by destroyConnection; ensureInitReady waits
     * until both this flag and writeLooperReady are true.
     */
    private volatile boolean readThreadReady = false;
    /**
     * True from buildConnection until doBuildConnection finishes on any of its paths, so at most
     * one build thread runs at a time.
     */
    private volatile boolean isBuildConnecton = false;

    // 上下文
    private Context context;

    /**
     * Returns without waiting for the threads. writeLooper, writeHandler and both ready flags are
     * filled in later on those threads, and ensureInitReady exists to wait for them.
     */
    public LongConnection(Context context, ServiceCallback connectCallback) {
        this.context = context;
        this.connectCallback = connectCallback;
        // Runs listen, which only returns when its sleep is interrupted.
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PushLog.d("connection", "启动读取线程");
                listen();
            }
        }, "pushread");
        readThread.start();
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PushLog.d("connection", "启动写入线程");
                // prepare must come before myLooper and before the Handler is built on that
                // Looper.
                Looper.prepare();
                writeLooper = Looper.myLooper();
                writeHandler = new Handler(writeLooper) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // The only message handled here. obj is a complete frame from
                            // getPackageBytes, and frames are written one at a time in queue
                            // order, so two frames never interleave on the socket.
                            case SEND_TO_SERVER:
                                byte[] data = (byte[]) msg.obj;
                                send(data);
                                break;
                        }
                    }
                };
                // Set before loop() because loop blocks for the whole life of the thread; messages
                // posted before the loop starts wait in the queue.
                writeLooperReady = true;
                Looper.loop();
            }
        }, "pushwrite");
        writeThread.start();
        PushLog.d("connection", "LongConnection构造完成");
    }

    // ---------------------------- 外部方法定义 ----------------------------

    public void checkNetwork() {
        PushLog.d("connection", "开始检测网络状态");
        ensureInitReady();
        // With the default interval the limit is 2 × 3 = 6 minutes, so a READY connection that has
        // received nothing for 7 minutes is torn down here. It is rebuilt only if some network is
        // available.
        if (lastResponseTime != 0 && System.currentTimeMillis() - lastResponseTime > (heartbeatInterval * 2) &&
                connState == STATE_READY) {
            // 超过两个心跳间隔没有回包，主动断开
            PushLog.d("connection", "上次回包已经是" + (System.currentTimeMillis() - lastResponseTime) / MINUTE + "分钟之前，主动断开。");
            // stopConnection forces STATE_IDLE, which is the only state in which the
            // MSG_BUILD_CONNECTION sent by startConnection is acted on.
            stopConnection();
            if (NetStatusUtil.isNetworkAvailable(context)) {
                PushLog.d("connection", "找到可用网络，重续前缘。");
                startConnection();
            } else {
                PushLog.d("connection", "毫无可用网络，断就断了。");
                UBTHelper.traceHeartbeat("F");
            }
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi wins whenever it is available. If the recorded type is anything else, including -1,
        // the connection is dropped and rebuilt, and wifi is recorded as the current type.
        if (NetStatusUtil.isWifiAvailable(context)) {
            PushLog.d("connection", "wifi网络正常。");
            if (curNetworkType != ConnectivityManager.TYPE_WIFI) {
                PushLog.d("connection", "当前使用网络"
                        + networkType2Name(curNetworkType) + "，发现wifi，切换至wifi网络。");
                curNetworkType = ConnectivityManager.TYPE_WIFI;
                stopConnection();
                startConnection();
            } else {
                PushLog.d("connection", "当前已经是WIFI，不做重连。");
                if (connState == STATE_READY) {
                    PushLog.d("connection", "尝试发个心跳包。");
                    // When nothing has changed, the periodic check doubles as a heartbeat trigger,
                    // but only in READY, since other states ignore this message.
                    handleState(MSG_HEARTBEAT_REQUEST, null);
                }
            }
        } else {
            // Checks the network type recorded earlier, not the currently active one.
            NetworkInfo info = connectivityManager
                    .getNetworkInfo(curNetworkType);
            PushLog.d("connection", "检查当前使用网络状态：" + info);
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                PushLog.d("connection", "当前使用网络("
                        + networkType2Name(curNetworkType) + ")已失效，主动断开连接。");
                stopConnection();
                // Cleared before the search so that, when no network is found, the next check also
                // starts with no network recorded.
                curNetworkType = -1;
                PushLog.d("connection", "当前没有使用网络，重新寻找可用网络");
                info = connectivityManager.getActiveNetworkInfo();
                if (info == null) {
                    PushLog.d("connection", "无可用网络，连接暂停");
                    UBTHelper.traceHeartbeat("F");
                } else {
                    PushLog.d("connection", "发现可用网络("
                            + networkType2Name(info.getType()) + ")，重新连接"
                            + info);
                    // The new type is recorded before connecting, so the next check tests this
                    // network.
                    curNetworkType = info.getType();
                    startConnection();
                }

            } else {
                PushLog.d("connection", "当前网络("
                        + networkType2Name(curNetworkType) + ")状态未发生变化，不做重连。");
                if (connState == STATE_READY) {
                    PushLog.d("connection", "尝试发个心跳包。");
                    handleState(MSG_HEARTBEAT_REQUEST, null);
                }
            }
        }
    }

    /**
     * Used only for log text. -1 is the local marker for no network, and any type not listed
     * prints as its number.
     */
    private static String networkType2Name(int s) {
        String result;
        switch (s) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                result = "BLUETOOTH";
                break;
            case ConnectivityManager.TYPE_DUMMY:
                result = "DUMMY";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                result = "ETHERNET";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                result = "MOBILE";
                break;
            case ConnectivityManager.TYPE_WIFI:
                result = "WIFI";
                break;
            case ConnectivityManager.TYPE_MOBILE_DUN:
                result = "MOBILE_DUN";
                break;
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                result = "MOBILE_HIPRI";
                break;
            case ConnectivityManager.TYPE_MOBILE_MMS:
                result = "MOBILE_MMS";
                break;
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                result = "MOBILE_SUPL";
                break;
            case -1:
                result = "NONE";
                break;
            case ConnectivityManager.TYPE_WIMAX:
                result = "WIMAX";
                break;
            default:
                result = Integer.toString(s);
                break;
        }
        return result;
    }

    /**
     * Closes the socket, then interrupts both threads. The read thread leaves listen when its
     * sleep is interrupted, and the write thread ends once writeLooper.quit stops its loop. Both
     * flags are cleared, so any later ensureInitReady waits again. This method expects the write
     * thread to have already set writeLooper.
     */
    public void destroyConnection() {
        PushLog.d("connection", "销毁连接");
        closeSocket();
        readThread.interrupt();
        writeThread.interrupt();
        readThreadReady = false;
        writeLooperReady = false;
        writeLooper.quit();
        PushLog.d("connection", "销毁Looper");
        PushLog.d("connection", "销毁receiver");
    }

    // ---------------------------- 控制消息发送定义 ----------------------------

    private void startConnection() {
        PushLog.d("connection", "启动长连接");
        ensureInitReady();
        // Does something only in STATE_IDLE; in any other state handleState drops the message.
        handleState(LongConnection.MSG_BUILD_CONNECTION, null);
    }

    /**
     * Shares the instance lock with handleState, so the reset and the close cannot interleave with
     * a state transition. Unlike the CLOSING path, it sets no reconnect alarm, so the caller
     * decides whether to connect again.
     */
    private synchronized void stopConnection() {
        PushLog.d("connection", "关闭长连接，重置状态机。");
        ensureInitReady();
        resetMainLooper();
        closeSocket();
    }

    // ---------------------------- 连接服务器定义 ----------------------------

    private void buildConnection() {
        // A build already in flight absorbs any further requests, which can arrive from
        // checkNetwork, alarms or the error path.
        if (isBuildConnecton) {
            PushLog.d("connection", "连接正在构造中，本次不做连接");
            return;
        }
        // set before the thread starts, so a second request meanwhile builds no second connection
        isBuildConnecton = true;
        // The blocking DNS lookup and connect run off the calling thread, which may be holding the
        // handleState lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushLog.d("connection", "开始构造连接线程");
                doBuildConnection();
            }
        }, "buildConnection").start();
    }

    /**
     * Every failure path reports MSG_ERROR_OCCURED while the state is still IDLE. In IDLE that
     * message leads through CLOSING to a reconnect alarm, and each path also clears
     * isBuildConnecton.
     */
    private void doBuildConnection() {
        PushLog.d("connection", "开始建立连接");
        ensureInitReady();
        // 获得IP
        InetSocketAddress serverAddress;
        try {
            // An address found in PushConfig.TEST_PUSH_IP is used as it is. Any other address is
            // resolved, and every address it yields is passed to PushConfig.checkServerIp, whose
            // result becomes the host to connect to.
            String ip = PushConfig.getServerIP(PushSDK.getContext());
            if (!PushConfig.TEST_PUSH_IP.contains(ip)) {
                // 测试地址不解析。
                InetAddress[] addresses = InetAddress.getAllByName(ip);
                ip = PushConfig.checkServerIp(addresses);
            }
            serverAddress = new InetSocketAddress(InetAddress.getByName(ip),
                    PushConfig.getServerPort(PushSDK.getContext()));
            PushLog.d("connection", "连接服务器：" + serverAddress.toString());
        } catch (UnknownHostException e) {
            PushLog.d("connection", "DNS解析异常。建立连接失败。");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        } catch (Throwable e) {
            PushLog.d("connection", "获取网络地址异常。建立连接失败。");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        }

        // 连接服务器
        try {
            // The field is assigned before connect, but isConnected stays false until connect
            // succeeds and both streams are set, so the read thread keeps polling meanwhile.
            socket = new Socket();

            // Connect gives up after 10 seconds. setSoTimeout(0) then makes reads block with no
            // limit, so a silent server is detected by the heartbeat alarm and checkNetwork rather
            // than by a read timeout.
            socket.connect(serverAddress, SOCKET_TIMEOUT);
            socket.setSoTimeout(0);
        } catch (Throwable e) {
            PushLog.d("connection", "连接服务器失败。");
            e.printStackTrace();
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        }
        // 获取读写流
        try {
            // isConnected needs both streams non-null, so the read loop only starts reading once
            // this block has completed.
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(new BufferedInputStream(
                    socket.getInputStream()));
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.d("connection", "获取读取写入流失败");
            handleState(MSG_ERROR_OCCURED, null);
            isBuildConnecton = false;
            return;
        }
        PushLog.d("connection", "连接成功！");
        // In IDLE this moves the machine to CONNECTED and sends the login request. The build flag
        // is cleared only after that, so no second build can start while the transition is in
        // progress.
        handleState(MSG_CONNECTION_SUCCESS, null);
        isBuildConnecton = false;
    }

    /**
     * Resets heartbeatInterval to the default as well, so each new connection uses 3 minutes until
     * its own login response says otherwise.
     */
    private void closeSocket() {
        try {
            PushLog.d("connection", "关闭连接");
            ensureInitReady();
            heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;
            // On releases after M, the close runs on a new thread and only the field clearing
            // happens on the caller's thread; on older releases, everything is closed inline.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // 新系统上在子线程中关闭: the thread closes the streams and socket of this moment, not those of a
                // connection built while it waits to run
                final DataInputStream inputStream = this.inputStream;
                final BufferedOutputStream outputStream = this.outputStream;
                final Socket socket = this.socket;
                // Nulling the fields at once makes isConnected false immediately, so the read loop
                // and send stop using this connection before the close thread has even run.
                this.inputStream = null;
                this.outputStream = null;
                this.socket = null;
                new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Exception e) {
                                            // 啥也不干
                                        }
                                    }

                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (Exception e) {
                                            // 啥也不干
                                        }
                                    }

                                    try {
                                        if (socket != null) {
                                            socket.close();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                        }
                ).start();

            } else {
                // Each stream and the socket is closed on its own and then nulled, so a failure to
                // close one still lets the others close.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        // 啥也不干
                    }
                    inputStream = null;
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        // 啥也不干
                    }
                    outputStream = null;
                }

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        // 啥也不干
                    }
                    socket = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------- 读取操作定义 ----------------------------

    private void listen() {
        // dataLength and resp survive across turns; resp non-null would mean a body is still
        // expected.
        int dataLength = 0;
        byte[] resp = null;
        // The loop ends only when its sleep is interrupted; read and decode errors are reported
        // and the loop keeps going.
        while (true) {
            // Set on every turn, so ensureInitReady is released as soon as the first turn begins.
            readThreadReady = true;
            try {
                // 1.等待连接成功，获取输入流
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }

            if (!isConnected()) {
                // 没连接上
                resp = null;
                continue;
            }
            PushLog.d("connection", "listen() 开始新一轮监听");
            try {
                // 尝试读取一个包
                if (resp == null) {
                    // Blocks until two bytes arrive, with no timeout. Closing the socket makes
                    // this throw, which takes the IOException path below.
                    short packageHead = inputStream.readShort();
                    PushLog.d("connection", "readShort读到数据");

                    /* 1.读取包头
                     * 0xFFFF（包头）
                     * 包长度（short，字节为单位）
                     * ..包体..
                     */
                    if (packageHead != (short) 0xFFFF) {
                        PushLog.d("connection", "读取到头部不为FFFF");
                        throw new IOException("读取到头部不为FFFF");
                    }
                    // 读取包长度
                    dataLength = inputStream.readUnsignedShort();
                    PushLog.d("connection", "读取包头，长度：" + dataLength);
                    // 准备接收包体
                    resp = new byte[dataLength];
                }
                // 读取包体
                if (resp != null) {
                    // 读完一个包
                    inputStream.readFully(resp);
                    PushLog.d("connection", "readFully读到数据");

                    // 解析包体。
                    PushLog.d("connection", "解析response包体");
                    // A body that cannot be decoded throws ProtocolException, which is reported as
                    // an error just like a read failure.
                    BasePackage basePackage = ProtocolHandler
                            .decodePackage(resp);

                    // 接收到response
                    handleResponse(basePackage);

                    // Updated only after decoding and handling succeed, so any decoded package
                    // counts as a response, not just heartbeat replies.
                    lastResponseTime = System.currentTimeMillis();

                    // 接收到响应后再触发收下个包，而不是刚接收到就触发。
                    // 这样所有的状态控制都在此处变更。
                    resp = null;
                }
            } catch (ProtocolException e) {
                // All three catches report MSG_ERROR_OCCURED and drop the partial packet. In
                // CLOSING the error is ignored.
                PushLog.d("connection", "解析response异常");
                e.printStackTrace();
                handleState(MSG_ERROR_OCCURED, null);
                resp = null;
            } catch (IOException e) {
                PushLog.d("connection", "读取socket异常");
                e.printStackTrace();
                handleState(MSG_ERROR_OCCURED, null);
                resp = null;
            } catch (Exception e) {
                PushLog.d("connection", "读取socket异常");
                e.printStackTrace();
                handleState(MSG_ERROR_OCCURED, null);
                resp = null;
            }
        }
    }

    /**
     * Runs on the read thread, and each event takes the handleState lock. A null package and any
     * service code other than 2, 4 or 6 are ignored.
     */
    private void handleResponse(BasePackage response) {
        if (response != null) {
            switch (response.service) {
                case 2:
                    // 注册响应
                    handleState(MSG_LOGIN_RESPONSE, response);
                    break;
                case 4:
                    // 心跳包回应
                    handleState(MSG_HEARTBEAT_RESPONSE, null);
                    break;
                case 6:
                    // 推送信息
                    PushMessage pushMsg = (PushMessage) response;
                    // The message is delivered locally only when its acid equals the configured
                    // ACID, but the acknowledgement below is sent in both cases. Both steps act
                    // only in READY.
                    if (PushConfig.getACID(PushSDK.getContext()) != null &&
                            PushConfig.getACID(PushSDK.getContext()).equals(pushMsg.acid)) {
                        // 收到推送信息
                        handleState(MSG_RECEIVE_PUSH, pushMsg);
                    }
                    // 发送确认
                    handleState(MSG_ACT_PUSH, pushMsg);
                    break;
                default:
                    break;
            }
        }
    }

    // ---------------------------- 写入操作定义 ----------------------------

    private static byte[] getPackageBytes(String msg) {
        // Builds the same framing that listen reads: FF FF, the length as a big-endian 16-bit
        // value, then the UTF-8 bytes. For example, "abc" becomes FF FF 00 03 61 62 63.
        byte[] data;
        try {
            data = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            data = msg.getBytes();
        }
        /*
         * 0xFFFF（包头）
         * 包长度（short，字节为单位）
         * ..data..
         */
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(
                byteArrayOutputStream);
        try {
            // Two 0xFF bytes form the header that listen reads back with readShort as (short)
            // 0xFFFF.
            dataOutputStream.writeByte(0xFF);
            dataOutputStream.writeByte(0xFF);
            dataOutputStream.writeShort((short) data.length);
            dataOutputStream.write(data);
            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Runs only on the write thread. Frames arriving while there is no connection are dropped, not
     * kept for later.
     */
    private void send(byte[] data) {
        if (data != null && isConnected()) {
            PushLog.d("connection", "写入线程发送数据，data length = " + data.length);
            try {
                outputStream.write(data);
                outputStream.flush();
            } catch (Exception e) {
                PushLog.d("connection", "写入socket异常");
                e.printStackTrace();
                // Called from the write thread, so the error transition takes the same lock as
                // events from the read thread.
                handleState(MSG_ERROR_OCCURED, null);
            }
        }
    }

    /**
     * Builds the frame on the caller's thread, which here holds the handleState lock, and hands
     * the socket write to the write thread, so handleState never blocks on the network.
     */
    private void sendLoginRequest(String acid) {
        PushLog.d("connection", "发送注册包");
        byte[] data = getPackageBytes(ProtocolHandler.encodeLoginRequest(acid));
        // 交给写入线程
        Message msg = writeHandler.obtainMessage(SEND_TO_SERVER, data);
        // 发送注册包
        writeHandler.sendMessage(msg);
    }

    /**
     * Same hand-off as sendLoginRequest. The acknowledgement carries the acid and mid of the
     * message received.
     */
    private void sendPushMsgAct(String acid, String mid) {
        PushLog.d("connection", "发送push确认");
        byte[] data = getPackageBytes(ProtocolHandler.encodePushMsgAct(acid, mid));
        // 交给写入线程
        Message msg = writeHandler.obtainMessage(SEND_TO_SERVER, data);
        // 发送确认包
        writeHandler.sendMessage(msg);
    }

    /**
     * Same hand-off; the reply timer is managed by the caller in the READY branch of handleState.
     */
    private void sendHeartbeat() {
        PushLog.d("connection", "发送心跳包");
        byte[] data = getPackageBytes(ProtocolHandler.encodeHeartBeatRequest());
        // 交给写入线程
        Message msg = writeHandler.obtainMessage(SEND_TO_SERVER, data);
        // 发送心跳包
        writeHandler.sendMessage(msg);
    }

    // ---------------------------- 工具函数 ----------------------------

    private void ensureInitReady() {
        // Checks again once a second. If interrupted, it restores the interrupt flag and returns
        // even when the threads are not ready, so the caller goes on regardless.
        while (!readThreadReady || !writeLooperReady) {
            PushLog.d("connection", "初始化还没完成." + "readThreadReady:" + readThreadReady + ".writeLooperReady:" + writeLooperReady);
            try {
                // 每次等待一秒。
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // destroyConnection interrupts the read thread: it goes on to end instead of waiting here for good
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * All five conditions must hold. closeSocket can null a field between two reads here; any
     * resulting exception is caught and counts as not connected.
     */
    private boolean isConnected() {
        try {
            return socket != null && !socket.isClosed()
                    && socket.isConnected() && inputStream != null
                    && outputStream != null;
        } catch (Exception e) {
            PushLog.d("connection", "获取socket实例异常");
            return false;
        }

    }

    /**
     * setPackage limits the broadcast to this app's own package; each field of the message goes
     * into its own extra.
     */
    private void onPushMsgArrived(PushMessage pushMsg) {
        PushLog.d("PushService", "Ctrip收到推送：" + pushMsg.mid);
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("ctrip.android.pushsdk.RECEIVE_MESSAGE");
        intent.putExtra("PARAM_PUSH_MSG_ACID", pushMsg.acid);
        intent.putExtra("PARAM_PUSH_MSG_MID", pushMsg.mid);
        intent.putExtra("PARAM_PUSH_MSG_EXPIRED",
                pushMsg.expired);
        intent.putExtra("PARAM_PUSH_MSG_TITLE", pushMsg.title);
        intent.putExtra("PARAM_PUSH_MSG_BODY", pushMsg.body);
        intent.putExtra("PARAM_PUSH_MSG_EXT",
                pushMsg.extension);
        context.sendBroadcast(intent);
    }

    /**
     * keepAliveIntelval is in seconds, so 240 becomes 240000 ms, which logs as 4 minutes. Zero or
     * a negative value keeps the current interval.
     */
    private void handleLoginResponse(BasePackage basePackage) {
        LoginResponse loginResp = (LoginResponse) basePackage;
        if (loginResp.keepAliveIntelval > 0) {
            heartbeatInterval = loginResp.keepAliveIntelval * 1000;
            PushLog.d("connection", "服务器下发心跳间隔为：" +
                    heartbeatInterval / MINUTE + "分钟");
        }
    }

    // ---------------------------- 状态机定义 ----------------------------

    // synchronized: the read and write threads, the build thread, alarms and checkNetwork all call it
    private synchronized void handleState(int msg, Object o) {
        // Dispatches first on the current state, then on the message. Nested calls such as success
        // followed by a login request re-enter on the same thread, which the reentrant monitor
        // allows, and they see the state that has just been set.
        switch (connState) {
            case STATE_IDLE:
                switch (msg) {
                    case MSG_BUILD_CONNECTION:
                        // 尝试构建连接
                        resetMsgReconnect();
                        PushLog.d("connection", "状态：空闲。消息：建立连接");
                        buildConnection();
                        break;
                    case MSG_CONNECTION_SUCCESS:
                        // 连接成功
                        resetMsgReconnect();
                        PushLog.d("connection", "状态：空闲。消息：连接成功");
                        connState = STATE_CONNECTED;
                        // The state is set before the recursive call, so the login request reaches
                        // the CONNECTED branch.
                        handleState(MSG_LOGIN_REQUEST, null);
                        break;
                    case MSG_ERROR_OCCURED:
                        // 失败
                        PushLog.d("connection", "状态：空闲。消息：错误。建立连接失败，关闭连接。");
                        resetMsgReconnect();
                        // A build failure goes through CLOSING, which closes the socket and sets
                        // the next reconnect alarm.
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        UBTHelper.traceHeartbeat("F");

                        break;
                    default:
                        break;
                }
                break;
            case STATE_CONNECTED:
                switch (msg) {
                    case MSG_LOGIN_REQUEST:
                        // 发送注册包
                        PushLog.d("connection", "状态：连接已建立。消息：发送注册包。");
                        // 发送注册包
                        sendLoginRequest(PushConfig.getACID(PushSDK.getContext()));
                        // Arms a one-minute alarm; if no login response arrives before it fires,
                        // MSG_LOGIN_TIMEOUT moves the machine to CLOSING.
                        setMsgLoginTimeout();
                        break;
                    case MSG_LOGIN_RESPONSE:
                        // 收到注册包回应
                        PushLog.d("connection", "状态：连接已建立。消息：注册成功。");
                        // A successful login clears the backoff, so the next failure reconnects
                        // after 5 seconds.
                        RECONNECT_INTERVAL = INIT_RECONNECT_INTERVAL;
                        resetMsgLoginTimeout();
                        // 读取心跳包时间
                        handleLoginResponse((BasePackage) o);
                        // 连接就绪
                        connState = STATE_READY;
                        handleState(MSG_HEARTBEAT_REQUEST, null);
                        if (connectCallback != null) {
                            connectCallback.resetHeartBeatAlarm();
                        }
                        break;
                    case MSG_LOGIN_TIMEOUT:
                        // 登陆超时
                        PushLog.d("connection", "状态：连接已建立。消息：注册超时。准备关闭连接。");
                        // The timeout alarm has just fired, so nothing is cancelled here; the
                        // CLOSING branch cancels both timers anyway.
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    case MSG_ERROR_OCCURED:
                        // 错误，跳到STATE_CLOSING状态
                        resetMsgLoginTimeout();
                        PushLog.d("connection", "状态：连接已建立。消息：错误。关闭连接。");
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_READY:
                switch (msg) {
                    // Each request cancels and re-arms a single one-minute reply timer. A reply
                    // cancels it; if the timer fires first, MSG_HEARTBEAT_CHECK closes the
                    // connection.
                    case MSG_HEARTBEAT_REQUEST:
                        // 发送心跳包
                        PushLog.d("connection", "状态：READY。消息：发送心跳包。");
                        // 停止心跳报文响应计时器
                        resetMsgResponseTimeout();
                        // 发送心跳包
                        sendHeartbeat();
                        // 启动心跳报文响应计时器
                        setMsgResponseTimeout();
                        break;
                    case MSG_HEARTBEAT_RESPONSE:
                        // 收到心跳包回应
                        PushLog.d("connection", "状态：READY。消息：收到心跳回包。");
                        resetMsgResponseTimeout();
                        // A heartbeat reply cancels the pending reply timer before it can fire.
                        UBTHelper.traceHeartbeat("T");
                        break;
                    case MSG_ERROR_OCCURED:
                        // 错误 跳到STATE_CLOSING状态
                        PushLog.d("connection", "状态：READY。消息：错误。准备关闭连接。");
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        break;
                    case MSG_HEARTBEAT_CHECK:
                        // 心跳包响应跳转，跳到STATE_CLOSING状态
                        PushLog.d("connection", "状态：READY。消息：心跳包超时。连接不稳定，准备关闭。");
                        resetMsgResponseTimeout();
                        connState = STATE_CLOSING;
                        handleState(MSG_CLOSE_CONNECTION, null);
                        UBTHelper.traceHeartbeat("F");
                        break;
                    case MSG_RECEIVE_PUSH:
                        // 收到push消息
                        PushLog.d("connection", "状态：READY。消息：收到Push信息。");
                        // Pushes are delivered only in READY; a push that arrives in any other
                        // state is neither delivered nor acknowledged.
                        onPushMsgArrived((PushMessage) o);
                        break;
                    case MSG_ACT_PUSH:
                        // 发送确认
                        PushMessage pushMsg = (PushMessage) o;
                        PushLog.d("connection", "状态：READY。消息：发送Push信息响应包。msgID=" + pushMsg.mid);
                        sendPushMsgAct(pushMsg.acid, pushMsg.mid);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_CLOSING:
                switch (msg) {
                    case MSG_CLOSE_CONNECTION:
                        // 关闭连接
                        PushLog.d("connection", "状态：关闭连接。消息：关闭连接。" + RECONNECT_INTERVAL / MINUTE + "分钟后重新连接。");
                        // Closing first makes isConnected false, so the read and write threads
                        // stop using the old streams.
                        closeSocket();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();     // kept for the read thread's loop, which then ends
                        }
                        // 触发重连
                        connState = STATE_IDLE;
                        // 加保险措施重置两个等待事件
                        resetMsgResponseTimeout();
                        resetMsgLoginTimeout();
                        //设置alarm重连。
                        setMsgReconnect();
                        //修改重连时间间隔。
                        if (RECONNECT_INTERVAL == 0) {
                            RECONNECT_INTERVAL = 1 * MINUTE;
                        } else {
                            RECONNECT_INTERVAL = Math.min(RECONNECT_INTERVAL * 2, 4 * MINUTE);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void resetMainLooper() {
        // Cancels all three alarms and returns the machine to IDLE with the backoff cleared. It
        // neither closes the socket nor schedules a reconnect.
        ensureInitReady();
        // 清除所有消息
        resetMsgResponseTimeout();
        resetMsgLoginTimeout();
        resetMsgReconnect();
        // 重置
        connState = STATE_IDLE;
        RECONNECT_INTERVAL = INIT_RECONNECT_INTERVAL;
    }


    /**
     * getCancelPendingIntent first clears any earlier alarm for this code, so at most one login
     * timer is pending. ELAPSED_REALTIME counts time since boot and does not wake the device.
     * setExact is used from KitKat on, where plain set may be deferred.
     */
    private void setMsgLoginTimeout() {
        try {
            PushLog.d("Alarm", "开始设置*登录超时*闹钟");
            Context context = this.context;
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(ACTION_LOGIN_TIMEOUT);
            PendingIntent sender = getCancelPendingIntent(context, LOGIN_TIMEOUT_REQ_CODE, intent);
            if (sender != null) {
                AlarmManager am;
                am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                long triggerAt = SystemClock.elapsedRealtime() + 1 * MINUTE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.ELAPSED_REALTIME, triggerAt,
                            sender);
                } else {
                    am.set(AlarmManager.ELAPSED_REALTIME, triggerAt,
                            sender);
                }
                PushLog.d("Alarm", "*登录超时*闹钟已设置：" + 1 + "分钟后检查！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * AlarmManager.cancel matches by intent equality (action, package and request code), so a
     * freshly built PendingIntent removes the alarm set earlier.
     */
    private void resetMsgLoginTimeout() {
        try {
            PushLog.d("Alarm", "#取消#设置*登录超时*闹钟");

            Context context = this.context;
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(ACTION_LOGIN_TIMEOUT);
            PendingIntent sender = PendingIntent.getBroadcast(context, LOGIN_TIMEOUT_REQ_CODE, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            if (sender != null) {
                AlarmManager am;
                am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
            }
            PushLog.d("Alarm", "*登录超时*闹钟已#取消#");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same alarm pattern as the login timer, under its own action and request code; it fires
     * one minute after each heartbeat is sent.
     */
    private void setMsgResponseTimeout() {
        try {
            PushLog.d("Alarm", "开始设置*心跳超时*闹钟");
            Context context = this.context;
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(ACTION_RESPONSE_TIMEOUT);
            PendingIntent sender = getCancelPendingIntent(context, RESPONSE_TIMEOUT_REQ_CODE, intent);
            if (sender != null) {
                AlarmManager am;
                am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                long triggerAt = SystemClock.elapsedRealtime() + 1 * MINUTE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.ELAPSED_REALTIME, triggerAt,
                            sender);
                } else {
                    am.set(AlarmManager.ELAPSED_REALTIME, triggerAt,
                            sender);
                }
                PushLog.d("Alarm", "*心跳超时*闹钟已设置：" + 1 + "分钟后检查！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resetMsgResponseTimeout() {
        try {
            PushLog.d("Alarm", "#取消#设置*心跳超时*闹钟");

            Context context = this.context;
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(ACTION_RESPONSE_TIMEOUT);
            PendingIntent sender = PendingIntent.getBroadcast(context, RESPONSE_TIMEOUT_REQ_CODE, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            if (sender != null) {
                AlarmManager am;
                am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
                PushLog.d("Alarm", "*心跳超时*闹钟已#取消#");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delay comes from RECONNECT_INTERVAL; 0 becomes 5000 ms, otherwise the backoff value in
     * milliseconds is used as it is.
     */
    private void setMsgReconnect() {
        try {
            PushLog.d("Alarm", "开始设置*重连接*闹钟");
            long delay = RECONNECT_INTERVAL;
            if (delay == 0) {
                // 首次5秒后重连。
                delay = 5 * 1000;
            }
            Context context = this.context;
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(ACTION_RECONNECT);
            PendingIntent sender = getCancelPendingIntent(context, RECONNECT_REQ_CODE, intent);
            if (sender != null) {
                AlarmManager am;
                am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                long triggerAt = SystemClock.elapsedRealtime() + delay;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.ELAPSED_REALTIME, triggerAt,
                            sender);
                } else {
                    am.set(AlarmManager.ELAPSED_REALTIME, triggerAt,
                            sender);
                }
                PushLog.d("Alarm", "*重连接*闹钟已设置：" + delay / 1000 + "秒后重连！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exceptions here are swallowed without logging, so a failed cancel is silent.
     */
    private void resetMsgReconnect() {
        try {
            PushLog.d("Alarm", "#取消#设置*重连接*闹钟");

            Context context = this.context;
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(ACTION_RECONNECT);
            PendingIntent sender = PendingIntent.getBroadcast(context, RECONNECT_REQ_CODE, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            if (sender != null) {
                AlarmManager am;
                am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
                PushLog.d("Alarm", "*重连接*闹钟已#取消#");
            }
        } catch (Exception e) {
        }

    }

    /**
     * On one board name, the PendingIntent is updated in place and no alarm is cancelled.
     * Everywhere else, the existing PendingIntent and its alarm are cancelled first. In both
     * cases, the set call that follows replaces any alarm still registered for a matching intent.
     */
    private PendingIntent getCancelPendingIntent(Context context, int reqCode, Intent intent) {
        PendingIntent cancelIntent = null;
        if ("samsung".equalsIgnoreCase(Build.BOARD)) {
            cancelIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            cancelIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (cancelIntent != null) {
                AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(cancelIntent);
            }
        }
        return cancelIntent;
    }

    /**
     * In milliseconds: 3 minutes by default, or the server's value after a login response.
     */
    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    /**
     * Stays 0 until the first packet is decoded.
     */
    public long getLastResponseTime() {
        return lastResponseTime;
    }

    // ---------------------------- 接收ACTION定义 ----------------------------

    public static class AlarmConnectionReceiver extends BroadcastReceiver {
        /**
         * Holds no connection of its own; each alarm looks up the current instance through
         * PushService.getLongConnection and is dropped when that returns null.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            PushLog.d("connection", "AlarmReceiver received an action : " + intent.getAction());
            if (intent.getAction().equals(ACTION_LOGIN_TIMEOUT)) {
                PushLog.d("connection", "登录超时");
                PushLog.d("Alarm", "*登录超时*闹钟响起");
                LongConnection longConn = PushService.getLongConnection();
                if (longConn != null) {
                    longConn.handleState(MSG_LOGIN_TIMEOUT, null);
                }
            } else if (intent.getAction().equals(ACTION_RESPONSE_TIMEOUT)) {
                PushLog.d("connection", "心跳超时");
                PushLog.d("Alarm", "*心跳超时*闹钟响起");
                LongConnection longConn = PushService.getLongConnection();
                if (longConn != null) {
                    longConn.handleState(MSG_HEARTBEAT_CHECK, null);
                }
            } else if (intent.getAction().equals(ACTION_RECONNECT)) {
                PushLog.d("connection", "开始重连接");
                PushLog.d("Alarm", "*重连接*闹钟响起");
                LongConnection longConn = PushService.getLongConnection();
                if (longConn != null) {
                    // Feeds MSG_BUILD_CONNECTION straight into handleState, skipping
                    // ensureInitReady; it is acted on only in IDLE, which the CLOSING branch sets
                    // before arming this alarm.
                    longConn.handleState(MSG_BUILD_CONNECTION, null);
                }
            }
        }
    }
}
