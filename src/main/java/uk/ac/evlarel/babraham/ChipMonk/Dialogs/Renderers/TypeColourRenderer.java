/*
 * Colours each row of a list by the kind of store it shows, starting from the default rendering.
 */
package uk.ac.evlarel.babraham.ChipMonk.Dialogs.Renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import uk.ac.evlarel.babraham.ChipMonk.DataTypes.DataGroup;

/**
 * Shows data sets in blue and data groups in red.
 */
public class TypeColourRenderer extends DefaultListCellRenderer {

	private static final Color setColour = new Color(0,0,180);
	private static final Color groupColour = new Color(180,0,0);
	
	public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
		Component c = super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
		// Selected rows keep the selection colours; any other value that isn't a DataGroup, data
		// sets included, is drawn blue.
		if (!isSelected) {
			c.setForeground(value instanceof DataGroup ? groupColour : setColour);
		}
		return c;
	}
}
