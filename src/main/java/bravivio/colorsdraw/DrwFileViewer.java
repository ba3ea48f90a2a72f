/*
 * A Swing window that opens a binary .drw file, reads it as little-endian 32-bit words, shows the
 * header fields parsed by DrwHeader in read-only text fields, and lists the drawing commands one
 * per line with their raw hex value. The Open handler fills iDrwCommands (commands converted by
 * DrwCommand.updateCommand for the file's version), counts the display lines into iNumLines,
 * resets iStartLine, then calls setUpTextArea. The text area is not inside a scroll pane:
 * setUpTextArea rewrites only the lines that fit, and the separate scroll bar and text-area
 * resizes both trigger a fresh render from the shared iStartLine.
 */
package bravivio.colorsdraw;

import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.BoundedRangeModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DrwFileViewer extends javax.swing.JFrame {
	/**
	 * Directory of the last approved open dialog, so the next dialog starts there; while null the
	 * chooser keeps its default directory.
	 */
	File iLoadChooserDirectory = null;
	/**
	 * Command words following the header, already converted for the file's version; while null
	 * setUpTextArea only clears the text area.
	 */
	int[] iDrwCommands = null;
	
	/** Creates new form DrwFileViewer */
	public DrwFileViewer() {
		initComponents();
	}
	
	/**
	 * Includes one extra blank line per DRAW_END_CMD_TYPE command, e.g. 10 commands of which 2 are
	 * end commands give 12.
	 */
	int iNumLines; // Number of lines of text to asses full output
	/**
	 * Index into the virtual full listing (blank lines included) of the first line shown;
	 * setUpTextArea clamps it so the last page is full.
	 */
	int iStartLine; // Used for scrolling text area.
	/**
	 * Kept in a field so setUpTextArea can remove and re-add this exact instance around its own
	 * setValues call.
	 */
	ChangeListener iScrollListener = new ChangeListener() {
		public void stateChanged(ChangeEvent evt) {
			scrollStateChanged(evt);
		}
	};
	
	/**
	 * Skips events while the thumb is being dragged, so the text is rebuilt once when the drag
	 * ends rather than on every intermediate value.
	 */
	private void scrollStateChanged(ChangeEvent evt) {
		BoundedRangeModel model = iCommandsScrollBar.getModel();
		if (!model.getValueIsAdjusting()) {
			iStartLine = model.getValue();
			setUpTextArea();
		}
	}
	
	/**
	 * Renders only the window of lines that fits the text area's height, starting at iStartLine,
	 * and syncs the scroll bar's value, extent and maximum to that window.
	 */
	private void setUpTextArea() {
		
		// Note: Assume iCommandsTextArea font is fixed width.
		iCommandsTextArea.setText("");
		
		if (iDrwCommands!=null) {
			int font_height = iCommandsTextArea.getFontMetrics(iCommandsTextArea.getFont()).getHeight();
			int height = iCommandsTextArea.getHeight();
			// Integer division drops any partial line, e.g. a height of 100 with a font height of
			// 15 fits 6 lines.
			int num_lines_avail = height / font_height;
			// When everything fits, start at the top and size the window to the listing; otherwise
			// pull iStartLine back so the window ends at the last line, e.g. 12 lines, 5 available
			// and start 9 gives 9+5 >= 12, so start becomes 7.
			if (num_lines_avail >= iNumLines) {
				iStartLine = 0;
				num_lines_avail = iNumLines;
			} else {
				if (iStartLine + num_lines_avail >= iNumLines) {
					iStartLine = iNumLines - num_lines_avail;
				}
			}
			// Without detaching the listener, setValues would fire scrollStateChanged, which calls
			// back into this method.
			iCommandsScrollBar.getModel().removeChangeListener(iScrollListener);
			// The extent is the number of visible lines, so the thumb's size shows what fraction
			// of the listing is on screen.
			iCommandsScrollBar.setValues(iStartLine, num_lines_avail, 0, iNumLines);
			iCommandsScrollBar.getModel().addChangeListener(iScrollListener);
			
			String some_indent = "    ";
			String no_indent = "";
			
			DrwCommand the_command = new DrwCommand();
			int lines_printed = 0;
			int line_count = 0;
			// line_count tracks the position in the full listing for every command, while
			// lines_printed counts only what was appended; lines before iStartLine are counted but
			// skipped, and the loop stops once the window is filled.
			for (int i=0; (i<iDrwCommands.length) && (lines_printed<num_lines_avail); i++) {
				the_command.setCommand(iDrwCommands[i]);
				String indent;
				// Draw commands are indented four spaces so they read as nested under the non-draw
				// commands around them.
				if (the_command.getType()==DrwCommand.DRAW_CMD_TYPE) {
					indent = some_indent;
				} else {
					indent = no_indent;
				}
				if (line_count>=iStartLine) {
					// The raw word is printed as eight zero-padded hex digits, e.g. 42 becomes
					// 0x0000002a, followed by the indent and the decoded command.
					iCommandsTextArea.append(String.format("0x%08x: ", iDrwCommands[i]) + indent + the_command.toString() + "\n");
					lines_printed++;
					// Type 1 commands are followed by a blank line
					if (the_command.getType()==DrwCommand.DRAW_END_CMD_TYPE) {
						iCommandsTextArea.append("\n");
						lines_printed++;
					}
				}
				// Advancing for skipped commands, including the blank line after end commands,
				// keeps line_count in step with how iNumLines was counted.
				line_count++;
				if (the_command.getType()==DrwCommand.DRAW_END_CMD_TYPE) {
					line_count++;
				}
			}
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		// Builds the form: a four-column grid of label and field pairs at the top, the status
		// label at the bottom, and the command text area with its scroll bar in the centre, plus a
		// File menu with Open.
		jPanel1 = new javax.swing.JPanel();
		jPanel2 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		iIdTextField = new javax.swing.JTextField();
		jLabel2 = new javax.swing.JLabel();
		iVersionTextField = new javax.swing.JTextField();
		jLabel3 = new javax.swing.JLabel();
		iInitialVersionTextField = new javax.swing.JTextField();
		jLabel4 = new javax.swing.JLabel();
		iSavedVersionTextField = new javax.swing.JTextField();
		jLabel5 = new javax.swing.JLabel();
		iNumStrokesTextField = new javax.swing.JTextField();
		jLabel6 = new javax.swing.JLabel();
		iTimeTextField = new javax.swing.JTextField();
		jLabel7 = new javax.swing.JLabel();
		iNumSavedTextField = new javax.swing.JTextField();
		jLabel8 = new javax.swing.JLabel();
		iPlatformTextField = new javax.swing.JTextField();
		jLabel9 = new javax.swing.JLabel();
		iAspectTextField = new javax.swing.JTextField();
		jLabel10 = new javax.swing.JLabel();
		iFlagsTextField = new javax.swing.JTextField();
		jLabel11 = new javax.swing.JLabel();
		iDummyTextField0 = new javax.swing.JTextField();
		jLabel12 = new javax.swing.JLabel();
		iDummyTextField1 = new javax.swing.JTextField();
		jLabel13 = new javax.swing.JLabel();
		iDummyTextField2 = new javax.swing.JTextField();
		jLabel14 = new javax.swing.JLabel();
		iDummyTextField3 = new javax.swing.JTextField();
		jLabel15 = new javax.swing.JLabel();
		iDummyTextField4 = new javax.swing.JTextField();
		jLabel16 = new javax.swing.JLabel();
		iNumCommandsTextField = new javax.swing.JTextField();
		jLabel17 = new javax.swing.JLabel();
		iAuthorTextField = new javax.swing.JTextField();
		jLabel18 = new javax.swing.JLabel();
		iOriginalAuthorTextField = new javax.swing.JTextField();
		jLabel19 = new javax.swing.JLabel();
		iNameTextField = new javax.swing.JTextField();
		iStatusLabel = new javax.swing.JLabel();
		iOutputPanel = new javax.swing.JPanel();
		iCommandsTextArea = new javax.swing.JTextArea();
		iCommandsScrollBar = new javax.swing.JScrollBar();
		jMenuBar1 = new javax.swing.JMenuBar();
		iFileMenu = new javax.swing.JMenu();
		iOpenMenuItem = new javax.swing.JMenuItem();

		// Closing the window ends the whole application.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		jPanel1.setLayout(new java.awt.BorderLayout());

		// Zero rows lets the grid grow as needed; four columns place two label and field pairs on
		// each row.
		jPanel2.setLayout(new java.awt.GridLayout(0, 4));

		jLabel1.setText("ID");
		jPanel2.add(jLabel1);

		iIdTextField.setColumns(12);
		iIdTextField.setEditable(false);
		// Placeholder text, replaced by the header values when a file loads.
		iIdTextField.setText("jTextField1");
		jPanel2.add(iIdTextField);

		jLabel2.setText("Version");
		jPanel2.add(jLabel2);

		iVersionTextField.setColumns(12);
		iVersionTextField.setEditable(false);
		iVersionTextField.setText("jTextField1");
		jPanel2.add(iVersionTextField);

		jLabel3.setText("Initial version");
		jPanel2.add(jLabel3);

		iInitialVersionTextField.setColumns(12);
		iInitialVersionTextField.setEditable(false);
		iInitialVersionTextField.setText("jTextField1");
		jPanel2.add(iInitialVersionTextField);

		jLabel4.setText("Saved version");
		jPanel2.add(jLabel4);

		iSavedVersionTextField.setColumns(12);
		iSavedVersionTextField.setEditable(false);
		iSavedVersionTextField.setText("jTextField1");
		jPanel2.add(iSavedVersionTextField);

		jLabel5.setText("Number of strokes");
		jPanel2.add(jLabel5);

		iNumStrokesTextField.setColumns(12);
		iNumStrokesTextField.setEditable(false);
		iNumStrokesTextField.setText("jTextField1");
		jPanel2.add(iNumStrokesTextField);

		jLabel6.setText("Time");
		jPanel2.add(jLabel6);

		iTimeTextField.setColumns(12);
		iTimeTextField.setEditable(false);
		iTimeTextField.setText("jTextField1");
		jPanel2.add(iTimeTextField);

		jLabel7.setText("Times saved");
		jPanel2.add(jLabel7);

		iNumSavedTextField.setColumns(12);
		iNumSavedTextField.setEditable(false);
		iNumSavedTextField.setText("jTextField1");
		jPanel2.add(iNumSavedTextField);

		jLabel8.setText("Platform");
		jPanel2.add(jLabel8);

		iPlatformTextField.setColumns(12);
		iPlatformTextField.setEditable(false);
		iPlatformTextField.setText("jTextField1");
		jPanel2.add(iPlatformTextField);

		jLabel9.setText("Aspect");
		jPanel2.add(jLabel9);

		iAspectTextField.setColumns(12);
		iAspectTextField.setEditable(false);
		iAspectTextField.setText("jTextField1");
		jPanel2.add(iAspectTextField);

		jLabel10.setText("Flags");
		jPanel2.add(jLabel10);

		iFlagsTextField.setColumns(12);
		iFlagsTextField.setEditable(false);
		iFlagsTextField.setText("jTextField1");
		jPanel2.add(iFlagsTextField);

		jLabel11.setText("dummy0");
		jPanel2.add(jLabel11);

		iDummyTextField0.setColumns(12);
		iDummyTextField0.setEditable(false);
		iDummyTextField0.setText("jTextField1");
		jPanel2.add(iDummyTextField0);

		jLabel12.setText("dummy1");
		jPanel2.add(jLabel12);

		iDummyTextField1.setColumns(12);
		iDummyTextField1.setEditable(false);
		iDummyTextField1.setText("jTextField1");
		jPanel2.add(iDummyTextField1);

		jLabel13.setText("dummy2");
		jPanel2.add(jLabel13);

		iDummyTextField2.setColumns(12);
		iDummyTextField2.setEditable(false);
		iDummyTextField2.setText("jTextField1");
		jPanel2.add(iDummyTextField2);

		jLabel14.setText("dummy3");
		jPanel2.add(jLabel14);

		iDummyTextField3.setColumns(12);
		iDummyTextField3.setEditable(false);
		iDummyTextField3.setText("jTextField1");
		jPanel2.add(iDummyTextField3);

		jLabel15.setText("dummy4");
		jPanel2.add(jLabel15);

		iDummyTextField4.setColumns(12);
		iDummyTextField4.setEditable(false);
		iDummyTextField4.setText("jTextField1");
		jPanel2.add(iDummyTextField4);

		jLabel16.setText("Number of commands");
		jPanel2.add(jLabel16);

		iNumCommandsTextField.setColumns(12);
		iNumCommandsTextField.setEditable(false);
		iNumCommandsTextField.setText("jTextField1");
		jPanel2.add(iNumCommandsTextField);

		jLabel17.setText("Author");
		jPanel2.add(jLabel17);

		// The author and name fields get no column count, so their width comes only from the grid
		// cell.
		iAuthorTextField.setEditable(false);
		iAuthorTextField.setText("jTextField1");
		jPanel2.add(iAuthorTextField);

		jLabel18.setText("Original author");
		jPanel2.add(jLabel18);

		iOriginalAuthorTextField.setEditable(false);
		iOriginalAuthorTextField.setText("jTextField2");
		jPanel2.add(iOriginalAuthorTextField);

		jLabel19.setText("Name");
		jPanel2.add(jLabel19);

		iNameTextField.setEditable(false);
		iNameTextField.setText("jTextField3");
		jPanel2.add(iNameTextField);

    jPanel1.add(jPanel2, java.awt.BorderLayout.NORTH);

    iStatusLabel.setText("Hello");
    jPanel1.add(iStatusLabel, java.awt.BorderLayout.SOUTH);

    // This panel's resize handler does nothing; re-rendering on resize happens through the text
    // area's own listener added below.
    iOutputPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentResized(java.awt.event.ComponentEvent evt) {
        iOutputPanelComponentResized(evt);
      }
    });
    iOutputPanel.setLayout(new java.awt.BorderLayout());

    iCommandsTextArea.setColumns(20);
    iCommandsTextArea.setEditable(false);
    // setUpTextArea relies on this fixed-width font's line height to work out how many lines fit;
    // style 0 is plain.
    iCommandsTextArea.setFont(new java.awt.Font("Courier New", 0, 12));
    iCommandsTextArea.setRows(5);
    // No scroll pane wraps the text area, so scrolling is done by rewriting its text from the
    // scroll bar's value.
    iCommandsTextArea.setAutoscrolls(false);
    iCommandsTextArea.addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentResized(java.awt.event.ComponentEvent evt) {
        iCommandsTextAreaComponentResized(evt);
      }
    });
    iOutputPanel.add(iCommandsTextArea, java.awt.BorderLayout.CENTER);

    iOutputPanel.add(iCommandsScrollBar, java.awt.BorderLayout.EAST);

    jPanel1.add(iOutputPanel, java.awt.BorderLayout.CENTER);

    getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

    iFileMenu.setText("File");
    iOpenMenuItem.setText("Open");
    iOpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        iOpenMenuItemActionPerformed(evt);
      }
    });

    iFileMenu.add(iOpenMenuItem);

    jMenuBar1.add(iFileMenu);

    setJMenuBar(jMenuBar1);

    // Sizes the frame to its components' preferred sizes.
    pack();
  }

  /**
   * The number of lines that fit depends on the text area's height, so each resize re-renders the
   * visible window.
   */
  private void iCommandsTextAreaComponentResized(ComponentEvent evt) {
  	setUpTextArea();
  }

private void iOutputPanelComponentResized(java.awt.event.ComponentEvent evt) {
}

	/**
	 * Lets the user pick a .drw file, reads it whole into an int buffer, parses the header, fills
	 * the header fields and status label, builds the command list and line count, and renders the
	 * first page.
	 */
	private void iOpenMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new DrwFileFilter());
		if (iLoadChooserDirectory!=null) {
			chooser.setCurrentDirectory(iLoadChooserDirectory);
		}
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Remembered before any validation, so the next dialog reopens here even if this file
			// is rejected.
			iLoadChooserDirectory = chooser.getCurrentDirectory();
			File file = chooser.getSelectedFile();
			int file_size = (int)file.length();
			// The content must be whole 32-bit words, e.g. 30 bytes is rejected while 32 bytes
			// gives 8 ints; empty files are rejected too.
			if ((file_size<=0) || ((file_size%4)!=0)) {
				JOptionPane.showMessageDialog(this,
						"File \"" + chooser.getSelectedFile().getName() + "\" " +
						"is not a correctly formatted .drw file.",
						"File error",
						JOptionPane.ERROR_MESSAGE);
			} else {
				int num_ints_in_file = file_size / 4;
				int[] cmd_buffer = new int[num_ints_in_file];
				try {
					boolean read_good = true;
					byte[] tmp_store = new byte[4];
					FileInputStream in_draw = new FileInputStream(file);
					try {
						for (int i=0; (i<num_ints_in_file) && read_good; i++) {
							// A read returning fewer than four bytes, or -1 at end of stream, ends
							// the loop and marks the read as failed rather than retrying.
							int read_num = in_draw.read(tmp_store);
							if (read_num==4) {
								// Assemble a little-endian int from the four bytes read
								int command = (tmp_store[0] & 0xff) |
								                  ((tmp_store[1]<<8) & 0xff00) |
								                  ((tmp_store[2]<<16) & 0xff0000) |
								                  ((tmp_store[3]<<24) & ~0xffffff);
								// Each byte is masked after shifting to drop the sign extension
								// from byte-to-int promotion, e.g. bytes 01 02 03 04 assemble to
								// 0x04030201.
								cmd_buffer[i] = command;
							} else {
								read_good=false;
							}
						}
					} finally {
						// Closing in finally releases the file even when a read throws.
						in_draw.close();
					}
					if (read_good) {
						// Read file good, parse contents.
						iCommandsTextArea.setText("");
						
						// Emptied first so that if header parsing throws, the render at the end
						// shows no commands.
						iDrwCommands = new int[0];
						try {
						  // The constructor may throw DrwHeaderException, handled below with its
						  // message in a dialog; fields set before the throw keep their new
						  // values.
						  DrwHeader header = new DrwHeader(cmd_buffer);
						  
						  // Show contents of parsed header
						  iIdTextField.setText(header.getIdText());
						  iVersionTextField.setText(header.getVersionText());
						  iInitialVersionTextField.setText(header.getInitialVersionText());
						  iSavedVersionTextField.setText(header.getSavedVersionText());
						  iNumStrokesTextField.setText(header.getNumStrokesText());
						  iTimeTextField.setText(header.getTimeText());
						  iNumSavedTextField.setText(header.getTimesSavedText());
						  iPlatformTextField.setText(header.getPlatformText());
						  iAspectTextField.setText(header.getAspectText());
						  iFlagsTextField.setText(header.getFlagsText());
						  iDummyTextField0.setText(header.getDummyText(0));
						  iDummyTextField1.setText(header.getDummyText(1));
						  iDummyTextField2.setText(header.getDummyText(2));
						  iDummyTextField3.setText(header.getDummyText(3));
						  iDummyTextField4.setText(header.getDummyText(4));
						  iNumCommandsTextField.setText(header.getNumCommandsText());
						  iAuthorTextField.setText(header.getAuthor());
						  iOriginalAuthorTextField.setText(header.getOriginalAuthor());
						  iNameTextField.setText(header.getName());
						  
						  // Make sure number of expected commands matches
						  // up with number of commands found.
						  int version = header.getVersion();
						  // Files below version 1001 skip the length check; newer ones must have
						  // exactly the declared number of words after the header, e.g. 120 words
						  // with a 30-word header need 90 commands.
						  if (version<1001) {
						  	iStatusLabel.setText(".drw file seems OK");
						  } else {
							  if ((cmd_buffer.length - header.getHeaderNumInts()) != header.getNumCommands()) {
							  	iStatusLabel.setText("Strange file length, expect " +
							  			header.getNumCommands() + " commands but found " +
			  							(cmd_buffer.length - header.getHeaderNumInts()));
							  } else {
							  	iStatusLabel.setText(".drw file seems OK");
							  }
						  }
						  
						  // Show commands
						  int num_cmds;
						  int first_cmd_offset;
						  // Older files treat the entire buffer as commands from offset zero;
						  // newer ones start at the header's first command offset.
						  if (version<1001) {
						  	num_cmds = num_ints_in_file;
						  	first_cmd_offset = 0;
						  } else {
						  	first_cmd_offset = header.getFirstCommandOffset();
						  	num_cmds = num_ints_in_file - first_cmd_offset;
						  }
						  iDrwCommands = new int[num_cmds];
						  for (int i=0; i<num_cmds; i++) {
						  	// Each raw word is converted according to the file's version before
						  	// being stored for display.
						  	iDrwCommands[i] = DrwCommand.updateCommand(
						  			cmd_buffer[first_cmd_offset+i],version);
						  }
						  DrwCommand the_command = new DrwCommand();
						  
						  // Calculate number of lines to printing full output
						  iNumLines = iDrwCommands.length;
						  // Adds one line per end command to match the blank line setUpTextArea
						  // prints after it.
						  for (int i=0; (i<iDrwCommands.length); i++) {
						  	the_command.setCommand(iDrwCommands[i]);
						  	if (the_command.getType()==DrwCommand.DRAW_END_CMD_TYPE) {
						  		iNumLines++;
						  	}
						  }
						  // A newly loaded file always starts displaying at its first line.
						  iStartLine = 0;
						} catch (DrwHeaderException e) {
							JOptionPane.showMessageDialog(this,
									e.getMessage(),
									"",
									JOptionPane.ERROR_MESSAGE);
						}
						// Runs whether or not the header parsed, so the text area and scroll bar
						// reflect the new state either way.
						setUpTextArea();
					} else {
						// File read bad.
						JOptionPane.showMessageDialog(this,
								"Failed to read contents of \"" + chooser.getSelectedFile().getName() + "\"",
								"File error",
								JOptionPane.ERROR_MESSAGE);
					}
				} catch (IOException io_e) {
					// Covers failures opening, reading or closing the file.
					JOptionPane.showMessageDialog(this,
							"Failed to read contents of \"" + chooser.getSelectedFile().getName() + "\"",
							"File error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Creates and shows the window on the event dispatch thread, as Swing requires.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new DrwFileViewer().setVisible(true);
			}
		});
	}
	
	// Variables declaration
	private javax.swing.JScrollBar iCommandsScrollBar;
	/**
	 * Holds only the currently visible window of lines, rebuilt on every render.
	 */
	private javax.swing.JTextArea iCommandsTextArea;
	private javax.swing.JTextField iDummyTextField0;
	private javax.swing.JTextField iDummyTextField1;
	private javax.swing.JTextField iDummyTextField2;
	private javax.swing.JTextField iDummyTextField3;
	private javax.swing.JTextField iDummyTextField4;
	private javax.swing.JMenu iFileMenu;
	private javax.swing.JTextField iIdTextField;
	private javax.swing.JTextField iInitialVersionTextField;
	private javax.swing.JTextField iNumStrokesTextField;
	private javax.swing.JMenuItem iOpenMenuItem;
	private javax.swing.JPanel iOutputPanel;
	private javax.swing.JTextField iSavedVersionTextField;
	private javax.swing.JLabel iStatusLabel;
	private javax.swing.JTextField iVersionTextField;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel10;
	private javax.swing.JLabel jLabel11;
	private javax.swing.JLabel jLabel12;
	private javax.swing.JLabel jLabel13;
	private javax.swing.JLabel jLabel14;
	private javax.swing.JLabel jLabel15;
	private javax.swing.JLabel jLabel16;
	private javax.swing.JLabel jLabel17;
	private javax.swing.JLabel jLabel18;
	private javax.swing.JLabel jLabel19;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabel9;
	private javax.swing.JMenuBar jMenuBar1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JTextField iNumSavedTextField;
	private javax.swing.JTextField iNameTextField;
	private javax.swing.JTextField iOriginalAuthorTextField;
	private javax.swing.JTextField iAuthorTextField;
	private javax.swing.JTextField iNumCommandsTextField;
	private javax.swing.JTextField iFlagsTextField;
	private javax.swing.JTextField iAspectTextField;
	private javax.swing.JTextField iPlatformTextField;
	private javax.swing.JTextField iTimeTextField;
	// End of variables declaration
	
}
