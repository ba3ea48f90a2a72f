package bravivio.colorsdraw;

/** This exception indicates failure to understand the header of a .drw file */
public class DrwHeaderException extends Exception
{
	/**
	 * Thrown by DrwHeader's constructor for an empty or too-short buffer.
	 */
	public DrwHeaderException(String message)
	{
		// Call constructor of parent Exception
		super(message);
	}
}
