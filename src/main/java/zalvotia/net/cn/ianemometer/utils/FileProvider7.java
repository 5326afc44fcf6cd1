package zalvotia.net.cn.ianemometer.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content Uris for sharing files, since Android 7 forbids passing file:// Uris to other apps.
 */
public class FileProvider7 {

    private FileProvider7() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The authority is the one the manifest declares; the file must lie under a path of
     * res/xml/file_paths.xml.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, AppUtils.getPackageName(context) + ".fileprovider", file);
    }
}
