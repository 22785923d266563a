// Stand-in for androidx.camera.core.UseCase: a use case that ProcessCameraProvider binds to the stand-in's camera.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public abstract class UseCase {

    /** Called by ProcessCameraProvider when the camera starts serving this use case. */
    public abstract void bindToCamera(LifecycleOwner owner);

    /** Called by ProcessCameraProvider when the camera stops serving this use case. */
    public abstract void unbindFromCamera();
}
