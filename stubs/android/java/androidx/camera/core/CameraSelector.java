// Stand-in for androidx.camera.core.CameraSelector: picks which camera a provider binds (the stand-in has one).
package androidx.camera.core;

public final class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
