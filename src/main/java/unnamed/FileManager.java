/*
 * Wraps java.io for the app's files: whole and partial reads, writes, appends, renames and moves,
 * plus reading bundled assets through MainActivity. Most paths are built from a folder and a name.
 * Errors are caught and printed rather than thrown, so callers must check the returned null, false
 * or length.
 */
package unnamed;

import com.jalnotec.ishare.MainActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * File helpers. Failures are printed and reported as null or false.
 */
public final class FileManager {

	public static void saveFile(byte[] data, String folder, String name) {
		saveFile(data, 0, data.length, folder, name);
	}

	public static void saveFile(DataWriter data, String folder, String name) {
		saveFile(data.getBytes(), folder, name);
	}

	// The name may hold sub folders ("Caches/app.xml"); missing folders are created.
	public static void saveFile(byte[] data, int offset, int length, String folder, String name) {
		try {
			File file = new File(folder, name);
			// getParentFile is the folder plus any sub folders in the name, and mkdirs does
			// nothing when they already exist.
			file.getParentFile().mkdirs();
			// Opening without append truncates an existing file, so its old contents are replaced.
			FileOutputStream out = new FileOutputStream(file);
			out.write(data, offset, length);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Returns the file's new length.
	public static long appendDataToFile(byte[] data, int length, String folder, String name) {
		File file = new File(folder, name);
		try {
			// true opens in append mode, which creates the file when it is absent.
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(data, 0, length);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The length is read after the write attempt, so a failed write still returns the current
		// length, or 0 when the file does not exist.
		return file.length();
	}

	// Null when the file is absent.
	public static String readFileAsString(String folder, String name) {
		File file = new File(folder, name);
		if (!file.exists())
			return null;
		byte[] data = readFileAsBytes(file.getPath());
		// The bytes are decoded with the platform's default charset.
		return data == null ? null : new String(data);
	}

	// A file bundled in the app's assets.
	public static String readResourceAsString(String name) {
		try {
			InputStream in = MainActivity.getInstance().getAssets().open(name);
			String content = new String(ImageLoader.readFully(in));
			in.close();
			return content;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] readFileAsBytes(String path) {
		return readFileAsBytes(path, 0, Long.MAX_VALUE);
	}

	public static byte[] readFileAsBytes(String path, long start) {
		return readFileAsBytes(path, start, Long.MAX_VALUE);
	}

	// The bytes from start through end (inclusive, as in an HTTP Range) or to the end of the file.
	public static byte[] readFileAsBytes(String path, long start, long end) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			try {
				// The size is the inclusive range clipped to the file. In a 100-byte file, start
				// 10 and end 19 give 10 bytes, and end Long.MAX_VALUE gives 90. A start past the
				// end gives 0 bytes instead of a negative size.
				byte[] data = new byte[(int) Math.max(0, Math.min(end, file.length() - 1) + 1 - start)];
				file.seek(start);
				file.readFully(data);
				return data;
			} finally {
				file.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean rename(String folder, String from, String to) {
		return new File(folder, from).renameTo(new File(folder, to));
	}

	// Renames, or copies and deletes when the target is on another file system.
	public static boolean moveFile(String from, String to) {
		File file = new File(from);
		// renameTo fails across file systems, and that failure leads to the copy below.
		if (file.renameTo(new File(to)))
			return true;
		try {
			FileInputStream in = new FileInputStream(file);
			FileOutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[65536];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			in.close();
			out.close();
			// The result is whether the source was deleted after the copy. When it is false, the
			// copy remains in place.
			return file.delete();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean removeFile(String path) {
		return new File(path).delete();
	}

	public static boolean removeFile(String folder, String name) {
		return new File(folder, name).delete();
	}

	public static boolean isFolderExist(String path) {
		return new File(path).isDirectory();
	}

	public static boolean createFolder(String path) {
		// mkdir creates only the last folder and returns false when the parent is missing or the
		// folder already exists.
		return new File(path).mkdir();
	}

	public static FileDescriptor getFileDescriptor(String path) {
		try {
			return new FileInputStream(path).getFD();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
