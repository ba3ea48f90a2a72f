/*
 * Replays small generated drawings through DrwHandler and checks the rendered pixels. The helper
 * replays covers the three header forms, 80 ints, 16 ints and none, each of which must give three
 * strokes and the platform's default size. The other tests compare jumping between stroke counts
 * with stepping, and cover a stroke with no end, the distance-opacity fade, the bristle brush and
 * rejected inputs. setupForRending must come before RenderUpTo, which returns null until then.
 */
package bravivio.colorsdraw;

import static bravivio.colorsdraw.Drawings.BLUE;
import static bravivio.colorsdraw.Drawings.GREEN;
import static bravivio.colorsdraw.Drawings.RED;
import static bravivio.colorsdraw.Drawings.count;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DrwHandlerTest
{
	/**
	 * Loads the words, renders at the platform's size and checks the stroke count and that
	 * RenderUpTo shows exactly the first n strokes.
	 */
	private static void replays(int[] words, int width, int height) throws Exception
	{
		DrwHandler handler = new DrwHandler(words);
		assertEquals(3, handler.getNumStrokes());
		// The default size follows the header's platform: 440×320 for the iPhone file, 512×384 for
		// the PC and header-less files.
		assertEquals(width, handler.getDefaultImageWidth());
		assertEquals(height, handler.getDefaultImageHeight());
		assertNull(handler.RenderUpTo(1), "nothing renders before setup");
		assertTrue(handler.setupForRending(width, height, 2));

		// Stroke 1 is red alone; green belongs to stroke 2.
		BufferedImage image = handler.RenderUpTo(1);
		assertEquals(width, image.getWidth());
		assertTrue(count(image, RED) > 0);
		assertEquals(0, count(image, GREEN));
		image = handler.RenderUpTo(3);
		assertTrue(count(image, GREEN) > 0);
		assertTrue(count(image, BLUE) > 0);
		// Going back to 0 after 3 must give an all-white canvas again rather than keep the last
		// image.
		image = handler.RenderUpTo(0);
		assertEquals(width * height, count(image, 0xffffff));
	}

	@Test
	void replaysAnEightyIntHeaderFile() throws Exception
	{
		replays(Drawings.withHeader(1105, DrwHeader.PLATFORM_IPHONE, 1.5f, Drawings.strokes(RED, GREEN, BLUE)), 440, 320);
	}

	@Test
	void replaysASixteenIntHeaderFile() throws Exception
	{
		// Below 1070 the size change keeps its old layout, which matches the new one for a hard,
		// full-control, full-opacity brush.
		replays(Drawings.withHeader(1050, DrwHeader.PLATFORM_PC, 0.0f, Drawings.strokes(RED, GREEN, BLUE)), 512, 384);
	}

	@Test
	void replaysAFileWithoutHeader() throws Exception
	{
		// The old size change stores the size 64 higher; with bit 20 clear it uses variable
		// opacity, which a full-pressure draw leaves at full opacity.
		int old_size_change = DrwCommand.SIZE_CHANGE_CMD_TYPE | ((2000 + 64) << 2);
		// Bare commands with no header still parse as a drawing.
		replays(Drawings.strokesWithSize(old_size_change, RED, GREEN, BLUE), 512, 384);
	}

	@Test
	void jumpingThroughBufferedStatesMatchesStepping() throws Exception
	{
		int[] colours = new int[12];
		for (int i = 0; i < colours.length; i++)
		{
			// Multiples of one step give twelve distinct colours, such as 0x123456 and 0x2468ac,
			// masked to 24 bits.
			colours[i] = 0x123456 * (i + 1) & 0xffffff;
		}
		int[] words = Drawings.withHeader(1105, 0, 4.0f / 3.0f, Drawings.strokes(colours));
		// With no buffered states the counts are reached by stepping forward from 0 to 12, which
		// gives the reference images.
		DrwHandler stepper = Drawings.handler(words, 128, 96, 0);
		int[][] stepped = new int[13][];
		for (int stroke = 0; stroke <= 12; stroke++)
		{
			BufferedImage image = stepper.RenderUpTo(stroke);
			stepped[stroke] = image.getRGB(0, 0, 128, 96, null, 0, 128);
		}

		DrwHandler jumper = Drawings.handler(words, 128, 96, 4);
		// The order moves backward and forward and repeats 12, so each render after the first
		// starts from an image ahead of or behind its target.
		for (int stroke : new int[] { 12, 3, 7, 0, 11, 5, 9, 2, 12, 6, 8, 1 })
		{
			BufferedImage image = jumper.RenderUpTo(stroke);
			assertArrayEquals(stepped[stroke], image.getRGB(0, 0, 128, 96, null, 0, 128), "stroke " + stroke);
		}
	}

	@Test
	void aDrawingWithNoStrokeEndRendersBlank() throws Exception
	{
		int[] strokes = Drawings.strokes(RED);
		// Dropping the last word removes the stroke's end marker 1, so no stroke completes.
		int[] no_end = Arrays.copyOf(strokes, strokes.length - 1);
		DrwHandler handler = Drawings.handler(Drawings.withHeader(1105, 0, 4.0f / 3.0f, no_end), 128, 96, 2);
		assertEquals(0, handler.getNumStrokes());
		assertEquals(128 * 96, count(handler.RenderUpTo(0), 0xffffff));
	}

	@Test
	void distanceOpacityFadesAlongAStrokeOfShortMoves() throws Exception
	{
		// One-pixel moves, each shorter than the dab spacing, from x 22 to x 222 of a 256-wide
		// image; the fade reaches zero after 384 pixels.
		int[] cmds = new int[203];
		// Distance opacity with a hard brush; the opacity argument here is 0.
		cmds[0] = DrwCommand.buildSizeChangeCommand(2000, DrwCommand.BRUSHCONTROL_DISTANCEOPACITY, 0, 0);
		cmds[1] = Drawings.colourChange(RED);
		for (int i = 0; i <= 200; i++)
		{
			// x runs from 600 to 1400 in steps of 4, the 22-to-222 pixel span of the comment
			// above.
			cmds[2 + i] = DrwCommand.buildDrawCommand(600 + 4 * i, 1024, 255);
		}
		cmds[202] = 1;
		BufferedImage image = Drawings.handler(Drawings.withHeader(1105, 0, 4.0f / 3.0f, cmds), 256, 192, 0).RenderUpTo(1);
		// Over white, full red has a green channel near 0; as the red fades, white shows through
		// and green rises.
		assertTrue((image.getRGB(22, 96) >> 8 & 0xff) < 30, "full red at the start");
		assertTrue((image.getRGB(222, 96) >> 8 & 0xff) > 100, "faded at the end");
	}

	@Test
	void bristleBrushDrawsWithItsBrightIntensities() throws Exception
	{
		// The test resources hold a bristle brush of intensity 200 throughout.
		int bristle = DrwCommand.buildSizeChangeCommand(2000, 0, DrwCommand.BRUSHTYPE_BRISTLE, 0);
		int[] words = Drawings.withHeader(1105, 0, 4.0f / 3.0f, Drawings.strokesWithSize(bristle, RED));
		// Any pixel that is not white shows that the brush drew.
		assertTrue(count(Drawings.handler(words, 128, 96, 0).RenderUpTo(1), 0xffffff) < 128 * 96);
	}

	@Test
	void rejectsUnsupportedVersionsAndEmptyOrShortBuffers()
	{
		int[] strokes = Drawings.strokes(RED);
		// 1200 is past the supported versions, and the empty and two-word buffers are too short
		// for a header.
		assertThrows(UnsupportedDrwFileException.class, () -> new DrwHandler(Drawings.withHeader(1200, 0, 1.0f, strokes)));
		assertThrows(UnsupportedDrwFileException.class, () -> new DrwHandler(new int[0]));
		assertThrows(UnsupportedDrwFileException.class, () -> new DrwHandler(new int[] { DrwHeader.COLORS_ID, 1105 }));
	}
}
