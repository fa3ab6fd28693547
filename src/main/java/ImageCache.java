/*
 * Caches each image in a Hashtable under its trimmed name, so a later call with the same name,
 * padded or not, returns the same Image. A failed load stores nothing and returns null, so the
 * next call tries the resource again.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads each PNG resource once and keeps it by name.
 */
public class ImageCache {
    private Hashtable images = new Hashtable();

    /**
     * name may carry the padding of a 32-byte name field. Returns null when there is no such
     * image.
     */
    public Image load(String name) {
        name = name.trim();
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name);
                images.put(name, image);
            } catch (IOException err) {
            }
        }
        return image;
    }
}
