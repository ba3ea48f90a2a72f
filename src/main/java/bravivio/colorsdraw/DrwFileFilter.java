package bravivio.colorsdraw;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets a file chooser show folders and .drw files.
 */
public class DrwFileFilter extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".drw");
	}

	public String getDescription()
	{
		return "Drawings (*.drw)";
	}
}
