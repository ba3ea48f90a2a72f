/*
 * Encodes each video frame as a complete PNG image for an AVI stream, passing the
 * compressed-stream and png handler codes up to AviMaker. encodeAviFrame keeps no state between
 * frames, writing each one through ImageIO into its own byte buffer.
 */
package bravivio.avimaker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *
 * Class for constructing AVI format videos from a series of frames, using PNG
 * compression on the frames
 */
public class PNGAviMaker extends AviMaker {

    static final byte[] PNG_VID0_STREAM_FOURCC = {(byte) '0', (byte) '0', (byte) 'd', (byte) 'c'};
    static final byte[] PNG_FCC_HANDLER_FOURCC = {(byte) 'p', (byte) 'n', (byte) 'g', (byte) ' '};

    /**
     * Returns null on IOException; if ImageIO finds no PNG writer it returns false without
     * throwing, and the result is an empty array.
     */
    protected byte[] encodeAviFrame(BufferedImage frame_image) {
        byte[] raw_png = null;

        ByteArrayOutputStream png_stream = new ByteArrayOutputStream();

        try {
            ImageIO.write(frame_image, "png", png_stream);

            raw_png = png_stream.toByteArray();
        } catch (IOException io_e) {
        }

        return (raw_png);
    }

    public PNGAviMaker(FrameFeeder frameFeeder, AudioFeeder audio_feeder, File aviFile, int frames_per_sec, int total_frames, int width, int height) {
        super(frameFeeder, audio_feeder, aviFile, frames_per_sec, total_frames, width, height, PNG_VID0_STREAM_FOURCC, PNG_FCC_HANDLER_FOURCC, true, BI_PNG);
    }

    /**
     * Builds a maker with no audio feeder.
     */
    public PNGAviMaker(FrameFeeder frameFeeder, File aviFile, int frames_per_sec, int total_frames, int width, int height) {
        this(frameFeeder, null, aviFile, frames_per_sec, total_frames, width, height);
    }
}
