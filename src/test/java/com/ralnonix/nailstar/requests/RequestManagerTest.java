/*
 * Calls RequestManager against the test server, registering fresh accounts with unique names. It
 * checks how replies are turned into strings for four cases: an empty body, a status-only error,
 * an error body, and a refused connection.
 */
package com.ralnonix.nailstar.requests;

import com.ralnonix.nailstar.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import static com.ralnonix.nailstar.requests.ServerTestUtil.register;
import static com.ralnonix.nailstar.requests.ServerTestUtil.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void repliesWithoutBodyComeBackAsTheirStatusAndErrorBodiesAsSent() throws Exception {
        String token = register(unique("hal"), "secret1");
        // A successful reply with no body comes back as the empty string.
        assertEquals("", RequestManager.updateUserInfo("02", token));
        // A 401 with no body is reported as a JSON object holding only the status code.
        assertEquals("{\"statusCode\":401}", RequestManager.getUserInfo("no-such-token"));
        assertTrue(RequestManager.loginUser(unique("nobody"), "secret1").contains("\"error\":\"invalid_grant\""));

        String baseUrl = RequestConstants.BASE_URL;
        int closedPort;
        // Port 0 takes a free loopback port, and closing the socket leaves nothing listening
        // there. The request below therefore fails to connect and is reported as status 0.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        RequestConstants.BASE_URL = "http://127.0.0.1:" + closedPort + "/api/";
        try {
            assertEquals("{\"statusCode\":0}", RequestManager.getLegalInfo());
        } finally {
            RequestConstants.BASE_URL = baseUrl;
        }
    }

    @Test
    public void allFeedListsPostsWithTheCallersLikes() {
        String token = register(unique("ida"), "secret1");
        String reply = RequestManager.postNails(ServerTestUtil.DESIGN, "whole", token);
        // The reply is a JSON array of one string, such as ["abc"]. Taking characters from index 2
        // up to the closing quote and bracket gives abc.
        String id = reply.substring(2, reply.indexOf("\"]"));
        assertEquals("{\"likesCount\":1}", RequestManager.like(id, "true", token));
        String feed = RequestManager.getAllFeed(token);
        assertTrue(feed.contains("\"storageId\":\"" + id + "\""));
        // [^}]* keeps the match inside one object, so the liked flag checked belongs to this post
        // and follows its storageId.
        assertTrue(feed.matches(".*\"storageId\":\"" + id + "\"[^}]*\"liked\":true.*"));
        // Without a token the same post is listed as not liked.
        assertTrue(RequestManager.getAllFeed(null).matches(".*\"storageId\":\"" + id + "\"[^}]*\"liked\":false.*"));
    }
}
