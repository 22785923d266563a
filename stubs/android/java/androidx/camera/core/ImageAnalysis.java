// Stand-in for androidx.camera.core.ImageAnalysis: passes the stand-in camera's plain grey YUV frames to an Analyzer.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * While bound, a 640x480 YUV_420_888 frame of mid grey (every byte 128) is offered about 30 times a
 * second. As with the real default strategy, a frame is dropped while the previous one is still open.
 */
public final class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final ByteBuffer Y_PLANE = greyPlane(WIDTH * HEIGHT);
    private static final ByteBuffer CHROMA_PLANE = greyPlane(WIDTH * HEIGHT / 4);

    private Executor executor;
    private Analyzer analyzer;
    private boolean imageOpen;
    private ScheduledExecutorService camera;

    private ImageAnalysis() {
    }

    private static ByteBuffer greyPlane(int size) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 128);
        return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public synchronized void bindToCamera(LifecycleOwner owner) {
        camera = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stand-in camera");
                thread.setDaemon(true);
                return thread;
            }
        });
        camera.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                offerFrame();
            }
        }, 0, 33, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void unbindFromCamera() {
        camera.shutdown();
    }

    private void offerFrame() {
        final Analyzer target;
        final Executor targetExecutor;
        synchronized (this) {
            if (analyzer == null || imageOpen) {
                return;
            }
            imageOpen = true;
            target = analyzer;
            targetExecutor = executor;
        }
        // Every frame holds the same mid-grey bytes and carries no size, format or timestamp,
        // unlike CameraX frames, which come from the sensor with their image info.
        final ImageProxy.PlaneProxy[] planes = {
                plane(Y_PLANE.duplicate()), plane(CHROMA_PLANE.duplicate()), plane(CHROMA_PLANE.duplicate())};
        final ImageProxy image = new ImageProxy() {
            @Override
            public PlaneProxy[] getPlanes() {
                return planes;
            }

            @Override
            public void close() {
                synchronized (ImageAnalysis.this) {
                    imageOpen = false;
                }
            }
        };
        targetExecutor.execute(new Runnable() {
            @Override
            public void run() {
                target.analyze(image);
            }
        });
    }

    private static ImageProxy.PlaneProxy plane(final ByteBuffer buffer) {
        return new ImageProxy.PlaneProxy() {
            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    public static final class Builder {
        /**
         * This Builder takes no options, whereas the CameraX Builder sets resolution, backpressure
         * strategy and more.
         */
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
