// Stand-in for the account-verification server, which cannot be had here: a small Netty server with
// Client's framing (2-byte little-endian length, EncryptUtil, protobuf) that works out each answer
// from the request and the sessions it holds. SMS codes are not sent anywhere: they are printed, and
// lastSmsCode() gives the latest.
// Start: VerificationServer <port> <cloud devices> <sms code ttl ms> <game server>...
package verifyserver;

import com.google.protobuf.ByteString;
import com.nordelor.tec.ClientMessage.ClientCancelMessage;
import com.nordelor.tec.ClientMessage.ClientCaptchaMessage;
import com.nordelor.tec.ClientMessage.ClientInputSmsCodeMessage;
import com.nordelor.tec.ClientMessage.ClientLoginMessage;
import com.nordelor.tec.ClientMessage.ClientRefreshCaptchaMessage;
import com.nordelor.tec.ClientMessage.ClientReplyMessage;
import com.nordelor.tec.ClientMessage.ClientRequestMessage;
import com.nordelor.tec.EncryptUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;

import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class VerificationServer {
    private static class Session {
        String cloudDevice;
        int captchasIssued;
        boolean captchaPassed;
        String smsCode;
        long smsSentAt;
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Deque<String> freeDevices = new ArrayDeque<>();
    private final long smsTtlMillis;
    private final List<String> serverList;
    private final SecureRandom random = new SecureRandom();
    private final EventLoopGroup group = new NioEventLoopGroup();
    private volatile String lastSmsCode;

    public VerificationServer(int cloudDevices, long smsTtlMillis, List<String> serverList) {
        for (int i = 1; i <= cloudDevices; i++) {
            freeDevices.add("cloud-" + i);
        }
        this.smsTtlMillis = smsTtlMillis;
        this.serverList = serverList;
    }

    public static void main(String[] args) throws InterruptedException {
        VerificationServer server = new VerificationServer(Integer.parseInt(args[1]), Long.parseLong(args[2]),
                Arrays.asList(args).subList(3, args.length));
        System.out.println("listening on " + server.start(Integer.parseInt(args[0])));
    }

    /** Listens on the loopback port given (0 for any free one) and returns it. */
    public int start(int port) throws InterruptedException {
        Channel channel = new ServerBootstrap().group(group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(
                                new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, 65535, 0, 2, 0, 2, true),
                                new EncryptUtil.DecryptDecoder(),
                                new ProtobufDecoder(ClientRequestMessage.getDefaultInstance()),
                                new LengthFieldPrepender(ByteOrder.LITTLE_ENDIAN, 2, 0, false),
                                new EncryptUtil.EncryptEncoder(),
                                new ProtobufEncoder(),
                                new RequestHandler());
                    }
                })
                .bind("127.0.0.1", port).sync().channel();
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    /** Closes the listening socket and every connection. */
    public void stop() {
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    public String lastSmsCode() {
        return lastSmsCode;
    }

    private class RequestHandler extends SimpleChannelInboundHandler<ClientRequestMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ClientRequestMessage request) throws Exception {
            ClientReplyMessage.Builder reply = ClientReplyMessage.newBuilder()
                    .setMessageType(request.getMessageType())
                    .setTrackId(request.getTrackId());
            ByteString data = request.getData();
            switch (request.getMessageType()) {
                case Login:
                    login(ClientLoginMessage.parseFrom(data), reply);
                    break;
                case Captcha:
                    captcha(ClientCaptchaMessage.parseFrom(data).getAccessToken(), reply);
                    break;
                case RefreshCaptcha:
                    refreshCaptcha(ClientRefreshCaptchaMessage.parseFrom(data).getAccessToken(), reply);
                    break;
                case SmsCode:
                    smsCode(ClientInputSmsCodeMessage.parseFrom(data), reply);
                    break;
                case Cancel:
                    cancel(ClientCancelMessage.parseFrom(data).getAccessToken(), reply);
                    break;
                default:
                    // A keep-alive: nothing to say but that it arrived.
                    reply.setCode(204);
            }
            ctx.writeAndFlush(reply.build());
        }
    }

    private void login(ClientLoginMessage login, ClientReplyMessage.Builder reply) {
        if (login.getAccount().isEmpty() || login.getPassword().isEmpty() || login.getAppKey().isEmpty()) {
            reply.setCode(400).setMessage("account, password and app key are required");
            return;
        }
        Session session = new Session();
        synchronized (freeDevices) {
            session.cloudDevice = freeDevices.poll();
        }
        if (session.cloudDevice == null) {
            reply.setCode(504).setMessage("no cloud device is free");
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        reply.setAccessToken(token)
                .setCloudDevice(session.cloudDevice)
                .addAllServerList(serverList)
                .setLoginType(login.getAccount().matches("\\d{11}") ? 1 : 0);
        newCaptcha(session, reply);
    }

    /** A captcha is good for one pass; passing it sends an SMS code, and a used one asks for a new one. */
    private void captcha(String token, ClientReplyMessage.Builder reply) {
        Session session = session(token, reply);
        if (session == null) {
            return;
        }
        if (session.captchaPassed) {
            newCaptcha(session, reply);
            return;
        }
        session.captchaPassed = true;
        session.smsCode = String.format("%06d", random.nextInt(1_000_000));
        session.smsSentAt = System.currentTimeMillis();
        lastSmsCode = session.smsCode;
        System.out.println("SMS code for " + session.cloudDevice + ": " + session.smsCode);
        reply.setCode(302).setMessage("SMS code sent");
    }

    private void refreshCaptcha(String token, ClientReplyMessage.Builder reply) {
        Session session = session(token, reply);
        if (session != null) {
            newCaptcha(session, reply);
        }
    }

    private void smsCode(ClientInputSmsCodeMessage sms, ClientReplyMessage.Builder reply) {
        Session session = session(sms.getAccessToken(), reply);
        if (session == null) {
            return;
        }
        if (session.smsCode == null) {
            reply.setCode(403).setMessage("no SMS code was sent");
        } else if (System.currentTimeMillis() - session.smsSentAt >= smsTtlMillis) {
            reply.setCode(408).setMessage("SMS code expired");
        } else if (!session.smsCode.equals(sms.getSmsCode())) {
            reply.setCode(406).setMessage("wrong SMS code");
        } else {
            end(sms.getAccessToken());
            reply.setCode(200).addAllServerList(serverList);
        }
    }

    private void cancel(String token, ClientReplyMessage.Builder reply) {
        if (session(token, reply) != null) {
            end(token);
            reply.setCode(204);
        }
    }

    private Session session(String token, ClientReplyMessage.Builder reply) {
        Session session = sessions.get(token);
        if (session == null) {
            reply.setCode(401).setMessage("unknown access token");
        }
        return session;
    }

    private void newCaptcha(Session session, ClientReplyMessage.Builder reply) {
        session.captchaPassed = false;
        session.captchasIssued++;
        // Slide and click captchas take turns.
        reply.setCode(412).setCaptchaType(2 - session.captchasIssued % 2);
    }

    private void end(String token) {
        Session session = sessions.remove(token);
        synchronized (freeDevices) {
            freeDevices.add(session.cloudDevice);
        }
    }
}
