/*
 * Runs a local HTTP server whose reply carries the running request count, so each value read back
 * shows whether HttpClient went to the network or answered from its response cache. The get helper
 * turns the asynchronous HttpClient.get into a blocking call. It also waits until the call is
 * finished, so the cache write is done before the next request goes out. One test compares fresh,
 * disabled and network-failure cases. The other checks that FileUtil.cleanCache drops cached
 * responses while lists stored with saveListToFile stay.
 */
package com.melbevio.sport360.service.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbevio.sport360.service.BaseServiceInterface;
import com.melbevio.sport360.service.sport.response.FixturesIdsResponse;
import com.melbevio.sport360.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The response cache as HttpClient uses it; the server answers each request with its number.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientCacheTest {

    private HttpServer server;
    /**
     * Counts the requests the server has answered; JUnit builds a new instance per test, so each
     * test's first request gets 1.
     */
    private int requests;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which get() reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The body is a FixturesIdsResponse whose only data entry is the count, e.g.
            // {"status_code":0,"data":[2]} for the second request.
            byte[] body = ("{\"status_code\":0,\"data\":[" + (++requests) + "]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object get(String path, int cachePeriod) throws Exception {
        // The callback puts either the first data item or the error into the queue, whichever
        // arrives.
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        HttpClient.get("http://localhost:" + server.getAddress().getPort() + path, FixturesIdsResponse.class, new HttpClientCallBack<FixturesIdsResponse>() {
            @Override
            public void onSuccess(FixturesIdsResponse result) {
                results.add(result.getItem(0));
            }

            @Override
            public void onFailure(Exception error) {
                results.add(error);
            }
        }, cachePeriod);
        // Null if neither callback arrives within ten seconds.
        Object result = results.poll(10, TimeUnit.SECONDS);
        // HttpClient caches after the callback: wait until the call is over.
        while (HttpClient.sharedClient != null && HttpClient.sharedClient.getDispatcher().getRunningCallCount() > 0)
            Thread.sleep(10);
        return result;
    }

    @Test
    public void freshEntriesAnswerAloneAndExpiredOnesOnlyWhenTheNetworkFails() throws Exception {
        assertEquals(1L, get("/hour", BaseServiceInterface.CACHE_PERIOD_1H));
        // Still 1: the second call within the hour is served from cache and never reaches the
        // server.
        assertEquals(1L, get("/hour", BaseServiceInterface.CACHE_PERIOD_1H));

        // With caching disabled, every call goes out: 2, then 3.
        assertEquals(2L, get("/off", BaseServiceInterface.CACHE_PERIOD_DISABLED));
        assertEquals(3L, get("/off", BaseServiceInterface.CACHE_PERIOD_DISABLED));

        server.stop(0);
        // With the server down, the response last stored for /off, holding 3, comes back instead
        // of the error.
        assertEquals(3L, get("/off", BaseServiceInterface.CACHE_PERIOD_DISABLED));
    }

    @Test
    public void cleanCacheDropsResponsesAndKeepsSavedLists() throws Exception {
        assertTrue(FileUtil.saveListToFile("followed.dat", new ArrayList<>(Arrays.asList("a", "b"))));
        assertEquals(1L, get("/day", BaseServiceInterface.CACHE_PERIOD_ONE_DAY));

        FileUtil.cleanCache();

        assertEquals(Arrays.asList("a", "b"), FileUtil.loadSavedList("followed.dat"));
        assertNull(FileUtil.loadSavedList("never-saved.dat"));
        // 2 shows the cached /day entry is gone and the server was asked again.
        assertEquals(2L, get("/day", BaseServiceInterface.CACHE_PERIOD_ONE_DAY));
    }
}
