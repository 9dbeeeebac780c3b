package com.ralnonix.nailstar.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ralnonix.nailstar.requests.beans.TokenInfoResponse;
import com.ralnonix.nailstar.requests.tasks.GetFeedByCategoryTask;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.junit.Assert.assertTrue;

/**
 * What the server tests share: unique names on the one stand-in, accounts, and waiting for
 * background tasks while the main looper runs.
 */
public class ServerTestUtil {

    /** A design as the feed serves it; the stand-in images decode under Robolectric. */
    public static final String DESIGN = "{\"dbName\":\"shared\",\"dbSkinColor\":3,\"dbNailColor\":\"AAAA\",\"dbTitleImage\":\"AAAA\"}";

    private static int count;

    public static String unique(String prefix) {
        return prefix + (System.currentTimeMillis() % 100000) + "x" + (++count);
    }

    /** Registers userName (email userName@mail.test) on the stand-in and returns its token. */
    public static String register(String userName, String password) {
        String reply = RequestManager.registerUser(userName, userName + "@mail.test", password);
        return new Gson().fromJson(reply, TokenInfoResponse.class).getAccessToken();
    }

    /** Registers userName and stores its token and nickname, as a sign-in does. */
    public static String signIn(Context context, String userName) {
        String token = register(userName, "secret1");
        PreferencesUtils.setAccessToken(context, token);
        PreferencesUtils.setNickname(context, userName);
        return token;
    }

    /**
     * Points BASE_URL, until the next Host.prepare(), at a server that answers every call with 200
     * and the body reply gives for its URI (none when empty), each call on a thread of its own.
     */
    public static void answer(Function<String, String> reply) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.apply(exchange.getRequestURI().toString()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        RequestConstants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Runs the main looper while background work goes on, until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Waits out background tasks an earlier test left running (the app's sync state is static),
     * then lets a feed sync start.
     */
    public static void noSyncRunning() throws InterruptedException {
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        GetFeedByCategoryTask.syncProcessing = false;
    }
}
