/*
 * Checks the rental history pages against scripted history replies: the NewHistoryFragment list
 * with expandable details, photos and receipt download, and the HistoryFragment months. HISTORY
 * holds one rental, 1042, whose pre-inspection exterior photos come from PHOTOS. signIn stores
 * token t1 before each test, so the first history request carries it, and the reply's t2 replaces
 * it. firstRow() waits for the list's first row, and tests fetch it again after a click that may
 * redraw the rows.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.activities.reserveflow.ImageViewActivity;
import com.zendalia.preference.SharedPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NewHistoryFragmentTest {
    @Rule public TestServer server = new TestServer();

    /**
     * Four exterior photo URLs, in the order front right, front left, back right, back left.
     */
    static final String PHOTOS = "{\"front_right\":\"http://localhost:8080/v3/uploads/fr.jpg\",\"front_left\":\"http://localhost:8080/v3/uploads/fl.jpg\","
            + "\"back_right\":\"http://localhost:8080/v3/uploads/br.jpg\",\"back_left\":\"http://localhost:8080/v3/uploads/bl.jpg\"}";
    /**
     * One finished rental with pre-inspection photos only, so the post-inspection images stay
     * hidden.
     */
    static final String HISTORY = "{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"response\":{\"history\":[{\"rental_id\":\"1042\","
            + "\"started_station\":\"Mission Hub\",\"started_paking_lane\":\"Lane 2\",\"started_at\":\"2026-12-17 10:00:00\",\"ended_station\":\"Dogpatch\","
            + "\"ended_at\":\"2026-12-17 10:40:00\",\"parking\":\"Lane 1\",\"rental_photos\":{\"pre_inspection\":{\"exterior\":" + PHOTOS + "}},"
            + "\"vehicle\":{\"info\":\"Nissan Leaf 2022\",\"license_plate\":\"8ZEN123\",\"vin_number\":\"VIN1\",\"car_icon\":\"\"},"
            + "\"fare_details\":{\"total_time\":\"40 min\",\"total_cost\":\"$12.00\"}}]}}}";

    @Before
    public void signIn() {
        new SharedPreference(RuntimeEnvironment.getApplication()).putCommonToken("t1");
    }

    private View firstRow(FragmentActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.fragment_newhistory_LV_history);
        TestServer.idleUntil(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    @Test
    public void historyShowsRentalsExpandsDetailsAndOpensPhotos() throws Exception {
        server.answer("api/user/activity", HISTORY);
        FragmentActivity activity = FragmentHost.host(new NewHistoryFragment());

        assertEquals("t1", server.take("api/user/activity").getHeader("Auth"));
        View row = firstRow(activity);
        assertEquals("Mission Hub", ((TextView) row.findViewById(R.id.layout_inflate_new_history_list_item_TXT_location)).getText().toString());
        assertEquals("Nissan Leaf 2022", ((TextView) row.findViewById(R.id.layout_inflate_new_history_list_item_TXT_carmake)).getText().toString());
        assertEquals("Dogpatch", ((TextView) row.findViewById(R.id.layout_inflate_new_history_list_item_TXT_drop)).getText().toString());
        assertEquals("$12.00", ((TextView) row.findViewById(R.id.layout_inflate_new_history_list_item_TXT_totalcost)).getText().toString());
        // The reply's token t2 replaces t1 in the session.
        assertEquals("t2", new SharedPreference(activity).getCommonToken());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_newhistory_TXT_empty).getVisibility());

        // Details, the total cost among them, stay hidden until the row is expanded.
        assertFalse(row.findViewById(R.id.layout_inflate_new_history_list_item_TXT_totalcost).isShown());
        row.findViewById(R.id.layout_inflate_new_history_list_item_LAY_viewdetails).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fetched again, since expanding may redraw the row.
        row = firstRow(activity);
        assertTrue(row.findViewById(R.id.layout_inflate_new_history_list_item_TXT_totalcost).isShown());
        // The reply has no post-inspection photos, so the post image is gone.
        assertEquals(View.GONE, row.findViewById(R.id.layout_inflate_history_child_item_IMG_post_exterior1).getVisibility());

        row.findViewById(R.id.layout_inflate_history_child_item_IMG_exterior3).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), started.getComponent().getClassName());
        // The third exterior image opens the back-right URL, the third entry of PHOTOS.
        assertEquals("http://localhost:8080/v3/uploads/br.jpg", started.getStringExtra("IMAGEURL"));
    }

    @Test
    public void monthlyHistoryGroupsTripsByMonth() throws Exception {
        // This reply writes dates as day, month name, year and time, unlike HISTORY.
        server.answer("api/user/activity", "{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"response\":{\"history\":["
                + "{\"started_at\":\"17 Dec 2026, 10:00\",\"started_station\":\"Mission Hub\"}]}}}");
        FragmentActivity activity = FragmentHost.host(new HistoryFragment());

        assertEquals("t1", server.take("api/user/activity").getHeader("Auth"));
        ExpandableListView list = activity.findViewById(R.id.fragment_history_EXPLV_history);
        TestServer.idleUntil(() -> list.getExpandableListAdapter() != null);
        // Group and child views are built straight from the adapter, without expanding the list.
        View month = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        // A trip started 17 Dec 2026 is grouped under December 2026.
        assertEquals("December 2026", ((TextView) month.findViewById(R.id.layout_inflate_history_parent_item_title_TXT)).getText().toString());
        View trip = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("Mission Hub", ((TextView) trip.findViewById(R.id.layout_inflate_history_child_item_loc_TXT)).getText().toString());
        assertFalse(MessagesFragmentTest.tokenLogged());
    }

    @Test
    public void aRowReusedForARentalWithoutPhotosDropsTheEarlierPhoto() throws Exception {
        // Cuts out the single rental object between the history array's first and last brackets.
        String rental = HISTORY.substring(HISTORY.indexOf('[') + 1, HISTORY.lastIndexOf(']'));
        // The reply lists that rental twice, the copy with an empty pre_inspection, so position 1
        // has no photos.
        server.answer("api/user/activity", HISTORY.replace(rental, rental + "," + rental.replace("{\"exterior\":" + PHOTOS + "}", "{}")));
        FragmentActivity activity = FragmentHost.host(new NewHistoryFragment());

        View row = firstRow(activity);
        ImageView photo = row.findViewById(R.id.layout_inflate_history_child_item_IMG_exterior1);
        assertNotNull(photo.getDrawable());
        ListView list = activity.findViewById(R.id.fragment_newhistory_LV_history);
        list.getAdapter().getView(1, row, list); // the first row's view recycled for the rental without photos
        // Reusing the row must clear the earlier rental's photo.
        assertNull(photo.getDrawable());
        photo.performClick();
        // With no photo URL, the click opens no viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyHistoryShowsTheEmptyText() throws Exception {
        server.answer("api/user/activity", "{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"response\":{\"history\":[]}}}");
        FragmentActivity activity = FragmentHost.host(new NewHistoryFragment());

        server.take("api/user/activity");
        TestServer.idleUntil(() -> activity.findViewById(R.id.fragment_newhistory_TXT_empty).getVisibility() == View.VISIBLE);
        // The title layout hides along with the list when the history is empty.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_newhistory_LAY_title).getVisibility());
    }

    @Test
    public void receiptButtonHandsTheReceiptUrlToDownloadManager() throws Exception {
        server.answer("api/user/activity", HISTORY)
                .answer("api/booking/rental/download/receipt", "{\"status\":\"1\",\"content\":{\"invoice\":\"http://localhost:8080/v3/uploads/receipt-1042.pdf\"}}");
        FragmentActivity activity = FragmentHost.host(new NewHistoryFragment());

        firstRow(activity).findViewById(R.id.layout_inflate_new_history_list_item_BTN_receipt).performClick();
        RecordedRequest request = server.take("api/booking/rental/download/receipt");
        // The receipt request sends only the rental id of the clicked row.
        assertEquals("rental_id=1042", request.getBody().readUtf8());
        // It uses t2, the token saved from the history reply.
        assertEquals("t2", request.getHeader("Auth"));

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        TestServer.idleUntil(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest receipt = shadowOf(downloads.getRequest(0));
        assertEquals("http://localhost:8080/v3/uploads/receipt-1042.pdf", receipt.getUri().toString());
        // The file is named after the rental id, as 1042.pdf.
        assertTrue(receipt.getDestination().toString().endsWith("/1042.pdf"));
    }
}
