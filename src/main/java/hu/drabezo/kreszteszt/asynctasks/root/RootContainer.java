/*
 * Lazily created singleton holding one rooted flag that other code sets and reads.
 */
package hu.drabezo.kreszteszt.asynctasks.root;

public class RootContainer {
    private static RootContainer instance = null;

    /**
     * Defaults to false, so any read before setRooted sees the device as not rooted.
     */
    private boolean isRooted = false;

    private RootContainer() {
    }

    public static RootContainer getInstance() {
        if (instance == null) {
            instance = new RootContainer();
        }

        return instance;
    }

    public boolean isRooted() {
        return isRooted;
    }

    public void setRooted(boolean rooted) {
        isRooted = rooted;
    }
}
