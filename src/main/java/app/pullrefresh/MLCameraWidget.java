/*
 * Shows the camera preview and, while detecting, turns each NV21 frame into an ARGB bitmap for the
 * classifier. startDetection opens the camera and registers this view for frames, and
 * stopDetection unregisters, stops and frees it. The classifier can be set at any time, and frames
 * are dropped while it is null.
 */
package app.pullrefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.solvavo.android.KonyApplication;

import java.io.IOException;

/**
 * kony.ui.ml.MLCamera: the camera's preview. While detecting, each preview frame (NV21) goes to the
 * image classifier. The widget layer that makes it and places it on a form is not in this code.
 */
public class MLCameraWidget extends SurfaceView implements Camera.PreviewCallback {
    private ImageClassifier classifier;
    Camera camera;

    public MLCameraWidget(Context context) {
        super(context);
    }

    public void setImageClassifier(ImageClassifier classifier) {
        this.classifier = classifier;
    }

    /** Opens the camera and shows its preview, whose frames go to the classifier. */
    public void startDetection() {
        // A second start while the camera is open does nothing, so at most one camera is held.
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, "MLCameraWidget", e.getMessage());
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /** Stops the preview and frees the camera. */
    public void stopDetection() {
        if (camera == null) {
            return;
        }
        // The callback is removed before stopping, so no frame arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (classifier == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = data[y * width + x] & 0xff;
                // NV21 puts width * height luma bytes first, then interleaved V,U pairs, one pair
                // per 2 x 2 block: at width 640, pixel (3, 5) reads V at 307200 + 2 * 640 + 2 =
                // 308482 and U at 308483.
                int chroma = width * height + (y >> 1) * width + (x & ~1);
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                // Each channel is clamped to 0..255, and alpha is set fully opaque.
                argb[y * width + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        classifier.recognizeImage(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
