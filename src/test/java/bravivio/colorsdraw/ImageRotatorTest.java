/*
 * Rotates a 3×2 image whose pixel values are their own row-major indices, so each result array
 * shows where every source pixel went.
 */
package bravivio.colorsdraw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import org.junit.jupiter.api.Test;

class ImageRotatorTest
{
	private static int[] data(BufferedImage image)
	{
		// Cloning the backing int array gives the pixels in row-major order, unaffected by later
		// changes.
		return ((DataBufferInt)image.getRaster().getDataBuffer()).getData().clone();
	}

	@Test
	void rotatesByEachQuarterTurn()
	{
		// 3 wide, 2 high:  0 1 2 / 3 4 5
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		image.getRaster().setDataElements(0, 0, 3, 2, new int[] { 0, 1, 2, 3, 4, 5 });
		ImageRotator rotator = new ImageRotator(3, 2);

		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5 }, data(rotator.rotateImage(image, ImageRotator.ROTATE_000)));
		BufferedImage clockwise = rotator.rotateImage(image, ImageRotator.ROTATE_090);
		assertEquals(2, clockwise.getWidth());
		// A quarter turn gives a 2×3 image whose top row, 3 0, is the left column read upward.
		assertArrayEquals(new int[] { 3, 0, 4, 1, 5, 2 }, data(clockwise));
		assertArrayEquals(new int[] { 5, 4, 3, 2, 1, 0 }, data(rotator.rotateImage(image, ImageRotator.ROTATE_180)));
		// A three-quarter turn puts the right column, read downward, on top: 2 5.
		assertArrayEquals(new int[] { 2, 5, 1, 4, 0, 3 }, data(rotator.rotateImage(image, ImageRotator.ROTATE_270)));
	}
}
