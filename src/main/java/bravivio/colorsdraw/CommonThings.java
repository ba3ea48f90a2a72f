package bravivio.colorsdraw;

public class CommonThings {
	/**
	 * Shown in the version label and returned by GetVersionText.
	 */
	public static final String Version = "1.3.2";
}
