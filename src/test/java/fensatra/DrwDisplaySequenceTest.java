/*
 * Feeds a fixed command list straight into DrwRenderer, without a handler, and checks that each
 * stroke colour stays visible somewhere. The renderer gets an aspect of 1.5 and a 240×160 image,
 * and one RenderState holds the image that every processCommand call paints into, in list order.
 * shows looks for a pixel that carries one stroke's colour unmixed, by a per-channel rule.
 */
package fensatra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import bravivio.colorsdraw.DrwRenderer;
import bravivio.colorsdraw.DrwTables;
import bravivio.colorsdraw.RenderState;
import bravivio.colorsdraw.brushdata.BristleBrush;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * DrwDisplay's Test button sequence, drawn by the Java renderer as DrwDisplay sets it up.
 */
class DrwDisplaySequenceTest
{
	/**
	 * True when some pixel is full in each of the colour's channels and clearly below full in the
	 * others, so it shows that stroke alone.
	 */
	private static boolean shows(BufferedImage image, int rgb)
	{
		for (int pixel : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))
		{
			boolean match = true;
			for (int shift = 0; shift < 24; shift += 8)
			{
				int want = (rgb >> shift) & 0xff;
				int have = (pixel >> shift) & 0xff;
				// A wanted channel must be exactly 0xff and any other below 0xc0: for yellow
				// 0xffff00, a pixel of ff ff 40 matches and ff ff c8 does not.
				match &= want == 0xff ? have == 0xff : have < 0xc0;
			}
			if (match)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	void testSequenceLeavesEachStrokesColour()
	{
		// Five strokes, each a size change, a colour, draws of three fractions each, and an end;
		// two strokes are blue, so four colours are checked.
		int[] commands = {
			TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_VARIABLEOPACITY, TestDrwCommand.BRUSHTYPE_HARD, 0.2f, 255),
			TestDrwCommand.CreateColorChange(0xff0000),
			TestDrwCommand.CreateDraw(0.0f, 0.0f, 0.7f),
			TestDrwCommand.CreateDraw(0.3f, 0.3f, 0.5f),
			TestDrwCommand.CreateDraw(0.5f, 0.5f, 0.3f),
			TestDrwCommand.CreateEndDraw(),
			TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_VARIABLESIZE, TestDrwCommand.BRUSHTYPE_HARD, 0.2f, 255),
			TestDrwCommand.CreateColorChange(0x00ff00),
			TestDrwCommand.CreateDraw(1.0f, 0.0f, 1.0f),
			TestDrwCommand.CreateDraw(0.6f, 0.4f, 0.2f),
			TestDrwCommand.CreateEndDraw(),
			TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_DISTANCEOPACITY, TestDrwCommand.BRUSHTYPE_SOFT, 0.2f, 255),
			TestDrwCommand.CreateColorChange(0x0000ff),
			TestDrwCommand.CreateDraw(1.0f, 1.0f, 1.0f),
			TestDrwCommand.CreateDraw(0.6f, 0.6f, 0.5f),
			TestDrwCommand.CreateEndDraw(),
			TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_VARIABLESIZEOPACITY, TestDrwCommand.BRUSHTYPE_SOFT, 0.2f, 255),
			TestDrwCommand.CreateColorChange(0x0000ff),
			TestDrwCommand.CreateDraw(0.0f, 1.0f, 1.0f),
			TestDrwCommand.CreateDraw(0.4f, 0.6f, 0.5f),
			TestDrwCommand.CreateDraw(0.2f, 0.6f, 0.2f),
			TestDrwCommand.CreateEndDraw(),
			TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_VARIABLEOPACITY, TestDrwCommand.BRUSHTYPE_HARD, 0.2f, 255),
			TestDrwCommand.CreateColorChange(0xffff00),
			TestDrwCommand.CreateDraw(1.0f, 0.0f, 1.0f),
			TestDrwCommand.CreateDraw(0.6f, 0.2f, 0.7f),
			TestDrwCommand.CreateDraw(0.7f, 0.6f, 0.5f),
			TestDrwCommand.CreateDraw(0.8f, 0.7f, 0.3f),
			TestDrwCommand.CreateDraw(0.9f, 0.4f, 0.1f),
			TestDrwCommand.CreateEndDraw(),
		};

		DrwRenderer renderer = new DrwRenderer(new DrwTables(new BristleBrush()));
		RenderState state = new RenderState();
		state.initialise(new BufferedImage(240, 160, BufferedImage.TYPE_INT_ARGB), 0);
		// Clearing after initialise gives the renderer a blank canvas before the first stroke.
		state.clearImage();
		// 1.5 equals 240 ÷ 160.
		renderer.setDrwAspectAndImageSize(1.5f, 240, 160);
		for (int command : commands)
		{
			renderer.processCommand(command, state);
		}

		for (int colour : new int[] { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 })
		{
			// The hex colour in the message names the stroke that failed.
			assertTrue(shows(state.getImage(), colour), Integer.toHexString(colour));
		}
	}
}
