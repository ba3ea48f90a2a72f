package bravivio.avimaker;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 *
 * Class for constructing AVI format videos from a series of frames, using no
 * compression.
 */

public class UncompressedAviMaker extends AviMaker
{
	static final byte[] UNCOMPRESSED_VID0_STREAM_FOURCC = {(byte)'0',(byte)'0',(byte)'d',(byte)'b'};
	static final byte[] RGB_HANDLER_FOURCC = {(byte)'R',(byte)'G',(byte)'B',(byte)' '};

    static final int BI_RGB = 0;						// compression code passed to AviMaker

	int mFrameByteCount;
	byte[] mDestColours;
	int[] mSrcColours;

	/**
	 * Returns the same shared array on every call, overwritten by the next frame. Only the first
	 * three bytes of each pixel are set, in blue, green, red order.
	 */
	protected byte[] encodeAviFrame(BufferedImage frame_image)
	{
		// convert the frame image to the raw bytes, bottom scan line first

		for (int img_y = 0; img_y < mFrameHeight; img_y++)
		{
			// read the scan line in one go for efficiency

			frame_image.getRGB(0, mFrameHeight - 1 - img_y, mFrameWidth, 1, mSrcColours, 0, mFrameWidth);

			for (int img_x = 0; img_x < mFrameWidth; img_x++)
			{
				int cur_colour = mSrcColours[img_x];
				// Rows are packed with no padding. For example, width 4, 3 bytes per pixel, x 1, y
				// 2 gives (1 + 8) * 3 = 27.
				int pixel_index = (img_x + (img_y * mFrameWidth)) * mBytesPerPixel;

				mDestColours[pixel_index + 0] = (byte)((cur_colour >> 0)  & 0xFF);		// BLUE
				mDestColours[pixel_index + 1] = (byte)((cur_colour >> 8)  & 0xFF);		// GREEN
				mDestColours[pixel_index + 2] = (byte)((cur_colour >> 16) & 0xFF);		// RED
			}
		}

		return(mDestColours);
	}

	public UncompressedAviMaker(FrameFeeder frameFeeder, AudioFeeder audio_feeder, File aviFile, int frames_per_sec, int total_frames, int width, int height)
	{
		super(frameFeeder, audio_feeder, aviFile, frames_per_sec, total_frames, width, height, UNCOMPRESSED_VID0_STREAM_FOURCC, RGB_HANDLER_FOURCC, false, BI_RGB);

		// Must follow super(), which sets the frame size and mBytesPerPixel used here.
		mFrameByteCount = mFrameWidth * mFrameHeight * mBytesPerPixel;
		mDestColours = new byte[mFrameByteCount];

        // Holds one ARGB scan line and is reused for every row.
        mSrcColours = new int[mFrameWidth];
    }

	public UncompressedAviMaker(FrameFeeder frameFeeder, File aviFile, int frames_per_sec, int total_frames, int width, int height)
	{
		this(frameFeeder, null, aviFile, frames_per_sec, total_frames, width, height);
	}
}
