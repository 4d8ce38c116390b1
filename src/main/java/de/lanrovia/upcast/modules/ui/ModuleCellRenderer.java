/*
 * Renders each entry of a module list by reusing one ModuleRowPanel and one DividerRowPanel. Both
 * panels get their labels refreshed on every call, and the divider panel is returned when the
 * module's user-given name is "-". Selection and enabled state pick the background and foreground
 * colors from the look-and-feel defaults, and that background is kept as mainColor. Each indicator
 * label is switched on by painting it dark grey and switched off by painting it in mainColor so it
 * blends into the row. Indicator colors are set on every call so that nothing carries over from
 * the previous row.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.modules.ModuleBase;

import java.awt.Color;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class ModuleCellRenderer
implements ListCellRenderer
{
    /**
     * These single instances are shared by all rows, because JList paints the returned component
     * and then reuses it for the next cell.
     */
    private ModuleRowPanel rowPanel;
    private DividerRowPanel dividerRow;
    
    
    
    /**
     * The fields are still null at this point, so each panel is created exactly once per renderer.
     */
    public ModuleCellRenderer() {
        super();
        if (rowPanel == null)
            rowPanel = new ModuleRowPanel();
        if (dividerRow == null)
            dividerRow = new DividerRowPanel();
    }
    
    
    /**
     * Expects value to be a ModuleBase, and any other type fails the cast below with a
     * ClassCastException.
     */
    @Override
    public java.awt.Component getListCellRendererComponent(JList list,
    					Object value,            // value to display
    					int index,               // cell index
    					boolean isSelected,      // is the cell selected
    					boolean cellHasFocus)    // the list and the cell have the focus
    {
        String theStringToRender = null;

        ModuleBase theModule = (ModuleBase)value; 
        java.awt.Component theComponentToReturn = null;
        
        // Fill in the labels of both row panels
    
        rowPanel.indexLabel.setText(Integer.toString(index + 1));
        rowPanel.typeLabel.setText(theModule.getModuleUIShorthand());
        rowPanel.nameLabel.setText(theModule.getModuleInstanceNameUser());
        // JList indices start at 0, so the first row shows "1".
        dividerRow.indexLabel.setText(Integer.toString(index + 1));
        dividerRow.typeLabel.setText(theModule.getModuleUIShorthand());
        
        // Only a name consisting of exactly one dash selects the divider panel; names such as " -
        // " or "--" get a normal row.
        if (theModule.getModuleInstanceNameUser().equalsIgnoreCase("-"))
            theComponentToReturn = dividerRow;
        else 
            theComponentToReturn = rowPanel;
    
        // Set the colors for the panel, depending on whether the module is enabled
        // and/or actually selected right now...
    
        Color mainColor = null;
        
        // Enabled modules use the normal selection colors, and disabled ones use the inactive
        // selection colors so they still look disabled while selected.
        if (isSelected)
        {
            mainColor = (theModule.isEnabled()) ? UIManager.getDefaults().getColor("List.selectionBackground") : UIManager.getDefaults().getColor("List.selectionInactiveBackground");
            theComponentToReturn.setBackground(mainColor);
            theComponentToReturn.setForeground((theModule.isEnabled()) ? UIManager.getDefaults().getColor("List.selectionForeground") : UIManager.getDefaults().getColor("List.selectionInactiveForeground"));
        }
        else
        {
            // Unselected disabled rows take the button background, which sets them apart from
            // enabled rows on the plain list background.
            mainColor = (theModule.isEnabled()) ? UIManager.getDefaults().getColor("List.background") : UIManager.getDefaults().getColor("Button.background");
            theComponentToReturn.setBackground(mainColor);
            theComponentToReturn.setForeground(UIManager.getDefaults().getColor("List.foreground"));
        }
    
        // Olive (153, 153, 0) is the type-label color DividerRowPanel starts with; it is restored
        // here because an earlier disabled row may have greyed it.
        if (theModule.isEnabled())
        {
        	rowPanel.nameLabel.setForeground (UIManager.getDefaults().getColor("Label.foreground"));
        	rowPanel.typeLabel.setForeground (new Color(153, 153, 0));
        	dividerRow.typeLabel.setForeground (new Color(153, 153, 0));
        }
        else
        {
        	rowPanel.nameLabel.setForeground (UIManager.getDefaults().getColor("Label.disabledForeground"));
        	rowPanel.typeLabel.setForeground (UIManager.getDefaults().getColor("Label.disabledForeground"));
        	dividerRow.typeLabel.setForeground (UIManager.getDefaults().getColor("Label.disabledForeground"));
        }
        
        if (theModule.getParameterString("InitializationCode", "").trim().length() == 0) {
            rowPanel.initLabel.setForeground(mainColor);
            dividerRow.initLabel.setForeground(mainColor);
        }
        else {
            rowPanel.initLabel.setForeground(new Color(0x40, 0x40, 0x40));
            dividerRow.initLabel.setForeground(new Color(0x40, 0x40, 0x40));
        }

        // FinalizationMode defaults to signal-error, and only the value custom, in any letter
        // case, shows the indicator.
        if (theModule.getParameterStringResolve("FinalizationMode", "signal-error").equalsIgnoreCase("custom")) {
            rowPanel.splitterLabel.setForeground(new Color(0x40, 0x40, 0x40));
            dividerRow.finalizeLabel.setForeground(new Color(0x40, 0x40, 0x40));
        }
        else {
            rowPanel.splitterLabel.setForeground(mainColor);
            dividerRow.finalizeLabel.setForeground(mainColor);
        }
        
        // The grouper letter is a lowercase g when GroupingColorOrder is "only" and a G otherwise.
        // The text is set in both branches so it is correct whether or not the indicator is
        // visible.
        if (theModule.getParameterBooleanResolve("RunGrouper", false)) {
            rowPanel.grouperLabel.setForeground(new Color(0x40, 0x40, 0x40));
            dividerRow.grouperLabel.setForeground(new Color(0x40, 0x40, 0x40));
            if (theModule.getParameterStringResolve("GroupingColorOrder", "alphabetic").equalsIgnoreCase("only")) {
                rowPanel.grouperLabel.setText("g");
                dividerRow.grouperLabel.setText("g");
            }
            else {
                rowPanel.grouperLabel.setText("G");
                dividerRow.grouperLabel.setText("G");
            }
        }
        else {
            rowPanel.grouperLabel.setForeground(mainColor);
            dividerRow.grouperLabel.setForeground(mainColor);
            if (theModule.getParameterStringResolve("GroupingColorOrder", "alphabetic").equalsIgnoreCase("only")) {
                rowPanel.grouperLabel.setText("g");
                dividerRow.grouperLabel.setText("g");
            }
            else {
                rowPanel.grouperLabel.setText("G");
                dividerRow.grouperLabel.setText("G");
            }
        }
        
        if (theModule.getParameterBooleanResolve("RunSplitter", false)) {
            rowPanel.splitterLabel2.setForeground(new Color(0x40, 0x40, 0x40));
            dividerRow.splitterLabel.setForeground(new Color(0x40, 0x40, 0x40));
        }
        else {
            rowPanel.splitterLabel2.setForeground(mainColor);
            dividerRow.splitterLabel.setForeground(mainColor);
        }
        
        // Lay out the returned component again after the label changes
        
        theComponentToReturn.validate();
       
        if (cellHasFocus)   
        {
            theComponentToReturn.requestFocus();
        }
    
        return theComponentToReturn;
    }
}
