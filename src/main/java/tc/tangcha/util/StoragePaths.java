/*
 * Builds paths under the app's folder in external storage. Each directory along the way is created
 * by ensureDir before its path is returned.
 */
package tc.tangcha.util;

import android.os.Environment;

import java.io.File;

public abstract class StoragePaths
{

    public static String getEpubPath()
    {
        // Only the books directory is created; the epub file itself is not.
        return getBooksDir() + "/beiying.epub";
    }

    public static String getHiddenCacheDir(String name)
    {
        // The leading dot makes this a hidden directory name inside the cache directory.
        return ensureDir(getCacheDir() + "/." + name);
    }

    public static String getBooksDir()
    {
        return ensureDir(getExternalAppDir() + "/books");
    }

    public static String ensureDir(String path)
    {
        File f = new File(path);
        // The path is returned unchanged whether or not the directory already existed.
        if (!f.exists())
            f.mkdirs();
        return path;
    }

    public static String getCacheDir()
    {
        return ensureDir(getExternalAppDir() + "/.cache");
    }

    private static String getExternalAppDir()
    {
        return (ensureDir(Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/tc.tangcha.book"));
    }
}
