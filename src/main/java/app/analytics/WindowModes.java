/*
 * Turns a window mode number from 1 to 3 into names. describeMode returns a mode's three names
 * joined with underscores, and getModeName returns one of them by index. Any other mode gives null
 * from both.
 */
package app.analytics;

public abstract class WindowModes {

    public static String describeMode(int mode) {
        switch(mode) {
            case 1:
                return "fullScreen_floating_excludeFloating";
            case 2:
                return "splitLeftRight_onlyLeft_onlyRight";
            case 3:
                return "splitUpDown_onlyUp_onlyDown";
            default:
                return null;
        }
    }

    /**
     * An index from 0 to 2 picks a name; for example, mode 2 with index 1 gives "onlyLeft". Any
     * other index returns null, as an unknown mode does.
     */
    public static String getModeName(int mode, int index){
        String modeName = null;
        String[] modeNames;
        switch (mode) {
            case 1:
                modeNames = new String[]{
                        "fullScreen",
                        "floating",
                        "excludeFloating"
                };
                break;
            case 2:
                modeNames = new String[]{
                        "splitLeftRight",
                        "onlyLeft",
                        "onlyRight"
                };
                break;
            case 3:
                modeNames = new String[]{
                        "splitUpDown",
                        "onlyUp",
                        "onlyDown"
                };
                break;
            default:
                return modeName;
        }
        if (index >= 0 && index < modeNames.length) {
            modeName = modeNames[index];
        }
        return modeName;
    }

}
