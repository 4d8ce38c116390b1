/*
 * Lays out one template list cell: a fixed 64 pixel square icon on the left spanning both rows,
 * the template name in bold on top, and a smaller version line below. TemplateCellRenderer reuses
 * a single instance and sets the icon, name and version text before each cell is painted. Each
 * setter therefore overwrites whatever the previous cell left behind.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.util.inout.DiskFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

public class TemplateInfoPanel extends JPanel {
    private JLabel iconLabel;
    private JTextPane namePane;
    private JTextPane versionPane;

    public TemplateInfoPanel() {
        buildLayout();
        // Starts with the generic icon and clears the IMAGE label text, so a freshly built panel
        // never shows that placeholder.
        setIcon((Icon)null);
    }

    private void buildLayout() {

        iconLabel = new JLabel();
        namePane = new JTextPane();
        versionPane = new JTextPane();

        // The list background is only the starting colour; the renderer sets the background again
        // for each cell depending on selection.
        setBackground(UIManager.getDefaults().getColor("List.background"));
        setLayout(new GridBagLayout());

        iconLabel.setBackground(UIManager.getDefaults().getColor("List.background"));
        iconLabel.setHorizontalAlignment(0);
        iconLabel.setText("IMAGE");
        iconLabel.setAlignmentX(((float)0.5));
        iconLabel.setFocusable(false);
        // Minimum, maximum and preferred sizes are all 64 by 64, so GridBagLayout keeps the icon
        // column the same width for every template.
        iconLabel.setMaximumSize(new Dimension(64, 64));
        iconLabel.setMinimumSize(new Dimension(64, 64));
        iconLabel.setOpaque(true);
        iconLabel.setPreferredSize(new Dimension(64, 64));
        iconLabel.setRequestFocusEnabled(false);
        iconLabel.setSize(new Dimension(64, 64));
        iconLabel.setVerifyInputWhenFocusTarget(false);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints2.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints2.weighty = 1.0;
        gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
        this.add(iconLabel, gridBagConstraints2);

        namePane.setFont(new Font("Lucida Grande", Font.BOLD, 13));
        // Sample text, replaced by setTemplateName for every cell.
        namePane.setText("DocBook Version 5.0");
        namePane.setMinimumSize(new Dimension(0, 20));
        // Transparent, so the panel's selection colour shows behind the name.
        namePane.setOpaque(false);
        namePane.setPreferredSize(new Dimension(137, 20));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints3.insets = new Insets(12, 0, 0, 0);
        this.add(namePane, gridBagConstraints3);

        versionPane.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
        versionPane.setForeground(UIManager.getDefaults().getColor("EditorPane.inactiveForeground"));
        // Sample text, replaced by setVersionText for every cell.
        versionPane.setText("DocBook Version 5.0");
        versionPane.setOpaque(false);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.anchor = GridBagConstraints.FIRST_LINE_START;
        // Only the version pane carries weightx, which widens column 1; the name pane, which fills
        // horizontally, stretches with it.
        gridBagConstraints4.weightx = 1.0;
        this.add(versionPane, gridBagConstraints4);


    }

    /**
     * The IMAGE placeholder text is always cleared first. A null icon falls back to the bundled
     * generic template image read from the class path. If that read fails, the stack trace is
     * printed and the label keeps whatever icon it had.
     */
    public void setIcon(Icon icon) {
        iconLabel.setText("");
        if (icon == null) {
            try {
                iconLabel.setIcon(new ImageIcon(ImageIO.read(getClass().getResourceAsStream("/de/lanrovia/upcast/resources/images/generic-template-icon64x64.png"))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            iconLabel.setIcon(icon);
        }
    }

    public void setTemplateName(String name) {
        namePane.setText(name);
    }

    public void setVersionText(String text) {
        versionPane.setText(text);
    }

    public void setSource(DiskFile file) {
    }
}
