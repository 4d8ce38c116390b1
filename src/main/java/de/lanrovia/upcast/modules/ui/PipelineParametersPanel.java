/*
 * Edits the settings of a PipelineVariablesModule: five path fields (a source file and four
 * folders), each with a Choose button, plus a free-text area for custom pipeline variables.
 * loadParameters copies the module's stored strings into the fields and saveParameters writes the
 * field texts back, so a caller loads before showing the panel and saves to commit. The Choose
 * buttons open file or folder pickers owned by parentFrame and put the picked location, made
 * relative by the module's pipeline, into the matching field only. Nothing reaches the module
 * until saveParameters runs.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.modules.impl.PipelineVariablesModule;
import de.lanrovia.util.inout.DiskFile;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class PipelineParametersPanel 
extends JPanel
{
	/**
	 * Owner window for the pickers opened by the Choose buttons.
	 */
	Frame parentFrame;
	/**
	 * Supplies and receives the parameter values, and provides the application preferences and the
	 * pipeline used while picking paths.
	 */
	PipelineVariablesModule module;
	
	/**
	 * Both fields are set before initComponents, although they are only read later, when a button
	 * is clicked or parameters are loaded or saved.
	 */
	public PipelineParametersPanel(Frame parentFrame, PipelineVariablesModule module) {
		super();
		this.parentFrame = parentFrame;
		this.module = module;
		initComponents();
	}

    /**
     * Lays out three columns: quoted parameter names in column 0, text fields in column 1 and
     * Choose buttons in column 2. Each setting starts three grid rows below the previous one (rows
     * 0, 3, 6, 9, 12 and 15). A field spans two of those rows and its button three, so fields and
     * buttons line up at the top of each block.
     */
    private void initComponents() 
		{
        spareScrollPane = new javax.swing.JScrollPane();
        spareTextArea = new javax.swing.JTextArea();
        sourceFileLabel = new javax.swing.JLabel();
        temporaryFolderLabel = new javax.swing.JLabel();
        sourceFileField = new javax.swing.JTextField();
        temporaryFolderField = new javax.swing.JTextField();
        sourceFileButton = new javax.swing.JButton();
        temporaryFolderButton = new javax.swing.JButton();
        destinationFolderLabel = new javax.swing.JLabel();
        imageDestinationLabel = new javax.swing.JLabel();
        debugFolderLabel = new javax.swing.JLabel();
        destinationFolderField = new javax.swing.JTextField();
        imageDestinationField = new javax.swing.JTextField();
        debugFolderField = new javax.swing.JTextField();
        destinationFolderButton = new javax.swing.JButton();
        imageDestinationButton = new javax.swing.JButton();
        debugFolderButton = new javax.swing.JButton();
        pipelineVariablesLabel = new javax.swing.JLabel();
        pipelineScrollPane = new javax.swing.JScrollPane();
        pipelineVariablesArea = new javax.swing.JTextArea();

        spareTextArea.setColumns(20);
        spareTextArea.setRows(5);
        spareScrollPane.setViewportView(spareTextArea);
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        // The label shows the parameter key that the field beside it is saved under, quotes
        // included.
        sourceFileLabel.setText("\"SourceFile\" =");
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		// All labels anchor NORTHWEST, so each label's left inset alone sets its horizontal
		// position within column 0.
		gridBagConstraints.insets = new java.awt.Insets(26, 106, 0, 0);
		add(sourceFileLabel, gridBagConstraints);

        temporaryFolderLabel.setText("\"TemporaryItemsFolder\" =");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 29, 0, 0);
		add(temporaryFolderLabel, gridBagConstraints);

        // loadParameters overwrites this text with the stored SourceFile value.
        sourceFileField.setText("jTextField1");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		// ipadx adds 365 pixels to the field's minimum width, which is what makes the path fields
		// wide. Every path field uses the same value, so they share one width.
		gridBagConstraints.ipadx = 365;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(20, 10, 0, 0);
		add(sourceFileField, gridBagConstraints);

        temporaryFolderField.setText("jTextField1");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 365;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(9, 10, 0, 0);
		add(temporaryFolderField, gridBagConstraints);

        sourceFileButton.setText("Choose…");
        // The event is passed on so that the picker method can check whether Alt was held during
        // the click.
        sourceFileButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pickSourceFile(evt);
			}
		});
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		// Spanning three rows, one more than the field, lets the button also cover the gap row
		// below it.
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(21, 9, 0, 20);
		add(sourceFileButton, gridBagConstraints);

        temporaryFolderButton.setText("Choose…");
        temporaryFolderButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pickTemporaryFolder(evt);
			}
		});
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 9, 0, 20);
		add(temporaryFolderButton, gridBagConstraints);

        destinationFolderLabel.setText("\"DestinationFolder\" =");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 58, 0, 0);
		add(destinationFolderLabel, gridBagConstraints);

        imageDestinationLabel.setText("\"ImageDestinationFolder\" =");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 20, 0, 0);
		add(imageDestinationLabel, gridBagConstraints);

        debugFolderLabel.setText("\"DebugFolder\" =");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 90, 0, 0);
		add(debugFolderLabel, gridBagConstraints);

        destinationFolderField.setText("jTextField1");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 365;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(9, 10, 0, 0);
		add(destinationFolderField, gridBagConstraints);

        imageDestinationField.setText("jTextField1");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 365;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(9, 10, 0, 0);
		add(imageDestinationField, gridBagConstraints);

        debugFolderField.setText("jTextField1");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 365;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(9, 10, 0, 0);
		add(debugFolderField, gridBagConstraints);

        destinationFolderButton.setText("Choose…");
        destinationFolderButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pickDestinationFolder(evt);
			}
		});
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 9, 0, 20);
		add(destinationFolderButton, gridBagConstraints);

        imageDestinationButton.setText("Choose…");
        imageDestinationButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pickImageDestinationFolder(evt);
			}
		});
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 9, 0, 20);
		add(imageDestinationButton, gridBagConstraints);

        debugFolderButton.setText("Choose…");
        debugFolderButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pickDebugFolder(evt);
			}
		});
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 9, 0, 20);
		add(debugFolderButton, gridBagConstraints);

        pipelineVariablesLabel.setText("Custom pipeline variables:");
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(9, 27, 0, 0);
		add(pipelineVariablesLabel, gridBagConstraints);
        
		// The 20 columns by 5 rows set the area's preferred size inside the scroll pane, and the
		// ipadx and ipady of the scroll pane's cell below add 469 by 219 pixels on top of that.
		pipelineVariablesArea.setColumns(20);
        pipelineVariablesArea.setRows(5);
        pipelineScrollPane.setViewportView(pipelineVariablesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 15;
		// Spans the field and button columns, so the text area is as wide as a path field plus its
		// button.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		// This is the only component with non-zero weights, so when the panel grows, all extra
		// width and height go to the text area.
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 469;
		gridBagConstraints.ipady = 219;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(9, 10, 20, 20);
		add(pipelineScrollPane, gridBagConstraints);

		}

    
    
    
    /**
     * Opens a folder picker, and a null result leaves the field unchanged. The pipeline makes the
     * picked folder's URL string relative, with the second argument true unless Alt was held: a
     * plain click gives (0 & ALT_MASK) != ALT_MASK, which is true, and an Alt-click gives false.
     * The result is written only to the field. The preference key tempfolder is the same one
     * pickTemporaryFolder uses.
     */
    private void pickDebugFolder(ActionEvent evt) {
        DiskFile theFile = DiskFile.PickFolder(
        		parentFrame, "Choose Debug Items Folder", 
        		"tempfolder", null, module.getApplicationPreferences());
        if (theFile != null) {
            debugFolderField.setText( 
            		module.getPipeline().makeRelativePath(
            			theFile.toURLString(), 
                        ((evt.getModifiers() & ActionEvent.ALT_MASK) !=
                                ActionEvent.ALT_MASK), true));
        }
    }

    /**
     * Follows the same flow as pickDebugFolder but fills the image destination field, and shares
     * the destfolder key with pickDestinationFolder.
     */
    private void pickImageDestinationFolder(ActionEvent evt) {
        DiskFile theFile = DiskFile.PickFolder(
        		parentFrame, "Choose Images Destination Folder", 
        		"destfolder", null, module.getApplicationPreferences());
        if (theFile != null) {
            imageDestinationField.setText( 
            		module.getPipeline().makeRelativePath(
            			theFile.toURLString(), 
                        ((evt.getModifiers() & ActionEvent.ALT_MASK) !=
                                ActionEvent.ALT_MASK), true));
        }
    }

    /**
     * Follows the same flow as pickDebugFolder for the DestinationFolder field, using the key
     * destfolder.
     */
    private void pickDestinationFolder(ActionEvent evt) {
        DiskFile theFile = DiskFile.PickFolder(
        		parentFrame, "Choose Destination Folder", 
        		"destfolder", null, module.getApplicationPreferences());
        if (theFile != null) {
            destinationFolderField.setText( 
            		module.getPipeline().makeRelativePath(
            			theFile.toURLString(), 
                        ((evt.getModifiers() & ActionEvent.ALT_MASK) !=
                                ActionEvent.ALT_MASK), true));
        }
    }


    /**
     * Follows the same flow as pickDebugFolder for the TemporaryItemsFolder field, and both use
     * the key tempfolder.
     */
    private void pickTemporaryFolder(ActionEvent evt) {
        DiskFile theFile = DiskFile.PickFolder(
        		parentFrame, "Choose Temporary Items Folder", 
        		"tempfolder", null, module.getApplicationPreferences());
        if (theFile != null) {
            temporaryFolderField.setText( 
            		module.getPipeline().makeRelativePath(
            			theFile.toURLString(), 
                        ((evt.getModifiers() & ActionEvent.ALT_MASK) !=
                                ActionEvent.ALT_MASK), true));
        }
    }

    /**
     * Unlike the folder pickers, this opens a file-open picker under the key sourcefileRTF, then
     * fills the SourceFile field with the same relative-path conversion and Alt handling.
     */
    private void pickSourceFile(ActionEvent evt) {
        DiskFile theFile = DiskFile.PickFileOpen(
        		parentFrame, "Choose Source File", 
        		"sourcefileRTF", null, module.getApplicationPreferences());
        if (theFile != null) {
            sourceFileField.setText( 
            		module.getPipeline().makeRelativePath(
            			theFile.toURLString(), 
                        ((evt.getModifiers() & ActionEvent.ALT_MASK) !=
                                ActionEvent.ALT_MASK), true));
        }
    }
    
    
    /**
     * Copies six module parameters into the fields, and a parameter falling back to the default ""
     * gives an empty field. Call this before the panel is shown, otherwise the fields keep the
     * texts set during layout.
     */
    public void loadParameters() {
		sourceFileField.setText(module.getParameterString("SourceFile", ""));
		temporaryFolderField.setText(module.getParameterString("TemporaryItemsFolder", ""));
		destinationFolderField.setText(module.getParameterString("DestinationFolder", ""));
		debugFolderField.setText(module.getParameterString("DebugFolder", ""));
		imageDestinationField.setText(module.getParameterString("ImageDestinationFolder", ""));
		pipelineVariablesArea.setText(module.getParameterString("PipelineVariables", ""));        
    }
    
    
    /**
     * Writes all six field texts back under the same keys exactly as typed, without trimming or
     * checking, so an empty field stores an empty string.
     */
    public void saveParameters() {
		module.setParameter("SourceFile", sourceFileField.getText());
		module.setParameter("TemporaryItemsFolder", temporaryFolderField.getText());
		module.setParameter("DestinationFolder", destinationFolderField.getText());
		module.setParameter("DebugFolder", debugFolderField.getText());
		module.setParameter("ImageDestinationFolder", imageDestinationField.getText());
		module.setParameter("PipelineVariables", pipelineVariablesArea.getText());
    }
    
    
    /**
     * Component fields are assigned only in initComponents, which the constructor calls, so they
     * are non-null in every method that runs after construction.
     */
    private javax.swing.JButton debugFolderButton;
    private javax.swing.JButton destinationFolderButton;
    private javax.swing.JButton imageDestinationButton;
    private javax.swing.JButton sourceFileButton;
    private javax.swing.JButton temporaryFolderButton;
    private javax.swing.JTextArea pipelineVariablesArea;
    private javax.swing.JTextField debugFolderField;
    private javax.swing.JTextField destinationFolderField;
    private javax.swing.JTextField imageDestinationField;
    private javax.swing.JTextField sourceFileField;
    private javax.swing.JTextField temporaryFolderField;
    private javax.swing.JLabel sourceFileLabel;
    private javax.swing.JLabel temporaryFolderLabel;
    private javax.swing.JLabel destinationFolderLabel;
    private javax.swing.JLabel imageDestinationLabel;
    private javax.swing.JLabel debugFolderLabel;
    private javax.swing.JLabel pipelineVariablesLabel;
    private javax.swing.JScrollPane spareScrollPane;
    private javax.swing.JScrollPane pipelineScrollPane;
    private javax.swing.JTextArea spareTextArea;

}
