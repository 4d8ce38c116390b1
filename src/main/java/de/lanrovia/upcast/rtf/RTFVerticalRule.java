package de.lanrovia.upcast.rtf;

/*
 * A vertical rule with width, visibility and usage count.
 */
public class RTFVerticalRule {

    /*
     * Width of the rule.
     */
    private int width = Integer.MIN_VALUE;

    /*
     * Visibility of rule.
     */
    private boolean visible = true;

    /*
     * Usage count.
     */
    private int count = 0;

    /*
     * The constructor.
     */
    public RTFVerticalRule() {
        super();
    }

    /*
     * The constructor.
     */
    public RTFVerticalRule(int width) {
        super();
        this.width = width;
    }

    /*
     * The constructor.
     */
    public RTFVerticalRule(int width, boolean visible) {
        super();
        this.width = width;
        this.visible = visible;
    }

    /*
     * Raises the usage count by one.
     */
    public void incrementCount() {
        // The count can only grow; there is no reset or setter.
        ++this.count;
    }

    /*
     * The ordinary accessor methods.
     */
    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(final int width) {
        this.width = width;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public final int getCount() {
        return this.count;
    }

    /*
     * Returns a human-readable text representation.
     */
    @Override
    public String toString() {
        // Upper case marks a visible rule and lower case a hidden one.
        return (this.visible ? "VRULE" : "vrule") + "(" + this.width + " ! " + this.count + ")";
    }
}
