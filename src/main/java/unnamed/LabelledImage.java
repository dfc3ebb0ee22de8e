package unnamed;

/**
 * One carousel frame: a title shown under an image. A null image shows the carousel's
 * placeholder.
 */
public final class LabelledImage {
    public String name;
    public CachedImage image;
    /** Image shown while the frame is selected; null uses image. */
    public CachedImage selectedImage;
    /** Link the frame leads to; null for none. */
    public String link;

    public LabelledImage(String name, CachedImage image, CachedImage selectedImage, String link) {
        this.name = name;
        this.image = image;
        this.selectedImage = selectedImage;
        this.link = link;
    }
}
