package de.lanrovia.upcast.rtf;

/**
 * A stack of flag sets, one slot per group depth. A push copies only the primary and hidden flags
 * from the level below; the other flags keep whatever that slot held before.
 */
public class BooleanStateStack {

    /**
     * Slot 0 is the base level. More than 99 pushes without pops overflow the arrays and throw.
     */
    private static int depthLimit = 100;
    private int depth = 0;
    private boolean primaryFlags[] = new boolean[depthLimit];
    private boolean settingFlags[] = new boolean[depthLimit];
    private boolean secondaryFlags[] = new boolean[depthLimit];
    private boolean tertiaryFlags[] = new boolean[depthLimit];
    private boolean quaternaryFlags[] = new boolean[depthLimit];
    private boolean hiddenFlags[] = new boolean[depthLimit];

    public void push() {

        depth++;
        primaryFlags[depth] = primaryFlags[depth - 1];
        hiddenFlags[depth] = hiddenFlags[depth - 1];
    }

    public void pop() {

        // Surplus pops are clamped at the base level instead of going negative.
        depth--;
        if (depth < 0)
            depth = 0;
    }

    public boolean getPrimary() {
        return primaryFlags[depth];
    }

    public void setPrimary(boolean flag) {
        primaryFlags[depth] = flag;
    }

    public boolean getSecondary() {
        return secondaryFlags[depth];
    }

    public void setSecondary(boolean flag) {
        secondaryFlags[depth] = flag;
    }

    public boolean getHidden() {
        return hiddenFlags[depth];
    }

    public void setHidden(boolean flag) {
        hiddenFlags[depth] = flag;
    }

    public boolean getTertiary() {
        return tertiaryFlags[depth];
    }

    public void setTertiary(boolean flag) {
        tertiaryFlags[depth] = flag;
    }

    public void setQuaternary(boolean flag) {
        quaternaryFlags[depth] = flag;
    }

    public void setSetting(boolean flag) {
        settingFlags[depth] = flag;
    }
}
