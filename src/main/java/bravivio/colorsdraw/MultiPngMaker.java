package bravivio.colorsdraw;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

/**
 * Writes out files of the form {dest}/D+.png, where 'D+' represents the zero
 * padded decimal value of a value starting from 0 and increasing.
 */
public class MultiPngMaker extends Thread
{
	
	public MultiPngMaker(DrwHandler drwHandler, int startFrame, int endFrame, int frame_count, File destDir)
	{
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.drwHandler = drwHandler;
		this.destDir = destDir;
		mFrameCount = frame_count;
	}
	
	public void run()
	{
		DecimalFormat myFormatter = new DecimalFormat("00000000");
		currentFrame = 0;
		// Frames are spaced evenly: start 0, end 100 and count 5 give step 25, so the loop writes
		// 0, 25, 50 and 75, and the end frame follows. With count 1 the float division gives
		// infinity or NaN, but the early return skips its use.
		float step = (endFrame - startFrame) / (float)(mFrameCount - 1);
		float float_current_frame = 0.0F;

		if (mFrameCount <= 1)
		{
			// handle special case of frame_count <= 1, in which case we just write out the end frame
			File save_file = new File(destDir.getPath() + File.separator + myFormatter.format(0) + ".png");
			BufferedImage image = drwHandler.RenderUpTo(endFrame);
			try
			{
				if (ImageIO.write(image, "png", save_file))
				{
					// OK
				}
			}
			catch (Exception io_e) {}
			return;
		}
		
		// Handle the normal case.
		int frame_file_num = 0;
		for (float_current_frame = startFrame; float_current_frame < endFrame && !cause_exit; float_current_frame += step)
		{
			currentFrame = (int)float_current_frame;
			// Files are numbered from 00000000, independent of the frame value.
			File save_file = new File(destDir.getPath() + File.separator + myFormatter.format(frame_file_num++) + ".png");
			BufferedImage image = drwHandler.RenderUpTo(currentFrame);
			try
			{
				if (ImageIO.write(image, "png", save_file))
				{
					// OK
				}
			}
			catch (Exception io_e) { break; }
		
		}
		
		// A failed write stops the loop, but the end frame is still attempted unless exit was
		// requested.
		if (!cause_exit)
		{
			File save_file = new File(destDir.getPath() + File.separator + myFormatter.format(frame_file_num) + ".png");
			BufferedImage image = drwHandler.RenderUpTo(endFrame);
			try
			{
				if (ImageIO.write(image, "png", save_file))
				{
					// OK
				}
			}
			catch (Exception io_e) {}
		}
	}
	
	
	/**
	 * Pull the process short
	 */
	void causeExit()
	{
		cause_exit = true;
	}
	
	
	int getCurrentFrame()
	{
		return currentFrame;
	}

	
	int startFrame, endFrame;
	DrwHandler drwHandler;
	File destDir;
	volatile boolean cause_exit = false;
	volatile int currentFrame = 0;
	int mFrameCount;
}
