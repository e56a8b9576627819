/*
 * Runs a float model: colour values go in as 4-byte floats, and the model's float outputs are
 * returned as they are.
 */
package app.pullrefresh;

import org.tensorflow.lite.Interpreter;

import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * modelType 1: a float model, colour values in as floats in [-1, 1], confidences out as floats 0..1.
 */
public class ImageClassifierType1 extends ImageClassifier {

    public ImageClassifierType1(Hashtable config, long handle) {
        super(config, handle);
    }

    @Override
    int bytesPerChannel() {
        return 4;
    }

    @Override
    void putChannel(ByteBuffer input, int value) {
        // Maps 0..255 onto [-1, 1]: 0 gives -1, 255 gives 1 and 128 gives about 0.004.
        input.putFloat((value - 127.5f) / 127.5f);
    }

    @Override
    float[] run(Interpreter interpreter, ByteBuffer input, int labelCount) {
        float[][] output = new float[1][labelCount];
        interpreter.run(input, output);
        return output[0];
    }
}
