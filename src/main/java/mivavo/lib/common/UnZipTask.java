package mivavo.lib.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, keeping the entry paths and overwriting existing files. Runs
 * on the calling thread.
 */
public class UnZipTask {

	private static final String TAG = UnZipTask.class.getName();
	protected Context context;
	private String zipFilePath;
	private String destDirPath;

	public UnZipTask(Context context, String zipFilePath, String destDirPath) {
		this.context = context;
		this.zipFilePath = zipFilePath;
		this.destDirPath = destDirPath;
	}

	/**
	 * Errors are logged, not thrown; whatever was unpacked before an error stays.
	 */
	public void doUnzip() {
		ZipInputStream zis = null;
		try {
			// All entries are read through one stream, in archive order.
			zis = new ZipInputStream(new FileInputStream(zipFilePath));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDirPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Needed for files whose folder has no directory entry of its own in the archive.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int count;
					// read returns -1 at the end of the current entry, not of the archive, so each
					// file gets only its own bytes.
					while ((count = zis.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					// Closed for each entry, so a failed write does not leave the file open.
					out.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "unzip " + zipFilePath, e);
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
