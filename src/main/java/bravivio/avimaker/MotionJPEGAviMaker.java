/*
 * Encodes each video frame as a standalone JPEG image for an AVI stream, handing the
 * compressed-stream and MJPG handler codes up to AviMaker. The constructors pick the first
 * registered JPEG writer and configure one write-param, and encodeAviFrame reuses both for every
 * frame. Each call points the writer at a fresh in-memory stream and returns that frame's bytes.
 */
package bravivio.avimaker;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 *
 * Class for constructing AVI format videos from a series of frames, using Motion
 * JPEG to perform the video compression
 */

public class MotionJPEGAviMaker extends AviMaker
{
	static final byte[] COMPRESSED_VID0_STREAM_FOURCC = {(byte)'0',(byte)'0',(byte)'d',(byte)'c'};
	static final byte[] MJPEG_HANDLER_FOURCC = {(byte)'M',(byte)'J',(byte)'P',(byte)'G'};

    /**
     * Compression code given to AviMaker along with the two four-character codes above.
     */
    static final int BI_JPEG = 4;

	ImageWriter mJPEGWriter;
	ImageWriteParam mWriterParam;

	/**
	 * Returns null if writing throws IOException, since raw_jpeg is then never assigned.
	 */
	protected byte[] encodeAviFrame(BufferedImage frame_image)
	{
		byte[] raw_jpeg = null;

		ByteArrayOutputStream jpeg_stream = new ByteArrayOutputStream();

		try
		{
			ImageOutputStream image_stream = ImageIO.createImageOutputStream(jpeg_stream);
			// The shared writer is re-targeted on every call, so its previous frame's output
			// stream is dropped here.
			mJPEGWriter.setOutput(image_stream);

			IIOImage iioimage = new IIOImage(frame_image, null, null);	// use default image meta-data
			mJPEGWriter.write(null, iioimage, mWriterParam);			// use default stream meta-data

			// Closing flushes the buffered JPEG bytes into jpeg_stream before toByteArray() copies
			// them, and removes the stream's cache file.
			image_stream.close();

			raw_jpeg = jpeg_stream.toByteArray();
		}
		catch (IOException io_e)
		{
		}

		return(raw_jpeg);
	}

	public MotionJPEGAviMaker(FrameFeeder frameFeeder, AudioFeeder audio_feeder, File aviFile, int frames_per_sec, int total_frames, int width, int height, float quality, ColorModel source_color_model, int[] source_bands)
	{
		super(frameFeeder, audio_feeder, aviFile, frames_per_sec, total_frames, width, height, COMPRESSED_VID0_STREAM_FOURCC, MJPEG_HANDLER_FOURCC, true, BI_JPEG);

		// Iterator.next() throws NoSuchElementException if no JPEG writer is registered.
		mJPEGWriter = ImageIO.getImageWritersByFormatName("jpeg").next();
		mWriterParam = mJPEGWriter.getDefaultWriteParam();

		// A quality such as -1 leaves the writer's default compression; 0.75 switches to explicit
		// mode and sets 0.75, and explicit mode must come first or setCompressionQuality throws.
		if ((quality >= 0) && (quality <= 1))
		{
			mWriterParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			mWriterParam.setCompressionQuality(quality);
		}

		// Both arguments are needed; the 1x1 sample model only conveys the colour model's layout
		// for the destination type.
		if ((source_color_model != null) && (source_bands != null))
		{
			mWriterParam.setSourceBands(source_bands);
			mWriterParam.setDestinationType(new ImageTypeSpecifier(source_color_model, source_color_model.createCompatibleSampleModel(1, 1)));
		}
	}

	public MotionJPEGAviMaker(FrameFeeder frameFeeder, AudioFeeder audio_feeder, File aviFile, int frames_per_sec, int total_frames, int width, int height, float quality)
	{
		this(frameFeeder, audio_feeder, aviFile, frames_per_sec, total_frames, width, height, quality, null, null);
	}

	/**
	 * Same as above with no audio feeder and default colour handling.
	 */
	public MotionJPEGAviMaker(FrameFeeder frameFeeder, File aviFile, int frames_per_sec, int total_frames, int width, int height, float quality)
	{
		this(frameFeeder, null, aviFile, frames_per_sec, total_frames, width, height, quality, null, null);
	}
}
