package de.lanrovia.upcast.rtf;

/**
 * A stack of flag sets, one slot per group depth. A push copies only the skip and hidden flags
 * from the level below; the other flags keep whatever that slot held before.
 */
public class BooleanStateStack {

    /**
     * Slot 0 is the base level. More than 99 pushes without pops overflow the arrays and throw.
     */
    private static int depthLimit = 100;
    private int depth = 0;
    private boolean skipFlags[] = new boolean[depthLimit];
    private boolean shapeFlags[] = new boolean[depthLimit];
    private boolean shapePictureFlags[] = new boolean[depthLimit];
    private boolean binaryFlags[] = new boolean[depthLimit];
    private boolean substituteFlags[] = new boolean[depthLimit];
    private boolean hiddenFlags[] = new boolean[depthLimit];

    public void push() {

        depth++;
        skipFlags[depth] = skipFlags[depth - 1];
        hiddenFlags[depth] = hiddenFlags[depth - 1];
    }

    public void pop() {

        // Surplus pops are clamped at the base level instead of going negative.
        depth--;
        if (depth < 0)
            depth = 0;
    }

    public boolean getSkip() {
        return skipFlags[depth];
    }

    public void setSkip(boolean flag) {
        skipFlags[depth] = flag;
    }

    public boolean getInShapePicture() {
        return shapePictureFlags[depth];
    }

    public void setInShapePicture(boolean flag) {
        shapePictureFlags[depth] = flag;
    }

    public boolean getHidden() {
        return hiddenFlags[depth];
    }

    public void setHidden(boolean flag) {
        hiddenFlags[depth] = flag;
    }

    public boolean getInBinary() {
        return binaryFlags[depth];
    }

    public void setInBinary(boolean flag) {
        binaryFlags[depth] = flag;
    }

    public void setInSubstitute(boolean flag) {
        substituteFlags[depth] = flag;
    }

    public void setInShape(boolean flag) {
        shapeFlags[depth] = flag;
    }
}
