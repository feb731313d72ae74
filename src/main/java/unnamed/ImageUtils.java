/*
 * Locates the capture folder and reads basic facts about image files: the file behind a file URI
 * and an image's pixel bounds.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class ImageUtils {

    /**
     * The folder of the captures, made when missing: the capture service saves there, and the
     * gallery and the viewer list it.
     */
    public static File getPhotoDirectory() {
        // The folder is ScreenCapture inside the shared public Pictures directory.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ScreenCapture");
        // The result is ignored; for a folder that already exists mkdirs returns false and nothing
        // changes.
        directory.mkdirs();
        return directory;
    }

    /**
     * The file of a file URI, or null where the URI maps to no file.
     */
    public static File getFile(Context context, Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // Content URIs and other schemes fall through to null.
            return new File(uri.getPath());
        }
        return null;
    }

    /**
     * The image's width and height, read without decoding its pixels.
     */
    public static BitmapFactory.Options readBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight in options.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }

    public static Rect getImageSize(File file) {
        BitmapFactory.Options options = readBounds(file);
        // Example: a 1080 by 1920 image gives Rect(0, 0, 1080, 1920).
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    public static String getMimeType() {
        // A wildcard image type, not the type of any given file.
        return "image/*";
    }
}
