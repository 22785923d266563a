package fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.zendalia.NavigationDrawerActivity;
import com.zendalia.R;
import com.zendalia.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerBackTest {
    @Rule public TestServer server = new TestServer();

    @Test
    public void backFromMessagesAndSupportReturnsToTheDrawerHome() throws Exception {
        server.answerByPath();
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.activity_navigationdrawer_LV_navigation);

        shadowOf(drawer).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fragment_messages_LAY_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof HomeMapFragment);

        shadowOf(drawer).performItemClick(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof SupportFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof HomeMapFragment);
    }

    static Object content(NavigationDrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_navigationdrawer_LAY_content);
    }
}
