package app.camera;

/**
 * An image chosen through ImagePicker, as a local file. Files other than ".gif" are temporary
 * copies in the cache folder that the caller may delete.
 */
public class PickedImage {
    private final String imagePath;

    public PickedImage(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
