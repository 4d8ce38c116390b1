/*
 * Draws each template list entry with one shared TemplateInfoPanel, refilled from the Pipeline on
 * every call and coloured with the look and feel's list colours for the selected or unselected
 * state. The list model must therefore contain only Pipeline objects.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.upcast.Pipeline;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class TemplateCellRenderer implements ListCellRenderer {
    private TemplateInfoPanel panel = null;

    public TemplateCellRenderer() {
        if (panel == null)
            panel = new TemplateInfoPanel();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Pipeline pipeline = (Pipeline)value;
        Object icon = null;
        panel.setSource(pipeline.getPipelineFile());
        // The name shown is that of the directory holding the pipeline file.
        panel.setTemplateName(pipeline.getPipelineFile().getPathOnly().getName());
        // A pipeline without a version value gets an empty version text.
        Object version = pipeline.getSystemValue("de.lanrovia.upcast.pipeline.version");
        panel.setVersionText("Version: " + (version == null ? "" : version.toString()));
        panel.setIcon(pipeline.getIcon());
        Component comp = panel;
        // Colours come from the UIManager defaults, so each cell matches the current look and
        // feel.
        if (isSelected) {
            comp.setBackground(UIManager.getDefaults().getColor("List.selectionBackground"));
            comp.setForeground(UIManager.getDefaults().getColor("List.selectionForeground"));
        } else {
            comp.setBackground(UIManager.getDefaults().getColor("List.background"));
            comp.setForeground(UIManager.getDefaults().getColor("List.foreground"));
        }
        if (cellHasFocus) {
            comp.requestFocus();
        }
        return comp;
    }
}
