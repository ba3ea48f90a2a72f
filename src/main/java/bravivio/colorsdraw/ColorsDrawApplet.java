package bravivio.colorsdraw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorsDrawApplet extends JApplet {

	// Constants for things...
	
	static final int NUM_OF_BUFFERED_RENDER_STATES = 16;
	
	// Icons for drawing buttons
	
	Icon iPlayIcon;
	Icon iPauseIcon;
	Icon iRotateIcon;
	
	// Error strings for problems reading .drw file
	
	static final String[] iReadErrorStrings =
	{"No error",
	 "Strange .drw file length",
	 "Failed to download entire .drw file",
	 "Read exception"};
	
	// Rotation options parameter values
	
	static final int LANDSCAPE = 0;
	static final int PORTRAIT_CW = 1;
	static final int UPSIDEDOWN = 2;
	static final int PORTRAIT_CCW = 3;
	static final int PORTRAIT = 4;
	 
	// The rotation orientation
	
	int iOrientation = LANDSCAPE;
	 
	// The background colour
	
	Color iBgColour;
	
	// The drw file URL
	
	URL iDrwFileURL = null;
	
	// The default background colour
	
	static final int DEFAULT_COLOUR = 0xeeeeee;
	
	int iBckGrdColour = DEFAULT_COLOUR;
	
	// The image panel
	
	ImagePanel iImagePanel = new ImagePanel();
	
	// Image rotator
	
	ImageRotator iImageRotator;
	
	// Download and render progress bars
	
	JProgressBar iDownloadProgress = new JProgressBar();
	JProgressBar iRenderProgress = new JProgressBar();

	// The drw file length
	
	int iDrwFileLength;
	
	// The buffer to download the drw file into
	
	byte[] iDownloadBuffer;
	
	// The downloader
	
	Downloader iMyDownloader = null;
	
	// The drw handler
	
	DrwHandler iDrwHandler;
	
	// The download timer, initialisation timer and replay timer
	
	Timer iDownloadTimer = null;
	Timer iInitialiseTimer = null;
	/**
	 * Every 16 ms one more stroke is shown by advancing the slider.
	 */
	Timer iReplayTimer = new Timer(16, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			replayTimerActionPerformed(evt);
		}
	});
	
    // Number of commands, for initialisation
    
    int iNumOfCommands;
    
	// The initialiser
	
	Initialiser iMyInitialiser = null;
	 
	// The portrait CW rotation state
	
	boolean iPortraitCW = false;
	
    // The applet state constants
    
    static final int INITIAL_STATE = 0;
    static final int BEGIN_STATE = 1;
    static final int DOWNLOADING_STATE = 2;
    static final int PLAYBACK_STATE = 3;
    static final int ERROR_STATE = 4;
    
    // My current state
    
    int iMyState = INITIAL_STATE;
    
	/**
	 *  Initialiser which prepares things for rending
	 */
	class Initialiser extends Thread {
		/**
		 * If setup fails once, it runs garbage collection and finalization and retries exactly
		 * once. iRenderGood is false only if the retry also fails.
		 */
		public void run() {
			iRenderGood = true;
			boolean setup_good = iDrwHandler.setupForRending(iDrwHandler.getDefaultImageWidth(),
				iDrwHandler.getDefaultImageHeight(), NUM_OF_BUFFERED_RENDER_STATES);
			if (!setup_good) {
				Runtime.getRuntime().gc();
				Runtime.getRuntime().runFinalization();
				iRenderGood = iDrwHandler.setupForRending(iDrwHandler.getDefaultImageWidth(),
					iDrwHandler.getDefaultImageHeight(), NUM_OF_BUFFERED_RENDER_STATES);
			}
		}
		boolean iRenderGood = true;
		/**
		 * Returns -1 when setup failed, which the initialise timer treats as fatal.
		 */
		public int getLastCommand() {
			if (iRenderGood) {
				return iDrwHandler.getLastCommandExecuted();
			}
			else {
				return -1;
			}
		}
	}
	
	/**
	 *  Downloader which downloads the specified .drw file
	 */
	class Downloader extends Thread {
		int iDownloadSize;
		volatile int iBytesDownloaded;
		InputStream iInStream;
		public Downloader(int aDownloadSize, InputStream aInStream) {
			iDownloadSize = aDownloadSize;
			iBytesDownloaded = 0;
			iInStream = aInStream;
		}
		public void run() {
			try {
				do {
					int download_amount = iDownloadSize - iBytesDownloaded;
					if (download_amount > 1024) {
						download_amount = 1024;
					}
					// read() may return fewer bytes than asked for, so the loop keeps going until
					// the buffer is full. Each call asks for at most 1024 bytes.
					int num_bytes = iInStream.read(iDownloadBuffer, iBytesDownloaded, download_amount);
					// End of stream before iDownloadSize bytes is a failure. The -1 both ends the
					// loop and tells the download timer the download failed.
					if (num_bytes == -1) {
						iBytesDownloaded = -1;
					}
					else { 
						iBytesDownloaded += num_bytes;
					}
				}
				while ( (iBytesDownloaded >= 0) && (iBytesDownloaded < iDownloadSize) );
			}
			catch (Throwable e) {
				// Any failure, including a full buffer or a closed stream, is reported as -1 to
				// the polling timer.
				iBytesDownloaded = -1;
			}
			try {
				iInStream.close();
			}
			catch (Throwable e) {
			}
			return;
		}
		/**
		 * Polled every 500 ms by the download timer. Returns -1 on failure and equals
		 * iDownloadSize when complete.
		 */
		int getDownloaded() {
			return iBytesDownloaded;
		}
	}

		
	/**
	 *  Enters an error state and displays the specified error text.
	 */
	
	private void setError(String error, String error2, String error3) {
		JPanel panel = new JPanel();
		iMyState = ERROR_STATE;
		Container container = getContentPane();
		// A colour equal to the default leaves Swing's own background, so "eeeeee" behaves the
		// same as no parameter.
		if (iBckGrdColour != DEFAULT_COLOUR) {
			panel.setBackground(iBgColour);
		}
		container.removeAll();
		panel.add(new JLabel(error));
		if (error2 != null) {
			panel.add(new JLabel(error2));
		}
		if (error3 != null) {
			panel.add(new JLabel(error3));
		}
		container.add(panel);
		container.validate();
		container.repaint();
	}

	/**
	 * Single-message form; the extra labels are left out when null.
	 */
	private void setError(String error) {
		setError(error, null, null);
	}
	
	
	/**
	 *  Performs a stop
	 */
	
	private void performStop() {
		iReplayTimer.stop();
		iPlayStopButton.setIcon(iPlayIcon);
	}
	
	
	/**
	 *  Updates the image to reflect the current state
	 */
	
	private void updateImage(int stroke) {
		BufferedImage frameImage = iDrwHandler.RenderUpTo(stroke);
		// PORTRAIT lets the rotate button flip between clockwise and counter-clockwise. The other
		// orientations pass straight through.
		if (iOrientation == PORTRAIT) {
			frameImage = iImageRotator.rotateImage(frameImage, (iPortraitCW) ? (PORTRAIT_CW) : (PORTRAIT_CCW));
		}
		else {
			frameImage = iImageRotator.rotateImage(frameImage, iOrientation);
		}
		iImagePanel.setImage(frameImage);
		iImagePanel.repaint();
	}
	
	
	/**
	 * Initialization method that will be called after the applet is loaded
	 * into the browser.
	 */
	public void init() {
		// Load various icons for buttons
		iPlayIcon = new ImageIcon(getClass().getResource("/bravivio/colorsdraw/icondata/PlayIcon.png"));
		iPauseIcon = new ImageIcon(getClass().getResource("/bravivio/colorsdraw/icondata/PauseIcon.png"));
		iRotateIcon = new ImageIcon(getClass().getResource("/bravivio/colorsdraw/icondata/RotateIcon.png"));
		iMyState = INITIAL_STATE;
		String drwFilePath = getParameter("drwfile");
		String bckGrdColourString = getParameter("bgcolour");
		String orientation = getParameter("orientation");
		if (drwFilePath != null) {
			try {
				// A relative path is resolved against the page's URL. A malformed URL leaves this
				// null, and start() then reports the error.
				iDrwFileURL = new URL(getDocumentBase(), drwFilePath);
			}
			catch (Throwable e) {
				iDrwFileURL = null;
			}
		}
		if (bckGrdColourString != null) {
			try {
				// The value is hex without a prefix, for example "336699". Masking keeps only 24
				// RGB bits, so "-1" becomes 0xffffff. Unparsable text falls back to the default.
				iBckGrdColour = Integer.parseInt(bckGrdColourString, 16);
				iBckGrdColour = iBckGrdColour & 0xffffff;
			}
			catch (Throwable e) {
				iBckGrdColour = DEFAULT_COLOUR;
			}
		}
		if (orientation != null) {
			if (orientation.equals("portrait")) {
				iOrientation = PORTRAIT;
			}
			else if (orientation.equals("portrait_cw")) {
				iOrientation = PORTRAIT_CW;
			}
			else if (orientation.equals("portrait_ccw")) {
				iOrientation = PORTRAIT_CCW;
			}
			else if (orientation.equals("upsidedown")) {
				iOrientation = UPSIDEDOWN;
			}
		}
		try {
			// Components are built on the event thread, and init() waits for that before
			// returning.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					initComponents();
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Setup initial components
	 */
	private void setupInitialComponents() {
		iVersionLabel.setText("version: " + CommonThings.Version);
		iPlayStopButton.setIcon(iPlayIcon);
		iRotationButton.setIcon(iRotateIcon);
        iBgColour = new Color(iBckGrdColour);
        if (iBckGrdColour != DEFAULT_COLOUR) {
            iBeginPanel.setBackground(iBgColour);
            iControlsPanel.setBackground(iBgColour);
            iPositionSlider.setBackground(iBgColour);
            iBeginVersionPanel.setBackground(iBgColour);
        }
	}
	
	/**
	 * Sets up the image panel
	 */
	private void setupImagePanel() {
		int width = iDrwHandler.getRenderImageWidth();
		int height = iDrwHandler.getRenderImageHeight();
		// All portrait modes swap width and height, since the rendered image is turned a quarter
		// turn.
		if ((iOrientation == PORTRAIT) || (iOrientation == PORTRAIT_CW) || (iOrientation == PORTRAIT_CCW)) {
			iImagePanel.setPreferredSize(new Dimension(height, width));
			iImagePanel.setMinimumSize(new Dimension(height, width));
		}
		else {
			iImagePanel.setPreferredSize(new Dimension(width, height));
			iImagePanel.setMinimumSize(new Dimension(width, height));
		}
	}

	/**
	 * Start method
	 */
	public void start() {
		// Only INITIAL_STATE and DOWNLOADING_STATE do anything. Restarting in playback or error
		// state keeps the current display.
		switch(iMyState) {
			case INITIAL_STATE: {
				// initial state
				if (iDrwFileURL == null) {
					// The URL was invalid or null
					String drw_file = getParameter("drwfile");
					if (drw_file == null) {
						setError("No .drw file specified, cannot continue.");
					}
					else {
						setError("Cannot access \"" + drw_file + "\", not continuing.");
					}
					break;
				}
				// Setup the initial components
				setupInitialComponents();
				// Setup the rotate button, if rotation is in effect
				if (iOrientation == PORTRAIT) {
					iRotationButton.setPreferredSize(new Dimension(18, 18));
					iRotationButton.setEnabled(false);
					iControlsPanel.add(iRotationButton);
					iRotationButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							iRotationButtonActionPerformed(evt);
						}
					});
				}
				iMyState = BEGIN_STATE;
				break;
			}
			// The applet was stopped mid-download, so the UI is rebuilt and the user must press
			// Begin again.
			case DOWNLOADING_STATE: {
				// Replace the content pane, and re-initialise the components
				Container container = getContentPane();
				container.removeAll();			
				initComponents();
				setupInitialComponents();
				// The rebuilt controls panel needs the rotate button again.
				if (iOrientation == PORTRAIT) {
					iControlsPanel.add(iRotationButton);
				}
				iMyState = BEGIN_STATE;
				break;
			}
			default: {
				// do nothing
				break;
			}
		}
	}

	/**
	 * Stop method, this is where any cleanup will be done
	 */
	public void stop() {
		// The initialiser thread is not interrupted here. The timers stop, the download stream is
		// closed so its thread ends, and the references are dropped.
		if (iReplayTimer.isRunning()) {
			performStop();
		}
		if (iDownloadTimer != null) {
			if (iDownloadTimer.isRunning()) {
				iDownloadTimer.stop();
			}
		}
		if (iInitialiseTimer != null) {
			if (iInitialiseTimer.isRunning()) {
				iInitialiseTimer.stop();
			}
		}
		if (iMyDownloader != null) {
			try {
				iMyDownloader.iInStream.close();
			}
			catch (Throwable e) {
			}
			iMyDownloader = null;
		}
		if (iMyInitialiser != null) {
			iMyInitialiser = null;
		}
	}
	
	/** This method is called from within the init() method to
	 * initialize the form.
	 */
	private void initComponents() {
		iControlsPanel = new JPanel();
		iPositionSlider = new JSlider();
		iPlayStopButton = new JButton();
		iBeginPanel = new JPanel();
		iBeginVersionPanel = new JPanel();
		iBeginButton = new JButton();
		iVersionLabel = new JLabel();

		//---- iPositionSlider ----
		iPositionSlider.setEnabled(false);
		iPositionSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				iPositionSliderStateChanged(evt);
			}
		});

		iControlsPanel.add(iPositionSlider);

		//---- iPlayStopButton ----
		iPlayStopButton.setEnabled(false);
		iPlayStopButton.setMinimumSize(new Dimension(16, 16));
		iPlayStopButton.setPreferredSize(new Dimension(18, 18));
		iPlayStopButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				iPlayStopButtonActionPerformed(e);
			}
		});

		iControlsPanel.add(iPlayStopButton);

		getContentPane().add(iControlsPanel, BorderLayout.SOUTH);

		//======== iBeginVersionPanel ========
		iBeginVersionPanel.setLayout(new BoxLayout(iBeginVersionPanel, BoxLayout.Y_AXIS));

		//---- iBeginButton ----
		iBeginButton.setText("Begin playback");
		iBeginButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				iBeginButtonActionPerformed(e);
			}
		});

		iBeginVersionPanel.add(iBeginButton);

		//---- iVersionLabel ----
		iVersionLabel.setFont(new Font("Dialog", 0, 8));
		iVersionLabel.setText("Unknown version");
		iBeginVersionPanel.add(iVersionLabel);

		iBeginPanel.add(iBeginVersionPanel);

		getContentPane().add(iBeginPanel, BorderLayout.CENTER);
	}

	private void iPositionSliderStateChanged(ChangeEvent evt) {
		// Ignores intermediate drag events so only the released position is rendered. Programmatic
		// setValue from the replay timer also lands here and redraws each stroke.
		if (iPositionSlider.getValueIsAdjusting() == false) {
			// place a frame in the image panel to show the user where they've set the bar
			int current_stroke = iPositionSlider.getValue();
			updateImage(current_stroke);
		}
	}
	
	/**
	 * Initialise timer action performed 
	 */
	private void initialiseTimerActionPerformed(ActionEvent evt) {
		// Track the initialiser's progress until it has finished.
		int command = iMyInitialiser.getLastCommand();
		// Finishing waits until the thread has died, so the render size and stroke count are final
		// by then.
		if (command >= 0) {
			iRenderProgress.setValue(command);
			if (!iMyInitialiser.isAlive()) {
				iInitialiseTimer.stop();
				iInitialiseTimer = null;
				// The rotator is built from the render size, which is only known once setup has
				// finished.
				iImageRotator = new ImageRotator(iDrwHandler.getRenderImageWidth(), iDrwHandler.getRenderImageHeight());
				setupImagePanel();
				iBeginPanel.removeAll();
				iBeginPanel.add(iImagePanel);
				iImagePanel.invalidate();
				iBeginPanel.validate();
				iBeginPanel.repaint();
				// Slider range is 0 to the stroke count, so each slider value is the number of
				// strokes to draw.
				iPositionSlider.setMinimum(0);
				iPositionSlider.setMaximum(iDrwHandler.getNumStrokes());
				iPositionSlider.setValue(iDrwHandler.getNumStrokes());
				iPlayStopButton.setEnabled(true);
				iPositionSlider.setEnabled(true);
				iRotationButton.setEnabled(true);
				// With the slider at its maximum, the play handler rewinds to 0, so playback
				// starts from the beginning automatically.
				iPlayStopButtonActionPerformed(null);
				iMyState = PLAYBACK_STATE;
			}
		}
		else {
			iInitialiseTimer.stop();
			iInitialiseTimer = null;
			setError("Initial setup failed, cannot continue.");
		}
	}

	/**
	 * Download timer action performer
	 */
	private void downloadTimerActionPerformed(ActionEvent evt) {
		// Track the downloader's progress until the whole file has arrived.
		int downloaded = iMyDownloader.getDownloaded();
		// -1 means the downloader hit end of stream or an exception.
		if (downloaded != -1) {
			iDownloadProgress.setValue(downloaded);
			if (downloaded == iDrwFileLength) {
				iDownloadTimer.stop();
				iDownloadTimer = null;
				// download succeeded
				int[] commands = new int[iDrwFileLength / 4];
				for (int i = 0; i < commands.length; i++) {
					int byte_index = i * 4;
					
					// Decodes four bytes as a little-endian int. Each mask discards the sign
					// extension of the Java byte, so bytes 01 02 03 04 give 0x04030201. Any
					// trailing bytes past a multiple of four are ignored: a length of 10 gives 2
					// commands.
					int command = (iDownloadBuffer[byte_index + 0] & 0xff)
									| ((iDownloadBuffer[byte_index + 1] << 8) & 0xff00)
									| ((iDownloadBuffer[byte_index + 2] << 16) & 0xff0000)
									| ((iDownloadBuffer[byte_index + 3] << 24) & 0xff000000);
					commands[i] = command;
				}
				try {
					iDrwHandler = new DrwHandler(commands);
                    iNumOfCommands = iDrwHandler.getNumCommands();
					// A file that decodes to zero commands is rejected here rather than reaching
					// the initialiser.
					if (iNumOfCommands > 0) {
						// Setup the render progress bar, and
						// kick off the initialiser thread
						iRenderProgress.setMinimum(0);
						iRenderProgress.setMaximum(iNumOfCommands);
						iRenderProgress.setValue(0);
						iMyInitialiser = new Initialiser();
						iMyInitialiser.start();
						// Progress is polled every 500 ms instead of being pushed from the worker
						// thread.
						iInitialiseTimer = new Timer(500, new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								initialiseTimerActionPerformed(evt);
							}
						});
						iInitialiseTimer.start();
					}
					else {
						setError(".drw file is not good, cannot continue.");
					}
				}
				catch (UnsupportedDrwFileException e) {
					setError("Unsupported .drw file format, cannot continue.");
				}
			}
		}
		else {
			// download failed
			iDownloadTimer.stop();
			iDownloadTimer = null;
			setError(".drw file download failed, cannot continue.");
		}
	}
	
	/**
	 * Returns the version text
	 */
	public String GetVersionText() {
		return CommonThings.Version;
	}
	
	/**
	 *  Download and render the specified drw file
	 */
	
	public void BeginDownload() {
		boolean errored = false;
		// The Begin panel is cleared first, so every exit from this method must repopulate it or
		// replace the content via setError.
		iBeginPanel.removeAll();
		iPositionSlider.setEnabled(false);
		iPlayStopButton.setEnabled(false);
		iRotationButton.setEnabled(false);
		try {
			URLConnection drw_file_connection = iDrwFileURL.openConnection();
			iDrwFileLength = drw_file_connection.getContentLength();
			// getContentLength() returns -1 when the server sends no length. Unknown and empty
			// lengths both go to the error path, since the buffer is sized from this value.
			if (iDrwFileLength > 0) {
				// Setup the downloader
				iDownloadProgress.setMinimum(0);
				iDownloadProgress.setMaximum(iDrwFileLength);
				iDownloadProgress.setValue(0);
				iDownloadBuffer = new byte[iDrwFileLength];
				// Kick off the downloader, upon which we setup a timer to moniter
				// when it's done.
				iMyDownloader = new Downloader(iDrwFileLength, drw_file_connection.getInputStream());
				iMyDownloader.start();
				iDownloadTimer = new Timer(500, new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						downloadTimerActionPerformed(evt);
					}
				});
				iDownloadTimer.start();
				iMyState = DOWNLOADING_STATE;
			}
			else {
				errored = true;
			}
		}
		catch (Throwable e) {
			errored = true;
		}
		if (!errored) {
			JPanel panel1 = new JPanel();
			panel1.setLayout(new BoxLayout(panel1, BoxLayout.PAGE_AXIS));
	        panel1.setBackground(iBgColour);
			JPanel panel2 = new JPanel();
			panel2.setLayout(new BoxLayout(panel2, BoxLayout.PAGE_AXIS));
	        panel2.setBackground(iBgColour);
			panel1.add(new JLabel("Download"));
			panel1.add(iDownloadProgress);
			iBeginPanel.add(panel1);
			panel2.add(new JLabel("Initial setup"));
			panel2.add(iRenderProgress);
			iBeginPanel.add(panel2);
			iBeginPanel.validate();
			iBeginPanel.repaint();
		}
		else {
			setError("Failed to download .drw file, cannot continue.");
		}
	}

	private void iBeginButtonActionPerformed(ActionEvent evt) {
		BeginDownload();
	}

	private void iRotationButtonActionPerformed(ActionEvent evt) {
		// Switch the ratation state, and update the image
		iPortraitCW = !iPortraitCW;
		updateImage(iPositionSlider.getValue());
	}

	private void replayTimerActionPerformed(ActionEvent evt) {
		// When the replay timer is fired, display strokes until we've
		// displayed them all.
		int current_stroke = iPositionSlider.getValue();
		// Playback stops once every stroke is shown.
		if (current_stroke < iDrwHandler.getNumStrokes()) {
			// display another stroke
			current_stroke++;
			iPositionSlider.setValue(current_stroke);
		}
		else {
			// we're done
			performStop();
		}
	}
	
	private void iPlayStopButtonActionPerformed(ActionEvent evt) {
		// Fire up a timer to make the strokes appear and remove the play button
		if (iReplayTimer.isRunning()) {
			// the replay timer is already running, so turn it off again
			performStop();
		}
		else {
			// start the replay timer going, and display the stop image
			int current_frame = iPositionSlider.getValue();
			// Pressing play at the end rewinds to 0 before replaying.
			if (current_frame == iPositionSlider.getMaximum()) {
				current_frame = 0;
			}
			iPositionSlider.setValue(current_frame);
			iPlayStopButton.setIcon(iPauseIcon);
			iReplayTimer.start();
		}
	}
	private JButton iRotationButton = new JButton();
	private JButton iBeginButton;
	private JPanel iBeginPanel;
	private JPanel iBeginVersionPanel;
	private JPanel iControlsPanel;
	private JButton iPlayStopButton;
	private JSlider iPositionSlider;
	private JLabel iVersionLabel;
}
