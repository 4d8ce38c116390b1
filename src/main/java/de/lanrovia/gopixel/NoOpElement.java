package de.lanrovia.gopixel;

/**
 * This visitable is a no-operation visitable. The application
 * of this facilitates cut-off of logical paths. An application
 * of this may be when unmapped styles and WMF functionalities 
 * are to be ignored.
 * 
 */
public class NoOpElement extends Visitor {
}
