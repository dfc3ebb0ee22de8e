/*
 * Shows one frame of a LabelledImage array at a time between a header and a footer image, with the
 * frame's name on a green bar below it. setFrames installs the frames and starts a slide. Left and
 * right keys, or pointer hits beside the image, move index with wrap-around and restart the slide
 * motions. While the carousel is scheduled, nextTime copies the motion values into the offsets
 * (negated for a left move) and ticks the midlet every 50 ms, until the horizontal motion
 * finishes. paint shifts the image by offsetX and records where it was drawn, for the pointer hit
 * test.
 */
package unnamed;

import com.veltenia.arla.MIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Shows one image at a time with its label; left and right page between the images.
public class ImageCarousel extends Widget
    implements Scheduled {

    // animate the slide between images.
    private Motion xMotion;

    private Motion yMotion;

    private int offsetX;

    private int offsetY;

    /**
     * Height of the first frame's image, or 110 when it cannot be read, for example with an empty
     * array or a null image.
     */
    private int itemHeight;

    private int scrollY;

    /**
     * The full screen width, passed to the horizontal motion reset.
     */
    private int centerX;

    public LabelledImage[] frames;

    public int index = 0;

    /**
     * The last paging key; LEFT negates both offsets in nextTime.
     */
    private int direction;

    // -1 until the motion starts, -2 once it has stopped; counts painted frames meanwhile.
    private int idleTicks = -1;

    // when set, paging only repaints instead of animating.
    private boolean transitioning = false;

    /**
     * The header and footer are drawn and measured without null checks, so both must be set before
     * paint or measureHeight.
     */
    public CachedImage footer = null;

    public CachedImage header = null;

    public CachedImage placeholder = null;

    // top-left of the current image, used by the pointer hit test.
    private int frameX = 0;

    private int frameY = 0;

    public ImageCarousel() {
        int[] padding = { -1, -1 };

        // The division comes before the multiplication: a margin of 10 gives 10/4 = 2, times 3 =
        // 6.
        spacingX =  GekkoMIDlet.getLeftMargin() / 4 * 3;

        placeholder = new CachedImage(GekkoMIDlet.loadImage("/empty.png")
            , 0, MIDlet.weeklyImageHeight(), 0);
    }

    /**
     * Creates fresh motions on each call and starts them, so installing new frames slides the
     * current image in.
     */
    private void initLayout() {
        try {
            itemHeight = frames[0].image.getHeight();
        } catch (Exception e) {
            itemHeight = 110;
        }

        centerX = GekkoMIDlet.getScreenWidth();
        scrollY = itemHeight;

        xMotion = new Motion (1, 500);
        yMotion = new Motion (1, 500);
        resetMotion();

        startMotion();
    }

    /**
     * Left and right are taken only once the horizontal motion has finished; during a slide they,
     * like FIRE, go to super. With 3 frames, LEFT from 0 gives 2 and RIGHT from 2 gives 0.
     */
    public final void handleKeyPress (int keyCode, int gameAction) {
        if ((gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)
            && xMotion.isFinished()) {

            switch (gameAction) {
            case Canvas.LEFT:
                direction = Canvas.LEFT;
                index = (index == 0) ? frames.length - 1 : index - 1;

                if (transitioning) {
                    GekkoMIDlet.getCurrentScreen().midlet.tick();
                    return;
                }

                resetMotion();
                startMotion();

                return;

            case Canvas.RIGHT:
                direction = Canvas.RIGHT;
                index = (index + 1) % frames.length;

                if (transitioning) {
                    GekkoMIDlet.getCurrentScreen().midlet.tick();
                    return;
                }

                resetMotion();
                startMotion();
                break;
            }
            return;
        }

        super.handleKeyPress (keyCode, gameAction);
    }

    /**
     * Hit-tests against frameX and frameY from the last paint, using the height of the image only,
     * not the label. A point above or below the image does nothing.
     */
    public final void onPointerDrag (int x, int y) {
        CachedImage currImage =
            frames[index].image;

        // paint draws the placeholder for a frame without an image.
        if (currImage == null)
        currImage = placeholder;

        int cellHeight = currImage.getHeight();
        int cellWidth = currImage.getWidth();

        System.out.println(" x,y : "  + x + "," + y);
        System.out.println(" Curr x,y : "  + frameX + "," + frameY);
        System.out.println(" Max Curr x,y : "  + (frameX + cellWidth) + "," + (frameY + cellHeight));
        // inside the image selects it
        if (x >= frameX && x <= frameX + cellWidth &&
                y >= frameY && y <= frameY + cellHeight) {
                        
            handleKeyPress(Canvas.FIRE, Canvas.FIRE);
        }
        // left of the image pages left
        else if (x < frameX && y >= frameY && y <= frameY + cellHeight) {

            handleKeyPress(Canvas.LEFT, Canvas.LEFT);
        }
        // right of the image pages right
        else if (x > frameX + cellWidth && y >= frameY && y <= frameY + cellHeight) {
            handleKeyPress(Canvas.RIGHT, Canvas.RIGHT);
        }
    }

    /**
     * Also stores left as frameX, the image's left edge. The bar is the font size plus a third, so
     * a size of 12 gives 16 px.
     */
    private void drawLabel (Graphics g, int left, int top, int width) {
        frameX = left;

        TextRenderer font =  getFrameSet().getFontMetric(true);

        String text = frames[index].name;
        if (text != null) {
            text = font.truncate(text, width, "...");
            int h = font.fontSize +  font.fontSize / 3;

            g.setColor(0x008000);
            g.fillRect(left, top, width, h);

            // centred on the image.
            g.setColor(0xffffff);
            g.drawString (text
                , left + (width / 2 - font.stringWidth(text) / 2)
                , top, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void paint (Graphics g, int top, int vw, int vh) {
        targetY = topInset + vw + targetYOffset - top;
        int screenLeft = 0;

        int cellTop = targetY;
        int headerTop = cellTop;

        header.draw(g, 0, cellTop, Graphics.TOP);
        // The image starts 16 px below the header's top, whatever the header's height.
        cellTop += 16;

        CachedImage image = frames[index].image;

        if (image == null)
        image = placeholder;

        // For any non-empty array this is 0, because half the length is always below the length;
        // left is therefore half the screen width, minus 4, plus offsetX.
        int base = frames.length / 2 % frames.length - frames.length / 2;

        int left = (- 4 + GekkoMIDlet.getScreenWidth() / 2) + centerX * base + offsetX;

        image.draw(g, left, cellTop, Graphics.TOP | Graphics.HCENTER);

        // The image is drawn horizontally centred on left, so its left edge is left minus half its
        // width.
        drawLabel(g, left - image.getWidth() / 2, cellTop + image.getHeight(), image.getWidth());

        frameY = cellTop;

        Bootstrap.resetClip(g);

		footer.draw(g, 0, headerTop, Graphics.TOP);

        if (idleTicks > -1)
        ++idleTicks;
    }

    public final void setFrames (LabelledImage[] images) {
        frames = images;
        initLayout();
    }

    public final long nextTime() {
        long now = System.currentTimeMillis();

        offsetX = xMotion.currentValue();
        offsetY = yMotion.currentValue();
        if (direction == Canvas.LEFT) {
            offsetX *= -1;
            offsetY *= -1;
        }

        if (xMotion.isFinished()) {
            stopMotion();
        }

        GekkoMIDlet.getCurrentScreen().midlet.tick();

        return now + 50L;
    }

    private void startMotion() {
        // Once a stop has set -2, later starts leave it there, so idleTicks only counts during the
        // first slide.
        if (idleTicks > -2)
        idleTicks = 0;

        xMotion.start();
        yMotion.start();
        GekkoMIDlet.getCurrentScreen().schedule(this);
    }

    private void stopMotion() {
        idleTicks = -2;

        GekkoMIDlet.getCurrentScreen().unschedule(this);
    }

    public final int getHeaderHeight() {
        return header.getHeight();
    }

    public final int measureHeight() {
        return header.getHeight() + 10;
    }

	/**
	 * Stops any running slide; the offsets keep their last values.
	 */
	public final void onEnter() {
        super.onEnter();
        stopMotion();
    }

    private void resetMotion() {
        xMotion.reset (1, 500, centerX, 0);

        yMotion.reset (1, 500, scrollY, 0);
    }
}
