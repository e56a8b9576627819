/*
 * Drives the image classifier and MLCamera through app JavaScript. setUp writes a model file and a
 * three-line labels file to a temporary folder. startClassifier starts the app with a classifier
 * whose callback stores the ranked results in a script global. Tests then feed PNG images or a
 * camera preview frame, drain the main looper and read the results back through js.
 */
package app.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyTestCase;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** kony.ml.ImageClassifier and kony.ui.ml.MLCamera, run from the app's JavaScript. */
public class ImageClassifierTest extends KonyTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String config;

    @Before
    public void writeModel() throws Exception {
        File model = folder.newFile("model.tflite");
        Files.write(model.toPath(), new byte[]{24, 0, 0, 0, 'T', 'F', 'L', '3'});
        File labels = folder.newFile("labels.txt");
        Files.write(labels.toPath(), "red\ngreen\nblue\n".getBytes(StandardCharsets.UTF_8));
        // The config ends without a comma, so startClassifier can put an optional 'modelType: 1, '
        // entry in front of it. The callback stores the result list in the global results.
        config = "modelPath: '" + model + "', labelsPath: '" + labels + "', callback: function (r) { results = r; }";
    }

    private void startClassifier(String modelType) {
        // code(f) runs f and returns the code of whatever f throws, or 'none' when it throws
        // nothing. argumentRules reads every refusal through it.
        startApp("var results = null;\n"
                + "var classifier = new kony.ml.ImageClassifier({" + modelType + config + "});\n"
                + "function classify(image) { classifier.recognizeImage(image); }\n"
                + "function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }");
    }

    private static void classify(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // One colour fills all 64 pixels, so the expected top label depends only on that colour.
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ((Function) js("classify")).execute(new RawBytes(png.toByteArray()));
        // Results arrive through the callback, so main-thread work is drained before any assertion
        // reads them.
        idle();
    }

    @Test
    public void quantizedModelRanksTheImagesColourFirstUntilReleased() {
        startClassifier("");
        classify(Color.RED);
        assertEquals("red", js("results[0].label"));
        assertEquals(1.0, (Double) js("results[0].confidence"), 0.01);
        // There is one result per line of the labels file: red, green and blue.
        assertEquals(3.0, js("results.length"));
        js("results = null; classifier.releaseResource()");
        classify(Color.RED);
        // After releaseResource the callback does not fire, so the null set just before stays and
        // reads back as LuaNil.nil.
        assertEquals(LuaNil.nil, js("results"));
    }

    @Test
    public void floatModelRanksTheImagesColourFirst() {
        startClassifier("modelType: 1, ");
        classify(Color.rgb(0, 40, 200));
        assertEquals("blue", js("results[0].label"));
        // 200 / 240 is blue's 200 over the channel sum 0 + 40 + 200, about 0.83. Green, at 40,
        // ranks second.
        assertEquals(200 / 240.0, (Double) js("results[0].confidence"), 0.01);
        assertEquals("green", js("results[1].label"));
    }

    @Test
    public void cameraFramesGoToTheClassifierWhileDetecting() {
        startClassifier("");
        // The widget layer that makes MLCamera widgets is not in this code: the test makes one.
        MLCameraWidget widget = new MLCameraWidget(KonyMain.getActContext());
        js("function detect(camera) { camera.setImageClassifier(classifier); camera.startDetection(); }");
        js("function stop(camera) { camera.stopDetection(); }");
        ((Function) js("detect")).execute(widget);
        Camera camera = widget.camera;
        // A 640x480 frame in a YUV 4:2:0 layout holds 307200 luma bytes, then 153600 bytes of
        // interleaved chroma pairs, 460800 bytes in all. The loop steps two bytes per pair.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 81);
        for (int i = 640 * 480; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = 90;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
        assertEquals("red", js("results[0].label"));
        ((Function) js("stop")).execute(widget);
        // stopDetection also releases the widget's camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void argumentRules() {
        startClassifier("");
        // Each row pairs the expected error code with the statement that must throw it. Missing
        // arguments and a non-image give 100; bad config contents give 101.
        String[][] cases = {
                {"100", "new kony.ml.ImageClassifier()"},
                {"101", "new kony.ml.ImageClassifier({})"},
                {"101", "new kony.ml.ImageClassifier('config')"},
                {"101", "new kony.ml.ImageClassifier({modelType: 'float'})"},
                {"101", "new kony.ml.ImageClassifier({modelType: 2})"},
                {"101", "new kony.ml.ImageClassifier({modelType: 1, modelPath: '/nowhere', labelsPath: '/nowhere'})"},
                {"100", "classifier.recognizeImage()"},
                {"100", "classifier.recognizeImage('picture')"},
                {"101", "kony.ui.ml.MLCamera.setImageClassifier(classifier, {})"},
                {"108", "kony.ui.ml.MLCamera.takePicture(classifier)"},
        };
        for (String[] c : cases) {
            // js returns script numbers as Double. The statement text is the assertion message, so
            // a failure names the call.
            assertEquals(c[1], Double.valueOf(c[0]), js("code(function () { " + c[1] + "; })"));
        }
    }
}
