/*
 * A modal dialog that lets the user choose a frame rate and a frame count for an AVI export while
 * showing the film's resulting duration and approximate file size. The caller constructs it with
 * the largest frame count and a per-frame byte estimate, shows it, and once the modal dialog is
 * hidden reads goodToGo, getFramesPerSecond and getFrameCount. Only the Export button copies the
 * slider values into the fields those getters return; Cancel or closing the window leave the
 * earlier values in place.
 */
package bravivio.colorsdraw;

import java.text.DecimalFormat;

import javax.swing.JSlider;

public class AviExportDialog extends javax.swing.JDialog {
	/**
	 * Becomes true only when Export is pressed; closing the window through its frame leaves it as
	 * it was.
	 */
	boolean good_to_go = false;
	/**
	 * Holds 30 until Export copies the slider's value, even though the slider itself starts at 24.
	 */
	int frames_per_second = 30;
	int mMaxFrames;
	/**
	 * Starts as the unclamped max_frames passed in and is replaced by the slider value on Export.
	 */
	int mFrameCount;
	/**
	 * Estimated bytes for a single frame, multiplied by the frame count to estimate the file size.
	 */
	private int mApproxFrameBytes;
		
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JLabel filmLengthLabel;
    private javax.swing.JSlider framesPerSecondSlider;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSlider mFramesInFilmSlider;
	
	public boolean goodToGo() {
		return good_to_go;
	}
	
	public int getFramesPerSecond() {
		return frames_per_second;
	}
	
	public int getFrameCount() {
		return mFrameCount;
	}
	
	/** Creates new form AviExportDialog */
    public AviExportDialog(java.awt.Frame parent, int max_frames, int approx_frame_bytes) {
    	// modal dialog
        super(parent, true);
        mFrameCount = max_frames;
        mMaxFrames = max_frames;
        if (mMaxFrames < 2) {
        	mMaxFrames = 2; // keep the slider maximum at or above its minimum of 2
        }
        mApproxFrameBytes = approx_frame_bytes;
        initComponents();
    }

	private void tidyUp() {
		setVisible(false);
	}

    /**
     * Pads the seconds part to two digits, so 5 seconds shows as "05".
     */
    DecimalFormat two_digit = new DecimalFormat("00");

	
	// Shows the film's duration and its approximate file size
	private void setFilmLength() {
        int num_frames = mFramesInFilmSlider.getValue();
        // Integer division drops any partial second; for example, 600 frames at 24 fps gives 25
        // seconds, shown as "0:25".
        int num_seconds = num_frames / framesPerSecondSlider.getValue();
        // Multiplying in float avoids int overflow for large films; for example, 600 frames of
        // 2,000,000 bytes gives 1.2e9, which falls in the GiB branch and prints as "1.1 GiB".
        float approx_bytes = (float)num_frames * mApproxFrameBytes; 
        String units = "";
        // The thresholds are strict, so sizes of 1024 bytes or less keep their byte count and
        // print with an empty unit.
        if (approx_bytes > (1024 * 1024 * 1024)) {
            approx_bytes = approx_bytes / (1024 * 1024 * 1024);
            units = "GiB";
        } else if (approx_bytes > (1024 * 1024)) {
            approx_bytes = approx_bytes / (1024 * 1024);
            units = "MiB";
        } else if (approx_bytes > 1024) {
            approx_bytes = approx_bytes / 1024;
            units = "KiB";
        }
        String approx_bytes_string = String.format("%.1f", approx_bytes);
		filmLengthLabel.setText("" + (num_seconds / 60) + ":" + two_digit.format((num_seconds % 60)) + " (about " + approx_bytes_string + " " + units + ")");
	}
	
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        framesPerSecondSlider = new javax.swing.JSlider();
        jPanel3 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        mFramesInFilmSlider = new javax.swing.JSlider();
        jPanel4 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        filmLengthLabel = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        exportButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window this way disposes the dialog without running either button handler.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
        });

        // Stacks the four panels vertically: frame rate, frame count, length readout and buttons.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        jLabel1.setText("Frames per second");
        jPanel2.add(jLabel1);

        framesPerSecondSlider.setMajorTickSpacing(1);
        framesPerSecondSlider.setMaximum(30);
        framesPerSecondSlider.setMinimum(12);
        framesPerSecondSlider.setPaintLabels(true);
        framesPerSecondSlider.setPaintTicks(true);
        // Snapping with a tick spacing of 1 keeps the rate on whole values from 12 to 30.
        framesPerSecondSlider.setSnapToTicks(true);
        framesPerSecondSlider.setValue(24);
        framesPerSecondSlider.setPreferredSize(new java.awt.Dimension(400, 41));
        framesPerSecondSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                framesPerSecondSliderStateChanged(evt);
            }
        });

        jPanel2.add(framesPerSecondSlider);

        getContentPane().add(jPanel2);

        jLabel2.setText("Frames in film");
        jPanel3.add(jLabel2);

        mFramesInFilmSlider.setMajorTickSpacing(10);
        mFramesInFilmSlider.setMinimum(1);
        mFramesInFilmSlider.setPaintTicks(true);
        // This range is provisional; formWindowActivated replaces the minimum, maximum and value
        // once the dialog is shown.
        mFramesInFilmSlider.setValue(1);
        mFramesInFilmSlider.setPreferredSize(new java.awt.Dimension(400, 41));
        mFramesInFilmSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                mFramesInFilmSliderStateChanged(evt);
            }
        });

        jPanel3.add(mFramesInFilmSlider);

        getContentPane().add(jPanel3);

        jLabel3.setText("Film Length: ");
        jPanel4.add(jLabel3);

        filmLengthLabel.setText("unknown");
        jPanel4.add(filmLengthLabel);

        getContentPane().add(jPanel4);

        exportButton.setText("Export");
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });

        jPanel1.add(exportButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        getContentPane().add(jPanel1);

        pack();
    }

    /**
     * Runs on every activation, so each time the dialog regains focus the frame slider is reset to
     * half the maximum. For example, with mMaxFrames at 600, ticks fall every 60 frames and the
     * value becomes 300.
     */
    private void formWindowActivated(java.awt.event.WindowEvent evt) {
    	mFramesInFilmSlider.setMaximum(mMaxFrames);
    	mFramesInFilmSlider.setMinimum(2);
    	mFramesInFilmSlider.setMajorTickSpacing(mMaxFrames / 10);
    	mFramesInFilmSlider.setPaintLabels(true);
    	int value = mMaxFrames / 2;
    	if (value < 2) {
    		value = 2;
    	}
    	// Changing the value fires the change listener, which replaces the initial "unknown" text
    	// with a computed length.
    	mFramesInFilmSlider.setValue(value);
    }

    private void framesPerSecondSliderStateChanged(javax.swing.event.ChangeEvent evt) {
        final JSlider source = (JSlider)evt.getSource();
        // Recomputes only after a drag ends, not on every intermediate position.
        if (!source.getValueIsAdjusting()) {
            setFilmLength();
        }
    }

    private void mFramesInFilmSliderStateChanged(javax.swing.event.ChangeEvent evt) {
    	final JSlider source = (JSlider)evt.getSource();
        if (!source.getValueIsAdjusting()) {
            setFilmLength();
        }
    }

    private void exportButtonActionPerformed(java.awt.event.ActionEvent evt) {
        good_to_go = true;
        // Reads both sliders here, so values chosen before Export are the only ones the getters
        // report.
        frames_per_second = framesPerSecondSlider.getValue();
        mFrameCount = mFramesInFilmSlider.getValue();
        tidyUp();

    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Reset explicitly in case Export had set it on an earlier showing of the same dialog.
        good_to_go = false;
        tidyUp();
    }

}
