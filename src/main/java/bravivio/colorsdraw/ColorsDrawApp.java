/*
 * Renders a drawing stored as a .drw file of stroke commands in a Swing window, where the user can
 * scrub or replay it stroke by stroke and export frames as a PNG, a PNG sequence or an AVI.
 * Loading reads the file as little-endian 32-bit ints into a DrwHandler. setupDrwHandler then
 * sizes the renderer and the ImageRotator from the scale factor and enables the controls. The
 * position slider holds the playback state: its listener re-renders through updateImage, the
 * replay Timer steps it, and exports read it. AVI export hands this frame, as a FrameFeeder, to a
 * VideoMaker that calls getFrame, so mAviExportFrameCount must be set before the maker starts.
 */
package bravivio.colorsdraw;

import bravivio.avimaker.AviFileFilter;
import bravivio.avimaker.FrameFeeder;
import bravivio.avimaker.MotionJPEGAviMaker;
import bravivio.avimaker.PNGAviMaker;
import bravivio.avimaker.UncompressedAviMaker;
import bravivio.avimaker.VideoExportWaitDialog;
import bravivio.avimaker.VideoMaker;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class ColorsDrawApp extends javax.swing.JFrame implements FrameFeeder
{
    /**
     * Lower bound applied to the size multiplier typed into the scaling field; lower values are
     * raised to it.
     */
    private static final float kMinScaling = 0.5f;
    /**
     * Upper bound for the typed size multiplier; higher values are lowered to it.
     */
    private static final float kMaxScaling = 100.0f;
    /**
     * Number of buffered render states tried first by setupDrwHandler, which halves it on each
     * failed setup and resets it when it reaches zero.
     */
    static final int MAX_NUM_BUFFERED_STATES = 32;
    /**
     * Stays null until a file loads. Handlers that read it can only be reached after
     * setupDrwHandler has enabled the slider, the Play button or the Export menu.
     */
    DrwHandler iDrwHandler = null;
    /**
     * Rebuilt by every setupDrwHandler pass for the current render width and height, and used to
     * turn every displayed and exported frame.
     */
    ImageRotator iImageRotator;
    /**
     * Last directory of the load chooser, reused so the next load dialog opens there.
     */
    File iLoadChooserDirectory = null;
    /**
     * Shared by the PNG and all AVI save dialogs, so any export opens where the last one ended.
     */
    File iSaveChooserDirectory = null;
    /**
     * Output directory of the last PNG sequence export, used as the start of the next directory
     * chooser.
     */
    File mPngSeqDirectory = null;
    /**
     * Non-null only while playback runs; performStop stops the timer and clears this field.
     */
    Timer iReplayTimer = null;
    boolean iWasPortrait = false;
    boolean iPlaying = false;
    /**
     * Scale applied to the drawing's default size. The text field handler clamps it, and
     * setupDrwHandler may lower it when allocation fails.
     */
    float iSizeMultiplier = 1.0f;
	/**
	 * Number of frames in the current AVI export, which getFrame uses to spread strokes over
	 * frames; exportAsAviAction sets it from the dialog before the maker starts.
	 */
	int mAviExportFrameCount = 1;
	
    /**
     * Factory that lets exportAsAviAction share file choice, parameter dialog and waiting across
     * the uncompressed, PNG and Motion JPEG encoders; only the VideoMaker built here differs.
     */
    interface AviMakerMaker
    {
    	VideoMaker makeMaker(FrameFeeder frameFeeder, File aviFile, int frames_per_sec, int total_frames, int width, int height);
    }
    
    /** Creates new form ColorsDraw */
    public ColorsDrawApp()
    {
        // Builds and wires every control; the drawing controls stay disabled until a file is
        // loaded.
        initComponents();
    }

    /*
     * (non-Javadoc)
     * @see bravivio.avimaker.FrameFeeder#getFrame(int)
     */
    public BufferedImage getFrame(int frame_num)
    {
    	// Maps an export frame index to a stroke count, spreading the strokes evenly. Frame 0 is
    	// always blank and the last frame (or any beyond it) shows the whole drawing. With 7
    	// strokes and 4 frames the step is 7/3 ≈ 2.33, so frames 0 to 3 render 0, 2, 4 and 7
    	// strokes. A one-frame export renders only frame 0, so it is blank.
    	int render_frame;
    	if (frame_num == 0)
    	{
    		render_frame = 0;
    	}
    	else if (frame_num >= mAviExportFrameCount - 1)
    	{
    		render_frame = iDrwHandler.getNumStrokes();
    	}
    	else
    	{
    		if (frame_num == mAviExportFrameCount - 2)
    		{
    		}
    		// This branch runs only when 0 < frame_num < count - 1, so the count is at least 3 and
    		// the divisor at least 2; the float division keeps the fractional step.
    		float step = (float)iDrwHandler.getNumStrokes() / (mAviExportFrameCount - 1);
        	float float_current_frame = step * frame_num;
        	// The cast truncates, so intermediate frames round down to whole strokes.
        	render_frame = (int)float_current_frame;
        	// Guards against float rounding pushing the product past the real stroke count.
        	if (render_frame > iDrwHandler.getNumStrokes())
        	{
        		render_frame = iDrwHandler.getNumStrokes();
        	}
    	}
        BufferedImage frame_image = iDrwHandler.RenderUpTo(render_frame);
        int rot_index = rotationComboBox.getSelectedIndex();
        // Exported frames use the same rotation as the screen; exportAsAviAction swaps width and
        // height to match.
        frame_image = iImageRotator.rotateImage(frame_image, rot_index);
        return frame_image;
    }
    
    /**
     * Renders the first `stroke` strokes, rotates them by the selected orientation and shows the
     * result as the picture's icon. The slider listener, the rotation handler and setupDrwHandler
     * all call it, so the view always follows the slider value.
     */
    private void updateImage(int stroke)
    {
        BufferedImage frameImage = iDrwHandler.RenderUpTo(stroke);
        int rot_index = rotationComboBox.getSelectedIndex();
        frameImage = iImageRotator.rotateImage(frameImage, rot_index);
        iRenderedImage.setIcon(new ImageIcon(frameImage));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        iSizeMenuGroup = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        positionSlider = new javax.swing.JSlider();
        jPanel3 = new javax.swing.JPanel();
        playStopButton = new javax.swing.JButton();
        playBackwardsCheckBox = new javax.swing.JCheckBox();
        jPanel5 = new javax.swing.JPanel();
        rotationComboBox = new javax.swing.JComboBox();
        jLabel3 = new javax.swing.JLabel();
        iSizeScalingTextField = new javax.swing.JTextField();
        jPanel4 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        iPlaybackSpeedSlider = new javax.swing.JSlider();
        jScrollPane1 = new javax.swing.JScrollPane();
        iRenderedImage = new ScrollablePicture();
        jMenuBar1 = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        loadDrwFileMenuItem = new javax.swing.JMenuItem();
        exportMenu = new javax.swing.JMenu();
        savePngMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        mSaveMotionJPEGMenuItem = new javax.swing.JMenuItem();
        mSavePNGAVIMenuItem = new javax.swing.JMenuItem();
        saveAviMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        mSavePngSeqMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();

        // Closing the window ends the application, not just the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Colors! DS .drw file renderer");
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        jLabel1.setText("Playback position:");
        jPanel2.add(jLabel1);

        // Disabled until a drawing is set up; positionSliderStateChanged ignores changes while it
        // is disabled.
        positionSlider.setEnabled(false);
        positionSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                positionSliderStateChanged(evt);
            }
        });

        jPanel2.add(positionSlider);

        jPanel1.add(jPanel2);

        playStopButton.setText("Play");
        playStopButton.setEnabled(false);
        playStopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                playStopButtonActionPerformed(evt);
            }
        });

        jPanel3.add(playStopButton);

        playBackwardsCheckBox.setText("Play backwards");
        playBackwardsCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jPanel3.add(playBackwardsCheckBox);

        jPanel1.add(jPanel3);

        // The selected index goes straight to ImageRotator.rotateImage and is compared with its
        // ROTATE_090 and ROTATE_270 constants, so this order must match those constants.
        rotationComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Landscape", "Clockwise", "Upside-down", "Anti-clockwise" }));
        rotationComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rotationComboBoxActionPerformed(evt);
            }
        });

        jPanel5.add(rotationComboBox);

        jLabel3.setText("Size scaling:");
        jPanel5.add(jLabel3);

        iSizeScalingTextField.setColumns(5);
        iSizeScalingTextField.setText("1.0");
        // Fires when the user presses Enter in the field; the typed value is parsed and clamped
        // there.
        iSizeScalingTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                iSizeScalingTextFieldActionPerformed(evt);
            }
        });

        jPanel5.add(iSizeScalingTextField);

        jPanel1.add(jPanel5);

        jLabel2.setText("Playback speed:");
        jPanel4.add(jLabel2);

        // The value is frames per second for replay. The minimum of 1 keeps 1000 / fps from
        // dividing by zero, and 200 gives a 5 ms delay.
        iPlaybackSpeedSlider.setMaximum(200);
        iPlaybackSpeedSlider.setMinimum(1);
        iPlaybackSpeedSlider.setValue(60);
        iPlaybackSpeedSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                iPlaybackSpeedSliderStateChanged(evt);
            }
        });

        jPanel4.add(iPlaybackSpeedSlider);

        jPanel1.add(jPanel4);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        jScrollPane1.setViewportView(iRenderedImage);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        fileMenu.setText("File");
        loadDrwFileMenuItem.setText("Load .drw file");
        loadDrwFileMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadDrwFileMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(loadDrwFileMenuItem);

        jMenuBar1.add(fileMenu);

        exportMenu.setText("Export");
        // Disabled until a drawing loads; play disables it again and stop re-enables it.
        exportMenu.setEnabled(false);
        savePngMenuItem.setText("current frame");
        savePngMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                savePngMenuItemActionPerformed(evt);
            }
        });

        exportMenu.add(savePngMenuItem);

        exportMenu.add(jSeparator1);

        mSaveMotionJPEGMenuItem.setText("as Motion JPEG AVI");
        mSaveMotionJPEGMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mSaveMotionJPEGMenuItemActionPerformed(evt);
            }
        });

        exportMenu.add(mSaveMotionJPEGMenuItem);

        mSavePNGAVIMenuItem.setText("as PNG AVI");
        mSavePNGAVIMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mSavePNGAVIMenuItemActionPerformed(evt);
            }
        });

        exportMenu.add(mSavePNGAVIMenuItem);

        saveAviMenuItem.setText("as uncompressed AVI");
        saveAviMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAviMenuItemActionPerformed(evt);
            }
        });

        exportMenu.add(saveAviMenuItem);

        exportMenu.add(jSeparator2);

        mSavePngSeqMenuItem.setText("as PNG sequence");
        mSavePngSeqMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mSavePngSeqMenuItemActionPerformed(evt);
            }
        });

        exportMenu.add(mSavePngSeqMenuItem);

        jMenuBar1.add(exportMenu);

        helpMenu.setText("Help");
        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });

        helpMenu.add(aboutMenuItem);

        jMenuBar1.add(helpMenu);

        setJMenuBar(jMenuBar1);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void iSizeScalingTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_iSizeScalingTextFieldActionPerformed
        // Parses and clamps the typed scale, so "0.2" becomes 0.5 and "500" becomes 100.0. Text
        // that does not parse keeps the previous multiplier.
        float scaling;
        try
        {
            scaling = Float.parseFloat(iSizeScalingTextField.getText());
            if (scaling < kMinScaling)
            {
                scaling = kMinScaling;
            }
            else if (scaling > kMaxScaling)
            {
                scaling = kMaxScaling;
            }
        }
        catch (Throwable e)
        {
            scaling = iSizeMultiplier;
        }
        
        iSizeMultiplier = scaling;
        
        // With a drawing loaded, setupDrwHandler re-allocates at the new size and writes back the
        // value it settled on, which may be lower. Without one, the field is just normalised here.
        if (iDrwHandler != null)
        {
            setupDrwHandler();
            iRenderedImage.repaint();
        }
        else
        {
            iSizeScalingTextField.setText(Float.toString(iSizeMultiplier));
        }
    }//GEN-LAST:event_iSizeScalingTextFieldActionPerformed

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
        JOptionPane.showMessageDialog(this, "Colors! .drw file renderer\nBy Alex Example\nVersion: " + CommonThings.Version,
                "About", JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_aboutMenuItemActionPerformed

    /**
     * Runs one AVI export: choose and confirm the file, ask the dialog for the frame count and
     * rate, build the encoder through maker_maker, show the wait dialog, then stop and join the
     * maker before reading whether it succeeded. Any exception on the way leaves avi_written false
     * and shows the same error message.
     */
    private void exportAsAviAction(AviMakerMaker maker_maker)
    {
        JFileChooser chooser = new JFileChooser();
        FileFilter file_filter = new AviFileFilter();
        chooser.setFileFilter(file_filter);
        if (iSaveChooserDirectory != null)
        {
            chooser.setCurrentDirectory(iSaveChooserDirectory);
        }
        int returnVal = chooser.showSaveDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        	boolean good_to_go = true;
            File saveAviFile = chooser.getSelectedFile();
            iSaveChooserDirectory = chooser.getCurrentDirectory();
            if (saveAviFile.exists())
            {
                int n = JOptionPane.showConfirmDialog(this, "Are you sure you want to overwrite \""
                        + saveAviFile.getName() + "\"?", "Confirm overwrite", JOptionPane.YES_NO_OPTION);
                if (n != JOptionPane.YES_OPTION)
                {
                    good_to_go = false;
                }
            }
            if (good_to_go)
            {
                // Renders the current position only to learn the frame dimensions the encoder
                // needs.
                BufferedImage save_image = iDrwHandler.RenderUpTo(positionSlider.getValue());
                int width = save_image.getWidth();
                int height = save_image.getHeight();
                // Bytes in one frame at four bytes per pixel, passed to the parameter dialog with
                // the largest allowed frame count.
                int frame_size = width * height * 4;
                // One more frame than strokes, because getFrame's frame 0 shows the empty canvas.
                int max_frame_count = iDrwHandler.getNumStrokes() + 1;
                AviExportDialog aviParamsDialog = new AviExportDialog(this, max_frame_count,
                        frame_size);
                aviParamsDialog.setLocationRelativeTo(this);
                aviParamsDialog.setVisible(true);
                if (aviParamsDialog.goodToGo())
                {
                    boolean avi_written = false;
					// Must be stored before the maker starts, because getFrame reads it on every
					// call.
					mAviExportFrameCount = aviParamsDialog.getFrameCount();
                    try
                    {
                        // Opening in "rw" mode and setting the length to zero creates the file or
                        // empties an existing one before the maker writes to it.
                        RandomAccessFile avi_file = new RandomAccessFile(saveAviFile, "rw");
                        avi_file.setLength(0);
                        avi_file.close();
                        
                        // Clockwise and anti-clockwise rotations swap the frame dimensions
                        int rot_index = rotationComboBox.getSelectedIndex();
		                if (rot_index == ImageRotator.ROTATE_090 || rot_index == ImageRotator.ROTATE_270)
		                {
		                	int tmp = height;
		                	height = width;
		                	width = tmp;
		                }
		                
		                // Passes this frame as the FrameFeeder, so frames come from getFrame with
		                // the rotation applied.
		                VideoMaker maker = maker_maker.makeMaker(this, saveAviFile,
							aviParamsDialog.getFramesPerSecond(), mAviExportFrameCount, width, height);
		            	maker.start();
		            	
		                // The dialog receives the maker and the frame total. When setVisible
		                // returns, causeStop and join make sure the maker has finished before its
		                // result is read.
		                VideoExportWaitDialog waiter = new VideoExportWaitDialog(this, maker, mAviExportFrameCount);
		                waiter.setLocationRelativeTo(this);
		                waiter.setVisible(true);
		                
		                maker.causeStop();
		                maker.join();
		                avi_written = maker.wasSuccessfull();
                    }
                    catch (Throwable io_e)
                    {
                    }
                    
                    if (!avi_written)
                    {
                    	JOptionPane.showMessageDialog(this, "Failed to build the video file.",
                                "Video export error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }
    
    private void saveAviMenuItemActionPerformed(java.awt.event.ActionEvent evt) //GEN-FIRST:event_saveAviMenuItemActionPerformed
    {//GEN-HEADEREND:event_saveAviMenuItemActionPerformed
    	// Exports an uncompressed AVI; this handler differs from the other two AVI handlers only
    	// in the VideoMaker built.
    	exportAsAviAction(new AviMakerMaker()
    			{
					public VideoMaker makeMaker(FrameFeeder frameFeeder, File aviFile,
							int frames_per_sec, int total_frames, int width, int height)
					{
						return new UncompressedAviMaker(frameFeeder, aviFile, frames_per_sec, total_frames,
							width, height);
					}
    			});
    }//GEN-LAST:event_saveAviMenuItemActionPerformed

    private void iPlaybackSpeedSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_iPlaybackSpeedSliderStateChanged
        // Acts only after a drag has ended and only while replay runs; the new delay applies to
        // the running timer. For example, 60 fps gives 1000 / 60 = 16 ms.
        if (!iPlaybackSpeedSlider.getValueIsAdjusting() && iReplayTimer != null)
        {
            int fps = iPlaybackSpeedSlider.getValue();
            int timer_delay = 1000 / fps;
            iReplayTimer.setDelay(timer_delay);
        }
    }//GEN-LAST:event_iPlaybackSpeedSliderStateChanged

    /**
     * Sizes the renderer and rotator for the current multiplier, retrying with fewer buffered
     * states and then smaller scales when setup fails or throws. Starting at 1.1 it tries 32, 16,
     * 8, 4, 2 and 1 states at 1.1, then at 1.045, then at 0.99275. After that it gives up, because
     * the multiplier is below 1.0. On success it enables playback and export and shows the last
     * stroke.
     */
    private void setupDrwHandler()
    {
        boolean complete_failure = false;
        boolean success = false;
        int number_of_buffered_states = MAX_NUM_BUFFERED_STATES;
        boolean errored = false;
        int width = 0;
        int height = 0;
        // Halve the buffered states on failure; once exhausted, shrink the scaling by 5% and retry
        while (!complete_failure && !success)
        {
            width = (int)(iDrwHandler.getDefaultImageWidth() * iSizeMultiplier);
            height = (int)(iDrwHandler.getDefaultImageHeight() * iSizeMultiplier);
            // Dropping the old rotator before the gc and finalization requests lets its buffers be
            // reclaimed before the new, possibly larger ones are allocated.
            iImageRotator = null;
            Runtime.getRuntime().gc();
            Runtime.getRuntime().runFinalization();
            try
            {
                iImageRotator = new ImageRotator(width, height);
                success = iDrwHandler.setupForRending(width, height, number_of_buffered_states);
            }
            catch (Throwable e)
            {
                success = false;
            }
            if (!success)
            {
                // The count goes 32, 16, 8, 4, 2, 1, then 0, which starts the next scale step.
                number_of_buffered_states >>= 1;
                if (number_of_buffered_states == 0)
                {
                    number_of_buffered_states = MAX_NUM_BUFFERED_STATES;
                    if (iSizeMultiplier < 1.0f)
                    {
                        complete_failure = true;
                        // After the last retry fails the multiplier returns to 1.0, and the text
                        // field shows that value.
                        iSizeMultiplier = 1.0f;
                    }
                    else
                    {
                        // Each step removes 5% of the current value, so 2.0 becomes 1.9 and then
                        // 1.805.
                        float change = iSizeMultiplier / 100.0f * 5.0f;
                        iSizeMultiplier -= change;
                    }
                }
            }
        }
        if (complete_failure)
        {
            JOptionPane.showMessageDialog(this, "Failed to create renderer",
                    "Renderer Error", JOptionPane.ERROR_MESSAGE);
            errored = true;
        }
        else
        {
            iRenderedImage.setText("");
            exportMenu.setEnabled(true);
            playStopButton.setEnabled(true);
            positionSlider.setEnabled(true);
            // The slider range becomes 0 to the stroke count, and the value goes to the end so the
            // whole drawing shows.
            positionSlider.setMaximum(iDrwHandler.getNumStrokes());
            positionSlider.setValue(iDrwHandler.getNumStrokes());
            // A slider already at that value fires no change, as after a new scaling, so the
            // drawing is rendered here as well.
            updateImage(positionSlider.getValue());
            // Resizes the window to fit the newly sized image.
            pack();
        }
        // Shows the multiplier actually used, which may be lower than the one typed.
        iSizeScalingTextField.setText(Float.toString(iSizeMultiplier));
        // On failure the playback and export controls are disabled again, though iDrwHandler still
        // refers to the loaded drawing.
        if (errored)
        {
            exportMenu.setEnabled(false);
            playStopButton.setEnabled(false);
            positionSlider.setEnabled(false);
        }
    }

    /**
     * Assumes a timer is running; it is called only by the Stop button and by the replay tick,
     * both of which happen during playback. It re-enables the menus that playback disabled.
     */
    private void performStop()
    {
        iReplayTimer.stop();
        iReplayTimer = null;
        fileMenu.setEnabled(true);
        exportMenu.setEnabled(true);
        playStopButton.setText("Play");
        iPlaying = false;
    }
    
    private void replayTimerActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Each tick moves the slider one stroke in the direction of the checkbox; setValue fires
        // positionSliderStateChanged, which renders the frame. The checkbox is read on every tick,
        // so toggling it reverses playback mid-run.
        int current_stroke = positionSlider.getValue();
        // getSelectedObjects returns null when the box is unchecked, which means forward play.
        if (playBackwardsCheckBox.getSelectedObjects() == null)
        {
            if (current_stroke < iDrwHandler.getNumStrokes())
            {
                current_stroke++;
                positionSlider.setValue(current_stroke);
            }
            else
            {
                // Playback stops once the slider reaches the last stroke, or 0 when playing
                // backwards.
                performStop();
            }
        }
        else
        {
            if (current_stroke > 0)
            {
                current_stroke--;
                positionSlider.setValue(current_stroke);
            }
            else
            {
                performStop();
            }
        }
    }
    
    private void playStopButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_playStopButtonActionPerformed
        if (iPlaying)
        {
            performStop();
        }
        else
        {
            // When the slider already sits at the end in the chosen direction, it jumps to the
            // other end so there is something to replay.
            int current_frame = positionSlider.getValue();
            if (playBackwardsCheckBox.getSelectedObjects() == null)
            {
                if (current_frame == positionSlider.getMaximum())
                {
                    current_frame = 0;
                }
            }
            else
            {
                if (current_frame == 0)
                {
                    current_frame = positionSlider.getMaximum();
                }
            }
            // Setting the value renders the start frame at once, before the first timer tick.
            positionSlider.setValue(current_frame);
            
            int fps = iPlaybackSpeedSlider.getValue();
            int timer_delay = 1000 / fps;
            // A Swing Timer fires on the event thread, so ticks can update the slider and icon
            // directly. With the default speed of 60 the delay is 16 ms.
            iReplayTimer = new Timer(timer_delay, new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    replayTimerActionPerformed(evt);
                }
            });
            iPlaying = true;
            // File and Export are locked while playing, so no load or export can change the
            // drawing or slider under the timer.
            fileMenu.setEnabled(false);
            exportMenu.setEnabled(false);
            playStopButton.setText("Stop");
            iReplayTimer.start();
        }
    }//GEN-LAST:event_playStopButtonActionPerformed

    private void savePngMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_savePngMenuItemActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new PngFileFilter());
        if (iSaveChooserDirectory != null)
        {
            chooser.setCurrentDirectory(iSaveChooserDirectory);
        }
        chooser.setFileFilter(new PngFileFilter());
        int returnVal = chooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            iSaveChooserDirectory = chooser.getCurrentDirectory();
            
            // Saves the frame shown at the current slider position, rotated like the display.
            BufferedImage save_image = iDrwHandler.RenderUpTo(positionSlider.getValue());
            if (save_image != null)
            {
                boolean saved = false;
                String fail_message = "";
                
                File save_file = chooser.getSelectedFile();
                String name = save_file.getName().toLowerCase();
                // The check ignores case, so "Pic.PNG" is kept as is, while "pic" becomes
                // "pic.png".
                if (!name.endsWith(".png"))
                {
                    save_file = new File(save_file.getAbsoluteFile() + ".png");
                }
                try
                {
                    int rot_index = rotationComboBox.getSelectedIndex();
                    save_image = iImageRotator.rotateImage(save_image, rot_index);
                    // ImageIO.write returns false when no writer handles the format, which is
                    // reported as a write failure.
                    if (ImageIO.write(save_image, "png", save_file))
                    {
                        saved = true;
                    }
                    else
                    {
                        fail_message = "Write failed";
                    }
                }
                catch (Exception io_e)
                {
                    // Exceptions from rotation or writing are shown in the error dialog after the
                    // file name.
                    fail_message = io_e.getMessage();
                }

                if (!saved)
                {
                    JOptionPane.showMessageDialog(this, "Failed to save \""
                            + save_file.getName() + "\", " + fail_message,
                            "File error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }//GEN-LAST:event_savePngMenuItemActionPerformed

    private void rotationComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rotationComboBoxActionPerformed
        // Ignored until a drawing is set up. pack follows because quarter turns change the
        // window's shape.
        if (positionSlider.isEnabled()){
            updateImage(positionSlider.getValue());
            pack();
        }
    }//GEN-LAST:event_rotationComboBoxActionPerformed

    private void positionSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_positionSliderStateChanged
        // Rejects changes before setup has enabled the slider. setupDrwHandler enables the slider
        // before setting its range, so that render still runs.
        if (!positionSlider.isEnabled())
        {
            return;
        }
        int current_stroke = positionSlider.getValue();
        updateImage(current_stroke);
    }//GEN-LAST:event_positionSliderStateChanged

    private void loadDrwFileMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadDrwFileMenuItemActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new DrwFileFilter());
        if (iLoadChooserDirectory != null)
        {
            chooser.setCurrentDirectory(iLoadChooserDirectory);
        }
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            iLoadChooserDirectory = chooser.getCurrentDirectory();
            File file = chooser.getSelectedFile();
            // The file must be non-empty and a whole number of 4-byte commands, so 12 bytes give 3
            // commands and 10 bytes are rejected.
            int file_size = (int)file.length();
            if ((file_size > 0) && (file_size % 4 == 0))
            {
                int num_cmds = file_size / 4;
                int [] read_cmds = new int [num_cmds];
                try
                {
                    boolean read_good = true;
                    byte tmp_store [] = new byte[4];
                    FileInputStream in_draw = new FileInputStream(file);
                    for (int i =0; (i < num_cmds) && read_good; i++)
                    {
                        // A read returning anything but 4 bytes stops the loop and marks the file
                        // unreadable.
                        int read_num = in_draw.read(tmp_store);
                        if (read_num == 4)
                        {
                            // Assemble a little-endian 32-bit command
                            int command =
                                (tmp_store[0] & 0xFF)
                                | ((tmp_store[1] << 8) & 0xFF00)
                                | ((tmp_store[2] << 16) & 0xFF0000)
                                | ((tmp_store[3] << 24) & 0xFF000000);
                            // Each shifted byte is masked so sign extension of negative bytes
                            // cannot spill into the higher bytes; bytes 01 02 03 04 give
                            // 0x04030201.
                            read_cmds[i] = command;
                        }
                        else
                        {
                            read_good = false;
                        }
                    }
                    in_draw.close();
                    if (read_good)
                    {
                        try
                        {
                            // If the constructor throws UnsupportedDrwFileException, the
                            // assignment never happens, so any previously loaded drawing stays in
                            // place.
                            iDrwHandler = new DrwHandler(read_cmds);
                            setupDrwHandler();
                        }
                        catch (UnsupportedDrwFileException e)
                        {
                            JOptionPane.showMessageDialog(this,
                                    "Unsupported .drw file format \""
                                    + chooser.getSelectedFile().getName() + "\"",
                                    "File error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(this,
                                "Failed to read contents of \""
                                + chooser.getSelectedFile().getName() + "\"",
                                "File error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                catch (IOException io_e)
                {
                    JOptionPane.showMessageDialog(this,
                            "Failed to read contents of \""
                            + chooser.getSelectedFile().getName() + "\"",
                            "File error", JOptionPane.ERROR_MESSAGE);
                }
            }
            else
            {
                JOptionPane.showMessageDialog(this,
                        "File \"" + chooser.getSelectedFile().getName() + "\" "
                        + "is not a correctly formatted .drw file.",
                        "File error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }//GEN-LAST:event_loadDrwFileMenuItemActionPerformed

    private void mSavePngSeqMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_mSavePngSeqMenuItemActionPerformed
    {//GEN-HEADEREND:event_mSavePngSeqMenuItemActionPerformed
    	// A custom directories-only chooser, whose approve button sets the output folder for the
    	// sequence.
    	JFileChooser dir_getter = new JFileChooser();
    	dir_getter.setDialogType(JFileChooser.CUSTOM_DIALOG);
    	dir_getter.setDialogTitle("Set PNG sequence output directory");
    	dir_getter.setApproveButtonText("Set Directory");
    	dir_getter.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (mPngSeqDirectory != null)
        {
            dir_getter.setCurrentDirectory(mPngSeqDirectory);
        }
        // With a null parent the dialog is not tied to this window; the approve text was already
        // set above.
        int dialog_res = dir_getter.showDialog(null, null);
    	if (dialog_res == JFileChooser.APPROVE_OPTION)
    	{
			File output_dir = dir_getter.getSelectedFile();
			if (!output_dir.exists())
			{
				int n = JOptionPane.showConfirmDialog(this, "Directory \""
						+ output_dir.getName() + "\" does not exist, create now?",
							"Confirm directory create", JOptionPane.YES_NO_OPTION);
				if (n != JOptionPane.YES_OPTION)
				{
					return;
				}
				else
				{
					// If mkdir fails, the existence check below is false and the export ends with
					// no further message.
					output_dir.mkdir();
				}
			}
			if (output_dir.exists() && output_dir.isDirectory())
			{
				mPngSeqDirectory = output_dir;
				// Allows 1 to strokes + 1 frames, with the maximum as the default.
				int max_frame_count = iDrwHandler.getNumStrokes() + 1;
				PngSequenceDialog seq_dialog = new PngSequenceDialog(this, true);
				seq_dialog.setRange(1, max_frame_count, max_frame_count);
				seq_dialog.setVisible(true);
				int frame_count = seq_dialog.getFrameCount();
				// A frame count of zero or less exports nothing.
				if (frame_count > 0)
				{
					// The maker covers strokes 0 to the full count and writes into the chosen
					// directory.
					MultiPngMaker maker = new MultiPngMaker(
							iDrwHandler, 0, iDrwHandler.getNumStrokes(),
							frame_count, mPngSeqDirectory);
					MultiPngDialog dialog = new MultiPngDialog(this, maker, 
							0, iDrwHandler.getNumStrokes());
					// The maker starts before the progress dialog is shown.
					maker.start();
					dialog.setVisible(true);
					// Once the progress dialog returns, through Cancel or completion, the maker is
					// asked to stop.
					maker.causeExit();
				}
			}
    	}
    }//GEN-LAST:event_mSavePngSeqMenuItemActionPerformed

    private void mSaveMotionJPEGMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_mSaveMotionJPEGMenuItemActionPerformed
    {//GEN-HEADEREND:event_mSaveMotionJPEGMenuItemActionPerformed
    	// Exports a Motion JPEG AVI, passing the constant 0.4f as the encoder's last argument.
    	exportAsAviAction(new AviMakerMaker()
		{
			public VideoMaker makeMaker(FrameFeeder frameFeeder, File aviFile,
					int frames_per_sec, int total_frames, int width, int height)
			{
				return new MotionJPEGAviMaker(frameFeeder, aviFile, frames_per_sec,
					total_frames, width, height, 0.4f);
			}
		});
    }//GEN-LAST:event_mSaveMotionJPEGMenuItemActionPerformed

    private void mSavePNGAVIMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_mSavePNGAVIMenuItemActionPerformed
    {//GEN-HEADEREND:event_mSavePNGAVIMenuItemActionPerformed
    	// Exports an AVI whose frames are encoded as PNG; otherwise the same as the other AVI
    	// exports.
    	exportAsAviAction(new AviMakerMaker()
			{
				public VideoMaker makeMaker(FrameFeeder frameFeeder, File aviFile,
						int frames_per_sec, int total_frames, int width, int height)
				{
					return new PNGAviMaker(frameFeeder, aviFile, frames_per_sec,
						total_frames, width, height);
				}
			});
    }//GEN-LAST:event_mSavePNGAVIMenuItemActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // The frame is created on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run() {
                new ColorsDrawApp().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JMenu exportMenu;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JSlider iPlaybackSpeedSlider;
    /**
     * Scrollable view inside jScrollPane1; updateImage sets its icon, and setupDrwHandler clears
     * its text.
     */
    private ScrollablePicture iRenderedImage;
    private javax.swing.ButtonGroup iSizeMenuGroup;
    private javax.swing.JTextField iSizeScalingTextField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JMenuItem loadDrwFileMenuItem;
    private javax.swing.JMenuItem mSaveMotionJPEGMenuItem;
    private javax.swing.JMenuItem mSavePNGAVIMenuItem;
    private javax.swing.JMenuItem mSavePngSeqMenuItem;
    private javax.swing.JCheckBox playBackwardsCheckBox;
    private javax.swing.JButton playStopButton;
    private javax.swing.JSlider positionSlider;
    /**
     * Its selected index also sets the rotation of every exported frame.
     */
    private javax.swing.JComboBox rotationComboBox;
    private javax.swing.JMenuItem saveAviMenuItem;
    private javax.swing.JMenuItem savePngMenuItem;
    // End of variables declaration//GEN-END:variables
    
}
