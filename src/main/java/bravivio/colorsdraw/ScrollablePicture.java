package bravivio.colorsdraw;

/**
 * The rendered picture inside ColorsDrawApp's scroll pane.
 */
@SuppressWarnings("serial")
public class ScrollablePicture extends javax.swing.JLabel
{
}
