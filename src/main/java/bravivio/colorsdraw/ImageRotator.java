package bravivio.colorsdraw;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Provides a simple way of rotating BufferedImages by multiples of 90 degrees.<br>
 * The rotated image is written into an internal buffer that is reused, so the
 * image returned by rotateImage is overwritten by subsequent calls. The input image
 * is not modified. The width and height passed to the constructor are those of the
 * unrotated input image.
 */
public class ImageRotator
{

	/**
	 * Both buffers are TYPE_INT_RGB. The height-by-width buffer serves 90 and 270 degrees, and the
	 * width-by-height buffer serves 0 and 180. Inputs must match these sizes and use an int data
	 * buffer.
	 */
	public ImageRotator(int width, int height)
	{
		iRotatedImage = new BufferedImage(height, width, BufferedImage.TYPE_INT_RGB);
		
		iRotated180Image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}
	
	public BufferedImage rotateImage(BufferedImage image, int angle)
	{
		// Results for 90 and 270 share one buffer, and results for 0 and 180 share the other, so a
		// later call in the same group overwrites the earlier result.
		BufferedImage res_image = iRotatedImage;
		
		int dest_width = iRotatedImage.getWidth();
		int dest_height = iRotatedImage.getHeight();
		
		int[] src_pixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		int[] dest_pixels;
		
		switch (angle)
		{
			case ROTATE_090:
			{
				dest_pixels = ((DataBufferInt)iRotatedImage.getRaster().getDataBuffer()).getData();

				// The image is stored in terms of a 1-d array of numbers such that each number
				// represents a pixel.
				for (int y = 0; y < dest_height; y++)
				{
					// The y-offset into the 1-d array for the current line
					int y_offset = dest_width * y;
					for (int x = 0; x < dest_width; x++)
					{
						// The source row stride is the source width, which equals dest_height.
						// Source pixel (sx, sy) lands at (dest_width - 1 - sy, sx).
						dest_pixels[y_offset + x] = src_pixels[(dest_width - 1 - x) * dest_height + y];
					}
				}
			}
			break;
			
			case ROTATE_180:
			{
				dest_pixels = ((DataBufferInt)iRotated180Image.getRaster().getDataBuffer()).getData();
				res_image = iRotated180Image;
				dest_width = iRotated180Image.getWidth();
				dest_height = iRotated180Image.getHeight();
				
				// The image is stored in terms of a 1-d array of numbers such that each number
				// represents a pixel.
				for (int y = 0; y < dest_height; y++)
				{
					// The y-offset into the 1-d array for the current line
					int y_offset = dest_width * y;
					for (int x = 0; x < dest_width; x++)
					{
						dest_pixels[y_offset + x] = src_pixels[dest_width * (dest_height - 1 - y) + (dest_width - 1 - x)];
					}
				}
			}
			break;
			
			case ROTATE_270:
			{
				dest_pixels = ((DataBufferInt)iRotatedImage.getRaster().getDataBuffer()).getData();
				// The image is stored in terms of a 1-d array of numbers such that each number
				// represents a pixel.
				for (int y = 0; y < dest_height; y++)
				{
					// The y-offset into the 1-d array for the current line
					int y_offset = dest_width * y;
					for (int x = 0; x < dest_width; x++)
					{
						// Source pixel (sx, sy) lands at (sy, dest_height - 1 - sx).
						dest_pixels[y_offset + x] = src_pixels[(x) * dest_height + (dest_height - 1 - y)];
					}
				}
			}
			break;
		
			case ROTATE_000:
			// Unknown angles fall through to a plain copy.
			default:
			{
				dest_pixels = ((DataBufferInt)iRotated180Image.getRaster().getDataBuffer()).getData();
				res_image = iRotated180Image;
				dest_width = iRotated180Image.getWidth();
				dest_height = iRotated180Image.getHeight();
				// The image is stored in terms of a 1-d array of numbers such that each number
				// represents a pixel.
				for (int y = 0; y < dest_height; y++)
				{
					// The y-offset into the 1-d array for the current line
					int y_offset = dest_width * y;
					for (int x = 0; x < dest_width; x++)
					{
						dest_pixels[y_offset + x] = src_pixels[y_offset + x];
					}
				}
			}
			break;
		}
		
		return res_image;
	}


	BufferedImage iRotatedImage;
	BufferedImage iRotated180Image;
	
	
	public static final int ROTATE_000 = 0;
	public static final int ROTATE_090 = 1;
	public static final int ROTATE_180 = 2;
	public static final int ROTATE_270 = 3;
}
