package de.lanrovia.gopixel;

/**
 * Base class of document elements that convey their settings to a
 * <code>RenderTarget</code>. The default implementation does nothing.
 * 
 */
public abstract class Visitor
{
    /**
     * Subclasses override this to pass their settings to the target.
     */
    public void visit(RenderTarget aTarget) {
    }
}
