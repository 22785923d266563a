/*
 * Checks the messages page with its unread and read tabs against a scripted messages reply.
 * messages() builds that reply around the caller's unread array with one fixed read message,
 * firstTitle() waits for a list's first row and reads its title, and tokenLogged() searches the
 * captured device log for the reply's token. The tests assert the tab labels, the Auth header, the
 * first title in each list, when the no-messages texts show or hide, and that the token is not
 * logged.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.preference.SharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {
    @Rule public TestServer server = new TestServer();

    static String messages(String unread) {
        // The unread argument is pasted between the array brackets, so an empty string gives an
        // empty unread list.
        return "{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"messagesArr\":{\"unread\":[" + unread + "],"
                + "\"read\":[{\"id\":\"7\",\"subject\":\"Welcome to Zendalia\",\"message\":\"Your account is ready.\",\"date_time\":\"2026-12-01 09:00:00\"}]}}}";
    }

    static String firstTitle(FragmentActivity activity, int list) throws InterruptedException {
        ListView view = activity.findViewById(list);
        TestServer.idleUntil(() -> view.getChildCount() > 0);
        return ((TextView) view.getChildAt(0).findViewById(R.id.layout_inflate_read_list_item_TXT_title)).getText().toString();
    }

    @Test
    public void messagesShowUnreadAndReadTabsOfTheUser() throws Exception {
        // Stored before hosting, so the first messages request sends t1.
        new SharedPreference(RuntimeEnvironment.getApplication()).putCommonToken("t1");
        server.answer("api/user/messages", messages(
                "{\"id\":\"9\",\"subject\":\"Rental 1042 finished\",\"message\":\"Total: $12.00\",\"date_time\":\"2026-12-17 10:40:00\"}"));
        FragmentActivity activity = FragmentHost.host(new MessagesFragment());

        TabLayout tabs = activity.findViewById(R.id.fragment_messages_tabLayout);
        assertEquals("Unread", tabs.getTabAt(0).getText().toString());
        assertEquals("Read", tabs.getTabAt(1).getText().toString());
        assertEquals("t1", server.take("api/user/messages").getHeader("Auth"));
        // A second request to the same path is taken as well before the lists are read.
        server.take("api/user/messages");
        assertEquals("Rental 1042 finished", firstTitle(activity, R.id.fragment_unread_LV));
        assertEquals("Welcome to Zendalia", firstTitle(activity, R.id.fragment_read_LV));
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_unread_no_messages_TXT).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_read_no_messages_TXT).getVisibility());
        assertFalse(tokenLogged());
    }

    /** Whether the session token the server handed out ("t2") reached the device log. */
    static boolean tokenLogged() {
        // Matches the token with its quotes, so only the raw JSON text counts as a leak.
        return ShadowLog.getLogs().stream().anyMatch(entry -> entry.msg.contains("\"t2\""));
    }

    @Test
    public void noUnreadMessagesShowTheNoMessagesText() throws Exception {
        server.answer("api/user/messages", messages(""));
        FragmentActivity activity = FragmentHost.host(new UnreadFragment());

        server.take("api/user/messages");
        TestServer.idleUntil(() -> activity.findViewById(R.id.fragment_unread_no_messages_TXT).getVisibility() == View.VISIBLE);
        // With no unread messages, the list's parent layout is hidden too.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_unread_LAY_parent).getVisibility());
    }
}
