/*
 * Declares the source of the image for a given frame number.
 */
package bravivio.avimaker;

import java.awt.image.BufferedImage;

public interface FrameFeeder {
	public BufferedImage getFrame( int frameNum );
}
