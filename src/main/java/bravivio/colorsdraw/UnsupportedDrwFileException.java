/*
 * Checked exception with a fixed message for an unsupported .drw file format.
 */
package bravivio.colorsdraw;

@SuppressWarnings("serial")
public class UnsupportedDrwFileException extends Exception {

    public UnsupportedDrwFileException() {
        super("Unsupported .drw file format");
    }

}
