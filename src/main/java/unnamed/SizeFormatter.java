/*
 * Turns a byte count into text with one decimal, dividing by the largest power of 1024 not above
 * it.
 */
package unnamed;

public final class SizeFormatter {
	// 512 gives "512 B", 1536 gives "1.5 KB", 1048576 gives "1.0 MB".
	public static String formatFileSize(long size) {
		if (size < 1024)
			return size + " B";
		int exp = (int) (Math.log(size) / Math.log(1024));
		return String.format("%.1f %sB", size / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
	}
}
