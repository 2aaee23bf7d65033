package mivavo.lib.common;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage roots for API 14-18, where Context.getExternalFilesDirs does not exist yet.
 */
public class ExternalStorage {

	/**
	 * Returns the primary external storage when it is mounted; never null.
	 */
	public static List<File> getExternalFilesDirs() {
		List<File> dirs = new ArrayList<File>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// At most one root is returned. An empty list means no storage is mounted, so callers
			// must check its size.
			dirs.add(Environment.getExternalStorageDirectory());
		}
		return dirs;
	}
}
