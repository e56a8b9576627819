package org.tensorflow.lite;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the TensorFlow Lite interpreter, whose native library is built for Android alone and
 * can't load in a desktop JVM. It checks that the model file is a TensorFlow Lite flatbuffer ("TFL3")
 * but does not run it: the score of output class k is the share of colour channel k % 3 (red, green,
 * blue) in the image's pixels, so that different images give different results. Input is
 * RGB per pixel, as bytes 0..255 for a byte output or floats in [-1, 1] for a float output.
 */
public final class Interpreter implements AutoCloseable {
    private boolean closed;

    public Interpreter(File modelFile) {
        byte[] header = new byte[8];
        try (DataInputStream in = new DataInputStream(new FileInputStream(modelFile))) {
            in.readFully(header);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read model " + modelFile, e);
        }
        if (!"TFL3".equals(new String(header, 4, 4))) {
            throw new IllegalArgumentException(modelFile + " is not a TensorFlow Lite model");
        }
    }

    public void run(Object input, Object output) {
        if (closed) {
            throw new IllegalStateException("Interpreter has already been closed.");
        }
        // Only a ByteBuffer input is accepted here, unlike the real interpreter, whose run also
        // takes multidimensional arrays; any output other than byte[][] fails on the float[][]
        // cast, and only the first row is filled.
        ByteBuffer pixels = ((ByteBuffer) input).duplicate().order(((ByteBuffer) input).order());
        pixels.rewind();
        boolean quantized = output instanceof byte[][];
        double[] sums = new double[3];
        for (int i = 0; pixels.hasRemaining(); i++) {
            sums[i % 3] += quantized ? pixels.get() & 0xff : (pixels.getFloat() + 1) * 127.5;
        }
        double total = sums[0] + sums[1] + sums[2];
        if (quantized) {
            byte[] scores = ((byte[][]) output)[0];
            for (int k = 0; k < scores.length; k++) {
                scores[k] = (byte) Math.round(255 * score(sums, total, k));
            }
        } else {
            float[] scores = ((float[][]) output)[0];
            for (int k = 0; k < scores.length; k++) {
                scores[k] = (float) score(sums, total, k);
            }
        }
    }

    private static double score(double[] sums, double total, int k) {
        return total == 0 ? 1.0 / 3 : sums[k % 3] / total;
    }

    @Override
    public void close() {
        closed = true;
    }
}
