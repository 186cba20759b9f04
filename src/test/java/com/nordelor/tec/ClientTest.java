/*
 * Runs Client's start, login, captcha, SMS, cancel and timeout flows against a VerificationServer
 * on a loopback port, one flow per test. The listener passed to startAsync turns each callback
 * into a string in states. next() pumps the Robolectric main looper until one of those strings
 * appears. advanceTimer moves the shadow clock and runs the loopers of the thread named net, so
 * request timeouts fire without real waiting. The @After method clears the client, stops the
 * server and waits for the client to report no connection, so the next test starts with nothing
 * open.
 */
package com.nordelor.tec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import verifyserver.VerificationServer;

/** Client's requests and replies against the verification server's stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * Comes from Client.getInstance(), so whatever one test leaves behind stays in the client
     * until disconnect() clears it.
     */
    private final Client client = Client.getInstance();
    /**
     * Each entry is "STATE data", for example "START_SUCCESS 0". A callback that ran off the main
     * thread gets a suffix, so every exact string match also checks that the listener ran on the
     * main thread.
     */
    private final BlockingQueue<String> states = new LinkedBlockingQueue<>();
    private VerificationServer server;

    /**
     * cloudDevices sets how many devices the server can hand out. An smsTtlMillis of 0 makes every
     * SMS code expired, because the elapsed time is always at least 0. server.start(0) returns the
     * free port it bound.
     */
    private void connect(int cloudDevices, long smsTtlMillis) throws Exception {
        server = new VerificationServer(cloudDevices, smsTtlMillis, Arrays.asList("zone-1", "zone-2"));
        client.init("app-key", "127.0.0.1", server.start(0));
        start();
        assertEquals("START_SUCCESS 0", next());
    }

    private void start() {
        client.startAsync((state, data) ->
                states.add(state + " " + data + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread")));
    }

    /** The next state the listener was given, waiting for the network as long as it takes. */
    private String next() throws InterruptedException {
        // Gives up after 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper
        // first, because the client posts its states there.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String state = states.poll();
            if (state != null) {
                return state;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no state change");
    }

    private void login(String account) {
        // true only means the request was sent; the server's answer arrives later as a state.
        assertTrue(client.login(account, "secret", "game-1", "1.0.0", "127.0.0.1"));
    }

    /** Runs what the client's request timer has due after the given time. */
    private void advanceTimer(Duration time) {
        // Moving the clock alone runs nothing. The delayed messages must be run on the looper that
        // holds them, and the main looper must then be idled so the resulting state reaches the
        // listener.
        ShadowSystemClock.advanceBy(time);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("net")) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void disconnect() throws Exception {
        // The client is cleared before the server stops, so the disconnect this causes reaches no
        // listener of the next test.
        client.clear();
        if (server != null) {
            server.stop();
        }
        for (int i = 0; i < 1000 && client.isConnected(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void startFailsWhenNothingListens() throws Exception {
        int port;
        // The socket is closed before init, so nothing listens on the port and start must report
        // START_FAILED -2.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        client.init("app-key", "127.0.0.1", port);
        start();
        assertEquals("START_FAILED -2", next());
        assertFalse(client.isConnected());
    }

    @Test
    public void loginCaptchaAndSmsEndInValidSuccessWithTheServerList() throws Exception {
        connect(1, 60_000);
        // An 11-digit account gets login type 1 from the server; "player" in the other tests gets
        // 0.
        login("13800000000");
        assertEquals("SHOW_SLIDE_CAPTCHA 1", next());
        assertEquals("cloud-1", client.cloudPhone);
        assertEquals(1, client.loginType);
        assertTrue(client.validClientCaptcha());
        assertEquals("SHOW_SMS 0", next());
        // A wrong code still counts as sent (true) and comes back as SHOW_SMS_VALID_ERR rather
        // than a failure.
        assertTrue(client.validSmsCode("not the code"));
        assertEquals("SHOW_SMS_VALID_ERR 0", next());
        assertTrue(client.validSmsCode(server.lastSmsCode()));
        assertEquals("VALID_SUCCESS 200", next());
        assertEquals("[\"zone-1\",\"zone-2\"]", client.getServerListJson().toJSONString());
        client.clearServerList();
        assertEquals("[]", client.getServerListJson().toJSONString());

        // The access token is empty after a successful check.
        assertEquals("", client.getAccessToken());
        client.removeToken();
        // 36 characters is the length of a UUID in text form.
        assertEquals(36, client.getAccessToken().length());
        assertFalse(client.validClientCaptcha());
    }

    @Test
    public void usedCaptchaIsShownAgainUnlessRefreshed() throws Exception {
        connect(1, 60_000);
        login("player");
        assertEquals("SHOW_SLIDE_CAPTCHA 1", next());
        assertEquals(0, client.loginType);
        assertTrue(client.validClientCaptcha());
        assertEquals("SHOW_SMS 0", next());
        // The captcha was already passed, so the server issues a second one. Its type is 2 - 2 % 2
        // = 2, where the first was 2 - 1 % 2 = 1.
        assertTrue(client.validClientCaptcha());
        assertEquals("SHOW_SLIDE_CAPTCHA 2", next());
        assertTrue(client.validClientCaptcha());
        assertEquals("SHOW_SMS 0", next());
        // The refresh resets the passed flag and gives no state of its own, so the next captcha
        // check goes straight to the SMS prompt.
        assertTrue(client.refreshCaptcha());
        assertTrue(client.validClientCaptcha());
        assertEquals("SHOW_SMS 0", next());
        // Every request was answered, so none times out.
        advanceTimer(Duration.ofSeconds(31));
        assertNull(states.poll());
    }

    @Test
    public void expiredSmsCodeIsInvalid() throws Exception {
        // With a TTL of 0, even the code just sent is rejected, which shows up as SMS_INVALID 0.
        connect(1, 0);
        login("player");
        assertEquals("SHOW_SLIDE_CAPTCHA 1", next());
        assertTrue(client.validClientCaptcha());
        assertEquals("SHOW_SMS 0", next());
        assertTrue(client.validSmsCode(server.lastSmsCode()));
        assertEquals("SMS_INVALID 0", next());
    }

    @Test
    public void loginFailsOnBadInputAndWhenNoCloudDeviceIsFree() throws Exception {
        connect(0, 60_000);
        // The empty password is rejected with 400 before any device is taken, so the second login
        // still meets the empty pool and gets 504.
        assertTrue(client.login("player", "", "game-1", "1.0.0", "127.0.0.1"));
        assertEquals("LOGIN_FAILED 400", next());
        login("player");
        assertEquals("LOGIN_FAILED 504", next());
        assertFalse(client.validClientCaptcha());
    }

    @Test
    public void callsThatNeedATokenRefuseAfterCancel() throws Exception {
        connect(1, 60_000);
        // Without a token from a login, the heartbeat is refused locally.
        assertFalse(client.beatHeart());
        login("player");
        assertEquals("SHOW_SLIDE_CAPTCHA 1", next());
        assertTrue(client.beatHeart());
        assertTrue(client.userCancel());
        assertFalse(client.validClientCaptcha());
        assertFalse(client.refreshCaptcha());
        assertFalse(client.validSmsCode("123456"));
        assertFalse(client.userCancel());
        assertFalse(client.beatHeart());
        // The cancel freed the only cloud device.
        login("player");
        // The new session counts its captchas from zero again, so the type is 1 once more.
        assertEquals("SHOW_SLIDE_CAPTCHA 1", next());
    }

    @Test
    public void clearCancelsAndSilencesTheListener() throws Exception {
        connect(1, 60_000);
        login("player");
        // The captcha's state is posted to the main thread and has not run yet when clear comes.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        client.clear();
        assertFalse(client.validClientCaptcha());
        // After the explicit disconnect and idle, the dropped state must still not reach the
        // listener.
        disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(states.poll());
    }

    @Test
    public void unansweredRequestFailsAfterThirtySeconds() throws Exception {
        // The socket accepts the connection but never answers, so only the client's timer can end
        // the login.
        try (ServerSocket silent = new ServerSocket(0)) {
            client.init("app-key", "127.0.0.1", silent.getLocalPort());
            start();
            try (Socket peer = silent.accept()) {
                assertEquals("START_SUCCESS 0", next());
                login("player");
                // At 29 seconds nothing may fire; one more second reaches 30 and fails the login
                // with -10.
                advanceTimer(Duration.ofSeconds(29));
                assertNull(states.poll());
                advanceTimer(Duration.ofSeconds(1));
                assertEquals("LOGIN_FAILED -10", next());
            }
            // Closing the accepted socket at the end of the inner try is what disconnects the
            // client.
            assertEquals("DISCONNECTED -3", next());
        }
    }

    @Test
    public void serverClosingTheConnectionDisconnects() throws Exception {
        connect(1, 60_000);
        assertTrue(client.isConnected());
        server.stop();
        assertEquals("DISCONNECTED -3", next());
        assertFalse(client.isConnected());
        // Once disconnected, login refuses at once instead of sending.
        assertFalse(client.login("player", "secret", "game-1", "1.0.0", "127.0.0.1"));
    }
}
