/*
 * Packs and unpacks drawing commands stored as single 32-bit ints, where bits [1:0] select one of
 * four types and the other bits hold fields that depend on the type. The static build methods
 * assemble draw and size change values, the instance getters decode a value loaded with
 * setCommand, and toString picks a formatter by type. updateCommand migrates a value saved under
 * an older version number by running it through successive layout conversions in order. Each
 * conversion reads the result of the one before through a shared scratch instance.
 */
package bravivio.colorsdraw;

/**
 *  Holds colours draw commands
 */
public class DrwCommand {

    /**
     * Brush type values, stored in the 3-bit field at bits [23:21] of a size change command.
     */
    public static final int BRUSHTYPE_HARD      = 0;
    public static final int BRUSHTYPE_SOFT      = 1;
    public static final int BRUSHTYPE_BRISTLE   = 2;
    public static final int BRUSHTYPE_CURSOR    = 3;
    public static final int NUM_BRUSH_TYPES     = 4;

    /**
     * Brush control values, stored in the 3-bit field at bits [20:18] of a size change command.
     */
    public static final int BRUSHCONTROL_FULL           = 0;
    public static final int BRUSHCONTROL_VARIABLEOPACITY = 1;
    public static final int BRUSHCONTROL_VARIABLESIZE    = 2;
    public static final int BRUSHCONTROL_VARIABLESIZEOPACITY = 3;
    public static final int BRUSHCONTROL_DISTANCEOPACITY = 4;

            



    /**
     *  Command types
     *  These are stored in bits [1:0] of the command int
     */
    public static final String iTypeStrings [] = 
        { "Draw", "Draw end", "Colour change", "Size change" };

    /**
     * These values match bits [1:0] and also index iTypeStrings.
     */
    public static final int DRAW_CMD_TYPE           = 0x00;
    public static final int DRAW_END_CMD_TYPE       = 0x01;
    public static final int COLOUR_CHANGE_CMD_TYPE  = 0x02;
    public static final int SIZE_CHANGE_CMD_TYPE    = 0x03;

    /**
     * X of a draw command occupies bits [20:10], an 11-bit range of 0-2047.
     */
    public int getX()
    {
        return ((iCommandValue >> 10) & 0x000007FF);
    }

    /**
     * Y occupies bits [31:21]; the mask strips the sign bits that the arithmetic shift copies down
     * when bit 31 is set.
     */
    public int getY()
    {
        return ((iCommandValue >> 21) & 0x000007FF);
    }

    /**
     * Alpha of draw and draw end commands, bits [9:2]. The fields read by getAlpha, getSize and
     * getColour all start at bit 2 and overlap, so a result only means something for the type that
     * getType reports.
     */
    public int getAlpha()
    {
        return ((iCommandValue >> 2) & 0x000000FF);
    }

    /**
     * Size of a size change command, bits [17:2].
     */
    public int getSize()
    {
        return ((iCommandValue >> 2) & 0x0000FFFF);
    }

    public int getBrushControl()
    {
        return ((iCommandValue >> 18) & 0x00000007);
    }

    public int getBrushType()
    {
        return ((iCommandValue >> 21) & 0x00000007);
    }

    /**
     * Opacity of a size change command, the top byte [31:24].
     */
    public int getOpacity()
    {
        return ((iCommandValue >> 24) & 0x000000FF);
    }

    /**
     * The flip bits 26 and 27 of a colour change command sit just above the 24-bit colour field.
     */
    public boolean getFlipX()
    {
        int flip = ((iCommandValue >> 26) & 0x00000001);

        return (flip == 1);
    }

    public boolean getFlipY()
    {
        int flip = ((iCommandValue >> 27) & 0x00000001); 

        return (flip == 1);
    }

    /**
     * 24-bit colour in bits [25:2]; colourChangeToString reads red from the top byte, then green,
     * then blue.
     */
    public int getColour()
    {
        return ((iCommandValue >> 2) & 0x00FFFFFF);
    }

    /**
     * Raw packed command. It is package-visible, so updateCommand reads fields directly at old bit
     * positions that no getter uses.
     */
    int iCommandValue = 0;

    public int getCommand()
    {
        return iCommandValue;
    }

    public void setCommand( int aValue )
    {
        iCommandValue = aValue;
    }

    /**
     *  Gets the type for the command
     *  The type is stored in bits [1:0]
     */
    public int getType()
    {
        return (iCommandValue & 0x00000003);
    }


    /**
     *  Gets the type for a command
     *
     *  @param cmd The command to get the type for
     *
     *  @return The type
     */
    public static int getType( int cmd )
    {
        return (cmd & 0x00000003);
    }

    /**
     *  Converts draw command to string for display
     */
    private String drawToString()
    {
        int alpha = getAlpha();
        int x = getX();
        int y = getY();

        return iTypeStrings[DRAW_CMD_TYPE] + ": " + x + "," + y + " alpha " + alpha;
    }

    /**
     *  Converts draw end command to string for display
     */
    private String endDrawToString()
    {
        // Draw end commands are shown with alpha only.
        int alpha = getAlpha();

        return iTypeStrings[DRAW_END_CMD_TYPE] + ": alpha " + alpha;
    }

    /**
     *  Converts colour change command to string for display
     */
    private String colourChangeToString()
    {
        int colour = getColour();
        boolean flip_x = getFlipX();
        boolean flip_y = getFlipY();
        String res;

        // When either flip bit is set the colour is not shown, and if both are set only "Flip X"
        // is reported. Example: colour 0xFF8000 prints as "Colour change: 255,128,  0".
        if( !flip_x && !flip_y ) {
            res = String.format( "%s: %3d,%3d,%3d", iTypeStrings[COLOUR_CHANGE_CMD_TYPE], 
                                 (colour >> 16) & 0x000000FF,
                                 (colour >> 8) & 0x000000FF,
                                 (colour >> 0) & 0x000000FF);
        }
        else
        {
            if( flip_x )
            {
                res = "Flip X";
            }
            else
            {
                res = "Flip Y";
            }
        }

        return res;
    }

    /**
     *  Converts a size change command to string for display
     */
    private String sizeChangeToString()
    {
        int size = getSize();
        int control = getBrushControl();
        int type = getBrushType();
        int opacity = getOpacity();

        // Brush control and type are printed as raw numbers, not names.
        return String.format( "%s: size %d, brush ctl %d type %d, opacity %d", 
                              iTypeStrings[SIZE_CHANGE_CMD_TYPE],
                              size, control, type, opacity );
    }
    /**
     *  Gets the command string for display
     */
    @Override
    public String toString()
    {
        String res = "Unknown command";

        switch( getType() )
        {
            case DRAW_CMD_TYPE:
                res = drawToString();
                break;

            case DRAW_END_CMD_TYPE:
                res = endDrawToString();
                break;

            case COLOUR_CHANGE_CMD_TYPE:
                res = colourChangeToString();
                break;

            case SIZE_CHANGE_CMD_TYPE:
                res = sizeChangeToString();
                break;
            default:
                break;

        }

        return res;
    }


    /**
     * The type bits stay zero, which is DRAW_CMD_TYPE. Inputs are masked, so out-of-range values
     * wrap: x = 2048 is stored as 0.
     */
    public static int buildDrawCommand( int x, int y, int alpha )
    {
        int cmd = 0x00000000;

        cmd |=  (x & 0x000007FF) << 10;          // X
        cmd |=  (y & 0x000007FF) << 21;          // Y
        cmd |=  (alpha & 0x000000FF) << 2;       // Alpha
        
        return cmd;
    }

    public static int buildSizeChangeCommand( int size, int brush_control,
                                              int brush_type, int opacity )
    {
        // Starting from the type value marks bits [1:0] as a size change. Each argument is masked
        // to its field width before shifting, so opacity 300 is stored as 44.
        int cmd = SIZE_CHANGE_CMD_TYPE;

        cmd |= (size & 0x0000FFFF) << 2;
        cmd |= (brush_control & 0x00000007) << 18;
        cmd |= (brush_type & 0x00000007) << 21;
        cmd |= (opacity & 0x000000FF) << 24;

        return cmd;
    }

    /**
     * Updates a command to the latest format
     *
     * @param cmd Command to update
     * @param version Version the command was stored with
     *
     * @return Updated command
     */
    public static int updateCommand( int cmd, int version )
    {
        DrwCommand old_cmd = new DrwCommand();
        // A command that no step below matches, such as a draw end, is returned unchanged. Each
        // step resets old_cmd to its output, so an old command passes through every later step
        // whose condition also holds.
        int updated_cmd = cmd;

        old_cmd.setCommand( cmd );

        /* Pre 1001 draw commands were in the old format */
        if( version < 1001 && old_cmd.getType() == DRAW_CMD_TYPE )
        {
            // Rescale the old 0 -> 2047 range into 512 -> 1536
            int new_x = Utils.roundToInt( old_cmd.getX() * 1024.0f / 2047.0f + 512.0f );
            // Example: an old coordinate of 2047 maps to 2047 * 1024 / 2047 + 512 = 1536, and 0
            // maps to 512.
            int new_y = Utils.roundToInt( old_cmd.getY() * 1024.0f / 2047.0f + 512.0f );

            updated_cmd = buildDrawCommand( new_x, new_y, old_cmd.getAlpha() );
            old_cmd.setCommand( updated_cmd );
        }

        // Old size change format stored brush type and control as single bits
        if( version < 1002 && old_cmd.getType() == SIZE_CHANGE_CMD_TYPE )
        {
            int new_type;
            // Bit 19 held the old brush type flag: clear means hard, set means soft.
            if( ( (old_cmd.iCommandValue >> 19) & 0x00000001) == 0 )
            {
                new_type = BRUSHTYPE_HARD;
            }
            else
            {
                new_type = BRUSHTYPE_SOFT;
            }

            int new_ctl;
            // Bit 20 held the control flag inverted: clear gives variable opacity, set gives full
            // control.
            if( ( (old_cmd.iCommandValue >> 20) & 0x00000001) == 0 )
            {
                new_ctl = BRUSHCONTROL_VARIABLEOPACITY;
            }
            else
            {
                new_ctl = BRUSHCONTROL_FULL;
            }

            // Sizes are shifted down by 64
            int new_size = old_cmd.getSize() - 64;

            // The value is rebuilt in the pre-1070 layout, with control at bit 18 and type at bit
            // 20, so the next step can convert it. No opacity bits are set, so the next step reads
            // opacity 0. Example: old size 100 becomes 36.
            updated_cmd = SIZE_CHANGE_CMD_TYPE;
            updated_cmd |= (new_size << 2 );
            updated_cmd |= ( new_ctl << 18 );
            updated_cmd |= ( new_type << 20 );

            old_cmd.setCommand( updated_cmd );
        }

        // Update to brush engine, update brush type and brush control to new layout
        if( version < 1070 && old_cmd.getType() == SIZE_CHANGE_CMD_TYPE )
        {
            // brush control stays in 19:18
            // brush type was in 21:20, moves to 22:21
            // opacity was in 29:22, moves to 31:24
            int size = (old_cmd.iCommandValue >> 2)  & 0x0000FFFF;
            // The old 2-bit control and type fields widen into the current 3-bit fields, and the
            // old 8-bit opacity at [29:22] moves to the top byte.
            int opacity = (old_cmd.iCommandValue >> 22)  & 0x000000FF;
            int brush_type = (old_cmd.iCommandValue >> 20)  & 0x00000003;
            int brush_control = (old_cmd.iCommandValue >> 18)  & 0x00000003;

            updated_cmd = SIZE_CHANGE_CMD_TYPE;
            updated_cmd |= (size << 2);
            updated_cmd |= (brush_control << 18);
            updated_cmd |= (brush_type << 21);
            updated_cmd |= (opacity << 24);

            old_cmd.setCommand( updated_cmd );
        }
                                

        // This runs only for commands saved with exactly version 1070, so it never follows one of
        // the steps above.
        if( version == 1070 )
        {
            float part_project_factor = 1.375f;
            int type = old_cmd.getType();

            if( type == DRAW_CMD_TYPE )
            {
                // The axes are swapped: the new X is the old Y mirrored about 1024, scaled by
                // 1.375 and clamped to 0-2047, and the new Y is the old X unchanged. Example: old
                // Y 512 gives 1024 + 1.375 * 512 = 1728, and old Y 0 gives 2432, clamped to 2047.
                int y = Math.min( Math.max(Utils.roundToInt(1024.0f+
                            part_project_factor * (1024.0f-old_cmd.getY())), 0 ), 2047 );

                updated_cmd = buildDrawCommand( y, old_cmd.getX(), old_cmd.getAlpha() );
                old_cmd.setCommand( updated_cmd );
            }
            else if( type == SIZE_CHANGE_CMD_TYPE )
            {
                int new_size = Utils.roundToInt( ( (old_cmd.iCommandValue >> 2) & 0x0000FFFF  )
                       * part_project_factor );

                // Mask 0xFFFC0003 clears only the size bits [17:2], keeping the type, control,
                // brush type and opacity. Example: size 64 becomes 88.
                updated_cmd = (old_cmd.iCommandValue & 0xFFFC0003);
                updated_cmd |= (new_size << 2);
                old_cmd.setCommand( updated_cmd );
            }
            else if( type == COLOUR_CHANGE_CMD_TYPE )
            {
                // Swap the flip X and flip Y bits
                int new_flip_x = (((old_cmd.iCommandValue >> 27) & 0x00000001) << 26);
                int new_flip_y = (((old_cmd.iCommandValue >> 26) & 0x00000001) << 27);

                // 0xF3FFFFFF clears bits 26 and 27 before the swapped flips are ORed back in, so a
                // flip on X becomes a flip on Y, as X and Y of draw commands are swapped above.
                updated_cmd = (old_cmd.iCommandValue & 0xF3FFFFFF);
                updated_cmd |= new_flip_x | new_flip_y;
                old_cmd.setCommand( updated_cmd );
            }
        }

        return updated_cmd;
    }
}
