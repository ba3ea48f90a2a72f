package bravivio.colorsdraw;

/**
 * With SHIFT 12, Mulitplier is 4096, so 1.5 is stored as 6144.
 */
public class Fixed
{
	/**
	 * Logical bit shift value.<br>
	 * Modify this value to adjust the precision.
	 */
	public static final int SHIFT = 12;
	
	/**
	 * Fixed-point multiplier, i.e. 1 shifted left by SHIFT.
	 */
	public static final int Mulitplier = (1 << SHIFT);
	
}
