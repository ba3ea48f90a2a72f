package bravivio.colorsdraw;

/**
 * Class just provide clean storage for the dirty regions
 * of the brush drawer data.
 *
 */
public class RectRegion
{
	/**
	 * Default constructor.
	 * Initializes the rect region to 0,0 to 0,0.
	 */
	public RectRegion()
	{
		// An all-zero region, so merging another region into it always pulls the origin into the
		// result.
		iMin_X = 0.0f;
		iMin_Y = 0.0f;
		iMax_X = 0.0f;
		iMax_Y = 0.0f;
	}
	
	
	/** 
	 * Creates a new instance of RectRegion.
	 * The min range is expected to be less than the max range.
	 * 
	 * @param aMin_X Region's origin X,
	 * @param aMin_Y Region's origin Y,
	 * @param aMax_X Region's extent X,
	 * @param aMax_Y Region's extent Y,
	 */
	public RectRegion( float aMin_X, float aMin_Y, float aMax_X, float aMax_Y )
	{
		// Values are stored as given; keeping min no greater than max is up to the caller.
		iMin_X = aMin_X;
		iMin_Y = aMin_Y;
		iMax_X = aMax_X;
		iMax_Y = aMax_Y;
	}
	
	
	/**
	 * Copies values of another rectangular region into this one.
	 */
	public void copy(RectRegion src)
	{
		iMin_X = src.iMin_X;
		iMin_Y = src.iMin_Y;
		iMax_X = src.iMax_X;
		iMax_Y = src.iMax_Y;
	}
	
	
	/**
	 * Extends the maximum bounds in the positive direction
	 * 
	 * @param aExtend_X Extends the X Region's extent by aExtend_X value,
	 * @param aExtend_Y Extends the Y Region's extent by aExtend_Y value,
	 */
	public void extendMax( float aExtend_X, float aExtend_Y )
	{
		iMax_X += aExtend_X;
		iMax_Y += aExtend_Y;
	}
	
	
	/**
	 * Extends the minimum bounds in the negative direction
	 * 
	 * @param aExtend_X Extends the X Region's origin by aExtend_X value,
	 * @param aExtend_Y Extends the Y Region's origin by aExtend_Y value,
	 */
	public void extendMin( float aExtend_X, float aExtend_Y )
	{
		// Subtracts, so positive amounts grow the region outward, as extendMax does by adding.
		iMin_X -= aExtend_X;
		iMin_Y -= aExtend_Y;
	}
	
	
	/**
	 * Merges the supplied Region with this one.
	 * 
	 * @param aRegion Region to be merged into 'this' Region.
	 */
	public void merge( RectRegion aRegion )
	{
		// Bounding-box union: each side takes the outermost of the two values.
		iMin_X = Math.min(iMin_X, aRegion.iMin_X);
		iMin_Y = Math.min(iMin_Y, aRegion.iMin_Y);
		iMax_X = Math.max(iMax_X, aRegion.iMax_X);
		iMax_Y = Math.max(iMax_Y, aRegion.iMax_Y);
	}
	
	public float iMin_X;
	public float iMin_Y;
	public float iMax_X;
	public float iMax_Y;
}
