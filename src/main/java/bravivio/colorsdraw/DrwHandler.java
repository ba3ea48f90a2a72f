/*
 * Turns the int buffer of a drawing file into a replayable list of commands and renders it stroke
 * by stroke into a BufferedImage. The constructor validates the header through DrwHeader, upgrades
 * each command to the current format and indexes where each stroke starts. setupForRending must be
 * called before rendering; it sizes the output and prefills optional snapshot render states at
 * evenly spaced strokes. RenderUpTo then reuses the live state, one of those snapshots, or a fresh
 * start to reach a requested stroke count. runNextStrokes is the only place commands reach the
 * renderer.
 */
package bravivio.colorsdraw;

import bravivio.colorsdraw.brushdata.BristleBrush;

import java.awt.image.BufferedImage;

public class DrwHandler
{
	DrwHeader	mDrwHeader;
	int[]		mCommands;
	int[]		mStrokeMap		= null;
	DrwRenderer	mDrwRenderer	= new DrwRenderer( new DrwTables( new BristleBrush() ) );
	RenderState	last_render_state	= new RenderState();
	int iNumBufferedRenderStates;
	/**
	 * Snapshots taken at increasing stroke counts during setup; RenderUpTo restores from them
	 * instead of replaying from stroke 0.
	 */
	RenderState[] buffered_render_states;
	boolean mSetupGood			= false;
	int mImageWidth				= 256;
	int mImageHeight			= 192;
	/**
	 * Stays -1 until setupForRending resets it to 0; then it holds the index of the most recent
	 * command passed to the renderer.
	 */
	int mLastCommandExecuted	= -1;

	public DrwHandler(int[] aCommandBuffer) throws UnsupportedDrwFileException
	{
		try
		{
			mDrwHeader = new DrwHeader(aCommandBuffer);
		}
		catch (DrwHeaderException header_e)
		{
			throw new UnsupportedDrwFileException();
		}
		if (!mDrwHeader.supported())
		{
			throw new UnsupportedDrwFileException();
		}
		// Commands are every int after the header; a headerless file has offset 0, so the whole
		// buffer is commands.
		int first_cmd_offset = mDrwHeader.getFirstCommandOffset();
		int num_cmds = aCommandBuffer.length - first_cmd_offset;
		mCommands = new int[num_cmds];
		int orig_version = mDrwHeader.getOriginalVersion();
		mDrwHeader.upgradeToLatest();
		for (int i = 0; i < mCommands.length; ++i)
		{
			// Each command is converted using the version the file was first written with, read
			// before the header is upgraded.
			mCommands[i] = DrwCommand.updateCommand(aCommandBuffer[first_cmd_offset + i], orig_version);
		}
		buildStrokeMap();
	}

	/**
	 * mStrokeMap[k] is the command index where stroke k starts. Types [0,0,1,0,1,0] give [0,3],
	 * and trailing index 5 belongs to no stroke. With no end commands the map stays empty.
	 */
	private void buildStrokeMap()
	{
		int num_strokes = 0;
		mStrokeMap = new int[0];
		for (int i = 0; i < mCommands.length; ++i)
		{
			// Type 1 marks the end of a stroke
			if (DrwCommand.getType(mCommands[i]) == DrwCommand.DRAW_END_CMD_TYPE)
			{
				num_strokes++;
			}
		}
		if (num_strokes > 0)
		{
			mStrokeMap = new int[num_strokes];
			int cur_stroke = 0;
			// Stroke 0 always starts at command 0, so the loop only records starts after end
			// commands and stops once the map is full, leaving the last end command without an
			// entry.
			mStrokeMap[cur_stroke++] = 0;
			for (int i = 0; i < mCommands.length && cur_stroke < num_strokes; ++i)
			{
				if (DrwCommand.getType(mCommands[i]) == DrwCommand.DRAW_END_CMD_TYPE)
				{
					mStrokeMap[cur_stroke++] = i + 1;
				}
			}
		}
	}

	public int getDefaultImageWidth()
	{
		return PlatformInformation.getWidth( mDrwHeader.getPlatform() );
	}

	public int getDefaultImageHeight()
	{
		return PlatformInformation.getHeight( mDrwHeader.getPlatform() );
	}

	public int getNumCommands()
	{
		return mCommands.length;
	}

	public int getNumStrokes()
	{
		return mStrokeMap.length;
	}

	public int getLastCommandExecuted()
	{
		return mLastCommandExecuted;
	}
	
	/**
	 * Catches any Throwable, including an out-of-memory error from the image allocations, and
	 * reports it as false so setup can drop partial state.
	 */
	private boolean allocateRenderStates()
	{
		boolean alloc_good = false;
		
		try
		{
			last_render_state = new RenderState();
			last_render_state.initialise(new BufferedImage(mImageWidth, mImageHeight,
														  BufferedImage.TYPE_INT_RGB),
										0);
			if (iNumBufferedRenderStates > 0)
			{
				buffered_render_states = new RenderState[iNumBufferedRenderStates];
				for (int i = 0; i < buffered_render_states.length; ++i)
				{
					buffered_render_states[i] = new RenderState();
					buffered_render_states[i].initialise(new BufferedImage(mImageWidth, mImageHeight,
															 BufferedImage.TYPE_INT_RGB),
																Integer.MAX_VALUE);
				}
			}
			alloc_good = true;
		}
		catch (Throwable render_e)
		{
			// Its only memory allocation, let's not be too careful
		}

		return alloc_good;
	}
	
	public void disposeOfRenderStates()
	{
		last_render_state = null;
		iNumBufferedRenderStates = 0;
		buffered_render_states = null;
	}
	
	/**
	 * Returns false if the images cannot be allocated, leaving rendering disabled until a later
	 * call succeeds.
	 */
	public boolean setupForRending(int aImageWidth, int aImageHeight, int aNumBufferedStates)
	{
		mSetupGood = false;
		mLastCommandExecuted = 0;
		// Each snapshot needs at least one stroke, so the count is capped at the number of
		// strokes.
		if (mStrokeMap.length < aNumBufferedStates)
		{
			// Not enough strokes for the number of buffered images we wanted
			aNumBufferedStates = mStrokeMap.length;
		}
		mImageWidth = aImageWidth;
		mImageHeight = aImageHeight;
		iNumBufferedRenderStates = aNumBufferedStates;
		mDrwRenderer.setDrwAspectAndImageSize( mDrwHeader.getAspect(), mImageWidth, mImageHeight );
		
		if (!allocateRenderStates())
		{
			disposeOfRenderStates();
			return mSetupGood;
		}
		
		last_render_state.clearImage();
		for (int i = 0; i < iNumBufferedRenderStates; ++i)
		{
			buffered_render_states[i].clearImage();
		}
		
		int buffers_used = 0;
		// Integer division spreads snapshots evenly; 10 strokes and 3 buffers gives 3, and zero
		// buffers still yields 1 to keep the loop below well defined.
		int strokes_per_buffer = iNumBufferedRenderStates > 0 ? mStrokeMap.length / iNumBufferedRenderStates : 0;
		if (strokes_per_buffer == 0)
		{
			strokes_per_buffer = 1;
		}
		
		mSetupGood = true;
		// With 10 strokes and 3 per buffer, snapshots are taken after strokes 3, 6 and 9; with 2
		// strokes and 2 buffers only one snapshot, after stroke 1, is filled.
		for (int i = strokes_per_buffer; i < mStrokeMap.length && buffers_used < iNumBufferedRenderStates; ++buffers_used, ++i)
		{
			runNextStrokes(strokes_per_buffer, last_render_state);
			buffered_render_states[buffers_used].CopyState(last_render_state);
		}
		
		return mSetupGood;
	}
	
	/**
	 * Replays whole strokes from aRenderState's next stroke; callers must keep that stroke plus
	 * aNumStrokes within getNumStrokes(), and it does nothing before a successful setup.
	 */
	public void runNextStrokes(int aNumStrokes, RenderState aRenderState)
	{
		if (!mSetupGood)
		{
			return;
		}
		for (int i = 0; i < aNumStrokes; ++i)
		{
			int cmd_index = mStrokeMap[aRenderState.iNextStrokeNum];
			boolean end_command = false;
			do
			{
				mDrwRenderer.processCommand(mCommands[cmd_index], aRenderState);
				if (DrwCommand.getType(mCommands[cmd_index]) == DrwCommand.DRAW_END_CMD_TYPE)
				{
					end_command = true;
				}
				mLastCommandExecuted = cmd_index;
				++cmd_index;
			} while (!end_command);

			++aRenderState.iNextStrokeNum;
			// Commands after the final end command are only drawn when the last stroke completes.
			if (aRenderState.iNextStrokeNum == getNumStrokes())
			{
				// Process any remaining unassociated with a stroke
				for (; cmd_index < mCommands.length; ++cmd_index)
				{
					mDrwRenderer.processCommand(mCommands[cmd_index], aRenderState);
					mLastCommandExecuted = cmd_index;
				}
			}
		}
	}
	
	public int getRenderImageWidth()
	{
		return mImageWidth;
	}
	
	public int getRenderImageHeight()
	{
		return mImageHeight;
	}
	
	/**
	 * aNextStroke is the number of strokes wanted on screen; values above the stroke count leave
	 * the image unchanged, and null means setup has not succeeded.
	 */
	public BufferedImage RenderUpTo(int aNextStroke)
	{
		if (!mSetupGood)
		{
			return null;
		}
		
		if (aNextStroke <= mStrokeMap.length)
		{
			if (aNextStroke == 0)
			{
				last_render_state.initialise(last_render_state.image, 0);
				last_render_state.clearImage();
			}
			else if (last_render_state.iNextStrokeNum == aNextStroke - 1)
			{
				runNextStrokes(1, last_render_state);
			} 
			else if (last_render_state.iNextStrokeNum != aNextStroke)
			{
				int use_buffer = -1;
				// Snapshots are in ascending stroke order, so the last match is the one closest
				// below the target.
				for (int i = 0; i < iNumBufferedRenderStates; ++i)
				{
					if ( buffered_render_states[i].iNextStrokeNum <= aNextStroke )
					{
						use_buffer = i;
					}
				}

				if ( use_buffer == -1 )
				{
					// No good buffer, so start from the beginning
					last_render_state.initialise(last_render_state.image, 0);
					last_render_state.clearImage();
					runNextStrokes( aNextStroke, last_render_state );
				}
				else
				{
					int last_frame_diff = aNextStroke - last_render_state.iNextStrokeNum;
					// With snapshots at 3, 6 and 9, current state at 2 and target 7, snapshot 6 is
					// copied and one stroke is replayed; going backwards always restores from a
					// snapshot.
					if (last_frame_diff < 0 ||
						last_render_state.iNextStrokeNum < buffered_render_states[use_buffer].iNextStrokeNum)
					{
						last_render_state.CopyState( buffered_render_states[use_buffer] );
					}
				
					runNextStrokes(aNextStroke - last_render_state.iNextStrokeNum, last_render_state);
				}
			}
			// Keeps the state's counter equal to the request even when no branch ran, such as when
			// it already matched.
			last_render_state.iNextStrokeNum = aNextStroke;
		}
		
		return last_render_state.image;
	}
}
