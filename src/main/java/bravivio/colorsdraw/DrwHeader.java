/*
 * Parses the fixed-layout header of a drawing file from its int buffer and exposes its fields as
 * values and as display text. When the first int is not the magic identifier, the buffer is
 * treated as a headerless version 0 file made entirely of commands. Otherwise 16 ints hold the
 * numeric fields, and files saved at version 1100 or later add author, original author and name as
 * UTF-8 bytes packed into ints. The saved version decides the header size that DrwHandler skips,
 * and upgradeToLatest fills in a default aspect before rendering.
 */
package bravivio.colorsdraw;

import java.io.UnsupportedEncodingException;

public class DrwHeader
{
	static final String[] PlatformNames =
	{
		"NDS",
		"PC",
		"XO",
		"iPhone",
		"Wii"
	};
	public static final int COLORS_ID				= 0x436F6C21;
	public static final int PLATFORM_NDS			= 0;
	public static final int PLATFORM_PC				= 1;
	public static final int PLATFORM_XO				= 2;
	public static final int PLATFORM_IPHONE			= 3;
	public static final int PLATFORM_WII			= 4;
	
	public static final int FLAGS_WASMOVED	= 1;

	private final static int LASTEST_VERSION = 1105;
	private String iID;
	private int iVersion;
	private int iInitialVersion;
	private int iSavedVersion;
	private int iNumStrokes;
	private int iTime;
	private int iTimesSaved;
	private int iPlatform;
	private float iAspect;
	private int iFlags;
	private int[] iDummy = new int[5];
	private int iNumCommands;
	private int iOriginalVersion;
	private String iAuthor = "";
	private String iOriginalAuthor = "";
	private String iName = "";
	
	public static final int kAuthorNumBytes = 64;
	public static final int kNameNumBytes = 128;
	public static final int kBaseHeaderNumInts = 16;
	/**
	 * Evaluates to 16 + 32 + 32 = 80 ints: ints 16 to 31 hold the author, 32 to 47 the original
	 * author and 48 to 79 the name.
	 */
	public static final int kMaxHeaderNumInts = kBaseHeaderNumInts +
												   (kAuthorNumBytes + kAuthorNumBytes) / 4 + // Author and original author
												   kNameNumBytes / 4;
	
	private void defaultHeader()
	{
		iVersion = 0;
		iID = new String();
		iVersion = 0;
		iOriginalVersion = 0;
		iInitialVersion = 0;
		iSavedVersion = 0;
		iNumStrokes = 0;
		iTime = 0;
		iTimesSaved = 0;
		iPlatform = 0;
		iAspect = 0.0f;
		iFlags = 0;
		iNumCommands = 0;
		iAuthor = new String();
		iOriginalAuthor = new String();
		iName = new String();
	}
	
	/**
	 * Unpacks bytes low byte first within each int, so an int of 0x44434241 yields 0x41, 0x42,
	 * 0x43, 0x44; aNumBytes must not run past the array.
	 */
	private static byte[] makeByteBuffer(int[] aSrcInts, int aOffset, int aNumBytes)
	{
		byte[] out_buffer = new byte[aNumBytes];
		for (int i = 0; i < aNumBytes; ++i)
		{
			int int_offset = aOffset + i / 4;
			int byte_shift = i % 4;
			byte_shift *= 8;
			int int_value = aSrcInts[int_offset];
			int_value >>= byte_shift;
			int_value &= 0xff;
			out_buffer[i] = (byte)int_value;
		}
		return out_buffer;
	}

	public DrwHeader(int[] aCommandsArray) throws DrwHeaderException
	{
		if (aCommandsArray.length < 1)
		{
			throw new DrwHeaderException("Zero length buffer supplied");
		}

		defaultHeader();
		
		// Fields keep their defaults, so the saved version is 0 and getHeaderNumInts reports no
		// header.
		if (aCommandsArray[0] != COLORS_ID)
		{
			// There was no header, so this is version 0
			iNumCommands = aCommandsArray.length;
		}
		else
		{
			if (aCommandsArray.length < kBaseHeaderNumInts)
			{
				throw new DrwHeaderException("Supplied buffer is too small");
			}
			
			// Unlike makeByteBuffer, the identifier is read most significant byte first.
			char[] id_array = {(char)((aCommandsArray[0] >> 24) & 255),
			(char)((aCommandsArray[0] >> 16) & 255),
			(char)((aCommandsArray[0] >> 8) & 255),
			(char)((aCommandsArray[0] >> 0) & 255)};
			iID = new String(id_array);

			iOriginalVersion = aCommandsArray[1];
			iInitialVersion  = aCommandsArray[2];
			iVersion = iSavedVersion = aCommandsArray[3];
			iNumStrokes      = aCommandsArray[4];
			iTime            = aCommandsArray[5];
			iTimesSaved		 = aCommandsArray[6];
			iPlatform        = aCommandsArray[7];
			iAspect          = Float.intBitsToFloat(aCommandsArray[8]);
			iFlags           = aCommandsArray[9];
			iDummy[0]        = aCommandsArray[10];
			iDummy[1]        = aCommandsArray[11];
			iDummy[2]        = aCommandsArray[12];
			iDummy[3]        = aCommandsArray[13];
			iDummy[4]        = aCommandsArray[14];
			iNumCommands     = aCommandsArray[15];

			// For older versions!
			if (iOriginalVersion == COLORS_ID)
			{
				// Headers whose second int repeats the identifier are read as version 1002 and so
				// use the 16-int layout.
				iVersion = 1002;
				iOriginalVersion = 1002;
				iSavedVersion = 1002;
			}

			// Only files saved at 1100 or later carry the 80-int layout, so shorter buffers are
			// rejected here instead of failing inside makeByteBuffer.
			if (iSavedVersion >= 1100)
			{
				if (aCommandsArray.length < kMaxHeaderNumInts)
				{
					throw new DrwHeaderException("Supplied buffer is too small for Author and Name fields");
				}
				try
				{
					byte[] author_bytes = makeByteBuffer(aCommandsArray, kBaseHeaderNumInts, kAuthorNumBytes);
					iAuthor = new String(author_bytes, "UTF-8");
					author_bytes = makeByteBuffer(aCommandsArray, 32, kAuthorNumBytes);
					iOriginalAuthor = new String(author_bytes, "UTF-8");
					byte[] name_bytes = makeByteBuffer(aCommandsArray, 48, kNameNumBytes);
					iName = new String(name_bytes, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					// It's UTF-8, so never happens
				}
			}
		}
	}
	
	public int getFirstCommandOffset()
	{
		return getHeaderNumInts();
	}
	
	/**
	 * Keyed on the saved version, which upgradeToLatest leaves alone, so the command offset stays
	 * correct after upgrading: below 1001 gives 0, 1001 to 1099 gives 16, and 1100 or above gives
	 * 80.
	 */
	public int getHeaderNumInts()
	{
		if (iSavedVersion < 1001)
		{
			return 0;
		}
		else if (iSavedVersion < 1100)
		{
			return kBaseHeaderNumInts;
		}
		else
		{
			return kMaxHeaderNumInts;
		}
	}
	
	public int getHeaderByteSize()
	{
		return getHeaderNumInts() * 4;
	}
	
	/**
	 * Integer division accepts every version up to 1199; 1105 gives 11 and is supported, 1200
	 * gives 12 and is not.
	 */
	public boolean supported()
	{
		boolean supported = false;
		if (iVersion /100 <= 11)
		{
			supported = true;
		}
		return supported;
	}
	
	public String getIdText()
	{
		// Headerless files report "Unknown" for any field that only a header supplies.
		if (iVersion < 1001)
		{
			return "Unknown";
		}
		return iID;
	}
	
	public int getPlatform()
	{
		return iPlatform;
	}
	
	public float getAspect()
	{
		return iAspect;
	}
	
	public int getVersion()
	{
		return iVersion;
	}
	
	public int getOriginalVersion()
	{
		return iOriginalVersion;
	}
	
	public int getNumCommands()
	{
		return iNumCommands;
	}
	
	public String getVersionText()
	{
		return Integer.toString(iVersion);
	}
	
	public String getInitialVersionText()
	{
		if (iVersion < 1001)
		{
			return "Unknown";
		}
		return Integer.toString(iInitialVersion);
	}
	
	public String getSavedVersionText()
	{
		if (iVersion < 1001)
		{
			return "Unknown";
		}
		return Integer.toString(iSavedVersion);
	}
	
	public String getNumStrokesText()
	{
		if (iVersion < 1001)
		{
			return "Unknown";
		}
		return Integer.toString(iNumStrokes);
	}
	
	public String getTimeText()
	{
		if (iVersion < 1001)
		{
			return "Unknown";
		}
		return Integer.toString(iTime);
	}
	
	public String getTimesSavedText()
	{
		if (iVersion < 1001)
		{
			return "Unknown";
		}
		return Integer.toString(iTimesSaved);
	}
	
	public String getPlatformText()
	{
		// iPlatform must be one of the PLATFORM_ constants, which index this array in order; other
		// values throw.
		return PlatformNames[iPlatform];
	}
	
	public String getAspectText()
	{
		return Float.toString(iAspect);
	}
	
	public String getFlagsText()
	{
		return Integer.toHexString(iFlags);
	}
	
	public String getNumCommandsText()
	{
		if (iVersion < 1001)
		{
			return "Unknown";
		}
		return Integer.toString(iNumCommands);
	}
	
	public String getDummyText(int aIndex)
	{
		if (iVersion < 1001)
		{
			return "Unknown";
		}
		if (aIndex < iDummy.length)
		{
			return Integer.toHexString(iDummy[aIndex]);
		}
		return "Unknown";
	}
	
	public String getAuthor()
	{
		return iAuthor;
	}
	
	public String getOriginalAuthor()
	{
		return iOriginalAuthor;
	}
	
	public String getName()
	{
		return iName;
	}
	
	/**
	 * Version 1070 always gets 8/11, 1071 only when its aspect is zero, and any other zero aspect
	 * becomes 4/3; afterwards iVersion is 1105, so the version-gated text getters no longer return
	 * "Unknown".
	 */
	public void upgradeToLatest()
	{
		if (iVersion == 1070)
		{
			iAspect = 8.0f / 11.0f;
		}
		else if (iVersion == 1071 && iAspect == 0.0f)
		{
			iAspect = 8.0f / 11.0f;
		}
		else if (iAspect == 0.0f)
		{
			iAspect = 4.0f / 3.0f;
		}
		
		iVersion = LASTEST_VERSION;
	}
}
