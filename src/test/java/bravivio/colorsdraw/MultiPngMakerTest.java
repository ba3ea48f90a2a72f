/*
 * Runs MultiPngMaker over a four-stroke drawing into a temporary folder and checks the PNGs it
 * writes against the handler's own renders. The arguments 0 and 4 give the span of strokes and the
 * last argument the number of frames to spread across it.
 */
package bravivio.colorsdraw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultiPngMakerTest
{
	@TempDir
	File mDir;

	private static int[] pixels(BufferedImage image)
	{
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	private DrwHandler drawing() throws Exception
	{
		int[] words = Drawings.withHeader(1105, 0, 4.0f / 3.0f,
				Drawings.strokes(Drawings.RED, Drawings.GREEN, Drawings.BLUE, Drawings.RED));
		return Drawings.handler(words, 64, 48, 2);
	}

	@Test
	void writesFrameCountPngsEndingWithTheWholeDrawing() throws Exception
	{
		DrwHandler handler = drawing();
		// Three frames from 0 to 4 land on strokes 0, 2 and 4, named with eight digits from
		// 00000000.
		new MultiPngMaker(handler, 0, 4, 3, mDir).run();
		assertEquals(3, mDir.list().length);
		assertEquals(64 * 48, Drawings.count(ImageIO.read(new File(mDir, "00000000.png")), 0xffffff));
		int[] middle = pixels(ImageIO.read(new File(mDir, "00000001.png")));
		int[] last = pixels(ImageIO.read(new File(mDir, "00000002.png")));
		assertArrayEquals(pixels(handler.RenderUpTo(2)), middle);
		assertArrayEquals(pixels(handler.RenderUpTo(4)), last);
	}

	@Test
	void aCountOfOneWritesOnlyTheEndFrame() throws Exception
	{
		DrwHandler handler = drawing();
		new MultiPngMaker(handler, 0, 4, 1, mDir).run();
		// With a count of 1 the only frame shows the end stroke, not the start.
		assertArrayEquals(new String[] { "00000000.png" }, mDir.list());
		assertArrayEquals(pixels(handler.RenderUpTo(4)), pixels(ImageIO.read(new File(mDir, "00000000.png"))));
	}

	@Test
	void aMakerToldToExitWritesNoMore() throws Exception
	{
		MultiPngMaker maker = new MultiPngMaker(drawing(), 0, 4, 5, mDir);
		// Exit requested before run stops it before the first file.
		maker.causeExit();
		maker.run();
		assertEquals(0, mDir.list().length);
	}
}
