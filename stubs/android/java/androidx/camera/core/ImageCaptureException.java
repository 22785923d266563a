// Stand-in for androidx.camera.core.ImageCaptureException: why ImageCapture.takePicture failed.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
