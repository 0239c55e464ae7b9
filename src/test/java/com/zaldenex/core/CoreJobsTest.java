package com.zaldenex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.zaldenex.SdkTestCase;
import com.zaldenex.core.lite.XSJBaseLite;
import com.zaldenex.core.task.XSJBaseTask;
import com.zaldenex.core.utils.FileUtils;
import com.zaldenex.core.utils.MD5Util;
import com.zaldenex.core.utils.SIMUtil;
import com.zaldenex.core.utils.XSJJsonAdapter;
import com.zaldenex.core.utils.XSJLogUtil;
import com.zaldenex.core.utils.XSJNetworkHelper;
import com.zaldenex.core.utils.XSJNewCipher;
import com.zaldenex.data.util.ILoggerListener;
import com.zaldenex.data.util.Logger;
import com.zaldenex.example.AndroidHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CoreJobsTest extends SdkTestCase {

    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private HttpServer game;
    private String gameUrl;

    public static class Guild {
        private String title;

        public final String getTitle() {
            return title;
        }

        public synchronized void setTitle(String title) {
            this.title = title;
        }
    }

    public static class Hero {
        private String name;
        private int level;
        private List<Guild> guilds;
        private Map<String, Long> scores;
        private Guild guild;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public List<Guild> getGuilds() {
            return guilds;
        }

        public void setGuilds(List<Guild> guilds) {
            this.guilds = guilds;
        }

        public Map<String, Long> getScores() {
            return scores;
        }

        public void setScores(Map<String, Long> scores) {
            this.scores = scores;
        }

        public Guild getGuild() {
            return guild;
        }

        public void setGuild(Guild guild) {
            this.guild = guild;
        }
    }

    static class GameLite extends XSJBaseLite {
        Hero postJson(String url, Object req, boolean encrypted) {
            return doHttpPostJson(url, req, Hero.class, KEY, encrypted);
        }

        Hero postParams(String url, List<NameValuePair> params) {
            return doHttpPostParams(url, params, Hero.class);
        }
    }

    /**
     * A game server: /hero levels up the hero it is sent, encrypted on /secret; /plain answers a
     * fixed hero.
     */
    @Before
    public void startGameServer() throws Exception {
        game = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        game.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String reply;
            try {
                if (path.equals("/plain")) {
                    reply = "{\"name\":\"" + URLDecoder.decode(body, "UTF-8") + "\",\"level\":1}";
                } else {
                    String request = URLDecoder.decode(body.substring("request=".length()), "UTF-8");
                    boolean secret = path.equals("/secret");
                    if (secret) {
                        request = new String(XSJBaseLite.doMpDecode(request.getBytes("UTF-8"), KEY), "UTF-8").trim();
                    }
                    JSONObject hero = new JSONObject(request);
                    hero.put("level", hero.getInt("level") + 1);
                    hero.put("name", hero.getString("name") + "/" + exchange.getRequestHeaders().getFirst("os"));
                    reply = secret ? new String(XSJBaseLite.doMpEncode(hero.toString(), KEY), "UTF-8") : hero.toString();
                }
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        game.start();
        gameUrl = "http://127.0.0.1:" + game.getAddress().getPort();
        XSJNetworkHelper.initConnectivityOnce(activity);
    }

    @After
    public void stopGameServer() {
        game.stop(0);
    }

    private static Hero hero() {
        Guild guild = new Guild();
        guild.setTitle("Wolves \"of\" \\North");
        Hero hero = new Hero();
        hero.setName("Ann");
        hero.setLevel(7);
        hero.setGuild(guild);
        hero.setGuilds(Arrays.asList(guild, new Guild()));
        hero.setScores(new HashMap<String, Long>());
        hero.getScores().put("pvp", 12345678901L);
        return hero;
    }

    @Test
    public void initRefusesNullAndCapturesLogAndCrashes() throws Exception {
        try {
            XSJSdkCore.getInstance().init(null, true);
            throw new AssertionError("null context taken");
        } catch (IllegalArgumentException expected) {
        }
        final StringBuilder previous = new StringBuilder();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.append(e.getMessage()));
        XSJSdkCore.getInstance().init(activity, true);
        assertTrue(XSJLogUtil.LOG_ENABLE);
        final File logDir = new File(FileUtils.getCacheDir(activity, true, false), "log");
        assertTrue(AndroidHost.waitUntil(() -> {
            File[] logs = logDir.listFiles((dir, name) -> name.startsWith("logcat-"));
            return logs.length == 1 && new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("XSJSdkCore init ...");
        }));
        Thread game = new Thread(() -> {
            throw new IllegalStateException("out of mana");
        });
        game.start();
        game.join();
        assertEquals("out of mana", previous.toString());
        File[] crashes = logDir.listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, crashes.length);
        String crash = new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8");
        assertTrue(crash, crash.contains("IllegalStateException: out of mana") && crash.contains("android: "));
    }

    @Test
    public void liteMapsRepliesPlainAndEncrypted() throws Exception {
        GameLite lite = new GameLite();
        Hero plain = lite.postJson(gameUrl + "/hero", hero(), false);
        assertEquals("Ann/android 8", plain.getName() + " " + plain.getLevel());
        assertEquals(Long.valueOf(12345678901L), plain.getScores().get("pvp"));
        Hero secret = lite.postJson(gameUrl + "/secret", hero(), true);
        assertEquals("Ann/android 8 Wolves \"of\" \\North", secret.getName() + " " + secret.getLevel() + " "
                + secret.getGuild().getTitle());
        assertEquals(null, lite.postJson(gameUrl + "/missing", hero(), false));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("who", "Bo"));
        assertEquals("who=Bo", lite.postParams(gameUrl + "/plain", params).getName());
        byte[] sealed = XSJBaseLite.doMpEncode("战斗", KEY);
        assertEquals("战斗", new String(XSJBaseLite.doMpDecode(sealed, KEY), "UTF-8").trim());
    }

    @Test
    public void jsonMapsBeansWithListsMapsAndNestedBeans() throws Exception {
        Hero hero = hero();
        hero.getScores().put("pve", null);
        String json = XSJJsonAdapter.toJson(hero);
        Hero back = (Hero) XSJJsonAdapter.fromJson(json, Hero.class);
        assertTrue(json, back.getScores().containsKey("pve") && back.getScores().get("pve") == null);
        assertEquals("Ann 7 Wolves \"of\" \\North", back.getName() + " " + back.getLevel() + " " + back.getGuild().getTitle());
        assertEquals(2, back.getGuilds().size());
        assertEquals("Wolves \"of\" \\North", back.getGuilds().get(0).getTitle());
        assertEquals(null, back.getGuilds().get(1).getTitle());
        assertEquals(Long.valueOf(12345678901L), back.getScores().get("pvp"));
        assertEquals("null", XSJJsonAdapter.toJson(null));
        Guild guild = new Guild();
        guild.setTitle("a\nb\tc");
        assertEquals("{\"title\":\"a\\u000ab\\u0009c\"}", XSJJsonAdapter.toJson(guild));
        assertEquals("[{\"pvp\":1},[1,2]]", XSJJsonAdapter.toJson(Arrays.asList(Collections.singletonMap("pvp", 1), Arrays.asList(1, 2))));
        Hero bo = (Hero) XSJJsonAdapter.fromJson("{\"name\":\"Bo\",\"guild\":null}", Hero.class);
        assertEquals("Bo", bo.getName());
        assertEquals(null, bo.getGuild());
    }

    static class LoadTask extends XSJBaseTask {
        final List<String> finished = new ArrayList<String>();

        LoadTask(Context context) {
            super(context, true);
        }

        @Override
        protected String performTask(String... params) {
            if (params.length == 0) {
                throw new IllegalStateException("nothing to load");
            }
            return params[0] + " loaded on " + Thread.currentThread().getName().startsWith("AsyncTask");
        }

        @Override
        protected void onTaskFinished(String ret) {
            finished.add(ret + (mProgressDialog.isShowing() ? " with spinner" : ""));
        }
    }

    @Test
    public void taskRunsInTheBackgroundAndGivesMinusOneOnFailure() throws Exception {
        final LoadTask task = new LoadTask(activity);
        task.execute("level-3");
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertTrue(AndroidHost.waitUntil(() -> !task.finished.isEmpty()));
        assertEquals("level-3 loaded on true with spinner", task.finished.get(0));
        assertFalse(spinner.isShowing());
        final LoadTask failing = new LoadTask(activity);
        failing.execute();
        assertTrue(AndroidHost.waitUntil(() -> !failing.finished.isEmpty()));
        assertEquals("-1 with spinner", failing.finished.get(0));
    }

    @Test
    public void helpersFollowTheirRules() throws Exception {
        assertEquals("3CD24FB0D6963F7D", MD5Util.subMd5("abc"));
        File file = tmp.newFile();
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.md5(file));
        assertEquals(null, MD5Util.md5(tmp.getRoot()));

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String[][] operators = {{"46000", "chinamobile"}, {"46002", "chinamobile"}, {"46001", "chinaunicom"},
                {"46003", "chinatelecom"}, {"46020", "46020"}, {"", ""}};
        for (String[] operator : operators) {
            shadowOf(tm).setSimOperator(operator[0]);
            assertEquals(operator[1], SIMUtil.getSimOperator(activity));
        }
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(SIMUtil.isSimReady(activity));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(SIMUtil.isSimReady(activity));
        shadowOf(tm).setLine1Number("13800000000");
        assertEquals("13800000000", SIMUtil.getPhoneNumber(activity));

        assertArrayEquals(new byte[]{10, -1}, XSJNewCipher.hexToBytes("0aff"));
        assertEquals("0aff", XSJNewCipher.bytesToHex(new byte[]{10, -1}));

        final List<String> heard = new ArrayList<String>();
        Logger.setListener(new ILoggerListener() {
            public void onV(String text) {
                heard.add("v " + text);
            }

            public void onD(String text) {
                heard.add("d " + text);
            }

            public void onI(String text) {
                heard.add("i " + text);
            }

            public void onW(String text) {
                heard.add("w " + text);
            }

            public void onE(String text) {
                heard.add("e " + text);
            }
        });
        Logger.d("hidden");
        Logger.w("shown");
        Logger.e("failed", new RuntimeException("why"));
        Logger.DEBUG = true;
        Logger.v("verbose");
        Logger.i("tag", "info");
        assertEquals(Arrays.asList("w shown\n", "e failed\nwhy", "v verbose\n", "i info\n"), heard);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(200, XSJNetworkHelper.httpGet(gameUrl + "/plain?x", null, out));
        assertEquals(200, XSJNetworkHelper.httpPostJson(gameUrl + "/hero", new HashMap<String, String>(),
                "{\"name\":\"Cy\",\"level\":1}".getBytes("UTF-8"), out));
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").endsWith("{\"name\":\"Cy\\/null\",\"level\":2}"));
        assertEquals(-1, XSJNetworkHelper.httpPostParams(gameUrl + "/hero", null, new ArrayList<NameValuePair>(), out));
    }
}
