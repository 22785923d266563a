// Stand-in for androidx.camera.view.PreviewView: shows the stand-in camera's plain grey picture once a Preview is bound.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout {

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return new Preview.SurfaceProvider() {
            @Override
            public void onSurfaceRequested() {
                // Only the background turns grey, and no camera frames are drawn, unlike CameraX.
                setBackgroundColor(Color.GRAY);
            }
        };
    }
}
