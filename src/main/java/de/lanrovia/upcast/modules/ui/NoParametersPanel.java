/*
 * Shows a single large, centered grey message on a transparent panel, and the text passed to the
 * constructor replaces the default message set during layout.
 */
package de.lanrovia.upcast.modules.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class NoParametersPanel extends JPanel
{
	/**
	 * initComponents must run first, since messageLabel does not exist before it.
	 */
	public NoParametersPanel(String text) {
		super();
		initComponents();
		
		messageLabel.setText(text);
	}
	
	private JLabel messageLabel;
	
    private void initComponents()
		{
                messageLabel = new javax.swing.JLabel();

                setOpaque(false);
                setLayout(new java.awt.GridBagLayout());

                // Style 1 is Font.BOLD, so this is 18-point bold Dialog.
                messageLabel.setFont(new java.awt.Font("Dialog", 1, 18));
                messageLabel.setForeground(new java.awt.Color(153, 153, 153));
                messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
                messageLabel.setText("(This module has no editable parameters.)");
                java.awt.GridBagConstraints gridBagConstraints;
                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                // Filling both directions with full weight lets the label take up the whole panel,
                // so its centered text stays in the middle when the panel is resized.
                gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
                gridBagConstraints.weightx = 1.0;
                gridBagConstraints.weighty = 1.0;
                gridBagConstraints.insets = new java.awt.Insets(20, 20, 20, 20);
                add(messageLabel, gridBagConstraints);

        }

}
