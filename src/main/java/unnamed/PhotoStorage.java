/*
 * Deletes single photo files and counts the photos in the capture folder.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class PhotoStorage {

    public static void delete(File file) throws IOException {
        // A null file or a failed delete both end in IOException; for null the message reads
        // "Could not delete null".
        if (file == null || !file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }

    /**
     * How many photos (.png or .jpg, as the screens list them) the photo folder holds.
     */
    public static int count() {
        File[] photos = ImageUtils.getPhotoDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The match is case-sensitive, so names ending in ".PNG" are not counted.
                return file.getName().endsWith(".png") || file.getName().endsWith(".jpg");
            }
        });
        // listFiles gives null when the folder can't be listed, and this counts as 0.
        return photos == null ? 0 : photos.length;
    }
}
