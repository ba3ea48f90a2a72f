/*
 * Turns packed integer drawing commands into pixels of an image held by a RenderState.
 * processCommand decodes each command with DrwCommand. Size commands set the brush size, type,
 * control and opacity. Draw commands are mapped into image space and passed to processDrw, which
 * stamps dabs along the path into the state's per-pixel alpha buffer and grows a dirty rectangle.
 * A pen-up command then blends the current colour into the pixels through that alpha and clears
 * it, while colour commands set the stroke colour or mirror the pixel buffer.
 * setDrwAspectAndImageSize sets the coordinate mapping and minimum brush size that the later
 * commands use.
 */
package bravivio.colorsdraw;

import bravivio.colorsdraw.brushdata.ImageBrush;

public class DrwRenderer
{
    /**
     * Image dimensions in pixels; the width is also the row stride for both the pixel array and
     * iAlphaValues.
     */
    int iImageWidth;
    int iImageHeight;
    
    /**
     * Supplies the distance table, brush intensity tables and bristle images that drawBrush
     * samples.
     */
    DrwTables mDrwTables;

    /**
     * convertX and convertY scale a normalised coordinate by these and add the translation, which
     * letterboxes the drawing inside the image.
     */
    float m_OrthToImageScale_X;
    float m_OrthToImageScale_Y;
    float m_OrthToImageTranslate_X;
    float m_OrthToImageTranslate_Y;
    /**
     * Lower bound in pixels for the size set by a size command and for pressure-scaled sizes.
     */
    float m_MinBrushSize;

    /**
     * Only the two variable-size controls scale by pressure: pressure 0.5 and size 10 give 5,
     * while pressure 0.1 gives 1, which is raised to m_MinBrushSize. Other controls return the
     * size unchanged.
     */
    private float GetVariableBrushSize(float aPressure, float aBrushSize, int aBrushControl)
    {
        if ((aBrushControl == DrwCommand.BRUSHCONTROL_VARIABLESIZE) || (aBrushControl == DrwCommand.BRUSHCONTROL_VARIABLESIZEOPACITY))
        {
            float Size = aPressure * aBrushSize;
            if (Size < m_MinBrushSize)
            {
                Size = m_MinBrushSize;
            }
            return Size;
        }
        else
        {
            return aBrushSize;
        }
    }

    /**
     * Returns an opacity on a 0..255 scale for drawBrush, with pressure multiplied in for the
     * three pressure-driven controls. Using 255.999 rather than 256 keeps a factor of 1.0 just
     * below 256. Opacity 1.0 at pressure 0.5 gives 127.
     */
    private static int GetOpacity(float _Pressure, float aBrushOpacity, int aBrushControl)
    {
        if ((aBrushControl == DrwCommand.BRUSHCONTROL_VARIABLEOPACITY) || (aBrushControl == DrwCommand.BRUSHCONTROL_VARIABLESIZEOPACITY) || (aBrushControl == DrwCommand.BRUSHCONTROL_DISTANCEOPACITY))
        {
            return Utils.truncToInt(255.999f * _Pressure * aBrushOpacity);
        }
        else
        {
            return Utils.truncToInt(aBrushOpacity * 255.999f);
        }
    }

    /**
     * Recentres around 512, divides by 1024, then scales and shifts into pixels. With the default
     * scale 256 and no translation, x = 768 gives 0.25 * 256 = 64.
     */
    private float convertX(int x)
    {
        float new_x = (x - 512.0f) / 1024.0f;
        new_x *= m_OrthToImageScale_X;
        new_x += m_OrthToImageTranslate_X;
        return new_x;
    }

    /**
     * Same mapping as convertX, using the vertical scale and translation.
     */
    private float convertY(int y)
    {
        float new_y = (y - 512.0f) / 1024.0f;
        new_y *= m_OrthToImageScale_Y;
        new_y += m_OrthToImageTranslate_Y;
        return new_y;
    }

    /**
     * Converts a 0..255 command opacity to 0..1. Zero or less counts as fully opaque, so 0 gives
     * 1.0 while 51 gives 0.2.
     */
    private static float convertOpacity(int intOpacity)
    {
        float opacity;
        if (intOpacity > 0)
        {
            opacity = intOpacity / 255.0f;
        }
        else
        {
            opacity = 1.0f;
        }
        return opacity;
    }
    
    /**
     * Starts with a 256 by 192 image whose whole extent is the drawing area.
     */
    public DrwRenderer(DrwTables drw_tables)
    {
        mDrwTables = drw_tables;

        iImageWidth = 256;
        iImageHeight = 192;

        m_OrthToImageScale_X = iImageWidth;
        m_OrthToImageScale_Y = iImageHeight;
        m_OrthToImageTranslate_X = 0.0f;
        m_OrthToImageTranslate_Y = 0.0f;
        m_MinBrushSize = 1.25f;
    }
    
    /**
     * Fits a drawing whose aspect is drw_aspect (width over height) into the image, centred along
     * the axis with spare room. For a 400 by 200 image and aspect 4/3, 400 exceeds 266.67, so the
     * horizontal scale is 266.67 and the drawing starts 66.67 pixels in. The minimum brush becomes
     * 1/256 of the horizontal scale, but never below 1.25.
     */
    public void setDrwAspectAndImageSize(float drw_aspect, int width, int height)
    {
        iImageWidth= width;
        iImageHeight = height;

        float image_aspect = (float)iImageWidth / (float)iImageHeight;

        if (iImageWidth > iImageHeight * drw_aspect)
        {
            // This reduces to height * drw_aspect, keeping the drawing's aspect at full image
            // height.
            m_OrthToImageScale_X = iImageWidth * drw_aspect / image_aspect;
            m_OrthToImageScale_Y = iImageHeight;
            m_OrthToImageTranslate_X = (iImageWidth - m_OrthToImageScale_X) / 2.0f;
            m_OrthToImageTranslate_Y = 0.0f;
        }
        else
        {
            m_OrthToImageScale_X = iImageWidth;
            // Likewise this equals width / drw_aspect, so the drawing fills the width and is
            // centred vertically.
            m_OrthToImageScale_Y = iImageHeight * image_aspect / drw_aspect;
            m_OrthToImageTranslate_X = 0.0f;
            m_OrthToImageTranslate_Y = (iImageHeight - m_OrthToImageScale_Y) / 2.0f;
        }
        m_MinBrushSize = Math.max(m_OrthToImageScale_X / 256.0f, 1.25f);
    }


    /**
     * Stamps one dab of diameter _Width centred at (aPx, aPy) into iAlphaValues, using 12-bit
     * fixed point (4096 per pixel). The box reaches half the width left and up, and half the width
     * plus 6143 (just under 1.5 pixels) right and down, then is clipped to the image. A dab at x
     * 10.0 with width 4 gives P0x 8.0 and P1x about 13.5, touching columns 8 to 12.
     */
    private void drawBrush(float aPx, float aPy, float _Width, int aOpacity, RenderState aRenderState)
    {
        int HalfWidth = (int)(_Width * 4096.0f * 0.5f);
        int HalfWidthMarigin = HalfWidth + 6143;
        int Px = (int)(aPx * 4096.0f);
        int Py = (int)(aPy * 4096.0f);
        int P0x = Px - HalfWidth;
        int P0y = Py - HalfWidth;
        int P1x = Px + HalfWidthMarigin;
        int P1y = Py + HalfWidthMarigin;

        int fx0 = Math.max(Math.min(P0x, P1x), 0);
        int x0 = (fx0 >> 12);
        int x1 = Math.min(Math.max(P0x, P1x) >> 12, iImageWidth);

        int fy0 = Math.max(Math.min(P0y, P1y), 0);
        int y0 = (fy0 >> 12);
        int y1 = Math.min(Math.max(P0y, P1y) >> 12, iImageHeight);

        // Bristle dabs use an intensity image chosen by the state's brush size, not the
        // pressure-scaled _Width. xofs and yofs skip image columns and rows that fall left of or
        // above the image, and x1 and y1 also stop at the brush image's own size.
        if (aRenderState.brushType == DrwCommand.BRUSHTYPE_BRISTLE)
        {
            ImageBrush bristle = mDrwTables.getBristleBrush(aRenderState.brush_size);

            int nX = bristle.getWidth();
            int nY = bristle.getHeight();

            int xofs = Math.max(-(P0x >> 12), 0);
            int yofs = Math.max(-(P0y >> 12), 0);
            x1 = Math.min(x0 + nX - xofs, x1);
            y1 = Math.min(y0 + nY - yofs, y1);

            for (int y = y0; y < y1; y++)
            {
                int dest_offset = iImageWidth * y;
                for (int x = x0; x < x1; x++)
                {
                    int L_value = bristle.getIntensity(xofs + x - x0, yofs + y - y0);
                    int base = aRenderState.iAlphaValues[dest_offset + x];
                    // Dabs combine as a + b - ab on a 0..255 scale, capped at aOpacity and never
                    // below the existing value, so overlaps within one stroke cannot exceed its
                    // opacity. With base 100, source 100 and opacity 128: 100 + 100 - 39 = 161,
                    // capped to 128.
                    int Src = (L_value * aOpacity) >> 8;
                    aRenderState.iAlphaValues[dest_offset + x] = (short)Math.max(Math.min(Src + base - ((Src * base) >> 8), aOpacity), base);
                }
            }
        }
        else
        {
            // dB is the per-pixel step through the 256-wide distance table in fixed point, so the
            // profile spans width * BrushScale pixels. xB and yB start at the table position of
            // pixel (x0, y0), with the dab centre at 128. For width 4, BrushScale is 1.523 and
            // each pixel advances about 42 entries.
            float BrushScale = 1.023f + 2.0f / _Width;
            int dB = (int)((256 * 4096) / (_Width * BrushScale));
            int xB = Px - (x0 << 12);
            xB = (int)(((long)xB * dB) >> 12);
            xB = 128 * 4096 - xB;
            int yB = Py - (y0 << 12);
            yB = (int)(((long)yB * dB) >> 12);
            yB = 128 * 4096 - yB;
            // Picks a brush-table row from 64 / width, truncated: width 4 reads row 16, while
            // widths above 64 read row 0.
            int brush_table_line = Utils.truncToInt(64.0f / _Width);
            int brush_table_offset = brush_table_line * 256;
            for (int y = y0; y < y1; y++)
            {
                int dest_offset = iImageWidth * y;
                int x2B = xB;
                // The distance table holds rows of 256 entries, indexed by yB for the row and x2B
                // for the column. Its value plus the size row offset indexes the current brush
                // type's table.
                int distance_offset = (yB >> 12) * 256;
                for (int x = x0; x < x1; x++)
                {
                    int dist_x_offset_part = x2B >> 12;
                    int dist_table_value = mDrwTables.iDistTable[distance_offset + dist_x_offset_part];
                    int lookup = dist_table_value + brush_table_offset;
                    int src_intensity = (mDrwTables.iBrushTable[aRenderState.brushType][lookup] * aOpacity) >> 8;
                    int base = aRenderState.iAlphaValues[dest_offset + x];
                    aRenderState.iAlphaValues[dest_offset + x] = (short)Math.max(Math.min(src_intensity + base - ((src_intensity * base) >> 8), aOpacity), base);
                    x2B += dB;
                }
                yB += dB;
            }
        }
    }

    /**
     * True when either of the two lowest bits of the control value is set; otherwise processDrw
     * forces pressure to 1.0.
     */
    private static boolean needsPressure(int brush_ctl)
    {
        boolean needs_pressure = false;
        if (((brush_ctl & 1) != 0) || ((brush_ctl & 2) != 0))
        {
            needs_pressure = true;
        }
        return needs_pressure;
    }
 
    /**
     * Extends the current stroke to a new image-space point. The first point dabs once and starts
     * the dirty rectangle. Later points dab at even spacing from the last dab with interpolated
     * pressure, and the remainder of each segment carries over because lastf_x and lastf_y stay at
     * the last dab.
     */
    private void processDrw(float x_pos, float y_pos, float pressure, RenderState aRenderState)
    {
        // The raw inputs are stored before pressure may be forced to 1.0 below.
        aRenderState.mLastOrgPressure = pressure;
        aRenderState.mLastOrgPosX = x_pos;
        aRenderState.mLastOrgPosY = y_pos;

        float HalfBrushSizeMarigin = aRenderState.brush_size * 0.5f;
        if (!needsPressure(aRenderState.brushCtl))
        {
            pressure = 1.0f;
        }
        if (!aRenderState.pen_down)
        {
            /* do a simple dab */
            drawBrush(x_pos, y_pos, GetVariableBrushSize(pressure, aRenderState.brush_size, aRenderState.brushCtl), GetOpacity(pressure, aRenderState.iOpacity, aRenderState.brushCtl), aRenderState);
            aRenderState.lastf_x = x_pos;
            aRenderState.lastf_y = y_pos;
            aRenderState.last_pressure = pressure;
            // The extra 0.9999 makes truncation in FinalizeStroke round the far edge up, so a
            // partly covered last pixel is still blended.
            aRenderState.iDirtyRegion.iMin_X = x_pos - HalfBrushSizeMarigin;
            aRenderState.iDirtyRegion.iMin_Y = y_pos - HalfBrushSizeMarigin;
            aRenderState.iDirtyRegion.iMax_X = x_pos + HalfBrushSizeMarigin + 0.9999f;
            aRenderState.iDirtyRegion.iMax_Y = y_pos + HalfBrushSizeMarigin + 0.9999f;
            // Distance-opacity fading restarts at zero for each stroke.
            aRenderState.mStrokeDistance = 0.0f;
            aRenderState.pen_down = true;
        }
        else
        {
            // Grow the dirty rectangle by the segment's bounding box, padded like the first dab.
            RectRegion dirty = new RectRegion(Math.min(x_pos, aRenderState.lastf_x), Math.min(y_pos, aRenderState.lastf_y), Math.max(x_pos, aRenderState.lastf_x), Math.max(y_pos, aRenderState.lastf_y));
            dirty.extendMin(HalfBrushSizeMarigin, HalfBrushSizeMarigin);
            dirty.extendMax(HalfBrushSizeMarigin + 0.9999f, HalfBrushSizeMarigin + 0.9999f);
            aRenderState.iDirtyRegion.merge(dirty);

            float DistX = x_pos - aRenderState.lastf_x;
            float DistY = y_pos - aRenderState.lastf_y;
            float Distance = (float)Math.sqrt((DistX * DistX) + (DistY * DistY));

            // StrokeDistance keeps the true length. Distance is bumped above zero only so the
            // direction and pressure rates below avoid dividing by zero.
            float StrokeDistance = Distance;
            if (Distance == 0.0f)
            {
                Distance = 0.0001f;
            }
            // The fade reaches zero after 1.5 drawing widths of travel. With a scale of 256, a
            // total of 192 pixels leaves 1 - 192/384 = 0.5 of the pressure.
            if (aRenderState.brushCtl == DrwCommand.BRUSHCONTROL_DISTANCEOPACITY)
            {
                pressure = pressure * Math.max(1.0f - ((aRenderState.mStrokeDistance + Distance) / (1.5f * m_OrthToImageScale_X)), 0.0f);
            }
            float DistA = pressure - aRenderState.last_pressure;

            float dX = DistX / Distance;
            float dY = DistY / Distance;
            float dA = DistA / Distance;

            /* how many pixel do we have to go until it's time
             * for the next stamp */
            float MinSpacing = 0.001f;
            // Spacing is the gap between dabs as a fraction of brush size: a fixed 0.05 for
            // bristle brushes. Hard brushes with changing pressure and a control other than full
            // or the variable-size ones keep each opacity step small, within 0.001 to 0.2. Size
            // 10, opacity 1 and dA 0.01 per pixel give (6/768)/10/0.01 ≈ 0.078. Otherwise it is
            // 0.2.
            float MaxSpacing = 0.2f;
            float IncreaseSpacingAtAlpha = 6.0f / 768.0f;
            float Spacing;
            if (aRenderState.brushType == DrwCommand.BRUSHTYPE_BRISTLE)
            {
                Spacing = 0.05f;
            }
            else if ((dA != 0.0f) && (aRenderState.brushCtl != DrwCommand.BRUSHCONTROL_FULL) && (aRenderState.brushCtl != DrwCommand.BRUSHCONTROL_VARIABLESIZE) && (aRenderState.brushCtl != DrwCommand.BRUSHCONTROL_VARIABLESIZEOPACITY) && (aRenderState.brushType == DrwCommand.BRUSHTYPE_HARD))
            {
                Spacing = Math.min(MaxSpacing, Math.max(Math.abs((IncreaseSpacingAtAlpha / aRenderState.brush_size) / (Math.abs(dA) * aRenderState.iOpacity)), MinSpacing));
            }
            else
            {
                Spacing = MaxSpacing;
            }
            // The first gap uses the size at the previous dab's pressure.
            float SpacingDistance = GetVariableBrushSize(aRenderState.last_pressure, aRenderState.brush_size, aRenderState.brushCtl) * Spacing;

            // A move shorter than one spacing is dabbed in place, and spacing restarts from this
            // point, so the whole move counts towards the stroke distance.
            if (Distance < SpacingDistance)
            {
                /* didn't reach distance for next point, wait for more data */
                aRenderState.lastf_x = x_pos;
                aRenderState.lastf_y = y_pos;
                aRenderState.last_pressure = pressure;
                /* dab at the current point so a non-moving pen still draws */
                drawBrush(x_pos, y_pos, GetVariableBrushSize(aRenderState.last_pressure, aRenderState.brush_size, aRenderState.brushCtl), GetOpacity(aRenderState.last_pressure, aRenderState.iOpacity, aRenderState.brushCtl), aRenderState);
                aRenderState.mStrokeDistance += StrokeDistance;
                return;
            }
            if ((aRenderState.brushCtl == DrwCommand.BRUSHCONTROL_VARIABLESIZE) || (aRenderState.brushCtl == DrwCommand.BRUSHCONTROL_VARIABLESIZEOPACITY))
            {
                /* pressure-sized brushes: spacing follows the size of each dab */
                while (Distance >= SpacingDistance)
                {
                    /* Draw one dab in the interpolated line */
                    aRenderState.last_pressure += dA * SpacingDistance;
                    aRenderState.lastf_x += dX * SpacingDistance;
                    aRenderState.lastf_y += dY * SpacingDistance;
                    Distance -= SpacingDistance;

                    float BrushSize = GetVariableBrushSize(aRenderState.last_pressure, aRenderState.brush_size, aRenderState.brushCtl);
                    drawBrush(aRenderState.lastf_x, aRenderState.lastf_y, BrushSize, GetOpacity(aRenderState.last_pressure, aRenderState.iOpacity, aRenderState.brushCtl), aRenderState);

                    SpacingDistance = BrushSize * Spacing;
                }
            }
            else
            {

                // With a fixed size every gap is equal, so the per-pixel rates are scaled once to
                // per-dab steps.
                dX *= SpacingDistance;/* times stamp distance */
                dY *= SpacingDistance;/* times stamp distance */
                dA *= SpacingDistance;/* times stamp distance */
                while (Distance >= SpacingDistance)
                {
                    /* Draw one dab in the interpolated line */
                    aRenderState.last_pressure += dA;
                    aRenderState.lastf_x += dX;
                    aRenderState.lastf_y += dY;
                    Distance -= SpacingDistance;

                    drawBrush(aRenderState.lastf_x, aRenderState.lastf_y, aRenderState.brush_size, GetOpacity(aRenderState.last_pressure, aRenderState.iOpacity, aRenderState.brushCtl), aRenderState);
                }
            }
            // Only the length actually stepped through is added. The leftover, shorter than one
            // gap, is counted later because the next segment is measured from the last dab.
            aRenderState.mStrokeDistance += StrokeDistance - Distance;
        }
    }
    
    /**
     * Blends the current colour into the pixels through the accumulated alpha over the dirty
     * rectangle, truncated and clamped to the image. Each visited alpha is reset to 0 so the next
     * stroke starts empty. Does nothing when no stroke is in progress.
     */
    private void FinalizeStroke(RenderState aRenderState)
    {
        if (!aRenderState.pen_down)
        {
            return;
        }
        int[] pixels = aRenderState.getPixels();
        int w = iImageWidth;
        int h = iImageHeight;
        int x0 = Math.max(Math.min(Utils.truncToInt(aRenderState.iDirtyRegion.iMin_X), w), 0);
        int x1 = Math.max(Math.min(Utils.truncToInt(aRenderState.iDirtyRegion.iMax_X), w), 0);

        int y0 = Math.max(Math.min(Utils.truncToInt(aRenderState.iDirtyRegion.iMin_Y), h), 0);
        int y1 = Math.max(Math.min(Utils.truncToInt(aRenderState.iDirtyRegion.iMax_Y), h), 0);

        int ColR = aRenderState.cur_r;
        int ColG = aRenderState.cur_g;
        int ColB = aRenderState.cur_b;
        
        for (int y = y0; y < y1; y++)
        {
            int y_offset = y*w;
            for (int x = x0; x < x1; x++)
            {
                int src_colour = pixels[y_offset + x];
                int src_r = ((src_colour >> 16) & 0xff);
                int src_g = ((src_colour >> 8) & 0xff);
                int src_b = ((src_colour >> 0) & 0xff);
                
                int Alpha = aRenderState.iAlphaValues[y_offset + x];
                aRenderState.iAlphaValues[y_offset + x] = 0;
                // Adding the colour before the shift makes full alpha land exactly on it: source
                // 0, colour 255 and alpha 255 give (65025 + 255) >> 8 = 255. Alpha 0 leaves the
                // source unchanged. Output is always fully opaque.
                int R = src_r + (((ColR - src_r) * Alpha + ColR) >> 8);
                int G = src_g + (((ColG - src_g) * Alpha + ColG) >> 8);
                int B = src_b + (((ColB - src_b) * Alpha + ColB) >> 8);
                pixels[y_offset + x] = ((R << 16) | (G << 8) | B | 0xff000000);
            }
        }
        // Clearing pen_down makes the next draw command start a new stroke with a single dab.
        aRenderState.pen_down = false;
        aRenderState.mStrokeDistance = 0.0f;
    }

    public void processCommand(int command, RenderState render_state)
    {
        internalProcessCommand(command, render_state);
    }
    /**
     * Decodes into a fresh DrwCommand and dispatches on its type; returns true only for pen-up.
     */
    private boolean internalProcessCommand(int command, RenderState aRenderState)
    {
        DrwCommand the_cmd = new DrwCommand();
        the_cmd.setCommand(command);
        boolean end_stroke = false;
        int[] pixels = aRenderState.getPixels();

        switch( the_cmd.getType())
        {
            case DrwCommand.DRAW_CMD_TYPE: // draw
            {
                float new_x= convertX(the_cmd.getX());
            	float new_y = convertY(the_cmd.getY());

            	// The command's alpha divided by 255 becomes the pressure.
            	float pressure= the_cmd.getAlpha()/255.0f;
            	processDrw( new_x, new_y, pressure, aRenderState);
                break;
            }
            case DrwCommand.DRAW_END_CMD_TYPE: // pen up
            {
            	if (aRenderState.pen_down)
            	{}
                FinalizeStroke( aRenderState);
                end_stroke= true;
            	break;
            }
            case DrwCommand.COLOUR_CHANGE_CMD_TYPE: // change colour, or mirror / flip
            {
            	// Without a flip flag the command packs the colour: red in bits 18 to 25, green in
            	// 10 to 17, blue in 2 to 9. If both flags are set, only the X flip runs. Flips
            	// change the pixel buffer only, not iAlphaValues.
            	if (!the_cmd.getFlipX() && !the_cmd.getFlipY())
            	{
                    int r= (command>>18) & 0x000000FF ;
                    int g= (command>>10) & 0x000000FF ;
                    int b= (command>>2)  & 0x000000FF ;
                    aRenderState.cur_r= r;
                    aRenderState.cur_g= g;
                    aRenderState.cur_b= b;
            	}
            	else 
            	{ 
                    // mirror or flip
                    if (the_cmd.getFlipX())
                    {
                        // Swaps column x with width-1-x in every row; for an odd width the middle
                        // column stays in place.
                        for (int y = 0; y < iImageHeight; y++)
                        {
                            int y_offset = y * iImageWidth;
                            for (int x = 0; x < iImageWidth/2; x++)
                            {
                                int temp = pixels[y_offset + x];
                                pixels[y_offset + x] = pixels[y_offset + iImageWidth - 1 - x];
                                pixels[y_offset + iImageWidth - 1 - x] = temp;
                            }
                        }
                    
                    }
                    else
                    {
                        // Swaps row y with row height-1-y; for an odd height the middle row stays
                        // in place.
                        for (int y = 0; y < iImageHeight/2; y++)
                        {
                            int y1_offset = y*iImageWidth;
                            int y2_offset = (iImageHeight - 1 - y) *iImageWidth;
                            
                            for (int x = 0; x < iImageWidth; x++)
                            {
                                int temp = pixels[y1_offset+x];
                                pixels[y1_offset+x] = pixels[y2_offset+x];  
                                pixels[y2_offset+x] = temp;
                            }
                        }
                    }
            	}
            	break;
            }
        	case DrwCommand.SIZE_CHANGE_CMD_TYPE: // set brush
        	{
                int size= the_cmd.getSize();
                // Size is a fraction of 32768 of the current horizontal scale: 3277 with scale 256
                // gives about 25.6 pixels. The value is fixed here, so a later image resize does
                // not rescale it.
                aRenderState.brush_size= (size / 32768.0f) * m_OrthToImageScale_X;
                if (aRenderState.brush_size < m_MinBrushSize)
                {
                    aRenderState.brush_size = m_MinBrushSize;
                }
                aRenderState.brushType= the_cmd.getBrushType();
                aRenderState.brushCtl = the_cmd.getBrushControl();
                aRenderState.iOpacity = convertOpacity(the_cmd.getOpacity());
                break;
        	}
          default:
            break;
        } 
        return end_stroke;
    }
}
