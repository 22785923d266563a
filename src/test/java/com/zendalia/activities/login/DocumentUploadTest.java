/*
 * Drives the two sign-up document screens, the standard one and the community one, through
 * uploading their photos and saving the documents. Each photo goes through a slot's chooser
 * dialog, either by the app camera or by a MediaStore gallery pick. The pick is uploaded at once
 * to the file endpoint. The JSON reply names the file and points at a local JPEG. The save request
 * then sends those names along with the expiry date and the licence number. TestServer replies are
 * queued before the action that makes the request. Each upload is awaited before the next tap,
 * because its reply fills whichever slot was tapped last.
 */
package com.zendalia.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.activities.exteriorinspection.InspectionSteps;
import com.zendalia.camera.CustomCameraActivity;
import com.zendalia.preference.SharedPreference;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InspectionSteps.ShadowFileImageDecoder.class)
public class DocumentUploadTest {
    @Rule public TestServer server = new TestServer();
    /**
     * A real JPEG in the cache directory. Its file URI is the url in every upload reply, so the
     * screens have an image to load.
     */
    private File served;

    @Before
    public void signedIn() throws Exception {
        // The camera and storage permissions are granted up front, so picking a photo never stops
        // at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // t1 is the token that the save request must carry in its Auth header.
        new SharedPreference(RuntimeEnvironment.getApplication()).putCommonToken("t1");
        // Picasso takes its context from PicassoProvider, which a device creates at the app's start and
        // Robolectric only on first use through a ContentResolver.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zendalia.com.squareup.picasso");
        served = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "served.jpg"));
    }

    @Test
    public void standardDocumentsFromCameraAndGalleryOpenAddPayment() throws Exception {
        ActivityController<StandardDocumentUploadActivity> screen = Robolectric.buildActivity(StandardDocumentUploadActivity.class).setup();
        Activity docs = screen.get();
        docs.findViewById(R.id.activity_standard_document_BTN_next).performClick();
        // Next with no photos only shows the front-licence toast. No request goes out.
        assertEquals(docs.getString(R.string.txt_upload_front), ShadowToast.getTextOfLatestToast());

        // The three required slots are filled: the licence front by camera, the licence back from
        // the gallery, and the user's photo by camera.
        byCamera(screen, R.id.activity_standard_document_LAY_upload_front, "front.jpg");
        byGallery(docs, R.id.activity_standard_document_LAY_upload_back, "back.jpg");
        byCamera(screen, R.id.activity_standart_document_LAY_photo, "me.jpg");
        ImageView front = docs.findViewById(R.id.activity_standard_document_IMG_upload_front);
        assertTrue(front.getDrawable() != null);

        docs.findViewById(R.id.activity_standard_document_License_select_expiry_date_TXT).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 2 is March. The date is sent as 03/05/2030,
        // which form encoding turns into 03%2F05%2F2030.
        picker.updateDate(2030, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) docs.findViewById(R.id.activity_standard_document_ET_License_Number)).setText("ab12 ");
        // The first save is refused with status 0, so the screen must show the server's
        // long_message and stay open.
        server.reply("{\"status\":\"0\",\"long_message\":\"Your driver's license has expired\"}");
        docs.findViewById(R.id.activity_standard_document_BTN_next).performClick();
        RecordedRequest save = server.take();
        assertEquals("/v3/api/user/save/documents", save.getPath());
        assertEquals("t1", save.getHeader("Auth"));
        String body = save.getBody().readUtf8();
        for (String field : new String[]{"license_front=front.jpg", "license_back=back.jpg", "profile_photo=me.jpg",
                "proof_of_qualification=&", "license_expiry=03%2F05%2F2030", "license_number=AB12"}) {
            // Adding "&" to the body lets the last field match too. It also makes
            // "proof_of_qualification=&" prove that the standard screen sends that field with an
            // empty value.
            assertTrue(body, (body + "&").contains(field));
        }
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("Your driver's license has expired", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        // The second save succeeds, and its token t2 must replace t1 in the session.
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"}}");
        docs.findViewById(R.id.activity_standard_document_BTN_next).performClick();
        // The save request is only taken off the queue here; its body was checked on the first
        // attempt.
        server.take();
        TestServer.idleUntil(() -> shadowOf(docs).peekNextStartedActivity() != null);
        assertEquals(AddPaymentActivity.class.getName(), shadowOf(docs).getNextStartedActivity().getComponent().getClassName());
        assertEquals("t2", new SharedPreference(docs).getCommonToken());
    }

    @Test
    public void communityDocumentsAlsoSendTheQualificationPhoto() throws Exception {
        ActivityController<CommunityDocumentActivity> screen = Robolectric.buildActivity(CommunityDocumentActivity.class).setup();
        Activity docs = screen.get();
        byCamera(screen, R.id.activity_community_document_LAY_upload_front, "front.jpg");
        byGallery(docs, R.id.activity_community_document_LAY_upload_back, "back.jpg");
        byCamera(screen, R.id.activity_community_document_LAY_photoyourself, "me.jpg");
        docs.findViewById(R.id.activity_community_document_License_select_expiry_date_TXT).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December, so the body must hold 12/24/2030 encoded as 12%2F24%2F2030.
        picker.updateDate(2030, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) docs.findViewById(R.id.activity_community_document_ET_License_Number)).setText("x9");
        docs.findViewById(R.id.activity_community_document_BTN_next).performClick();
        // The community screen also needs the qualification photo. Without it, Next shows this
        // toast and sends no save.
        assertEquals(docs.getString(R.string.txt_upload_your_qualification), ShadowToast.getTextOfLatestToast());

        byGallery(docs, R.id.activity_standart_document_LAY_qualitfication_parent, "proof.jpg");
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"}}");
        docs.findViewById(R.id.activity_community_document_BTN_next).performClick();
        String body = server.take().getBody().readUtf8();
        assertTrue(body, body.contains("proof_of_qualification=proof.jpg") && body.contains("license_expiry=12%2F24%2F2030")
                && body.contains("license_number=X9"));
        TestServer.idleUntil(() -> shadowOf(docs).peekNextStartedActivity() != null);
        assertEquals(AddPaymentActivity.class.getName(), shadowOf(docs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPickThatCannotBeDecodedUploadsNothing() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        Object[][] screens = {{StandardDocumentUploadActivity.class, R.id.activity_standard_document_LAY_upload_back},
                {CommunityDocumentActivity.class, R.id.activity_community_document_LAY_upload_back}};
        // Each screen's back-of-licence slot gets a gallery pick, and neither may cause an upload.
        for (Object[] screen : screens) {
            Activity docs = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            docs.findViewById((Integer) screen[1]).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_gallery_TXT_gallery).performClick();
            Intent pick = shadowOf(docs).getNextStartedActivity();
            // A gallery row whose file was never written.
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, "missing.jpg");
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The MediaStore row is inserted but no file is written at its path, so decoding the
            // pick fails.
            Uri picked = docs.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            shadowOf(docs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            shadowOf(Looper.getMainLooper()).idle();
            // No upload request reaches the server for either screen.
            assertEquals(0, server.requestCount());
        }
    }

    /** Taps a slot, chooses the camera, takes the photo and comes back to the screen, which uploads it. */
    private void byCamera(ActivityController<?> screen, int slot, String name) throws Exception {
        Activity docs = screen.get();
        docs.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_gallery_TXT_photo).performClick();
        Intent open = shadowOf(docs).getNextStartedActivity();
        // Choosing the photo option must open the app's own CustomCameraActivity.
        assertEquals(CustomCameraActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<CustomCameraActivity> camera = Robolectric.buildActivity(CustomCameraActivity.class, open).setup();
        camera.get().findViewById(R.id.activity_custom_camera_BTN_capture).performClick();
        // The capture button finishes the camera only after the looper runs, so the test waits for
        // that.
        TestServer.idleUntil(() -> camera.get().isFinishing());
        // The camera is torn down before the document screen comes back to the front.
        camera.pause().stop().destroy();
        // The reply is queued before resuming, because the upload starts when the screen resumes.
        server.reply(uploaded(name));
        screen.pause().resume();
        // Camera files are named starting with "IMG_", so that prefix must appear as the multipart
        // filename.
        expectUpload("IMG_");
    }

    /** Taps a slot, chooses the gallery and returns a picked MediaStore image. */
    private void byGallery(Activity docs, int slot, String name) throws Exception {
        docs.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_gallery_TXT_gallery).performClick();
        Intent pick = shadowOf(docs).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentResolver resolver = docs.getContentResolver();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // The DATA column gives the path of the inserted row. A real JPEG is written there so the
        // screen can decode the pick.
        try (Cursor row = resolver.query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            jpeg(new File(row.getString(0)));
        }
        // The reply is queued before the result is delivered, since delivering it starts the
        // upload.
        server.reply(uploaded(name));
        shadowOf(docs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A gallery pick is uploaded under its display name, so the filename starts with
        // "gallery".
        expectUpload("gallery");
    }

    /** The upload reply; its URL is a local copy, which Picasso loads as it would the server's. */
    private String uploaded(String name) {
        // The name is what the save request later sends for the slot, for example
        // license_front=front.jpg.
        return "{\"status\":\"1\",\"content\":{\"response\":{\"name\":\"" + name + "\",\"url\":\"" + Uri.fromFile(served) + "\"}}}";
    }

    private static File jpeg(File file) throws Exception {
        // The parent folder is created first, because the path from MediaStore DATA may point into
        // a folder that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 by 48 ARGB_8888 bitmap is written as a JPEG at quality 90, which is
            // enough for the decoders and Picasso to read.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void expectUpload(String fileName) throws Exception {
        RecordedRequest upload = server.take();
        assertEquals("/v3/api/user/file/upload", upload.getPath());
        String body = upload.getBody().readUtf8();
        // The multipart part must be named "file", and only the start of its filename is checked.
        assertTrue(body, body.contains("name=\"file\"; filename=\"" + fileName));
        // The reply fills the slot tapped last, so the next tap waits for it, as the progress makes a user wait.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is captured before waiting, so the wait follows that exact progress dialog
        // until it closes.
        TestServer.idleUntil(() -> !progress.isShowing());
    }
}
