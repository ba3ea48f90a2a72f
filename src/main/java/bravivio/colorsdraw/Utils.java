/*
 * Float-to-int helpers that either round half up by adding 0.5 and truncating (2.5 gives 3) or
 * just truncate.
 */
package bravivio.colorsdraw;

public class Utils {
    
    public static int roundToInt(float value) {
        return (int) (value + 0.5f);
    }
    
    public static int truncToInt(float value) {
        return (int) value;
    }
}
