/*
 * Exercises the analytics agent's static API and reads back what it produced through stored(),
 * whose entries each hold an identity object and a record object. Tests set configuration, fire
 * events, session callbacks, player actions and errors, then compare fields or the comma-joined
 * order of record actions. Some tests point the device at a port where nothing listens, or change
 * the network type or report policy, to show when records are held back and when they go out. The
 * helpers attributes(), actions() and serverDown() are shared by the tests.
 */
package com.zaldenex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.zaldenex.SdkTestCase;
import com.zaldenex.example.AndroidHost;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DataAgentTest extends SdkTestCase {

    /**
     * Returns a new map on each call, holding the single entry map=forest that the event test
     * later finds in the stored attributes.
     */
    private static HashMap<String, String> attributes() {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("map", "forest");
        return attributes;
    }

    /**
     * Joins the action of every stored record, in stored order, with commas; an empty store gives
     * "", which the batch and smart-policy tests compare against. Records launch then b give
     * "launch,b".
     */
    private String actions() throws Exception {
        JSONArray all = stored();
        StringBuilder actions = new StringBuilder();
        for (int i = 0; i < all.length(); i++) {
            actions.append(actions.length() > 0 ? "," : "").append(all.getJSONObject(i).getJSONObject("record").getString("action"));
        }
        return actions.toString();
    }

    /**
     * Points the SDK at a port where nothing answers.
     */
    private void serverDown() throws Exception {
        // Binds an ephemeral port and closes the socket straight away, so the SDK gets a real port
        // number with no listener behind it and its requests fail to connect.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AndroidHost.bootDevice("http://127.0.0.1:" + port, 1L << 30);
    }

    @Test
    public void configurationAndProfileAreSent() throws Exception {
        // Every configuration and profile value is set before the first event, so that first
        // stored record must carry all of them in its identity and record parts.
        XSJDataAgent.setAppKey("key-1");
        XSJDataAgent.setChannelId("channel-1");
        XSJDataAgent.setAdId("ad-1");
        XSJDataAgent.setDebugMode(true);
        XSJDataAgent.setAccountId("acc-1");
        XSJDataAgent.setAccountName("Li Lei");
        XSJDataAgent.setAccountType(AccountType.REGISTERED);
        XSJDataAgent.setAge(30);
        XSJDataAgent.setGender(Gender.FEMALE);
        XSJDataAgent.setLevel("12");
        XSJDataAgent.setRoleId("role-1");
        XSJDataAgent.setServerId("s-1");
        XSJDataAgent.onEvent(activity, "open_shop");
        JSONObject stored = stored().getJSONObject(0);
        JSONObject identity = stored.getJSONObject("identity");
        assertEquals("key-1 channel-1 ad-1 org.robolectric.default 1 35", identity.getString("appKey") + " "
                + identity.getString("channelId") + " " + identity.getString("adId") + " "
                + identity.getString("packageName") + " " + identity.getString("versionCode") + " " + identity.getString("osv"));
        assertFalse(identity.getString("deviceId").isEmpty());
        JSONObject record = stored.getJSONObject("record");
        assertEquals("acc-1 Li Lei REGISTERED 30 FEMALE 12 role-1 s-1 open_shop 4", record.getString("accountId") + " "
                + record.getString("accountName") + " " + record.getString("accountType") + " " + record.getInt("age")
                + " " + record.getString("gender") + " " + record.getString("level") + " " + record.getString("roleId")
                + " " + record.getString("serverId") + " " + record.getJSONObject("data").getString("eventId")
                + " " + record.getInt("type"));
        assertTrue(com.zaldenex.data.util.Logger.DEBUG);

        // The account id changes before each of ten events, so 11 event records are expected:
        // open_shop plus these ten.
        for (int i = 0; i < 10; i++) {
            XSJDataAgent.setAccountId("player-" + i);
            XSJDataAgent.onEvent(activity, "player-" + i);
        }
        JSONArray events = stored("event");
        assertEquals(11, events.length());
        // Starts at 1 because record 0 is open_shop, sent under acc-1. For each later record,
        // accountId must equal eventId, which shows that each record takes the account id in force
        // when it was fired.
        for (int i = 1; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            assertEquals(event.getJSONObject("data").getString("eventId"), event.getString("accountId"));
        }
    }

    @Test
    public void sessionLaunchesBeatsPausesAndExits() throws Exception {
        // awaitReports and idle let the background send and the main-looper work finish before the
        // store is read; resuming gives a launch record followed by one b.
        XSJDataAgent.onResume(activity);
        AndroidHost.awaitReports();
        AndroidHost.idle();
        assertEquals("launch,b", actions());
        // Advancing the main looper by five minutes must add exactly one b, so b repeats on a
        // timer within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("launch,b,b", actions());
        XSJDataAgent.onPause(activity);
        AndroidHost.awaitReports();
        // After ten idle minutes while paused, resuming adds only a b, with no second launch,
        // before exit ends the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        XSJDataAgent.onResume(activity);
        AndroidHost.idle();
        AndroidHost.awaitReports();
        XSJDataAgent.onExitOrKillProgress(activity);
        assertEquals("launch,b,b,pause,b,exit", actions());
        assertTrue(stored("pause").getJSONObject(0).getJSONObject("data").getLong("duration") >= 0);
        assertEquals(11, stored("b").getJSONObject(0).getInt("type"));
    }

    @Test
    public void eventsCountOnceAndInterval() throws Exception {
        // Two onEventCount calls for c1, separated by a finished report, must leave counts in the
        // first two event_count records that add up to 3.
        XSJDataAgent.onEvent(activity, "e1", attributes());
        XSJDataAgent.onEventCount(activity, "c1");
        AndroidHost.awaitReports();
        XSJDataAgent.onEventCount(activity, "c1");
        // onEventOnce for o1 twice, once with attributes, must store a single event_once record.
        XSJDataAgent.onEventOnce(activity, "o1");
        XSJDataAgent.onEventOnce(activity, "o1", attributes());
        // A repeated i1 with a different interval is dropped, so only i1 and i2 are stored.
        XSJDataAgent.onEventInterval(activity, "i1", Interval.HOUR);
        XSJDataAgent.onEventInterval(activity, "i1", Interval.MONTH, attributes());
        XSJDataAgent.onEventInterval(activity, "i2", Interval.DAY, attributes());
        assertEquals("forest", stored("event").getJSONObject(0).getJSONObject("attributes").getString("map"));
        JSONArray counts = stored("event_count");
        assertEquals(3, counts.getJSONObject(0).getJSONObject("data").getInt("count")
                + counts.getJSONObject(1).getJSONObject("data").getInt("count"));
        assertEquals(1, stored("event_once").length());
        JSONArray intervals = stored("event_interval");
        assertEquals(2, intervals.length());
    }

    @Test
    public void playerActionsAreSent() throws Exception {
        // Each login and logout form, with or without attributes, stores its own record, giving
        // two of each.
        XSJDataAgent.login(activity, "acc-9", 1);
        XSJDataAgent.login(activity, "acc-9", 1, attributes());
        XSJDataAgent.logout(activity);
        XSJDataAgent.logout(activity, attributes());
        XSJDataAgent.consume(activity, "gold", 60, 7, "order-1");
        XSJDataAgent.newbieGuide(activity, "step-3");
        XSJDataAgent.roleLevelup(activity, "13");
        XSJDataAgent.vipLevelup(activity, "2");
        assertEquals(2, stored("login").length());
        assertEquals(2, stored("logout").length());
        JSONObject consume = stored("consume").getJSONObject(0).getJSONObject("data");
        // The consume arguments land in currencyType, amount, clientId and orderId, in that order.
        assertEquals("gold 60 7 order-1", consume.getString("currencyType") + " " + consume.getInt("amount") + " "
                + consume.getInt("clientId") + " " + consume.getString("orderId"));
        assertEquals("step-3", stored("newbie_guide").getJSONObject(0).getJSONObject("data").getString("guideId"));
        assertEquals("13", stored("role_levelup").getJSONObject(0).getJSONObject("data").getString("level"));
        assertEquals("2", stored("vip_levelup").getJSONObject(0).getJSONObject("data").getString("vipLevel"));
    }

    @Test
    public void errorsAndCrashesAreReported() throws Exception {
        XSJDataAgent.onError(activity, "texture missing");
        JSONObject error = stored("sdk_error").getJSONObject(0);
        assertEquals(9, error.getInt("type"));
        assertEquals("texture missing", error.getJSONObject("data").getJSONObject("error").getString("message"));
        assertEquals("35", error.getJSONObject("data").getString("osv"));

        // The handler installed first records the message, so the agent's crash handling must pass
        // the throwable on to it while storing nothing in this process (error count 0).
        final StringBuilder previous = new StringBuilder();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.append(e.getMessage()));
        XSJDataAgent.setUncaughtExceptionEnable(activity, true);
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boss fight crashed");
        });
        game.start();
        game.join();
        assertEquals("boss fight crashed", previous.toString());
        assertEquals(0, stored("error").length());

        // Only after a new process, setAppId and onResume does the crash show up as an error
        // record with message and stack, so it is kept until the next launch.
        newProcess();
        XSJDataAgent.setAppId(appId);
        XSJDataAgent.onResume(activity);
        JSONObject crash = stored("error").getJSONObject(0).getJSONObject("data");
        assertEquals("boss fight crashed", crash.getString("message"));
        assertTrue(crash.getString("stack").contains("IllegalStateException"));
    }

    @Test
    public void failedSendIsKeptForTheNextOne() throws Exception {
        // The event fired while nothing listens is not delivered; once the real server is back,
        // the next event sends both, and a third event shows three stored in all, so the two
        // delivered ones are not sent twice.
        serverDown();
        XSJDataAgent.onEvent(activity, "lost");
        AndroidHost.awaitReports();
        AndroidHost.bootDevice(server, 1L << 30);
        XSJDataAgent.onEvent(activity, "found");
        assertEquals("event,event", actions());
        XSJDataAgent.onEvent(activity, "again");
        assertEquals(3, stored().length());
    }

    @Test
    public void batchAtLaunchKeepsRecordsUntilTheNextLaunch() throws Exception {
        // Under BATCH_AT_LAUNCH nothing is sent until onResume, which sends the held records in
        // firing order followed by launch.
        XSJDataAgent.setReportPolicy(ReportPolicy.BATCH_AT_LAUNCH);
        XSJDataAgent.onEvent(activity, "e1");
        XSJDataAgent.login(activity, "acc", 0);
        assertEquals("", actions());
        XSJDataAgent.onResume(activity);
        assertEquals("event,login,launch", actions());
    }

    @Test
    public void smartSendsOnWifiOnly() throws Exception {
        // Under SMART an event on mobile data stays unsent; the next event on Wi-Fi sends both.
        XSJDataAgent.setReportPolicy(ReportPolicy.SMART);
        AndroidHost.useNetwork(ConnectivityManager.TYPE_MOBILE);
        XSJDataAgent.onEvent(activity, "e1");
        assertEquals("", actions());
        AndroidHost.useNetwork(ConnectivityManager.TYPE_WIFI);
        XSJDataAgent.onEvent(activity, "e2");
        assertEquals(2, stored("event").length());
    }
}
