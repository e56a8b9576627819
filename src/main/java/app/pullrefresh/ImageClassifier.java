/*
 * Classifies images with a TensorFlow Lite model and hands the ranked labels to a script callback.
 * The constructor loads the label file and then the model. recognizeImage(RawBytes) decodes the
 * bytes into a Bitmap and passes it to recognizeImage(Bitmap), which scales the image, packs its
 * RGB values through the subclass's bytesPerChannel and putChannel, runs the model through the
 * subclass's run and sorts the confidences. After releaseResource closes the interpreter, every
 * recognizeImage call only logs and returns.
 */
package app.pullrefresh;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * kony.ml.ImageClassifier: a TensorFlow Lite image model (config "modelPath"), its labels
 * ("labelsPath", a text file with one label a line, in the model's output order) and the function
 * that gets the results ("callback"). Each image is scaled to the model's 224 x 224 RGB input; the
 * callback gets an array of {label, confidence}, the most likely first, through KonyMain's main
 * handler. The two kinds differ in the model's numbers only: ImageClassifierType0 a quantized model
 * (bytes), ImageClassifierType1 a float model.
 */
public abstract class ImageClassifier {
    static final int INPUT_SIZE = 224;
    private static final String TAG = "KonyImageClassifier";

    private final Object callback;
    /**
     * Index i names output i of the model, so the number of lines in the file, blank ones
     * included, must match the model's output count.
     */
    private final List<String> labels = new ArrayList<>();
    private Interpreter interpreter;

    ImageClassifier(Hashtable config, long handle) {
        callback = config.get("callback");
        // Labels are read first, so a bad labelsPath fails before any model file is opened; either
        // failure ends construction with a LuaError.
        try (BufferedReader reader = new BufferedReader(new FileReader(String.valueOf(config.get("labelsPath"))))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Trimming drops surrounding spaces; an empty line still adds an empty label,
                // which keeps the indexes aligned.
                labels.add(line.trim());
            }
        } catch (IOException e) {
            throw new LuaError(101, "Error", "Invalid value passed to \"labelsPath\" key: " + e.getMessage());
        }
        try {
            interpreter = new Interpreter(new File(String.valueOf(config.get("modelPath"))));
        } catch (IllegalArgumentException e) {
            throw new LuaError(101, "Error", "Invalid value passed to \"modelPath\" key: " + e.getMessage());
        }
    }

    /** Decodes the image (PNG, JPEG, ...) and classifies it. */
    public void recognizeImage(RawBytes image) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = image.getBytes();
            // A null array, or bytes BitmapFactory can't decode, leaves bitmap null for the check
            // below.
            bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, e.getMessage());
        }
        if (bitmap == null) {
            KonyApplication.getLogger().log(2, TAG, "recognizeImage: the RawBytes hold no image");
            return;
        }
        recognizeImage(bitmap);
    }

    /** Runs the model on the image and hands the results to the callback. */
    void recognizeImage(Bitmap image) {
        if (interpreter == null) {
            KonyApplication.getLogger().log(2, TAG, "recognizeImage: the resources were released");
            return;
        }
        int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
        // Scaling ignores the aspect ratio, so a 640 x 480 image becomes 224 x 224; getPixels
        // fills pixels row by row as packed ARGB ints.
        Bitmap.createScaledBitmap(image, INPUT_SIZE, INPUT_SIZE, true)
                .getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        // Three channels per pixel, alpha dropped: 224 * 224 * 3 * 1 = 150528 bytes for a byte
        // model, 602112 for a float one.
        ByteBuffer input = ByteBuffer.allocateDirect(pixels.length * 3 * bytesPerChannel()).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            // Red, green and blue go in that order: for 0xFF336699 they are 0x33, 0x66 and 0x99.
            putChannel(input, (pixel >> 16) & 0xff);
            putChannel(input, (pixel >> 8) & 0xff);
            putChannel(input, pixel & 0xff);
        }
        float[] confidences = run(interpreter, input, labels.size());
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < confidences.length; i++) {
            order.add(i);
        }
        // Sorts the indexes by descending confidence, and the sort is stable for ties: confidences
        // {0.1, 0.7, 0.2} give the order 1, 2, 0.
        order.sort((a, b) -> Float.compare(confidences[b], confidences[a]));
        LuaTable results = new LuaTable();
        for (int i : order) {
            LuaTable result = new LuaTable();
            result.setTable("label", labels.get(i));
            result.setTable("confidence", (double) confidences[i]);
            results.add(result);
        }
        KonyMain.postCallback(callback, results);
    }

    /** Frees the model; later images are not classified. */
    public void releaseResource() {
        if (interpreter != null) {
            interpreter.close();
            interpreter = null;
        }
    }

    abstract int bytesPerChannel();

    /** Puts one colour value (0..255) in the model's input. */
    abstract void putChannel(ByteBuffer input, int value);

    /** The model's confidence (0..1) for each of the labels. */
    abstract float[] run(Interpreter interpreter, ByteBuffer input, int labelCount);
}
