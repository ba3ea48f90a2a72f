package bravivio.avimaker;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 *
 * Class for constructing video files from a series of frames
 */

public abstract class VideoMaker extends Thread
{
	FrameFeeder mFrameFeeder;
	AudioFeeder mAudioFeeder;
	File mVideoFile;

	int mFrameWidth;
	int mFrameHeight;
	int mTotalFrames;
	int mFramesPerSecond;

	boolean mConstructionGood;
	volatile boolean mExitNow;
	volatile int mCurrentFrame;

	/**
	 * run() calls these in order: prepare once, encode each frame, complete only if nothing
	 * stopped, then tidy up.
	 */
	protected abstract boolean prepareVideoFile();
	protected abstract boolean completeVideoFile();
	protected abstract boolean encodeFrame(int frame_num, BufferedImage frame_image);
	protected abstract void tidyUp();

	public VideoMaker(FrameFeeder frameFeeder, AudioFeeder audio_feeder, File videoFile, int frames_per_sec, int total_frames, int width, int height)
	{
		mFrameFeeder = frameFeeder;
		mAudioFeeder = audio_feeder;
		mVideoFile = videoFile;

		mFramesPerSecond = frames_per_sec;
		mTotalFrames = total_frames;

		mFrameWidth = width;
		mFrameHeight = height;

		// dynamic status flags

		mConstructionGood = false;
		mExitNow = false;
		mCurrentFrame = 0;
	}

	public VideoMaker(FrameFeeder frameFeeder, File videoFile, int frames_per_sec, int total_frames, int width, int height)
	{
		this(frameFeeder, null, videoFile, frames_per_sec, total_frames, width, height);
	}

	public void run()
	{
		// Flags are reset so wasSuccessfull() is false until this run finishes correctly.
		mCurrentFrame = 0;
		mConstructionGood = false;

		// step 1 : prepare headers in video file

		if (!prepareVideoFile()) return;	// failed, so quit

		// step 2 : encode frames

		mCurrentFrame = 0;
		// causeStop() is checked once per frame, so the frame in progress always finishes first.
		while ((mCurrentFrame < mTotalFrames) && (!mExitNow))
		{
			// A failed frame stops the loop, which skips completeVideoFile() and leaves the result
			// unsuccessful. tidyUp() still runs.
			if (!encodeFrame(mCurrentFrame, mFrameFeeder.getFrame(mCurrentFrame))) mExitNow = true;	// stop if an error occurs

			// Ends equal to mTotalFrames when every frame was encoded.
			mCurrentFrame ++;
		}

		// step 3 : ensure completion circumstances are correct

		if (!mExitNow)
		{
			// Success requires all frames encoded and the completion step to succeed.
			if (completeVideoFile()) mConstructionGood = true;	// completion step is correct
		}

		// step 4 : tidy up loose ends (close file, etc)

		tidyUp();
	}

	public void causeStop()
	{
		mExitNow = true;
	}

	public int getCurrentFrame()
	{
		return(mCurrentFrame);
	}

	public boolean wasSuccessfull()
	{
		return(mConstructionGood);
	}
}
