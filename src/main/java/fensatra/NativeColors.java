package fensatra;

/**
 * JNI access to the native Colors drawing library, used to compare its
 * output against the Java renderer.
 */
public class NativeColors {

    static {
        // Runs when the class is first used; if the ColorsJNI library cannot be found, that first
        // use fails and no native method is available.
        System.loadLibrary("ColorsJNI");
     }
    
    /**
     * Create the native drawing context
     * @param aWidth Width of the drawing area
     * @param aHeight Height of the drawing area
     * @return An opaque handle to the native data structure
     */
    native long setupNativeColors (int aWidth, int aHeight);

    /**
     * Get rid of the native drawing context
     * @param aHandle The handle to the native data structure
     */
    native void tidyUp(long aHandle);

    /**
     * Clear the drawing area
     */
    native void clearCanvas(long aHandle);

    /**
     * Get the contents of the current drawn image from Colors
     */
    native int[] dumpCanvas(long aHandle);

    /**
     * Send a command to the library for rendering into the canvas
     */
    native void doCommand(long aHandle, int aCommand);

    /**
     * Update a Command to the latest version
     */
    native int upgradeCommand (int aCommand, int aOriginalVersion);


    /**
     * Tell the library what the aspect ratio of the drawing area is
     */
    native void setAspect(long aHandle, float aAspect);

    /**
     * Get the distance table from the native library
     */
    native int[] getDistanceTable(long aHandle);

    /**
     * Get the brush table from the native library
     */
    native int[] getBrushTable(long aHandle, int aBrushControl);

    /**
     * Get the alpha values from the renderer's line cache.
     */
    native short[] getAlphas(long aHandle);


    /**
     * Test the Native-JNI interfaces for the DrwRenderer Class
     */
    public static void main (String arg[]) {

        System.out.println("Testing the JNI for Colors!");
        NativeColors native_colors = new NativeColors();
        // A zero handle means setup failed; no other call may be made with it.
        long handle = native_colors.setupNativeColors(320, 440);
        if (handle!=0) {
            native_colors.clearCanvas(handle);
            int[] colours = native_colors.dumpCanvas(handle);
            // A cleared canvas is expected to dump as all zeros, so every entry printed here is a
            // non-cleared pixel.
            for (int i=0; i<colours.length; i++) {
                if (colours[i]!=0) {
                    System.out.printf("Colour at %d id %08x\n", i, colours[i]);
                }
            }

            // Tidy up
            native_colors.tidyUp(handle);
        }
    }
}
