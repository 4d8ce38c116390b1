package de.lanrovia.upcast.modules.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import de.lanrovia.upcast.modules.ModuleBase;

/**
 * The editor shown for the selected module: the settings every module has (instance name, enabled,
 * exported) above the module's own parameter panel. The common settings go back through the
 * pipeline frame, which also refreshes the module list.
 */
public class ModuleEditorPanel extends JPanel implements ActionListener {

	/**
	 * Common setting changes are routed through this frame by module index rather than set on the
	 * module directly.
	 */
	private final PipelineFrame frame;
	private final ModuleBase module;
	private final JTextField nameField = new JTextField(24);
	private final JCheckBox enabledCheck = new JCheckBox("Enabled");
	private final JCheckBox exportedCheck = new JCheckBox("Exported");

	public ModuleEditorPanel(PipelineFrame frame, ModuleBase module) {
		super(new BorderLayout());
		this.frame = frame;
		this.module = module;

		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEADING));
		header.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 4));
		header.add(new JLabel(module.getDisplayedComponentClassName() + " - Name:"));
		header.add(nameField);
		header.add(enabledCheck);
		header.add(exportedCheck);
		// Enter in the name field or toggling a checkbox stores the settings at once.
		nameField.addActionListener(this);
		enabledCheck.addActionListener(this);
		exportedCheck.addActionListener(this);
		add(header, BorderLayout.NORTH);
	}

	/** Adds the module's own parameter panel below the common settings. */
	public Component setParameterComponent(JComponent component) {
		add(component != null ? component : new NoParametersPanel("(This module has no editable parameters.)"),
				BorderLayout.CENTER);
		return this;
	}

	/** Shows the module's current common settings. */
	public void loadParameters() {
		nameField.setText(module.getModuleInstanceNameUser());
		enabledCheck.setSelected(module.isEnabled());
		// The default true must match the one in storeValues, or a module without this parameter
		// would appear changed.
		exportedCheck.setSelected(module.getParameterBoolean("ModuleExported", true));
	}

	/** Writes the common settings back into the module. */
	public void storeValues() {
		int index = module.getPipeline().indexOfModule(module);

		// A negative index means the pipeline no longer lists this module, so nothing is written
		// back.
		if (index < 0) {
			return;
		}
		// Each setting goes to the frame only when it differs from the module, so unchanged values
		// cause no updates.
		if (!nameField.getText().equals(module.getModuleInstanceNameUser())) {
			frame.setModuleInstanceName(index, nameField.getText());
		}
		if (enabledCheck.isSelected() != module.isEnabled()) {
			frame.setModuleEnabled(index, enabledCheck.isSelected());
		}
		if (exportedCheck.isSelected() != module.getParameterBoolean("ModuleExported", true)) {
			frame.setModuleExported(index, exportedCheck.isSelected());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		storeValues();
	}
}
