package bravivio.avimaker;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets a file chooser show folders and .avi files.
 */
public class AviFileFilter extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".avi");
	}

	public String getDescription()
	{
		return "AVI videos (*.avi)";
	}
}
