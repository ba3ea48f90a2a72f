/*
 * Loads a bristle brush's intensity grid from a classpath resource. If the resource is missing or
 * cannot be read in full, it falls back to a fixed 4x4 pattern.
 */
package bravivio.colorsdraw.brushdata;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BristleBrush extends ImageBrush {

    /**
     * This also sets width and height, which replaces any size already read from a stream that
     * then failed.
     */
    private void makeRubbishBrush() {
        mWidth = 4;
        mHeight = 4;
        mIntensities = new int[] {
                0, 10, 20, 30,
                40, 50, 60, 70,
                80, 70, 60, 50,
                40, 30, 20, 10 };
    }

    public BristleBrush() {
        // Load brush data directly from binary file
        String brush_name = "/bravivio/colorsdraw/brushdata/BristleBrushIntensities";
        // The resource holds a big-endian int width, an int height, then one unsigned byte per
        // pixel in row order.
        InputStream input_stream = getClass().getResourceAsStream(brush_name);
        if (input_stream == null) {
            makeRubbishBrush();
            return;
        }
        DataInputStream data_stream = new DataInputStream(input_stream);
        try {
            mWidth = data_stream.readInt();
            mHeight = data_stream.readInt();
            mIntensities = new int[mWidth * mHeight];
            byte[] tmp = new byte[mWidth * mHeight];
            // The loop is needed because read may return fewer bytes than asked for. A negative
            // count means the stream ended early, and that triggers the fallback.
            for (int bytes_read = 0; bytes_read != tmp.length; ) {
                int amount_read = data_stream.read(tmp, bytes_read, tmp.length - bytes_read);
                if (amount_read < 0) {
                    throw new IOException();
                }
                bytes_read += amount_read;
            }
            // Convert from signed bytes to ints
            for (int i = 0; i < mWidth * mHeight; i++) {
                // The mask keeps bytes above 127 positive, e.g. 200 stays 200.
                mIntensities[i] = tmp[i] & 0xff;
            }
        } catch (IOException ex) {
            // Read error; fall back on our rubbish brush
            makeRubbishBrush();
        } finally {
            // Close errors are ignored because the grid is already set either way.
            try {
                data_stream.close();
            } catch (IOException ex) {
            }
        }
    }

}
