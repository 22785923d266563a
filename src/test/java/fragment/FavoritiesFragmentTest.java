/*
 * Checks the favourite-address dialog against a geocoder shadow that turns any name into one San
 * Francisco street. The list request is answered empty and the save request with one saved place.
 * The test saves with no title, then with an address that is typed but not chosen, each failing
 * with its own toast, then picks the geocoded place and saves. It reads the save request's form
 * and waits for the fragment's list to show the address from the save reply.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zendalia.R;
import com.zendalia.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FavoritiesFragmentTest.ShadowNamedGeocoder.class)
public class FavoritiesFragmentTest {
    @Rule public TestServer server = new TestServer();

    /** Robolectric's Geocoder looks names up only through a listener; this one finds one street for a name. */
    @Implements(Geocoder.class)
    public static class ShadowNamedGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address place = new Address(Locale.US);
            place.setAddressLine(0, name + " St, San Francisco");
            place.setLatitude(37.77);
            place.setLongitude(-122.42);
            return Collections.singletonList(place);
        }
    }

    @Test
    public void aFavouriteNeedsATitleAndAFoundPlaceThenTheSavedListShows() throws Exception {
        server.answer("api/user/get/favorite/address", "{\"status\":\"1\",\"commonArr\":{\"token\":\"t1\"},\"content\":{\"response\":[]}}")
                .answer("api/user/save/favorite/address", "{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"},"
                        + "\"content\":{\"response\":[{\"title\":\"Work\",\"address\":\"Market St, San Francisco\"}]}}");
        FragmentActivity activity = FragmentHost.host(new FavoritiesFragment());
        activity.findViewById(R.id.fragment_favorities_BTN_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_favorite_address_BTN_save).performClick();
        // An empty title is caught first, before the address is looked at.
        assertEquals(activity.getString(R.string.txt_error_title), ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(R.id.dialog_favorite_address_ET_title)).setText("Work");
        ((TextView) dialog.findViewById(R.id.dialog_favorite_address_ET_address)).setText("Market");
        dialog.findViewById(R.id.dialog_favorite_address_BTN_save).performClick();
        // Typed text alone is not enough; the address must be chosen from the geocoded list.
        assertEquals(activity.getString(R.string.txt_error_address), ShadowToast.getTextOfLatestToast());
        ListView places = dialog.findViewById(R.id.dialog_favorite_address_LV_places);
        // The places list fills only after the lookup, so the test waits for its first entry.
        TestServer.idleUntil(() -> places.getAdapter().getCount() > 0);
        shadowOf(places).performItemClick(0);
        dialog.findViewById(R.id.dialog_favorite_address_BTN_save).performClick();

        String body = server.take("api/user/save/favorite/address").getBody().readUtf8();
        // The space in the address is URL-encoded as %20 and lat comes from the chosen place; the
        // body itself is the failure message.
        assertTrue(body, body.contains("title=Work") && body.contains("address=Market%20St") && body.contains("lat=37.77"));
        ListView list = activity.findViewById(R.id.fragment_favorities_LV_address);
        // The list shows the addresses from the save reply, not the empty list loaded first.
        TestServer.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("Market St, San Francisco", ((TextView) list.getChildAt(0).findViewById(R.id.layout_favorite_address_addr_TXT)).getText().toString());
    }
}
