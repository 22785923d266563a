// Stand-in for androidx.camera.core.ImageCapture: takes a picture from the stand-in camera, a plain grey JPEG, into a file.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private static final int WIDTH = 1280;
    private static final int HEIGHT = 960;

    private int flashMode;
    private volatile boolean bound;

    private ImageCapture(int flashMode) {
        this.flashMode = flashMode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    @Override
    public void bindToCamera(LifecycleOwner owner) {
        bound = true;
    }

    @Override
    public void unbindFromCamera() {
        bound = false;
    }

    /** Writes the picture on a camera thread; the callback runs on executor. */
    public void takePicture(final OutputFileOptions outputFileOptions, final Executor executor,
                            final OnImageSavedCallback imageSavedCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!bound) {
                        throw new ImageCaptureException("Not bound to a valid Camera", null);
                    }
                    // The stored flash mode is never read, so every picture is the same 1280x960
                    // grey JPEG at quality 95; CameraX captures from the sensor and uses the flash
                    // mode.
                    Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                    picture.eraseColor(Color.GRAY);
                    try (OutputStream out = new FileOutputStream(outputFileOptions.file)) {
                        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    } catch (IOException e) {
                        throw new ImageCaptureException("Failed to write the picture", e);
                    }
                    final OutputFileResults results = new OutputFileResults(Uri.fromFile(outputFileOptions.file));
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            imageSavedCallback.onImageSaved(results);
                        }
                    });
                } catch (final ImageCaptureException e) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            imageSavedCallback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {

        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {

            private final File file;

            /**
             * Only a File target exists here, whereas the CameraX builder also accepts a
             * MediaStore or OutputStream target.
             */
            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {

        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {

        private int flashMode = FLASH_MODE_OFF;

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(flashMode);
        }
    }
}
