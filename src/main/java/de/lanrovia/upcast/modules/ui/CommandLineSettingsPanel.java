/*
 * Builds a Swing form for editing a command-line step's settings and copies them to and from the
 * module's named parameters. The constructor only lays out the widgets. loadSettings then fills
 * them from the module and saveSettings writes every field back, so a caller loads before showing
 * the form and saves after editing. Two file-picker buttons put a path, made relative by the
 * module's pipeline, into the stdout or stderr redirect field. A focus listener on both redirect
 * fields and loadSettings apply one rule: an "upcast:" prefix in either field locks "Wait for
 * completion" on, and the wait box's item listener shows or hides the timeout row.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.util.inout.DiskFile;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CommandLineSettingsPanel extends javax.swing.JPanel {
	/**
	 * Source and sink for every setting; the pickers, loadSettings and saveSettings all
	 * dereference it, so a null module makes each of them throw a NullPointerException.
	 */
	de.lanrovia.upcast.modules.impl.CommandlineProcessor	module			= null;
	/**
	 * Owner window handed to the file-save dialogs of both pickers.
	 */
	Frame												frame			= null;

	private JButton									chooseStderrButton;
	private JButton									chooseStdoutButton;
	private JTextArea									commandlineArea;
	private JScrollPane								commandlineScroll;
	private JLabel										environmentLabel;
	private JLabel										optionsLabel;
	private JPanel									optionsPanel;
	private JTextArea									envvarsArea;
	private JLabel										commandLabel;
	private JScrollPane								envvarsScroll;
	private JLabel										stderrLabel;
	private JTextField								stderrField;
	private JTextField								stdoutField;
	private JLabel										stdoutLabel;
	private JTextField								timeoutField;
	private JLabel										timeoutLabel;
	private JPanel									timeoutPanel;
	/**
	 * Its selection drives timeoutPanel visibility through onWaitToggled, and it is disabled while
	 * either redirect field names a pipeline variable.
	 */
	private JCheckBox									waitCheckBox;
	private JLabel										secondsLabel;

	public CommandLineSettingsPanel(Frame frame, de.lanrovia.upcast.modules.impl.CommandlineProcessor module) {
		super();

		this.frame = frame;
		this.module = module;

		// Components exist only after this call, so the listeners and the load/save methods rely
		// on construction having finished.
		initComponents();
	}

	private void initComponents() {
		environmentLabel = new JLabel();
		commandlineScroll = new JScrollPane();
		commandlineArea = new JTextArea();
		stdoutLabel = new JLabel();
		stdoutField = new JTextField();
		chooseStdoutButton = new JButton();
		optionsPanel = new JPanel();
		waitCheckBox = new JCheckBox();
		timeoutPanel = new JPanel();
		timeoutField = new JTextField();
		secondsLabel = new JLabel();
		timeoutLabel = new JLabel();
		commandLabel = new JLabel();
		envvarsScroll = new JScrollPane();
		envvarsArea = new JTextArea();
		stderrLabel = new JLabel();
		stderrField = new JTextField();
		chooseStderrButton = new JButton();
		optionsLabel = new JLabel();

		setMinimumSize(new Dimension(400, 160));
		setOpaque(false);
		setPreferredSize(new Dimension(680, 200));
		// Grid cells: column 0 holds labels, column 1 the inputs, column 2 the file buttons; rows
		// are 0 command, 1 environment, 2 options, 3 stdout, 4 stderr. The add order below differs
		// from this, because gridx and gridy alone decide placement.
		setLayout(new GridBagLayout());

		environmentLabel.setText("Environment:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
		gridBagConstraints.insets = new Insets(8, 20, 0, 8);
		add(environmentLabel, gridBagConstraints);

		commandlineArea.setColumns(20);
		commandlineArea.setRows(5);
		commandlineScroll.setViewportView(commandlineArea);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		// Both text areas carry weighty 1.0, so the command and environment rows split any extra
		// height evenly while rows 2 to 4 keep their preferred height.
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(10, 2, 12, 20);
		add(commandlineScroll, gridBagConstraints1);

		stdoutLabel.setText("Redirect 'stdout' to:");
		stdoutLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 3;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.anchor = GridBagConstraints.EAST;
		gridBagConstraints2.insets = new Insets(0, 20, 0, 8);
		add(stdoutLabel, gridBagConstraints2);

		stdoutField
				.setToolTipText("<html>where stdout should be redirected to:\n<ul><li>when empty, it is directed to the normal stdout device</li>\n<li>when starting with \"upcast:\" followed by a pipeline variable name, it is stored in that pipeline variable (e.g. \"<kbd>upcast:myStdOut</kbd>\" will store it in the variable <code>$pipeline:myStdOut</code> as String)</li>\n<li>a file with the specified name otherwise</li></ul>");
		// The check runs on focus loss rather than on each keystroke, so the wait box updates only
		// once the user leaves the field.
		stdoutField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				onRedirectFocusLost(evt);
			}
		});
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.weightx = 1.0;
		add(stdoutField, gridBagConstraints3);

		chooseStdoutButton.setText("Choose file\u2026");
		chooseStdoutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				chooseStdoutFile(evt);
			}
		});
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.gridy = 3;
		gridBagConstraints4.anchor = GridBagConstraints.EAST;
		gridBagConstraints4.insets = new Insets(0, 0, 0, 18);
		add(chooseStdoutButton, gridBagConstraints4);

		optionsPanel.setOpaque(false);
		optionsPanel.setLayout(new GridBagLayout());

		waitCheckBox.setText("Wait for completion");
		waitCheckBox.setContentAreaFilled(false);
		waitCheckBox.setMargin(new Insets(0, 0, 0, 0));
		waitCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				onWaitToggled(evt);
			}
		});
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 0;
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.insets = new Insets(8, 0, 8, 20);
		optionsPanel.add(waitCheckBox, gridBagConstraints5);

		timeoutPanel.setOpaque(false);
		timeoutPanel.setLayout(new GridBagLayout());

		// The value set here is shown only until loadSettings runs, which replaces it with the
		// stored timeout or "0".
		timeoutField.setText("3600");
		timeoutField.setMinimumSize(new Dimension(80, 28));
		timeoutField.setPreferredSize(new Dimension(80, 28));
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		timeoutPanel.add(timeoutField, gridBagConstraints6);

		secondsLabel.setText("seconds");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 2;
		gridBagConstraints7.gridy = 0;
		timeoutPanel.add(secondsLabel, gridBagConstraints7);

		timeoutLabel.setText("Timeout:");
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 0;
		gridBagConstraints8.insets = new Insets(0, 0, 0, 8);
		timeoutPanel.add(timeoutLabel, gridBagConstraints8);

		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 1;
		gridBagConstraints9.gridy = 0;
		gridBagConstraints9.anchor = GridBagConstraints.WEST;
		// Nested grid: the checkbox sits in column 0 and the timeout row in column 1, so hiding
		// timeoutPanel leaves the checkbox where it is.
		optionsPanel.add(timeoutPanel, gridBagConstraints9);

		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 1;
		gridBagConstraints10.gridy = 2;
		gridBagConstraints10.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints10.anchor = GridBagConstraints.WEST;
		gridBagConstraints10.weightx = 1.0;
		// gridwidth REMAINDER lets the options row span columns 1 and 2; with weightx 1.0 but no
		// fill it stays left-aligned at its preferred width.
		add(optionsPanel, gridBagConstraints10);

		commandLabel.setText("System command:");
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 0;
		gridBagConstraints11.anchor = GridBagConstraints.FIRST_LINE_END;
		gridBagConstraints11.insets = new Insets(8, 20, 0, 8);
		add(commandLabel, gridBagConstraints11);

		envvarsArea.setColumns(20);
		envvarsArea.setRows(5);
		envvarsScroll.setViewportView(envvarsArea);
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 1;
		gridBagConstraints12.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints12.weightx = 1.0;
		gridBagConstraints12.weighty = 1.0;
		gridBagConstraints12.insets = new Insets(10, 2, 12, 20);
		add(envvarsScroll, gridBagConstraints12);

		stderrLabel.setText("Redirect 'stderr' to:");
		stderrLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 0;
		gridBagConstraints13.gridy = 4;
		gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints13.anchor = GridBagConstraints.EAST;
		gridBagConstraints13.insets = new Insets(0, 20, 0, 8);
		add(stderrLabel, gridBagConstraints13);

		stderrField
				.setToolTipText("<html>where stdout should be redirected to:\n<ul><li>when empty, it is directed to the normal stdout device</li>\n<li>when starting with \"upcast:\" followed by a pipeline variable name, it is stored in that pipeline variable (e.g. \"<kbd>upcast:myStdOut</kbd>\" will store it in the variable <code>$pipeline:myStdOut</code> as String)</li>\n<li>a file with the specified name otherwise</li></ul>");
		stderrField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				onRedirectFocusLost(evt);
			}
		});
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 1;
		gridBagConstraints14.gridy = 4;
		gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints14.weightx = 1.0;
		add(stderrField, gridBagConstraints14);

		chooseStderrButton.setText("Choose file\u2026");
		chooseStderrButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				chooseStderrFile(evt);
			}
		});
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 2;
		gridBagConstraints15.gridy = 4;
		gridBagConstraints15.anchor = GridBagConstraints.EAST;
		gridBagConstraints15.insets = new Insets(0, 0, 0, 18);
		add(chooseStderrButton, gridBagConstraints15);

		optionsLabel.setText("Options:");
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.gridy = 2;
		gridBagConstraints16.anchor = GridBagConstraints.FIRST_LINE_END;
		gridBagConstraints16.insets = new Insets(10, 20, 0, 8);
		add(optionsLabel, gridBagConstraints16);
	}

	/**
	 * Opens a save dialog; a null result (dialog cancelled) leaves the field unchanged. Otherwise
	 * the chosen file's URL string passes through the pipeline's makeRelativePath before it is
	 * shown, so the field holds that converted form rather than the raw URL.
	 */
	private void chooseStdoutFile(ActionEvent evt) {
		DiskFile destfile = DiskFile.PickFileSave(frame, "Choose 'stdout' Destination File", "destfileStdout", null,
				module.getApplicationPreferences());

		if (destfile != null) {
			// Alt held while clicking passes false as the second argument to makeRelativePath;
			// otherwise true.
			stdoutField.setText(module.getPipeline().makeRelativePath(destfile.toURLString(), (evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK, true));
		}
	}

	/**
	 * Shared by both redirect fields and checks both texts each time, so clearing one field
	 * re-enables the box only if the other lacks the prefix too. When the box was unselected,
	 * setSelected(true) fires onWaitToggled and shows the timeout row. Once the prefix is removed,
	 * only the enabled state is restored; the box stays selected.
	 */
	private void onRedirectFocusLost(FocusEvent evt) {
		// output stored in a pipeline variable requires waiting for the command to finish
		if (stdoutField.getText().startsWith("upcast:") || stderrField.getText().startsWith("upcast:")) {
			waitCheckBox.setSelected(true);
			waitCheckBox.setEnabled(false);
		} else {
			waitCheckBox.setEnabled(true);
		}
	}

	/**
	 * Runs on every selection change, including the programmatic setSelected calls in loadSettings
	 * and onRedirectFocusLost, so the timeout row follows the box wherever the change comes from.
	 */
	private void onWaitToggled(ItemEvent evt) {
		if (waitCheckBox.isSelected()) {
			timeoutPanel.setVisible(true);
		} else {
			timeoutPanel.setVisible(false);
		}
	}

	/**
	 * Mirrors chooseStdoutFile, including the Alt-key rule for the second makeRelativePath
	 * argument, but writes into the stderr field.
	 */
	private void chooseStderrFile(ActionEvent evt) {
		DiskFile destfile = DiskFile.PickFileSave(frame, "Choose 'stderr' Destination File", "destfileStderr", null,
				module.getApplicationPreferences());

		if (destfile != null) {
			stderrField.setText(module.getPipeline().makeRelativePath(destfile.toURLString(), (evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK, true));
		}
	}

	/**
	 * Missing parameters fall back to the defaults given here: empty strings, wait enabled, and a
	 * timeout of "0".
	 */
	public void loadSettings() {
		commandlineArea.setText(module.getParameterString("Commandline", ""));
		waitCheckBox.setSelected(module.getParameterBoolean("WaitForCompletion", true));
		stdoutField.setText(module.getParameterString("RedirectStdout", ""));
		stderrField.setText(module.getParameterString("RedirectStderr", ""));
		envvarsArea.setText(module.getParameterString("CommandlineEnvvars", ""));
		timeoutField.setText(module.getParameterString("WaitForCompletionTimeout", "0"));

		// Set explicitly because setSelected fires onWaitToggled only when the state changes. The
		// box starts unselected while the timeout row starts visible, so a stored false would
		// otherwise leave the row showing.
		if (waitCheckBox.isSelected()) {
			timeoutPanel.setVisible(true);
		} else {
			timeoutPanel.setVisible(false);
		}

		// Applied after the stored wait flag so that a redirect into a pipeline variable overrides
		// a stored false. For example, RedirectStdout "upcast:out" with WaitForCompletion false
		// ends selected and disabled, and the resulting change event shows the timeout row.
		if (stdoutField.getText().startsWith("upcast:") || stderrField.getText().startsWith("upcast:")) {
			waitCheckBox.setSelected(true);
			waitCheckBox.setEnabled(false);
		} else {
			waitCheckBox.setEnabled(true);
		}
	}

	/**
	 * The timeout is stored as the raw field text; nothing here checks that it is a number.
	 */
	public void saveSettings() {
		module.setParameter("Commandline", commandlineArea.getText());
		// The flag is boxed as a Boolean object for setParameter.
		module.setParameter("WaitForCompletion", new Boolean(waitCheckBox.isSelected()));
		module.setParameter("RedirectStdout", stdoutField.getText());
		module.setParameter("RedirectStderr", stderrField.getText());
		module.setParameter("CommandlineEnvvars", envvarsArea.getText());
		module.setParameter("WaitForCompletionTimeout", timeoutField.getText());
	}
}
