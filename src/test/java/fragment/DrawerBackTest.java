/*
 * Checks going back from drawer screens, and what happens when a session check is answered after
 * its screen has gone. The first test opens the drawer activity, picks drawer rows 3 and 4, leaves
 * each through its own back layout or through the activity's back handling, and reads the content
 * container through content(). The second hosts three fragments in turn in a plain activity and
 * removes each one before its login check reply is handled.
 */
package fragment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zendalia.NavigationDrawerActivity;
import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.preference.SharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerBackTest {
    @Rule public TestServer server = new TestServer();

    @Test
    public void backFromMessagesAndSupportReturnsToTheDrawerHome() throws Exception {
        server.answerByPath();
        new SharedPreference(RuntimeEnvironment.getApplication()).putStartRentalNavigation(true); // as the start-rental screen leaves it
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.activity_navigationdrawer_LV_navigation);

        // Row 3 opens the messages page, which is then left through its own back layout.
        shadowOf(drawer).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fragment_messages_LAY_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof HomeMapFragment);

        shadowOf(drawer).performItemClick(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof SupportFragment);
        // The support page is left through the activity's back handling instead of a layout.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof HomeMapFragment);
    }

    @Test
    public void sessionEndAnsweredAfterLeavingAScreenOpensNothing() throws Exception {
        server.sessionChecks = true;
        // Status 0 on the login check reports the session as ended; no screen may open for it once
        // the fragment is gone.
        server.answer("api/user/check/login", "{\"status\":\"0\"}");
        for (Fragment fragment : new Fragment[]{new MessagesFragment(), new SupportFragment(), new NewHistoryFragment()}) {
            // Hosted without running the main looper, so the reply is handled only once the fragment is gone.
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // Waits for the fragment's login check to be sent before removing the fragment.
            server.take("api/user/check/login");
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            // Gives the reply time to arrive, then idles so its callback runs only after removal.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /**
     * Null when the container holds no fragment, which fails the instanceof checks.
     */
    static Object content(NavigationDrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_navigationdrawer_LAY_content);
    }
}
