/*
 * Holds one drawing state: a pixel image, a per-pixel array of short alpha values, a dirty
 * rectangle, the current RGB colour, brush settings and the last pen position, pressure and stroke
 * distance. initialise must run before CopyState, because CopyState writes pixels into this
 * state's existing image instead of taking the source's image object. The fields are public and
 * other code reads and writes them directly.
 */
package bravivio.colorsdraw;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class RenderState {
    public int iNextStrokeNum;
    public BufferedImage image;
    public RectRegion iDirtyRegion = new RectRegion();
    public int cur_r;
    public int cur_g;
    public int cur_b;
    public float lastf_x, lastf_y;
    public float last_pressure;
    public float brush_size;
    public float iOpacity;   // 0 = transparent, 1 = opaque
    public short[] iAlphaValues;
    public boolean pen_down;
    public int brushType;
    public int brushCtl;
    
    public float mStrokeDistance;
    public float mLastOrgPressure;
    public float mLastOrgPosX;
    public float mLastOrgPosY;

    public void initialise(BufferedImage image, int aNextStrokeNum)
    {
        iNextStrokeNum = aNextStrokeNum;
        this.image = image;
        // The array holds one alpha entry per image pixel, so its length is width times height.
        iAlphaValues = new short[image.getWidth() * image.getHeight()];
        for (int i = 0; i < iAlphaValues.length; i++)
            iAlphaValues[i] = 0;
        pen_down = false;
        brush_size = 1.0f;
        // Drawing starts in opaque red with a 1-pixel brush and the pen lifted.
        cur_r = 0xff;
        cur_g = 0x00;
        cur_b = 0x00;
        last_pressure = 1.0f;
        iOpacity = 1.0f;
        mStrokeDistance = 0.0f;
        mLastOrgPressure = 1.0f;
        mLastOrgPosX = 0.0f;
        mLastOrgPosY = 0.0f;
        brushType = 0;
        brushCtl = 0;
    }

    public void CopyState(RenderState src)
    {
        iNextStrokeNum = src.iNextStrokeNum;
        cur_r = src.cur_r;
        cur_g = src.cur_g;
        cur_b = src.cur_b;
        last_pressure = src.last_pressure;
        brush_size = src.brush_size;
        pen_down = src.pen_down;
        brushType = src.brushType;
        brushCtl = src.brushCtl;
        lastf_x = src.lastf_x;
        lastf_y = src.lastf_y;
        iOpacity = src.iOpacity;

        // This copies the source pixels into this state's own image, and the alpha array is
        // cloned, so later drawing on either state leaves the other unchanged.
        image.setData(src.image.getRaster());
        iAlphaValues = src.iAlphaValues.clone();
        iDirtyRegion.copy(src.iDirtyRegion);
        mStrokeDistance = src.mStrokeDistance;
        mLastOrgPressure = src.mLastOrgPressure;
        mLastOrgPosX = src.mLastOrgPosX;
        mLastOrgPosY = src.mLastOrgPosY;
    }

    public int[] getPixels()
    {
        // The cast needs an image backed by ints. The returned array is the image's live storage,
        // so writing to it changes the image directly.
        DataBufferInt intbuffer = (DataBufferInt)image.getRaster().getDataBuffer();
        return intbuffer.getData();
    }

    public void clearImage() {
        Graphics2D imageG2D = image.createGraphics();
        imageG2D.setPaint(Color.white);
        imageG2D.fill(new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight()));
        imageG2D.dispose();
    }

    public short[] getAlphas()
    {
        return iAlphaValues;
    }

    public BufferedImage getImage()
    {
        return image;
    }
}
