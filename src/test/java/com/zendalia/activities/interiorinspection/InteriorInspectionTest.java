/*
 * Walks the interior inspection from the pre-rental screen to the rental start, and checks the
 * photo kept after a retake on the review screen. The first test seeds a rental id, vehicle
 * details and a leftover interior list. Four capture screens then run in order, each reached from
 * the intent the last one started. The review screen uploads all four photos with their
 * descriptions in one request. After the upload, a hint screen opens StartRentalActivity on a
 * cleared task. The second test seeds the list directly, retakes one photo on the review pager and
 * checks the bitmap format.
 */
package com.zendalia.activities.interiorinspection;

import static com.zendalia.activities.exteriorinspection.InspectionSteps.fileOf;
import static com.zendalia.activities.exteriorinspection.InspectionSteps.part;
import static com.zendalia.activities.exteriorinspection.InspectionSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;
import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.activities.drivestart.StartRentalActivity;
import com.zendalia.activities.exteriorinspection.ExteriorInspectionTest;
import com.zendalia.activities.exteriorinspection.InspectionSteps;
import com.zendalia.activities.exteriorinspection.PreRentalInspectionActivity;
import com.zendalia.adapters.InteriorReviewAdapter;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InspectionSteps.ShadowFileImageDecoder.class)
public class InteriorInspectionTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void interiorPhotosAreUploadedUnderTheirSidesAndTheRentalStarts() throws Exception {
        // Picasso's provider lives in its library manifest, which this build does not merge.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The capture screens need the camera permission.
        InspectionSteps.grantCamera();
        SharedPreference session = new SharedPreference(RuntimeEnvironment.getApplication());
        // Rental id and vehicle details are the session values that the inspection screens read.
        session.putRentalID("70");
        session.putvehicleDetails(new VehicleDetailPojo());
        ArrayList<ExteriorInfoPojo> old = new ArrayList<>();
        old.add(new ExteriorInfoPojo());
        // The leftover entry lets the check after the first step show what happens to data from an
        // earlier inspection.
        session.putInteriorInfoPojo(old); // left from an earlier inspection
        // One success body, with token t2 and response 70, is set for the requests the screens
        // make on the way.
        server.answerOthers("{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"response\":\"70\"}}");

        Activity pre = Robolectric.buildActivity(PreRentalInspectionActivity.class).setup().get();
        pre.findViewById(R.id.activity_rental_inspection_BTN_next_inspection).performClick();
        // The sides go in order front right, back right, back left, front left. Each side gets a
        // two-letter description that the upload check below expects under that side's field.
        Intent next = step(shadowOf(pre).getNextStartedActivity(), FirstInteriorActivity.class, "activity_first_exterior", "IMG_capture", "fr");
        // After the first photo the list holds one entry, not two, so the leftover entry was not
        // kept next to the new one.
        assertEquals(1, session.getInteriorInfoPojoDetails().size());
        // The second screen is driven through its IMG_submit view, while the others use
        // IMG_capture.
        next = step(next, SecondInteriorActivity.class, "activity_second_exterior", "IMG_submit", "br");
        next = step(next, ThirdInteriorActivity.class, "activity_third_exterior", "IMG_capture", "bl");
        next = step(next, FourInteriorActivity.class, "activity_four_exterior", "IMG_capture", "fl");

        assertEquals(FinalInteriorActivity.class.getName(), next.getComponent().getClassName());
        Activity review = Robolectric.buildActivity(FinalInteriorActivity.class, next).setup().get();
        review.findViewById(R.id.activity_final_exterior_BTN_confirm).performClick();
        RecordedRequest upload = server.take();
        assertEquals("/v3/api/booking/save/pre/inspection/interior", upload.getPath());
        String body = upload.getBody().readUtf8();
        // The two arrays are read by index. For example, i = 1 expects back_right_description to
        // be "br" and a file part named back_right.
        String[] sides = {"front_right", "back_right", "back_left", "front_left"}, descriptions = {"fr", "br", "bl", "fl"};
        for (int i = 0; i < 4; i++) {
            assertEquals(descriptions[i], part(body, sides[i] + "_description"));
            assertNotNull(fileOf(body, sides[i]));
        }

        // The review finishes only after the upload reply arrives, so the test waits for it before
        // reading the next intent.
        TestServer.idleUntil(review::isFinishing);
        Intent hintIntent = shadowOf(review).getNextStartedActivity();
        assertEquals(FinalInteriorHintActivity.class.getName(), hintIntent.getComponent().getClassName());
        Activity hint = Robolectric.buildActivity(FinalInteriorHintActivity.class, hintIntent).setup().get();
        hint.findViewById(R.id.activity_final_interior_hint_BTN_next).performClick();
        Intent rental = shadowOf(hint).getNextStartedActivity();
        assertEquals(StartRentalActivity.class.getName(), rental.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the rental screen starts on a task emptied of the
        // inspection screens.
        assertTrue((rental.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aRetakenPhotoIsKeptAtFourBytesPerPixel() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        InspectionSteps.grantCamera();
        // The seeded list gives the review pager pages to show without walking the capture steps.
        new SharedPreference(RuntimeEnvironment.getApplication()).putInteriorInfoPojo(ExteriorInspectionTest.seed("seed"));
        ActivityController<FinalInteriorActivity> review = Robolectric.buildActivity(FinalInteriorActivity.class).setup();
        ViewPager pager = review.get().findViewById(R.id.activity_final_exterior_RCL_image);
        // This retakes the photo on the third pager child, index 2, the same index read back from
        // the adapter below.
        InspectionSteps.retake(review, pager.getChildAt(2).findViewById(R.id.layout_inflate_reviews_list_item_IMG_camera));
        Bitmap photo = ((InteriorReviewAdapter) pager.getAdapter()).getArrayList().get(2).getBitmap();
        // ARGB_8888 stores four bytes per pixel, which is the format the retaken photo must keep.
        assertEquals(Bitmap.Config.ARGB_8888, photo.getConfig());
    }
}
