/*
 * Runs a quantized model: each colour value goes in as one unsigned byte, and each output byte
 * 0..255 is scaled to a confidence 0..1.
 */
package app.pullrefresh;

import org.tensorflow.lite.Interpreter;

import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * modelType 0: a quantized model, colour values in as bytes 0..255, confidences out as bytes 0..255.
 */
public class ImageClassifierType0 extends ImageClassifier {

    public ImageClassifierType0(Hashtable config, long handle) {
        super(config, handle);
    }

    @Override
    int bytesPerChannel() {
        return 1;
    }

    @Override
    void putChannel(ByteBuffer input, int value) {
        input.put((byte) value);
    }

    @Override
    float[] run(Interpreter interpreter, ByteBuffer input, int labelCount) {
        byte[][] output = new byte[1][labelCount];
        interpreter.run(input, output);
        float[] confidences = new float[labelCount];
        for (int i = 0; i < labelCount; i++) {
            // The mask reads the byte as unsigned: output byte -1 becomes 255 and gives 1.0, and
            // 128 gives about 0.502.
            confidences[i] = (output[0][i] & 0xff) / 255f;
        }
        return confidences;
    }
}
