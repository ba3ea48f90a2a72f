package bravivio.colorsdraw;

public class CommonThings {
	/**
	 * Shown in the applet's version label and the About box, and returned by GetVersionText.
	 */
	public static final String Version = "1.3.2";
}
