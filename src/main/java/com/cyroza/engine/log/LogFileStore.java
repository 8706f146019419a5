/*
 * Owns the log directory: it picks the current log file, appends encoded lines, writes a separate
 * heartbeat file, lists files for upload and passes them to LogUploader. File names are built from
 * the process name and a tag, and roll to a numbered sibling once a file reaches 20480 bytes.
 * writeLog prunes old files before it writes. A new file starts with a LogCodec header and the
 * device id line, while later writes append only encoded lines.
 */
package com.cyroza.engine.log;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.base.codec.LogCodec;
import com.cyroza.engine.report.error.ReportException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class LogFileStore {
	/**
	 * Serializes uploads of files whose parent directory path contains the file keyword; no other
	 * method here locks on it.
	 */
	private final Object fileLock = new Object();
	private final String fileKeyword;
	private final String defaultTag;
	private final String logDir;
	private final int maxFiles;
	private final String processName;
	private final String deviceInfo;
	/**
	 * Shared by writeHeartBeat, writeLog and uploads of files outside the keyword path, so none of
	 * these overlap one another.
	 */
	private final Object heartBeatLock = new Object();
	private final Context context;
	private final LogConfig config;
	/**
	 * Path that writeLog appends to; it moves to the next numbered name once the current file has
	 * grown past the size limit.
	 */
	private String logFile;
	private String currentFile;

	public LogFileStore(Context caller, LogConfig config) {
		this.context = caller;
		this.config = config;
		this.fileKeyword = this.config.getFileKeyword();
		this.defaultTag = this.config.getDefaultTag();
		this.logDir = this.config.getLogDir();
		int configured = this.config.getMaxFiles();
		// A configured limit of 0 means 100 files; any other value is kept as given.
		if (configured == 0) {
			this.maxFiles = 100;
		} else {
			this.maxFiles = configured;
		}
		// The process name must be set before resolveLogPath runs, because that method builds the
		// file names from it.
		this.processName = currentProcessName(caller);
		String keywordPath = resolveLogPath(this.fileKeyword);
		this.currentFile = keywordPath;
		this.logFile = resolveLogPath(this.defaultTag);
		this.deviceInfo = this.config.getDeviceInfo(this.context);
	}

	private String currentDeviceId() {
		return this.config.getDeviceId(this.context);
	}

	/**
	 * Falls back to the package name when there is no ActivityManager, no process list, or no
	 * entry with this pid. The chosen name may contain ':', which resolveLogPath replaces with
	 * '_'.
	 */
	private static String currentProcessName(Context ctx) {
		String pkg = ctx.getPackageName();
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) ctx.getSystemService("activity");
		if (manager != null) {
			List processes = manager.getRunningAppProcesses();
			if (processes != null) {
				Iterator it = processes.iterator();
				while (it.hasNext()) {
					ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) it
							.next();
					if (info != null && info.pid == pid) {
						String result = info.processName;
						pkg = result;
						break;
					}
				}
			}
		}
		return pkg;
	}

	// returns the first name in the numbered series whose file is still below 20 KB
	private static String nextLogName(String parent, String name) {
		File file = new File(parent, name);
		if (!file.exists() || file.length() < 20480L) {
			return name;
		}
		// With no '_' in the name, it is returned unchanged even though that file is full.
		// Otherwise the text between the last '_' and the last '.' is parsed and incremented.
		// Names from resolveLogPath end in "_.log", so that text is empty, parsing fails and
		// counting starts at 0. A full app_main_.log therefore gives app_main_0.log, and a full
		// app_main_0.log gives app_main_1.log.
		int underscore = name.lastIndexOf("_");
		if (underscore != -1) {
			String prefix = name.substring(0, underscore + 1);
			String numberPart = name.substring(underscore + 1, name.lastIndexOf("."));
			int index = 0;
			try {
				int parsed = Integer.parseInt(numberPart);
				index = parsed + 1;
			} catch (NumberFormatException ignored) {
			}
			// Stops at the first numbered name that is missing or still under 20480 bytes, so it
			// ends at the first gap or non-full file in the series.
			while (true) {
				String candidateName = prefix + index + ".log";
				File candidate = new File(parent, candidateName);
				if (!candidate.exists() || candidate.length() < 20480L) {
					name = candidateName;
					break;
				}
				index++;
			}
		}
		return name;
	}

	// mask bit 1: files whose path contains the keyword, bit 2: all others
	private ArrayList collectFiles(File dir, int mask) {
		ArrayList result = new ArrayList();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Recurses into subdirectories, and the keyword test looks at the whole absolute
				// path, directory names included. Mask 3 returns every file.
				if (child.isDirectory()) {
					result.addAll(collectFiles(child, mask));
				} else {
					String path = child.getAbsolutePath();
					if ((mask & 1) != 0 && path.contains(fileKeyword)) {
						result.add(child);
					}
					if ((mask & 2) != 0 && !path.contains(fileKeyword)) {
						result.add(child);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Creates the directory if needed. The name is the process name with '.' and ':' replaced by
	 * '_', then the tag (the default tag when the tag is empty), then "_.log", advanced to the
	 * first numbered file under the limit. For example, process com.app:svc with tag main gives
	 * com_app_svc_main_.log.
	 */
	private String resolveLogPath(String tag) {
		String dir = this.logDir;
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String label = TextUtils.isEmpty(tag) ? this.defaultTag : tag;
		String rawName = this.processName.replaceAll("[.:]", "_") + "_" + label + "_" + ".log";
		String candidate = nextLogName(dir, rawName);
		return dir + File.separator + candidate;
	}

	public final ArrayList listFiles(int mask) {
		File dir = new File(this.logDir);
		return collectFiles(dir, mask);
	}

	/**
	 * Returns null for empty content. Otherwise it rewrites heart_beat.log as a header followed by
	 * the encoded device id and content, and returns that File object even when writing failed.
	 */
	public final File writeHeartBeat(String content) {
		File target = null;
		if (!TextUtils.isEmpty(content)) {
			File dir = new File(this.logDir);
			File file = new File(dir, "heart_beat.log");
			target = file;
			synchronized (this.heartBeatLock) {
				FileOutputStream out;
				out = null;
				try {
					String id = currentDeviceId();
					StringBuffer buffer = new StringBuffer(id).append("\n");
					buffer.append(content).append("\n");
					String payload = buffer.toString();
					byte[] cipher = LogCodec.encode(payload);
					byte[] data = LogCodec.addHeader(cipher);
					// The stream is not in append mode, so each heartbeat replaces the previous
					// one. The close in finally covers a failure that happens before the explicit
					// close.
					out = new FileOutputStream(file);
					out.write(data);
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		}
		return target;
	}

	public final void writeLog(String line) {
		if (!TextUtils.isEmpty(line)) {
			// drop the oldest tenth once there are too many files
			ArrayList files = listFiles(2);
			// Only files outside the keyword path (mask 2) are counted. The tenth uses integer
			// division: 105 files delete the oldest 10, and with fewer than 10 files nothing is
			// deleted.
			if (files != null && files.size() >= this.maxFiles) {
				FileAgeComparator cmp = new FileAgeComparator(this);
				Collections.sort(files, cmp);
				int toRemove = files.size() / 10;
				for (int i = 0; i < toRemove; i++) {
					File f = (File) files.get(i);
					f.delete();
				}
			}
			String path = this.logFile;
			File ref = new File(path);
			long size = ref.length();
			// The raw line length is added to the current file size. nextLogName keeps the same
			// name while that file is itself under 20480 bytes, so the switch happens only after
			// the file has passed the limit. For example, a 20000-byte file plus a 600-character
			// line stays in the same file; the next write then moves to the next name.
			long projected = line.length() + size;
			boolean exceed = projected >= 20480L;
			if (exceed) {
				File current = new File(this.logFile);
				String parentPath = current.getParent();
				String fileName = current.getName();
				String safeName = nextLogName(parentPath, fileName);
				this.logFile = current.getParent() + File.separator + safeName;
			}
			// Pruning and rollover above run outside this lock; only the write itself is
			// serialized with heartbeat writes and non-keyword uploads.
			synchronized (this.heartBeatLock) {
				FileOutputStream out;
				out = null;
				try {
					String lf = this.logFile;
					File lfRef = new File(lf);
					boolean exists = lfRef.exists();
					byte[] data;
					if (!exists) {
						// a new file starts with a header and the device id line
						String id = currentDeviceId();
						StringBuffer buffer = new StringBuffer(id).append("\n");
						buffer.append(line).append("\n");
						String withHeader = buffer.toString();
						byte[] p1 = LogCodec.encode(withHeader);
						data = LogCodec.addHeader(p1);
					} else {
						// An existing file gets only the encoded line, added after its earlier
						// encoded blocks.
						StringBuffer sb = new StringBuffer(line).append("\n");
						String payload = sb.toString();
						data = LogCodec.encode(payload);
					}
					String targetPath = this.logFile;
					// Append mode keeps the earlier entries in the file.
					out = new FileOutputStream(targetPath, true);
					out.write(data);
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		}
	}

	/**
	 * Locks on fileLock when the parent directory path contains the file keyword, otherwise on
	 * heartBeatLock, so a non-keyword upload cannot overlap writeLog or writeHeartBeat.
	 * IOException and ReportException reach the caller, and LogUploader may delete the file on
	 * success.
	 */
	public final String uploadFile(String key, File logFile) throws IOException, ReportException {
		String parentPath = logFile.getParent();
		boolean isLog = parentPath.contains(this.fileKeyword);
		String result;
		if (isLog) {
			synchronized (this.fileLock) {
				result = LogUploader.upload(key, logFile, this.deviceInfo);
			}
		} else {
			synchronized (this.heartBeatLock) {
				result = LogUploader.upload(key, logFile, this.deviceInfo);
			}

		}
		return result;
	}
}
