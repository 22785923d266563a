package com.zendalia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The start command (README, "Start the app"): starts the app as Android would, against the backend at
 * api_base_url, and shows where it settles. Not part of `mvn test`; run with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startWithScreenshot() throws Exception {
        Activity front = start();
        View screen = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-" + front.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void startWithoutScreenshot() throws Exception {
        start();
        System.out.println("No screenshot: Robolectric's native graphics runtime is not shipped for this machine");
    }

    /** Launches the app, answers its prompts as a user would and follows its screens until none opens for 8 s. */
    private static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = open(launcher);
        ShadowActivity.PermissionsRequest answered = null;
        long settled = System.currentTimeMillis() + 8000, end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < settled && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println("Permission prompt: " + Arrays.toString(asked.requestedPermissions) + " -> allowed");
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                front = open(next);
                settled = System.currentTimeMillis() + 8000;
            }
        }
        System.out.println("In front: " + front.getClass().getName());
        List<String> texts = new ArrayList<>();
        texts(front.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        return front;
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the screenshot start where Robolectric ships its native graphics runtime, else the plain start. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> type) throws InitializationError {
            super(type);
        }

        @Override
        protected List<FrameworkMethod> getChildren() {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : System.getProperty("os.arch");
            String dir = "native/" + (os.contains("linux") ? "linux" : os.contains("mac") ? "mac" : "windows") + "/" + arch + "/";
            boolean nativeGraphics = getClass().getClassLoader().getResource(dir) != null;
            List<FrameworkMethod> chosen = new ArrayList<>();
            for (FrameworkMethod method : super.getChildren()) {
                if ((method.getAnnotation(GraphicsMode.class) != null) == nativeGraphics) {
                    chosen.add(method);
                }
            }
            return chosen;
        }
    }
}
