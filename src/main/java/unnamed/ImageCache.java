package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Enumeration;
import java.util.Vector;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images by name. Loading a name that is already held replaces it; a resource that cannot be read
 * is held as an empty CachedImage, so get returns null only for names never loaded.
 */
public final class ImageCache {
    /** Name to CachedImage. */
    public Hashtable entries = new Hashtable();

    public final void load(String key, String path) {
        entries.put(key, new CachedImage(GekkoMIDlet.loadImage(path)));
    }

    /**
     * Loads the resource scaled to width by height; 0 keeps the aspect ratio.
     */
    public final void loadScaled(String key, String path, int width, int height) {
        entries.put(key, new CachedImage(GekkoMIDlet.loadImage(path), width, height, 0));
    }

    /**
     * Decodes image bytes, e.g. a PNG from the server, and keeps them scaled to width by height.
     * Bytes that do not decode are dropped.
     */
    public final void addScaled(String key, byte[] data, int width, int height) {
        Image img = decode(data);
        if (img != null) {
            entries.put(key, new CachedImage(img, width, height, 0));
        }
    }

    /**
     * addScaled at the image's own size.
     */
    public final void putBytes(String key, byte[] data) {
        addScaled(key, data, 0, 0);
    }

    public final CachedImage get(String key) {
        return (CachedImage) entries.get(key);
    }

    public final void remove(String key) {
        entries.remove(key);
    }

    /**
     * Removes every image whose name starts with prefix, e.g. "tab" removes "tab1" and "tab2_w".
     */
    public final void removeGroup(String prefix) {
        Vector keys = new Vector();
        Enumeration e = entries.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (key.startsWith(prefix)) {
                keys.addElement(key);
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            entries.remove(keys.elementAt(i));
        }
    }

    private static Image decode(byte[] data) {
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }
}
