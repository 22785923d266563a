package com.zendalia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The backend of a test: MockWebServer on the port of api_base_url, scripted by each test. The
 * screens poll api/user/check/login on their own threads (also those of earlier tests): such polls
 * are answered "signed in" and skipped by take(), unless a test turns sessionChecks on. Replies
 * come in the order enqueued by reply(json), or, once a test uses answer(path, json), by path.
 */
public class TestServer extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    public boolean sessionChecks;
    private final AtomicInteger requests = new AtomicInteger();
    private final Map<String, String> byPath = new ConcurrentHashMap<>();
    private volatile String others;
    private volatile boolean answersByPath;

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (!sessionChecks && isSessionCheck(request)) {
                    return new MockResponse().setBody("{\"status\":\"1\"}");
                }
                requests.incrementAndGet();
                if (!answersByPath) {
                    return super.dispatch(request);
                }
                String path = null;
                for (String answered : byPath.keySet()) {
                    if (request.getPath().endsWith(answered) && (path == null || answered.length() > path.length())) {
                        path = answered;
                    }
                }
                String body = path != null ? byPath.get(path) : others;
                return body != null ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        server.start(8080);
    }

    private boolean isSessionCheck(RecordedRequest request) {
        return request.getPath().endsWith("api/user/check/login");
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** How many requests reached the scripted replies (session polls aside). */
    public int requestCount() {
        return requests.get();
    }

    public void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** From now on requests are answered by path, with 404 where no answer is given. */
    public TestServer answerByPath() {
        answersByPath = true;
        return this;
    }

    /** From now on requests whose path ends with path get json (the longest such path wins). */
    public TestServer answer(String path, String json) {
        byPath.put(path, json);
        return answerByPath();
    }

    /** From now on requests to paths without an answer of their own get json. */
    public TestServer answerOthers(String json) {
        others = json;
        return answerByPath();
    }

    /** The next request the app sent; fails the test when none came within five seconds. */
    public RecordedRequest take() throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
            if (request == null) {
                throw new AssertionError("the app sent no request");
            }
        } while (!sessionChecks && isSessionCheck(request));
        return request;
    }

    /** The next request to the path (the end of it), passing over requests to other paths. */
    public RecordedRequest take(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = take();
        } while (!request.getPath().endsWith(path));
        return request;
    }

    /** Runs the main looper until the condition holds (the reply's callback ran), at most five seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
