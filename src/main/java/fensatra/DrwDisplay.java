/*
 * Compares a native drawing library with the Java renderer by sending the same commands to both
 * and showing three 240x160 panels: the native canvas, the Java render-state image, and a
 * black-and-white pixel diff. The Test button builds a fixed command list once per cycle, checks
 * the native distance and brush tables against the Java ones, then plays the whole list on each
 * press. The Run button reads a .drw header, checks how every command in the file upgrades, then
 * replays one stroke per 50 ms timer tick. Both paths share the native handle, the render state
 * and the diff step, and each stops any running replay first.
 */
package fensatra;

import bravivio.colorsdraw.DrwCommand;
import bravivio.colorsdraw.DrwFileFilter;
import bravivio.colorsdraw.DrwHeader;
import bravivio.colorsdraw.DrwHeaderException;
import bravivio.colorsdraw.DrwRenderer;
import bravivio.colorsdraw.DrwTables;
import bravivio.colorsdraw.ImagePanel;
import bravivio.colorsdraw.RenderState;
import bravivio.colorsdraw.brushdata.BristleBrush;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.Timer;

public class DrwDisplay extends javax.swing.JFrame {

    /**
     * Size of every canvas used for comparison; 240/160 gives the 1.5 aspect the test path passes
     * to both renderers.
     */
    final int DRW_WIDTH = 240;
    final int DRW_HEIGHT = 160;

    /**
     * Zero means no native context exists, and native drawing and dumps are skipped.
     */
    long mNativeHandle = 0;
    NativeColors mNativeColors;

    /**
     * Receives native canvas dumps; it is linked to the native panel only when the window opens.
     */
    BufferedImage mNativeImage = new BufferedImage(DRW_WIDTH, DRW_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    /**
     * Shown by the diff panel: white where the two renders match, black where they differ.
     */
    BufferedImage mDiffImage = new BufferedImage(DRW_WIDTH, DRW_HEIGHT, BufferedImage.TYPE_INT_ARGB);

    /**
     * Null until a .drw run starts, and set back to null when the file runs out.
     */
    Timer mDrawTimer = null;

    /**
     * Positioned at the next command to replay while a run is in progress.
     */
    FileInputStream mDrwFile;
    DrwHeader mDrwHeader;
    DrwRenderer mDrwRenderer;

    /**
     * -1 means the next Test press clears both canvases and rebuilds the list; otherwise it is the
     * index of the next command to play.
     */
    int mTestCommandIndex = -1;
    int[] mTestCommands;

    /**
     * Counts commands replayed in the current run; reset when a run starts, and only advanced
     * while a native context exists.
     */
    int mDrwCommandNumber;

    /**
     * Target image of the Java renderer; the Java panel shows whatever the render state returns as
     * its image.
     */
    BufferedImage mRenderStateImage = new BufferedImage(DRW_WIDTH, DRW_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    RenderState mRenderState = new RenderState();

    /**
     * Copies the native canvas into mNativeImage, which is the native panel's image. Without a native
     * context it does nothing, so the panel keeps its last contents. The copy length is the
     * image's pixel count, so the dump must hold at least that many entries.
     */
    private void UpdateImage() {
        if (mNativeHandle!=0) {
            int[] pixels = ((DataBufferInt)mNativeImage.getRaster().getDataBuffer()).getData();
            int[] dump = mNativeColors.dumpCanvas(mNativeHandle);
            System.arraycopy(dump, 0, pixels, 0, pixels.length);
        }
    }

    /** Creates new form DrwDisplay */
    public DrwDisplay() {
        // The Java renderer is built before the form so that it exists before any button can fire.
        mDrwRenderer = new DrwRenderer(new DrwTables(new BristleBrush()));
        initComponents();
        // These sizes replace the 480x320 preferred sizes set by the generated layout, because
        // they come after it.
        mNativeImagePanel.setPreferredSize(new Dimension(DRW_WIDTH, DRW_HEIGHT));
        mJavaImagePanel.setPreferredSize(new Dimension(DRW_WIDTH, DRW_HEIGHT));
        mDiffImagePanel.setPreferredSize(new Dimension(DRW_WIDTH, DRW_HEIGHT));
        // The diff panel's image is fixed here, while the native panel's image is set on window
        // open and the Java panel's image on each update.
        mDiffImagePanel.setImage(mDiffImage);
        mNativeColors = new NativeColors();
        // A zero handle means the library made no context, so the canvas is cleared only for a
        // real one.
        mNativeHandle = mNativeColors.setupNativeColors(DRW_WIDTH, DRW_HEIGHT);
        if (mNativeHandle!=0) {
            mNativeColors.clearCanvas(mNativeHandle);
        }
        mNativeImagePanel.invalidate();
        mJavaImagePanel.invalidate();
        mDiffImagePanel.invalidate();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        mTestButton = new javax.swing.JButton();
        mRunDrwButton = new javax.swing.JButton();
        mImagesPanel = new javax.swing.JPanel();
        mNativeImagePanel = new ImagePanel();
        mJavaImagePanel = new ImagePanel();
        mDiffImagePanel = new ImagePanel();

        // Dispose rather than exit, so windowClosed fires and the native context is released
        // there.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        mTestButton.setText("Test");
        mTestButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mTestButtonActionPerformed(evt);
            }
        });
        jPanel1.add(mTestButton);

        mRunDrwButton.setText("Run .drw");
        mRunDrwButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mRunDrwButtonActionPerformed(evt);
            }
        });
        jPanel1.add(mRunDrwButton);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        mNativeImagePanel.setMinimumSize(new java.awt.Dimension(320, 320));
        mNativeImagePanel.setPreferredSize(new java.awt.Dimension(480, 320));

        javax.swing.GroupLayout mNativeImagePanelLayout = new javax.swing.GroupLayout(mNativeImagePanel);
        mNativeImagePanel.setLayout(mNativeImagePanelLayout);
        mNativeImagePanelLayout.setHorizontalGroup(
            mNativeImagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 480, Short.MAX_VALUE)
        );
        mNativeImagePanelLayout.setVerticalGroup(
            mNativeImagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 320, Short.MAX_VALUE)
        );

        mImagesPanel.add(mNativeImagePanel);

        mJavaImagePanel.setPreferredSize(new java.awt.Dimension(480, 320));

        javax.swing.GroupLayout mJavaImagePanelLayout = new javax.swing.GroupLayout(mJavaImagePanel);
        mJavaImagePanel.setLayout(mJavaImagePanelLayout);
        mJavaImagePanelLayout.setHorizontalGroup(
            mJavaImagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 480, Short.MAX_VALUE)
        );
        mJavaImagePanelLayout.setVerticalGroup(
            mJavaImagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 320, Short.MAX_VALUE)
        );

        mImagesPanel.add(mJavaImagePanel);

        javax.swing.GroupLayout mDiffImagePanelLayout = new javax.swing.GroupLayout(mDiffImagePanel);
        mDiffImagePanel.setLayout(mDiffImagePanelLayout);
        mDiffImagePanelLayout.setHorizontalGroup(
            mDiffImagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        mDiffImagePanelLayout.setVerticalGroup(
            mDiffImagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        mImagesPanel.add(mDiffImagePanel);

        getContentPane().add(mImagesPanel, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

private void mTestButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mTestButtonActionPerformed
    if (mNativeHandle!=0) {
        // Stopping the replay keeps timer strokes from mixing with test commands in the same
        // canvases and render state.
        if (mDrawTimer!=null && mDrawTimer.isRunning()) {
            mDrawTimer.stop();
        }
        if (mTestCommandIndex<0) {
            mTestCommandIndex = 0;
            mNativeColors.clearCanvas(mNativeHandle);
            // An aspect of 1.5 matches the 240x160 canvas; the Java side gets the same value
            // below.
            mNativeColors.setAspect(mNativeHandle, 1.5f);

            // Scratch space; the list below fills 30 slots and is trimmed to that count
            // afterwards.
            int[] temp_commands = new int[100];
            int cmd_index = 0;

            // Each stroke is a size change (control, brush type, size 0.2, opacity 255), a colour
            // change, two to five draw points, then an end draw.
            temp_commands[cmd_index++] = TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_VARIABLEOPACITY, TestDrwCommand.BRUSHTYPE_HARD, 0.2f, 255);
            temp_commands[cmd_index++] = TestDrwCommand.CreateColorChange(0xff0000);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.0f, 0.0f, 0.7f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.3f, 0.3f, 0.5f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.5f, 0.5f, 0.3f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateEndDraw();

            temp_commands[cmd_index++] = TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_VARIABLESIZE, TestDrwCommand.BRUSHTYPE_HARD, 0.2f, 255);
            temp_commands[cmd_index++] = TestDrwCommand.CreateColorChange(0x00ff00);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(1.0f, 0.0f, 1.0f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.6f, 0.4f, 0.2f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateEndDraw();

            temp_commands[cmd_index++] = TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_DISTANCEOPACITY, TestDrwCommand.BRUSHTYPE_SOFT, 0.2f, 255);
            temp_commands[cmd_index++] = TestDrwCommand.CreateColorChange(0x0000ff);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(1.0f, 1.0f, 1.0f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.6f, 0.6f, 0.5f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateEndDraw();

            temp_commands[cmd_index++] = TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_VARIABLESIZEOPACITY, TestDrwCommand.BRUSHTYPE_SOFT, 0.2f, 255);
            temp_commands[cmd_index++] = TestDrwCommand.CreateColorChange(0x0000ff);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.0f, 1.0f, 1.0f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.4f, 0.6f, 0.5f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.2f, 0.6f, 0.2f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateEndDraw();

            temp_commands[cmd_index++] = TestDrwCommand.CreateSizeChange(TestDrwCommand.BRUSHCONTROL_VARIABLEOPACITY, TestDrwCommand.BRUSHTYPE_HARD, 0.2f, 255);
            temp_commands[cmd_index++] = TestDrwCommand.CreateColorChange(0xffff00);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(1.0f, 0.0f, 1.0f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.6f, 0.2f, 0.7f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.7f, 0.6f, 0.5f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.8f, 0.7f, 0.3f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateDraw(0.9f, 0.4f, 0.1f);
            temp_commands[cmd_index++] = TestDrwCommand.CreateEndDraw();

            // Trimmed to the filled count, so the replay loop plays exactly the 30 commands built
            // here.
            mTestCommands = new int[cmd_index];
            for (int i=0; i<mTestCommands.length; i++) {
                mTestCommands[i] = temp_commands[i];
            }

            // Resets the Java side to the blank state that clearCanvas gave the native side.
            mRenderState.initialise(mRenderStateImage, 0);
            mRenderState.clearImage();
            mDrwRenderer.setDrwAspectAndImageSize(1.5f, DRW_WIDTH, DRW_HEIGHT);
    
            // Test the dist table and the brush table
            DrwTables tables = new DrwTables(new BristleBrush());
            // The native distance table is compared element by element with the Java one; a length
            // mismatch is reported, and the loop runs over the Java length.
            int[] native_table = mNativeColors.getDistanceTable(mNativeHandle);
            int num_mismatches = 0;
            if (native_table.length!=tables.iDistTable.length) {
                System.out.printf("Native dist table is %d and java is %d big\n", native_table.length, tables.iDistTable.length);
            }
            for (int i=0; i<tables.iDistTable.length; i++) {
                if (tables.iDistTable[i]!=native_table[i]) {
                    System.out.printf("Dist table diff at %d: native %d java %d\n", i, native_table[i], tables.iDistTable[i]);
                    num_mismatches++;
                }
            }
            if (num_mismatches==0) {
                System.out.printf("Distance table is the same over %d elements\n", tables.iDistTable.length);
            }

            // Brush tables 0 and 1, the ones DrwTables builds, are compared, with the index passed
            // to the native side as the brush control.
            for (int brush=0; brush<2; brush++) {
                native_table = mNativeColors.getBrushTable(mNativeHandle, brush);
                num_mismatches = 0;
                if (native_table.length!=tables.iBrushTable[brush].length) {
                    System.out.printf("Native brush table %d is %d and java is %d big\n", brush, native_table.length, tables.iBrushTable[brush].length);
                }
                for (int i=0; i<tables.iBrushTable[brush].length; i++) {
                    if (tables.iBrushTable[brush][i]!=native_table[i]) {
                        System.out.printf("Brush table %d diff at %d: native %d java %d\n", brush, i, native_table[i], tables.iBrushTable[brush][i]);
                        num_mismatches++;
                    }
                }
                if (num_mismatches==0) {
                    System.out.printf("Brush table %d is the same over %d elements\n", brush, tables.iBrushTable[brush].length);
                }
            }
        }

        // Each command goes to the native context and then to the Java renderer, and after each
        // one the two alpha arrays are compared over the native length.
        for (int i=0; i<mTestCommands.length; i++) {
            mNativeColors.doCommand(mNativeHandle, mTestCommands[mTestCommandIndex]);
            mDrwRenderer.processCommand(mTestCommands[mTestCommandIndex], mRenderState);
            short[] native_alphas = mNativeColors.getAlphas(mNativeHandle);
            short[] java_alphas = mRenderState.getAlphas();
            boolean alpha_different = false;
            for (int j=0; j<native_alphas.length; j++) {
                if (native_alphas[j]!=java_alphas[j]) {
                    alpha_different = true;
                }
            }
            if (alpha_different) {
                // Only the index of the first differing command in each comparison is reported,
                // not the differing values.
                System.out.printf("Alphas different at command %d\n", mTestCommandIndex);
            }
            // After the last command the index wraps to -1, so the next press clears both canvases
            // and rebuilds the list; starting at 0, a press plays all 30 commands.
            mTestCommandIndex++;
            if (mTestCommandIndex>=mTestCommands.length) {
                mTestCommandIndex = -1;
            }
        }

        // Refreshes all three panels after the whole list has run, so only the final state is
        // shown.
        UpdateImage();
        mNativeImagePanel.repaint();
        mJavaImagePanel.setImage(mRenderState.getImage());
        mJavaImagePanel.repaint();

        getDiff();
        mDiffImagePanel.repaint();
    }
}//GEN-LAST:event_mTestButtonActionPerformed

private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // The native panel gets its image only here; getDiff reads that image, so it must be set
        // before any comparison.
        UpdateImage();
        mNativeImagePanel.setImage(mNativeImage);
        mNativeImagePanel.repaint();
}//GEN-LAST:event_formWindowOpened

private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // No replay tick may reach the native context once it is tidied up.
        if (mDrawTimer!=null) {
            mDrawTimer.stop();
        }
        // The context is released only if one was created.
        if (mNativeHandle!=0) {
            mNativeColors.tidyUp(mNativeHandle);
        }
}//GEN-LAST:event_formWindowClosed

    /**
     * Compares the native and Java images pixel by pixel as whole ARGB ints, writing opaque black
     * for a mismatch and opaque white for a match. It returns true if any pixel differs, and
     * relies on all three images having the same pixel count, 38400 for 240x160.
     */
    private boolean getDiff() {
        boolean different = false;

        int[] native_data = ((DataBufferInt)mNativeImagePanel.getImage().getRaster().getDataBuffer()).getData();
        int[] java_data = ((DataBufferInt)mJavaImagePanel.getImage().getRaster().getDataBuffer()).getData();
        int[] diff_data = ((DataBufferInt)mDiffImagePanel.getImage().getRaster().getDataBuffer()).getData();
        for (int i=0; i<native_data.length; i++) {
            if (native_data[i]!=java_data[i]) {
                diff_data[i] = 0xff000000;
                different = true;
            } else {
                diff_data[i] = 0xffffffff;
            }
        }

        return different;
    }

/**
 * Each tick replays one stroke: commands are read and sent to both renderers until a draw-end
 * command, then the panels are refreshed once.
 */
private void drawTimerActionPerformed(ActionEvent evt) {
    // A tick that arrives after the timer has been stopped does nothing.
    if (!mDrawTimer.isRunning()) {
        return;
    }
    try {
        int next_int;
        do {
            // At end of file readNextInt throws, which the catch below turns into the end of the
            // run.
            next_int = readNextInt(mDrwFile);
            if (mNativeHandle!=0) {
                // The raw command is upgraded separately by the native and Java code from the
                // header's original version. Each renderer gets its own result, so upgrade
                // differences show up in the images.
                int updated_command = mNativeColors.upgradeCommand(next_int, mDrwHeader.getOriginalVersion());
                int java_updated_command = DrwCommand.updateCommand(next_int, mDrwHeader.getOriginalVersion());
                if (mDrwCommandNumber==20) {
                    DrwCommand cmd = new DrwCommand();
                    cmd.setCommand(updated_command);
                    System.out.println("Command "+mDrwCommandNumber+": "+cmd);
                }
                mNativeColors.doCommand(mNativeHandle, updated_command);
                mDrwRenderer.processCommand(java_updated_command, mRenderState);

                short[] native_alphas = mNativeColors.getAlphas(mNativeHandle);
                short[] java_alphas = mRenderState.getAlphas();
                boolean alpha_different = false;
                for (int j=0; j<native_alphas.length; j++) {
                    if (native_alphas[j]!=java_alphas[j]) {
                        alpha_different = true;
                    }
                }
                // Without a native context, commands are still read up to the stroke end, but
                // nothing is drawn or counted.
                mDrwCommandNumber++;
            }
        // Keep going until a draw-end command
        } while ((next_int & 0x3)!=DrwCommand.DRAW_END_CMD_TYPE);
        // The panels are refreshed once per stroke rather than once per command.
        UpdateImage();
        mNativeImagePanel.repaint();
        mJavaImagePanel.setImage(mRenderState.getImage());
        mJavaImagePanel.repaint();
        if (getDiff()) {
        }
        mDiffImagePanel.repaint();
    } catch (IOException e) {
        mDrawTimer.stop();
        mDrawTimer = null;
        try {
            mDrwFile.close();
        } catch (IOException close_e) {}
    }
}

    /**
     * Reads four bytes as a little-endian int; for example, bytes 01 02 03 04 give 0x04030201. The
     * masks stop sign extension, so byte 0xff shifted by 0 contributes 0xff, not -1. Any read
     * count other than 4 throws "Complete", including end of file.
     */
    private static int readNextInt(FileInputStream file) throws IOException {
        int read_int = 0;
        byte[] temp_bytes = new byte[4];
        int read_num = file.read(temp_bytes);
        if (read_num==4) {
            read_int = ((temp_bytes[0]<<0) & 0x000000ff)|((temp_bytes[1]<<8) & 0x0000ff00)|((temp_bytes[2]<<16) & 0x00ff0000)|((temp_bytes[3]<<24) & 0xff000000);
        } else {
            throw new IOException("Complete");
        }
        return read_int;
    }

/**
 * Stops any replay, then reads the header from the chosen file. It checks the whole file's command
 * upgrades once, reopens the file at the first command, resets both renderers and starts replaying
 * one stroke per tick. I/O and header errors are printed and leave the timer stopped.
 */
private void mRunDrwButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mRunDrwButtonActionPerformed
        // Stopping the current replay first keeps the old timer from reading the file that is
        // reopened below.
        if (mDrawTimer!=null && mDrawTimer.isRunning()) {
            mDrawTimer.stop();
        }
        
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new DrwFileFilter());
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal==JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            try {
                // Open the file, closing any left from an earlier run
                if (mDrwFile!=null) {
                    mDrwFile.close();
                }
                mDrwFile = new FileInputStream(file);
                // The header's length is not known until it is parsed, so the maximum is read up
                // front; a file shorter than that throws and is reported by the outer catch.
                int[] header_buffer = new int[DrwHeader.kMaxHeaderNumInts];
                // Read what we can guarantee of the header
                for (int i=0; i<header_buffer.length; i++) {
                    header_buffer[i] = readNextInt(mDrwFile);
                }
                mDrwHeader = new DrwHeader(header_buffer);

                // When the real header is shorter, the read went into the commands, so the file is
                // reopened and moved past the header's byte size.
                if (mDrwHeader.getHeaderNumInts()<header_buffer.length) {
                    // Some of that read will have come from the file.
                    // Need to go back and start again
                    mDrwFile.close();
                    mDrwFile = new FileInputStream(file);
                    mDrwFile.skip(mDrwHeader.getHeaderByteSize());
                }

                // Test the updates
                int cmds_upgraded = 0;
                // Reads every remaining command until end of file ends the loop by exception. Each
                // command is upgraded by both sides, and any mismatch is printed with its index,
                // type bits and the three values.
                try {
                    while(true) {
                        int cmd = readNextInt(mDrwFile);
                        if (cmds_upgraded==7) {
                            System.out.println("print for testing");
                        }
                        int native_cmd = mNativeColors.upgradeCommand(cmd, mDrwHeader.getOriginalVersion());
                        int java_cmd = DrwCommand.updateCommand(cmd,mDrwHeader.getOriginalVersion());
                        if (native_cmd!=java_cmd) {
                            System.out.printf("Command %d type %d upgrade failed orig %08x native %08x java %08x\n",
                                    cmds_upgraded, cmd&0x3, cmd, native_cmd, java_cmd);
                        }
                        cmds_upgraded++;
                    }
                } catch (IOException inside_io_e) {}

                System.out.printf("%d commands upgraded\n", cmds_upgraded);

                // Start again
                mDrwFile.close();
                mDrwFile = new FileInputStream(file);
                // The file is reopened to sit at the first command; version 0 skips nothing, other
                // versions skip four bytes per header int.
                if (mDrwHeader.getVersion()!=0) {
                    mDrwFile.skip(mDrwHeader.getHeaderNumInts()*4);
                }
                // An unsupported header is only reported: no timer starts and both canvases keep
                // their contents.
                if (mDrwHeader.supported()) {
                    // The header is upgraded before its aspect is given to both renderers.
                    mDrwHeader.upgradeToLatest();
                    mNativeColors.clearCanvas(mNativeHandle);
                    mNativeColors.setAspect(mNativeHandle, mDrwHeader.getAspect());
                    mRenderState.initialise(mRenderStateImage, 0);
                    mRenderState.clearImage();
                    mDrwRenderer.setDrwAspectAndImageSize(mDrwHeader.getAspect(), DRW_WIDTH, DRW_HEIGHT);
                    mDrwCommandNumber = 0;
                    // Swing timers fire on the event thread, so ticks never run at the same time
                    // as button handlers.
                    mDrawTimer = new Timer(50, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            drawTimerActionPerformed(evt);
                        }
                    });
                    mDrawTimer.start();
                } else {
                    System.out.println("Unsupported .drw file "+file);
                }
            } catch (IOException io_e) {
                System.out.println("Cannot run "+file+": "+io_e);
            } catch (DrwHeaderException header_e) {
                System.out.println("Cannot run "+file+": "+header_e.getMessage());
            }
        }
}//GEN-LAST:event_mRunDrwButtonActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the frame on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                
                new DrwDisplay().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel1;
    private ImagePanel mDiffImagePanel;
    private javax.swing.JPanel mImagesPanel;
    private ImagePanel mJavaImagePanel;
    private ImagePanel mNativeImagePanel;
    private javax.swing.JButton mRunDrwButton;
    private javax.swing.JButton mTestButton;
    // End of variables declaration//GEN-END:variables

}
