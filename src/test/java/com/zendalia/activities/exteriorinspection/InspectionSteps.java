package com.zendalia.activities.exteriorinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.camera.CustomCameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the inspection tests share: the camera round trip of a step and the upload's parts. */
public class InspectionSteps {

    /**
     * Robolectric's legacy ImageDecoder reads streams but no file descriptors, which is how a file
     * or content Uri reaches it: read the descriptor as a stream.
     */
    @Implements(value = ImageDecoder.class, minSdk = Build.VERSION_CODES.P)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation(minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, src);
        }
    }

    public static void grantCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the view that opens the camera, shoots with CustomCameraActivity and returns to the screen. */
    public static void retake(ActivityController<? extends Activity> screen, View cameraView) throws InterruptedException {
        cameraView.performClick();
        Intent cameraIntent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(CustomCameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        final Activity camera = Robolectric.buildActivity(CustomCameraActivity.class, cameraIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.activity_custom_camera_BTN_capture).performClick();
        TestServer.idleUntil(camera::isFinishing);
        screen.pause().resume();
    }

    /**
     * Runs the step screen that intent opens, of the given type and layout: a photo, its
     * description, Done. Returns the intent Done started.
     */
    public static Intent step(Intent intent, Class<? extends Activity> type, String layout, String capture,
                              String description) throws InterruptedException {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        Activity activity = screen.get();
        View done = activity.findViewById(id(layout + "_TXT_done"));
        assertFalse(done.isShown());
        retake(screen, activity.findViewById(id(layout + "_" + capture)));
        assertTrue(done.isShown());
        ((EditText) activity.findViewById(id(layout + "_ET_description"))).setText(description);
        done.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The value of a text part of a multipart body. */
    public static String part(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:.+\r\n)*\r\n(.*)\r\n").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /** The file name of a file part of a multipart body. */
    public static String fileOf(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"; filename=\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : null;
    }
}
