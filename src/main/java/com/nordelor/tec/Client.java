/*
 * Drives a login session over one TCP connection. startAsync runs start on a background executor;
 * start builds a Netty pipeline and blocks until the channel closes, while NettyClientHandler
 * publishes the ChannelHandlerContext that every send needs. Login, captcha, SMS, cancel and
 * keep-alive requests are wrapped in a ClientRequestMessage and go through sendCmd. sendCmd
 * refuses to send before a connection exists, or, for anything but Login, before the server has
 * issued an access token. Each send gets a track id and arms a 30-second timeout on the shared
 * "net" handler thread, and a reply with the same track id disarms it; replies and timeouts become
 * State events that onStateChanged posts to the UI thread for the registered listener.
 */
package com.nordelor.tec;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.nordelor.tec.ClientMessage.ClientCancelMessage;
import com.nordelor.tec.ClientMessage.ClientCaptchaMessage;
import com.nordelor.tec.ClientMessage.ClientInputSmsCodeMessage;
import com.nordelor.tec.ClientMessage.ClientKeepAliveMessage;
import com.nordelor.tec.ClientMessage.ClientLoginMessage;
import com.nordelor.tec.ClientMessage.ClientMessageType;
import com.nordelor.tec.ClientMessage.ClientRefreshCaptchaMessage;
import com.nordelor.tec.ClientMessage.ClientReplyMessage;
import com.nordelor.tec.ClientMessage.ClientRequestMessage;
import com.google.protobuf.ByteString;
import com.google.protobuf.ProtocolStringList;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentHashMap;

import uni.wang.io.uniplugin_module.BuildConfig;

public class Client implements Handler.Callback {
    /**
     * Time in milliseconds before a request without a reply is reported: 3000*10 = 30000 ms.
     */
    private static final int MSG_TIMEOUT = 3000*10;
    /**
     * Receives every State event; it is read again on the UI thread, so clearing it in clear()
     * also stops events that are already queued.
     */
    public StateChangedListener stateChangedListener;
    /**
     * Created lazily by getHandler on the looper of ht, with this object as callback, so timeout
     * messages arrive in handleMessage.
     */
    private Handler handler;
    public String cloudPhone;


    /**
     * Set by channelActive and cleared by channelInactive and at the end of start; isConnected and
     * sendCmd treat null as "not connected".
     */
    private ChannelHandlerContext ctx;
    private static final String HOST = "203.0.113.10";
    private static final int PORT = 7200;
    /**
     * Track id for the next request; it is static, shared by every send, and increased by one
     * after each request is registered in doSendCmd.
     */
    private static int seq;
    /**
     * Returns the token saved by removeToken rather than the live authToken, or "" if removeToken
     * has never saved one.
     */
    public String getAccessToken() {
        if(authTokenCache==null){
            return "";
        }
        return authTokenCache;
    }

    /**
     * Remembers the message type number of a sent request under its track id, until a reply
     * removes it or the timeout handler reads it.
     */
    private static class Bump{
        public Bump(int type) {
            this.type = type;
        }

        public int type;
    }

    /**
     * Server list taken from a reply with code 200 or a login reply with code 412; null until then
     * or after clearServerList.
     */
    ProtocolStringList serverList;

    private static int MSG_BUMP = 1;
    private static int MSG_SEND_CMD = 2;
    /**
     * Shared by all instances and started in the static block, before any Handler is built on its
     * looper.
     */
    private static HandlerThread ht = new HandlerThread("net");

    static {
        ht.start();
        seq = 1;
    }

    public void clearServerList() {
        serverList = null;
    }

    /**
     * Copies serverList into a JSON array and writes "" for null entries; returns an empty array
     * when no list has been received.
     */
    public JSONArray getServerListJson() {
        JSONArray jsonArray = new JSONArray();
        if (serverList != null) {
            int size = serverList.size();
            for (int i = 0; i < size; i++) {
                String s = serverList.get(i);
                try {
                    jsonArray.add(s==null?"":s);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if(BuildConfig.DEBUG) {
                Log.e("fuckY", "s: " + serverList + ", jsonArray: " + jsonArray);
                Log.e("fuckY", "size: " + (serverList==null?"null":serverList.size()));
            }
        }
        return jsonArray;
    }

    public static void initClass() {
        Log.i("fuckY", "init");
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_BUMP) {
            handleBump(msg.arg1);
            return true;
        }
        return false;
    }

    private static class NamedHandlerThread extends HandlerThread {

        public NamedHandlerThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            super.run();
        }
    }

    /**
     * Events sent to StateChangedListener; the int passed with them is a reply code, a captcha
     * type, or a negative local code: -2 for a failed connect, -3 for a disconnect and -10 for a
     * request timeout.
     */
    public enum State {
        START_SUCCESS,
        START_FAILED,
        DISCONNECTED,
        LOGIN_FAILED,
        SHOW_SLIDE_CAPTCHA,
        HIDE_SLIDE_CAPTCHA,
        SHOW_SMS,
        SHOW_SMS_VALID_ERR,
        SMS_INVALID,
        HIDE_SMS,
        SEND_CMD_FAILED,
        VALID_SUCCESS,
    }

    /**
     * Holder idiom: the single instance is created when getInstance first touches Holder.
     */
    private static class Holder {
        static Client instance = new Client();
    }

    private String appKey;

    public static Client getInstance() {
        return Holder.instance;
    }

    private String authToken;
    private String authTokenCache = null;

    /**
     * Moves the live token into authTokenCache so getAccessToken keeps returning it, then drops it
     * so later captcha, SMS and cancel requests are refused; a null token leaves the cache
     * unchanged.
     */
    public void removeToken() {
        if (this.authToken != null) {
            this.authTokenCache = this.authToken;
        }
        this.authToken = null;
    }

    /**
     * Call this before startAsync and login: start connects to host and port, and login and
     * userCancel send appKey.
     */
    public void init(String appKey, String host, int port) {
        this.appKey = appKey;
        this.host = host;
        this.port = port;
    }

    public interface StateChangedListener {
        void onStateChanged(State state, int data);
    }

    /**
     * Set from the login reply with code 412.
     */
    public int loginType = 0;
    /**
     * Login is the only request sendCmd accepts without authToken; handleLoginResult handles the
     * reply, and its code 412 stores the token that every later step needs.
     */
    public boolean login(String userName, String password, String gameId, String gameVersion, String ip) {
        ByteString data = ClientLoginMessage.newBuilder()
                .setAccount(userName)
                .setPassword(password)
                .setGameId(gameId)
                .setAppKey(appKey)
                .setChannelId(gameVersion)
                .setClientIp(ip)
                .build().toByteString();
        ClientRequestMessage.Builder builder = ClientRequestMessage.newBuilder()
                .setMessageType(ClientMessageType.Login)
                .setData(data);
        return sendCmd(builder);
    }

    /**
     * 提交滑动验证码*/
    public boolean validClientCaptcha() {
        // Captcha, refresh, SMS and cancel all need the token from the login reply; without it
        // nothing is sent and false is returned.
        if (authToken == null) {
            return false;
        }
        ByteString data = ClientCaptchaMessage.newBuilder()
                .setAccessToken(authToken)
                .build().toByteString();
        ClientRequestMessage.Builder builder = ClientRequestMessage.newBuilder()
                .setMessageType(ClientMessageType.Captcha)
                .setData(data);
        return sendCmd(builder);
    }

    /**
     * 刷新验证码*/
    public boolean refreshCaptcha() {
        if (authToken == null) {
            return false;
        }
        ByteString data = ClientRefreshCaptchaMessage.newBuilder()
                .setAccessToken(authToken)
                .build().toByteString();
        ClientRequestMessage.Builder builder = ClientRequestMessage.newBuilder()
                .setMessageType(ClientMessageType.RefreshCaptcha)
                .setData(data);
        return sendCmd(builder);
    }


    /**
     * 提交短信验证码
     */
    public boolean validSmsCode(String code) {
        if (authToken == null) {
            return false;
        }
        ByteString data = ClientInputSmsCodeMessage.newBuilder()
                .setSmsCode(code)
                .setAccessToken(authToken)
                .build().toByteString();
        ClientRequestMessage.Builder builder = ClientRequestMessage.newBuilder()
                .setMessageType(ClientMessageType.SmsCode)
                .setData(data);
        return sendCmd(builder);
    }

    public boolean userCancel() {
        if (authToken == null) {
            return false;
        }
        ByteString data = ClientCancelMessage.newBuilder()
                .setAccessToken(authToken)
                .setAppKey(appKey)
                .build().toByteString();
        ClientRequestMessage.Builder builder = ClientRequestMessage.newBuilder()
                .setMessageType(ClientMessageType.Cancel)
                .setData(data);
        return sendCmd(builder);
    }

    /**
     * 心跳包*/
    public boolean beatHeart() {
        // Keep-alive still goes through sendCmd, so it is refused before login issues a token; its
        // timeout is armed, but handleBump ignores the KeepAlive type.
        ByteString data = ClientKeepAliveMessage.newBuilder()
                .setTimestamp(System.currentTimeMillis())
                .build().toByteString();
        ClientRequestMessage.Builder builder = ClientRequestMessage.newBuilder()
                .setMessageType(ClientMessageType.KeepAlive)
                .setData(data);
        return sendCmd(builder);
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(ht.getLooper(), this);
        }
        Log.e("fuckY", "ht: " + ht.isAlive() + ", loop: " + handler.getLooper());
        return handler;
    }

    /**
     * 发送命令*/
    public boolean sendCmd(ClientRequestMessage.Builder builder) {
        // Stamps the request with the current seq; doSendCmd keys bumpMap and the timeout message
        // by the same value before increasing it.
        ClientRequestMessage request = builder.setTrackId(String.valueOf(seq)).build();
        if(BuildConfig.DEBUG)
            Log.e("fuckY", "sendCmd: " + request.getMessageType() + ", ctx:" + ctx + ", authToken: " + (authToken == null ? null : "***"));
        // 登录不需要 authToken
        if (authToken == null && request.getMessageType().getNumber() != ClientMessageType.Login_VALUE) {
            return false;
        }
        if (ctx == null) {
            return false;
        }
        return doSendCmd(request);
    }

    private boolean doSendCmd(ClientRequestMessage request) {
        try{
            Log.e("fuckY", "doSendCmd: " + request.getMessageType());
            // Registers the request before writing it, so a fast reply already finds the entry to
            // remove and the timeout is disarmed.
            bumpMap.put(String.valueOf(seq), new Bump(request.getMessageType().getNumber()));

            Message message = Message.obtain();
            message.what = MSG_BUMP;
            message.arg1 = seq;
            seq++;
            // Example: with seq 5, bumpMap gets "5", the message carries arg1 5 and fires after
            // 30000 ms, and seq becomes 6; if a reply with track id "5" arrives first,
            // handleBump(5) finds nothing and returns.
            getHandler().sendMessageDelayed(message, MSG_TIMEOUT);
            // Blocks until the write completes; a failed write throws into the catch below.
            ctx.writeAndFlush(request).sync();
            Log.e("fuckY", "doSendCmd: " + request.getMessageType() + " success.....");
            // After a Cancel is sent the token is dropped, so token-bound requests are refused
            // until a new login.
            if (request.getMessageType().getNumber() == ClientMessageType.Cancel_VALUE) {
                authToken = null;
            }
            return true;
        }catch (Exception e){
            // Removing the entry turns the still-queued timeout into a no-op, so a failed send
            // reports SEND_CMD_FAILED and no later timeout.
            bumpMap.remove(request.getTrackId());
            onStateChanged(State.SEND_CMD_FAILED, 0);
            Log.e("fuckY", "send cmd error: " + e.getMessage());
        }
        return false;
    }


    /**判断是否连接*/
    public boolean isConnected() {
        return ctx != null;
    }

    /**
     * Posts to the UI thread via ThreadUtils and reads the listener again inside the runnable, so
     * a queued event goes to whichever listener is set when it runs, or is dropped if none is set.
     */
    private void onStateChanged(State state, int code) {
        if (this.stateChangedListener != null) {
            if(BuildConfig.DEBUG)
                Log.e("fuckY", "onStateChanged：" + Thread.currentThread().getName());
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StateChangedListener listener = Client.this.stateChangedListener;
                    if (listener != null) {
                        listener.onStateChanged(state, code);
                    }
                }
            });
        }else{
            if(BuildConfig.DEBUG) {
                Log.e("fuckY", "stateChangedListener is null, state: " + state + ", code: " + code);
            }
        }
    }

    /**
     * 开启客户端连接服务器*/
    public void startAsync(StateChangedListener listener) {
        Log.e("fuckY", "startAsync: " + listener);
        this.stateChangedListener = listener;
        // An existing connection is reported as START_SUCCESS at once, without reconnecting or
        // clearing the token.
        if (isConnected()) {
            onStateChanged(State.START_SUCCESS, 0);
            return;
        }
        // A fresh connection starts without a token, so only Login is accepted until the login
        // reply sets one.
        authToken = null;
        // start blocks for the whole life of the connection, so it runs on the ThreadUtils
        // single-thread executor rather than the caller's thread.
        ThreadUtils.executeBySingle(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                Client.this.start(listener);
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {

            }
        });
    }
    private String host;
    private int port;
    /**
     * Blocks until the channel closes; the finally block shuts down the event loop group and
     * clears ctx, so isConnected is false afterwards and startAsync will reconnect.
     */
    public void start(StateChangedListener listener) {
        if(BuildConfig.DEBUG)
            Log.e("fuckY", "real start....");
        EventLoopGroup eventLoopGroup = new NioEventLoopGroup();
        try{
            Bootstrap bootstrap = new Bootstrap();
            bootstrap = bootstrap.group(eventLoopGroup)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 20000)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel channel) throws Exception {
                            ChannelPipeline pipeline = channel.pipeline();
                            // Outbound data passes these handlers from last to first:
                            // ProtobufEncoder serializes, EncryptEncoder encodes the bytes, and
                            // LengthFieldPrepender then adds a 2-byte little-endian length that
                            // counts only the encoded body.
                            pipeline.addLast(new LengthFieldPrepender(ByteOrder.LITTLE_ENDIAN, 2, 0, false));
                            pipeline.addLast(new EncryptUtil.EncryptEncoder());
                            pipeline.addLast(new ProtobufEncoder());

                            // Inbound frames read a 2-byte little-endian length at offset 0, have
                            // it stripped, and fail on frames over 65535 bytes; they are then
                            // decoded, parsed as ClientReplyMessage and passed to
                            // NettyClientHandler.
                            pipeline.addLast(new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, 65535, 0, 2, 0, 2, true));
                            pipeline.addLast(new EncryptUtil.DecryptDecoder());
                            pipeline.addLast(new ProtobufDecoder(ClientReplyMessage.getDefaultInstance()));
                            pipeline.addLast(new LoggingHandler(LogLevel.INFO));
                            pipeline.addLast(new NettyClientHandler());
                        }
                    });
            // The listener reports a failed connect as START_FAILED -2; await waits for the
            // connect, then sync on the close future keeps this thread here until the connection
            // ends.
            bootstrap.connect(host,port)
                    .addListener(new GenericFutureListener<Future<? super Void>>() {
                        @Override
                        public void operationComplete(Future<? super Void> future) throws Exception {
                            if(!future.isSuccess()){
                                onStateChanged(State.START_FAILED, -2);
                            }
                            Log.e("fuckY", "连接成功："+future.isSuccess());
                        }
                    }).await().channel().closeFuture().sync();
            Log.e("fuckY", "end ......");
        }catch (Exception e){
            // Reached when connecting or waiting throws; reported with the same -2 code as a
            // failed connect.
            onStateChanged(State.START_FAILED, -2);
            e.printStackTrace();
        }finally {
            eventLoopGroup.shutdownGracefully();
            this.ctx = null;
        }
    }

    /**
     * Sends Cancel while a token exists, then drops the token and the listener and removes every
     * pending timeout message, so no LOGIN_FAILED -10 arrives after clearing.
     */
    public void clear() {
        if(authToken!=null){
            getInstance().userCancel();
        }
        authToken = null;
        stateChangedListener = null;
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Pending requests keyed by the track id string; doSendCmd writes them on the caller's thread,
     * channelRead removes them on the Netty thread, and handleBump reads them on the "net" thread,
     * hence a concurrent map.
     */
    private ConcurrentHashMap<String, Bump> bumpMap = new ConcurrentHashMap<>();

    /**
     * Last inbound handler: publishes ctx on connect, clears it on disconnect and routes each
     * ClientReplyMessage.
     */
    public class NettyClientHandler extends ChannelInboundHandlerAdapter {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            Client.this.ctx = ctx;
            onStateChanged(State.START_SUCCESS, 0);
            if(BuildConfig.DEBUG)
                Log.e("fuckY", "channelActive");
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            Client.this.ctx = null;
            if (BuildConfig.DEBUG)
                Log.e("fuckY", "channelInactive");
            onStateChanged(State.DISCONNECTED, -3);
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            ClientReplyMessage reply = (ClientReplyMessage) msg;
            if (BuildConfig.DEBUG)
                Log.e("fuckY", "channelRead: " + reply.getMessageType() + ", msg: " + reply.getMessage() + ", seq: " + reply.getTrackId());
            // Removes the pending entry first, so the timeout for this track id does nothing,
            // whatever the reply code.
            bumpMap.remove(reply.getTrackId());
            // Codes 200 and 504 are handled here for every message type; only other codes reach
            // the per-type handlers below.
            if (reply.getCode() == 200) {
                serverList = reply.getServerListList();
                if(BuildConfig.DEBUG) {
                    Log.e("fuckY", "sss: " + serverList);
                    Log.e("fuckY", "ssssize: " + (serverList==null?"null":serverList.size()));
                }
                onStateChanged(State.VALID_SUCCESS, 200);
            } else if (reply.getCode() == 504) {
                onStateChanged(State.LOGIN_FAILED, 504);
            } else {
                // 按消息类型编号分发
                switch (reply.getMessageType().getNumber()) {
                    case ClientMessageType.Login_VALUE:
                        handleLoginResult(reply);
                        break;
                    case ClientMessageType.Captcha_VALUE:
                        handleCaptcha(reply);
                        break;
                    case ClientMessageType.SmsCode_VALUE:
                        handleSms(reply);
                        break;
                }
            }
        }
    }

    /**
     * 短信验证码结果
     * */
    private void handleSms(ClientReplyMessage msg) {
        // 408 and 406 keep the token, so the user can send another code; any other code ends in
        // LOGIN_FAILED carrying that code.
        switch (msg.getCode()) {
            case 200:
                //验证成功
                authToken = null;
                onStateChanged(State.VALID_SUCCESS, 0);
                break;
            case 408:
                //短信验证超时
                onStateChanged(State.SMS_INVALID, 0);
                break;
            case 406:
                //短信验证失败
                onStateChanged(State.SHOW_SMS_VALID_ERR, 0);
                break;
            default: {
                onStateChanged(State.LOGIN_FAILED, msg.getCode());
                break;
            }
        }
    }

    /**
     * Fires SHOW_SLIDE_CAPTCHA with captcha type 1 without any network traffic.
     */
    public void test() {
        onStateChanged(State.SHOW_SLIDE_CAPTCHA, 1);
    }

    /**
     * 滑块验证码结果
     * */
    private void handleCaptcha(ClientReplyMessage msg) {
        // 412 asks for another slide captcha of the type in the reply, and 302 moves on to SMS
        // entry; any other code ends the flow as LOGIN_FAILED.
        switch (msg.getCode()){
            case 412: {
                onStateChanged(State.SHOW_SLIDE_CAPTCHA, msg.getCaptchaType());
                break;
            }
            case 302: {
                onStateChanged(State.SHOW_SMS, 0);
                break;
            }
            default: {
                onStateChanged(State.LOGIN_FAILED, msg.getCode());
                break;
            }
        }
    }

    /**
     * 登录状态*/
    private void handleLoginResult(ClientReplyMessage msg) {
        // Only 412 continues the flow: the reply's token, server list, cloud device and login type
        // are kept and the slide captcha is requested; every other code is a failure.
        if (msg.getCode() == 412) {
            cloudPhone = msg.getCloudDevice();
            authToken = msg.getAccessToken();
            serverList = msg.getServerListList();
            loginType = msg.getLoginType();
            onStateChanged(State.SHOW_SLIDE_CAPTCHA, msg.getCaptchaType());
        } else {
            onStateChanged(State.LOGIN_FAILED, msg.getCode());
        }
    }

    /**
     * Runs on the "net" thread when a timeout fires; a missing entry means a reply arrived or the
     * send failed.
     */
    private void handleBump(int seq) {
        if (BuildConfig.DEBUG)
            Log.e("fuckY", "bump, seqKey: " + seq);
        Bump bump = bumpMap.get(String.valueOf(seq));
        if (bump == null) {
            return;
        }
        if(BuildConfig.DEBUG)
            Log.e("fuckY", "bump, type: " + bump.type);
        // Timeouts of Login, Captcha, SmsCode, Cancel and RefreshCaptcha end the flow with
        // LOGIN_FAILED -10; a KeepAlive timeout is silent.
        switch (bump.type) {
            case ClientMessageType.Login_VALUE:
            case ClientMessageType.Captcha_VALUE:
            case ClientMessageType.SmsCode_VALUE:
            case ClientMessageType.Cancel_VALUE:
            case ClientMessageType.RefreshCaptcha_VALUE: {
                //超时
                onStateChanged(State.LOGIN_FAILED, -10);
                break;
            }
        }

    }
}
