/*
 * Does the part of the browser's Java plug-in for ColorsDrawApplet, which no registry serves:
 * it hands the applet its parameters (name=value arguments) and the current folder as its
 * document base, shows it in a window, and calls init(), start() and, on close, stop().
 *
 *   java -cp target/classes examples/AppletHost.java drwfile=drawing.drw orientation=portrait
 */
import bravivio.colorsdraw.ColorsDrawApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost
{
	@SuppressWarnings("removal")
	public static void main(String[] args) throws Exception
	{
		final Map<String, String> parameters = new HashMap<String, String>();
		for (String arg : args)
		{
			int equals = arg.indexOf('=');
			if (equals > 0)
			{
				parameters.put(arg.substring(0, equals), arg.substring(equals + 1));
			}
		}
		final URL document_base = new File("").getAbsoluteFile().toURI().toURL();

		final ColorsDrawApplet applet = new ColorsDrawApplet();
		applet.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return document_base; }
			public URL getCodeBase() { return document_base; }
			public String getParameter(String name) { return parameters.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});

		JFrame frame = new JFrame("ColorsDrawApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				applet.stop();
			}
		});
		frame.add(applet);
		frame.setSize(560, 620);
		applet.init();
		applet.start();
		frame.setVisible(true);
	}
}
