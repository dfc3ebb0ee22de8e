/*
 * Applies device-specific workarounds at startup by probing system properties and optional
 * classes. Repaint is enabled on platforms whose name mentions neither SONYERICSSON nor NOKIA. It
 * is also enabled on generic "j2me" devices that have the Samsung vibration class but not the M3G
 * loader. One exact Sony Ericsson platform value calls markFinished.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

public final class PlatformCheck {

    public static void applyPlatformFixes(GekkoMIDlet midlet, GameScreen screen) {
        checkPlatform(midlet, screen);
        if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("SONYERICSSON") < 0 &&
                GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIA") < 0) {
            screen.enableRepaint();
        }
    }

    private static void checkPlatform(GekkoMIDlet midlet, GameScreen screen) {
        if ("j2me".equals(System.getProperty("microedition.platform"))) {
            try {
                if (Class.forName("com.samsung.util.Vibration") != null) {
                    try {
                        if (Class.forName("javax.microedition.m3g.Loader") == null) {
                            screen.enableRepaint();
                        }
                    } catch (Throwable t) {
                        screen.enableRepaint();
                    }
                }
            } catch (ClassNotFoundException e) { }
        }
        if ("JP-8.3.2".equals(System.getProperty("com.sonyericsson.java.platform"))) {
            GekkoMIDlet.markFinished();
        }
    }
}
