// Stand-in for androidx.camera.core.Preview: hands the stand-in camera's plain grey picture to a SurfaceProvider.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class Preview extends UseCase {

    /** Receives the camera's picture once the preview is bound and has a provider. */
    public interface SurfaceProvider {
        void onSurfaceRequested();
    }

    private SurfaceProvider surfaceProvider;
    private boolean bound;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (bound && surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested();
        }
    }

    @Override
    public void bindToCamera(LifecycleOwner owner) {
        bound = true;
        setSurfaceProvider(surfaceProvider);
    }

    @Override
    public void unbindFromCamera() {
        bound = false;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
