package bravivio.colorsdraw;

import java.awt.image.BufferedImage;

/**
 * Builds .drw command words for the tests.
 */
public class Drawings
{
	public static final int RED = 0xff0000;
	public static final int GREEN = 0x00ff00;
	public static final int BLUE = 0x0000ff;

	public static int colourChange(int rgb)
	{
		return DrwCommand.COLOUR_CHANGE_CMD_TYPE | (rgb << 2);
	}

	/**
	 * One stroke a colour: size_command, the colour, a line of draws and an end. Each stroke lies
	 * lower than the one before, so the first strokes stay visible.
	 */
	public static int[] strokesWithSize(int size_command, int... colours)
	{
		int[] cmds = new int[colours.length * 10];
		int n = 0;
		for (int i = 0; i < colours.length; i++)
		{
			cmds[n++] = size_command;
			cmds[n++] = colourChange(colours[i]);
			int y = 600 + (i % 8) * 110;
			for (int x = 700; x <= 1300; x += 100)
			{
				cmds[n++] = DrwCommand.buildDrawCommand(x, y, 255);
			}
			cmds[n++] = 1;
		}
		return cmds;
	}

	/**
	 * A latest-format drawing of the given colours, with a hard full-control brush.
	 */
	public static int[] strokes(int... colours)
	{
		return strokesWithSize(DrwCommand.buildSizeChangeCommand(2000, 0, 0, 0), colours);
	}

	/**
	 * Puts a header in front of the commands: 80 ints from version 1100 on, 16 before.
	 */
	public static int[] withHeader(int version, int platform, float aspect, int[] commands)
	{
		int header_ints = version >= 1100 ? DrwHeader.kMaxHeaderNumInts : DrwHeader.kBaseHeaderNumInts;
		int[] words = new int[header_ints + commands.length];
		words[0] = DrwHeader.COLORS_ID;
		words[1] = version;
		words[2] = version;
		words[3] = version;
		words[7] = platform;
		words[8] = Float.floatToIntBits(aspect);
		words[15] = commands.length;
		System.arraycopy(commands, 0, words, header_ints, commands.length);
		return words;
	}

	public static DrwHandler handler(int[] words, int width, int height, int buffered_states) throws Exception
	{
		DrwHandler handler = new DrwHandler(words);
		if (!handler.setupForRending(width, height, buffered_states))
		{
			throw new IllegalStateException("setup failed");
		}
		return handler;
	}

	public static int count(BufferedImage image, int rgb)
	{
		int found = 0;
		for (int pixel : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))
		{
			if ((pixel & 0xffffff) == rgb)
			{
				found++;
			}
		}
		return found;
	}
}
