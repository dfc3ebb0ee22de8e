package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, possibly scaled, that draws nothing and measures 0 by 0 when it could not be loaded.
 */
public final class CachedImage {
    public Image image;

    public CachedImage(Image image) {
        this.image = image;
    }

    /**
     * Shares the other's image.
     */
    public CachedImage(CachedImage other) {
        this.image = other.image;
    }

    /**
     * Scales the image to width by height. A size of 0 keeps the aspect ratio from the other one,
     * e.g. 200 by 100 scaled to 0 by 50 gives 100 by 50. Mode 0 picks the nearest pixel.
     */
    public CachedImage(Image image, int width, int height, int mode) {
        this.image = scaleImage(image, width, height, mode);
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
        if (image == null) {
            return;
        }
        // An anchor needs one horizontal and one vertical part; a missing one defaults to left or
        // top.
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.drawImage(image, x, y, anchor);
    }

    public final int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public final int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public final CachedImage scale(int width, int height, int mode) {
        return new CachedImage(image, width, height, mode);
    }

    private static Image scaleImage(Image src, int width, int height, int mode) {
        if (src == null) {
            return null;
        }
        int sw = src.getWidth();
        int sh = src.getHeight();
        if (width <= 0 && height <= 0) {
            return src;
        }
        if (width <= 0) {
            width = Math.max(1, sw * height / sh);
        }
        if (height <= 0) {
            height = Math.max(1, sh * width / sw);
        }
        if (width == sw && height == sh) {
            return src;
        }
        int[] in = new int[sw];
        int[] out = new int[width * height];
        int lastRow = -1;
        for (int y = 0; y < height; y++) {
            int sy = y * sh / height;
            if (sy != lastRow) {
                src.getRGB(in, 0, sw, 0, sy, sw, 1);
                lastRow = sy;
            }
            for (int x = 0; x < width; x++) {
                out[y * width + x] = in[x * sw / width];
            }
        }
        return Image.createRGBImage(out, width, height, true);
    }
}
