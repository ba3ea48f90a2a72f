package bravivio.colorsdraw;

/**
 * Provides the screen dimensions of each platform.<br>
 * Unknown platforms fall back to the dimensions of platform 0.
 */
public class PlatformInformation
{
	public static int getWidth(int platform)
	{
		int width = ScreenWidths[0];
		// Indices at or past the table length fall back to platform 0, so both tables must stay
		// the same length.
		if (platform < ScreenWidths.length)
			width = ScreenWidths[platform];
		return width;
	}

	public static int getHeight(int platform)
	{
		int height = ScreenHeights[0];
		if (platform < ScreenHeights.length)
			height = ScreenHeights[platform];
		return height;
	}
	
	static final int[] ScreenWidths  = new int[] { 512, 512, 512, 440 };
	static final int[] ScreenHeights = new int[] { 384, 384, 384, 320 };
}
