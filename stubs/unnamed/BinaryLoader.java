// Replacement for the ffmpeg library's runner: runs the system's ffmpeg on a worker thread, reporting on the main thread.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One shared instance. Callbacks run on the main thread, in the order onStart, (onProgress per
 * output line), onSuccess or onFailure, onFinish.
 */
public class BinaryLoader {
	/**
	 * A fixed system path, where the library runs a binary that it copies into the app's own
	 * files.
	 */
	private static final String FFMPEG = "/usr/bin/ffmpeg";
	private static BinaryLoader instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile Process process;

	/**
	 * The context is ignored.
	 */
	public static synchronized BinaryLoader getInstance(Context context) {
		if (instance == null) {
			instance = new BinaryLoader();
		}
		return instance;
	}

	/**
	 * Succeeds when "ffmpeg -version" exits with 0.
	 */
	public void loadBinary(final ScrollerCompat handler) throws LoadException {
		post(handler, true);
		new Thread() {
			@Override
			public void run() {
				boolean runs;
				try {
					runs = new ProcessBuilder(FFMPEG, "-version").start().waitFor() == 0;
				} catch (Exception e) {
					runs = false;
				}
				final boolean success = runs;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							handler.onSuccess();
						} else {
							handler.onFailure();
						}
					}
				});
				post(handler, false);
			}
		}.start();
	}

	/**
	 * The ffmpeg path is put in front of args unless args[0] already names ffmpeg. Output is
	 * stdout and stderr merged. After killRunningProcesses neither onSuccess nor onFailure is
	 * called.
	 */
	public void execute(String[] args, final AccessibilityHelper handler) throws FFmpegException {
		List<String> command = new ArrayList<String>(Arrays.asList(args));
		if (command.isEmpty() || !command.get(0).endsWith("ffmpeg")) {
			command.add(0, FFMPEG);
		}
		final Process p;
		try {
			p = new ProcessBuilder(command).redirectErrorStream(true).start();
			p.getOutputStream().close();
		} catch (IOException e) {
			throw new FFmpegException(e.getMessage());
		}
		// A second execute while one is running still starts and takes over process, so the
		// earlier run ends with onFinish alone. The library throws instead.
		process = p;
		post(handler, true);
		new Thread() {
			@Override
			public void run() {
				StringBuilder output = new StringBuilder();
				boolean success;
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						output.append(line).append('\n');
						final String progress = line;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								handler.onProgress(progress);
							}
						});
					}
					success = p.waitFor() == 0;
				} catch (Exception e) {
					output.append(e).append('\n');
					success = false;
				}
				if (process == p) {
					process = null;
					final boolean succeeded = success;
					final String text = output.toString();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (succeeded) {
								handler.onSuccess(text);
							} else {
								handler.onFailure(text);
							}
						}
					});
				}
				post(handler, false);
			}
		}.start();
	}

	public void killRunningProcesses() {
		Process p = process;
		process = null;
		if (p != null) {
			p.destroy();
		}
	}

	private void post(final ResponseHandler handler, final boolean start) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (start) {
					handler.onStart();
				} else {
					handler.onFinish();
				}
			}
		});
	}
}
