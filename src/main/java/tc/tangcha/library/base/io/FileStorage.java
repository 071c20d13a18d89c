/*
 * Tells whether external storage is mounted; EXTERNAL is the only instance because the constructor
 * is private.
 */
package tc.tangcha.library.base.io;

import android.os.Environment;

/**
 * The volume a file lives on. Only external storage can go away (unmounted or shared over USB).
 */
public final class FileStorage
{
		public static final FileStorage EXTERNAL = new FileStorage();

		private FileStorage()
		{
		}

		public boolean isAvailable()
		{
				return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}
}
