package de.lanrovia.upcast.ant;

/**
 * All Ant task elements must implement this interface.
 */
public interface AntTaskElement {

	/**
	 * Renders the ant task as Upcast UCDoc.
	 */
	public void render(final StringBuffer buff);
}
