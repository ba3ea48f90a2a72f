package bravivio.colorsdraw;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets a file chooser show folders and .png files.
 */
public class PngFileFilter extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".png");
	}

	public String getDescription()
	{
		return "PNG images (*.png)";
	}
}
