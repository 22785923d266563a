package fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;
import com.zendalia.TestServer;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Answers by path, since these screens poll api/user/check/login while their own requests run. */
class Replies extends Dispatcher {
    private final Map<String, String> byPath = new HashMap<>();

    static Replies on(TestServer server) {
        Replies replies = new Replies();
        server.server.setDispatcher(replies);
        return replies.reply("api/user/check/login", "{\"status\":\"1\"}");
    }

    Replies reply(String path, String json) {
        byPath.put("/v3/" + path, json);
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String body = byPath.get(request.getPath());
        return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
    }

    /** Shows the fragment in a plain activity, as the drawer would. */
    static FragmentActivity host(Fragment fragment) {
        Robolectric.setupContentProvider(PicassoProvider.class); // Robolectric starts no providers here
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
