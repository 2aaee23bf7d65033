package mivavo.lib.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class UtilStorage {

	private static final String TAG = UtilStorage.class.getName();
	/**
	 * Used as 1 byte, both as a free-space floor and as a minimum file length.
	 */
	public static final int MIN_FREE_SPACE_DEFAULT = 1;

	/**
	 * Returns a file with the given name in a storage folder that has enough
	 * free space, creating the folders if needed.
	 * 
	 * @param context
	 *            the context
	 * @param rootFolderName
	 *            the root folder name
	 * @param subDirPath
	 *            the sub dir
	 * @param filename
	 *            the file name
	 * @return the file
	 */
	public static File createCacheFile(final Context context,
			final long minFreeSpace, final String rootFolderName,
			final String subDirPath, final String filename,
			boolean isIncludeInternal) {

		File file = null;
		File folder = getStorageDirByMinFreeSpace(context, rootFolderName,
				minFreeSpace, isIncludeInternal);

		if (folder != null) {

			if (subDirPath != null && !subDirPath.equals("")) {
				folder = new File(folder.getAbsolutePath() + File.separator
						+ subDirPath);
			}

			// Returns null when the folder can neither be found nor created.
			if (folder.exists() || folder.mkdirs()) {
				file = new File(folder, filename);
			}
		}
		return file;
	}

	/**
	 * get file from the rootFolderName directory
	 * 
	 * @param context
	 * @param rootFolderName
	 * @param subDirPath
	 * @param minLength
	 * @return the File
	 */
	public static File getCacheFile(final Context context,
			final String rootFolderName, final String subDirPath,
			final long minLength) {
		return getCacheFileByMin(context, rootFolderName, subDirPath,
				minLength);
	}

	public static File getCacheFile(final Context context,
			final String rootFolderName, final String subDirPath) {
		return getCacheFileByMin(context, rootFolderName, subDirPath,
				MIN_FREE_SPACE_DEFAULT);
	}

	@SuppressLint("NewApi")
	public static File getCacheFileByMin(final Context context,
			final String rootFolderName, final String subDirPath,
			final long minLength) {
		File file = null;
		if (context != null && rootFolderName != null && subDirPath != null) {
			// get root storage
			List<File> dirs = null;
			// board version is 4.4.2 (API 19) or above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				File[] files = context.getExternalFilesDirs(null);
				if (files != null) {
					for (File f : files) {
						if (f != null) {
							file = new File(f.getAbsoluteFile() + File.separator
									+ rootFolderName + File.separator
									+ subDirPath);

							if (file.exists() && file.length() >= minLength) {
								return file;
							}
						}
					}
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				dirs = ExternalStorage.getExternalFilesDirs();
				for (File f : dirs) {
					if (f != null) {
						file = new File(f.getAbsoluteFile() + File.separator
								+ rootFolderName + File.separator + subDirPath);

						if (file.exists() && file.length() >= minLength) {
							return file;
						}
					}
				}
			}
			// find in default external storage if have
			File root = Environment.getExternalStorageDirectory();
			if (root != null) {
				file = new File(root.getAbsoluteFile() + File.separator
						+ rootFolderName + File.separator + subDirPath);

				if (file.exists() && file.length() >= minLength) {
					return file;
				}
			}

			// find in internal storage if have
			root = context.getFilesDir();
			if (root != null) {
				file = new File(root.getAbsoluteFile() + File.separator
						+ rootFolderName + File.separator + subDirPath);

				if (file.exists() && file.length() >= minLength) {
					return file;
				}
			}
			// Clears the last path tried, so a failed search returns null rather than a file that
			// does not exist.
			file = null;
		}
		return file;
	}

	/**
	 * 
	 * @param minFreeSpace
	 *            minimum free space in bytes
	 */
	@SuppressLint("NewApi")
	public static File getStorageDirByMinFreeSpace(final Context context,
			final String folderName, final long minFreeSpace,
			boolean isIncludeInternal) {
		File rstFile = null;

		// context null or root Null
		if (context != null && folderName != null) {
			List<File> dirs = null;
			// find in external storage
			// board version is 4.4.2 (API 19) or above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				File[] files = context.getExternalFilesDirs(null);
				if (files != null) {
					for (File f : files) {
						// A later qualifying dir replaces an earlier one, so the last one in the
						// list wins.
						if (f != null && f.getFreeSpace() > minFreeSpace) {
							rstFile = f;
						}
					}
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				dirs = ExternalStorage.getExternalFilesDirs();
				if (dirs != null) {
					for (File f : dirs) {
						if (f != null && f.getFreeSpace() > minFreeSpace) {
							rstFile = f;
						}
					}
				}
			}

			// find in default external storage
			File root = Environment.getExternalStorageDirectory();
			// Shared external storage overrides any app dir chosen above whenever it has room.
			if (root != null && root.getFreeSpace() > minFreeSpace) {
				rstFile = root;
			}

			// find in internal storage if have
			if (rstFile == null && isIncludeInternal) {
				root = context.getFilesDir();
				if (root != null && root.getFreeSpace() > minFreeSpace) {
					rstFile = root;
				}
			}

			// create folder if no exist
			if (rstFile != null) {
				File dir = new File(rstFile, folderName);
				if (!dir.exists()) {
					if (dir.mkdirs()) {
						rstFile = dir;
					} else {
						// A chosen root whose folder cannot be created gives null, with no
						// fallback to another root.
						rstFile = null;
					}
				} else {
					rstFile = dir;
				}
			}
		}
		return rstFile;
	}

	public static void copyFileOrDir(AssetManager assetManager, Context context,
			String assetNamePath, String desFoder) {
		if (context == null || assetManager == null || assetNamePath == null
				|| desFoder == null) {
			return;
		}

		String assets[] = null;
		try {
			assets = assetManager.list(assetNamePath);
			// The asset manager lists an empty array for a file, so this recursion treats any
			// empty entry as a file; an empty asset folder is therefore copied as a file.
			if (assets.length == 0) {
				copyFile(assetManager, context, assetNamePath, desFoder);
			} else {
				// Keeps the asset's relative path under desFoder, so parent folders are made
				// before their children are copied.
				String fullPath = desFoder + "/" + assetNamePath;
				File dir = new File(fullPath);
				if (!dir.exists())
					dir.mkdir();
				for (int i = 0; i < assets.length; ++i) {
					copyFileOrDir(assetManager, context, assetNamePath + "/"
							+ assets[i], desFoder);
				}
			}
		} catch (IOException ex) {
		}
	}

	public static void copyFile(AssetManager assetManager, Context context,
			String assetNamePath, String desFoder) {
		if (context == null || assetManager == null || assetNamePath == null
				|| desFoder == null) {
			return;
		}

		InputStream in = null;
		OutputStream out = null;
		String newFileName = desFoder + "/" + assetNamePath;
		File file = new File(newFileName);

		// Existing files are never overwritten, so updated assets are not copied again.
		if (file.exists()) {
			Log.d(TAG, assetNamePath + " EXIST");
			return;
		}

		try {
			in = assetManager.open(assetNamePath);
			out = new FileOutputStream(file);

		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}

		if (in != null && out != null) {
			// A copy error deletes the partial file, so the exists check above does not skip it
			// next time.
			byte[] buffer = new byte[8192];
			int read;
			try {
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} catch (IOException e) {
				file.delete();
			} catch (Exception e) {
				file.delete();
			}
		}

		try {
			// If either open failed, in or out may be null; the exception that follows is caught
			// and printed.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
