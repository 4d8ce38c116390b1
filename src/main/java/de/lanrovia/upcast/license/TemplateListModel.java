/*
 * List model that holds the Pipeline objects of the template list.
 */
package de.lanrovia.upcast.license;

import javax.swing.DefaultListModel;

public class TemplateListModel extends DefaultListModel {
}
