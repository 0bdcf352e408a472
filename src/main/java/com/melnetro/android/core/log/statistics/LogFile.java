/*
 * Represents one on-disk log file whose name carries its state: a base-36 serial, a status code
 * and, when locked, the length recorded at lock time, e.g. "b_99_1024.dat". createLogFileName
 * picks the next serial, getLogFilter selects matching names, and the constructor parses a name
 * back, truncating and relabelling any file still locked. setStatus renames the file between
 * available, full, discarded and locked, and revertStatus undoes a lock. LogOutputStream and
 * LogInputStream pass bytes through encode and decode.
 */
package com.melnetro.android.core.log.statistics;

import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.Utility;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFile implements Comparable<LogFile> {
	private static final String TAG = "Statistics.LogFile";
	private static final boolean DEBUG = AppConfig.DEBUG;
	public static final int STATUS_AVAILABLE = 0;
	public static final int STATUS_FULL = 1;
	public static final int STATUS_DISCARDED = 2;
	public static final int STATUS_LOCKED = 99;
	private static final int MASK = 155;
	private static final String POSTFIX = ".dat";
	/**
	 * Group 1 is 1 to 12 base-36 characters (12 digits still fit in a long), group 2 the status
	 * digits, and group 4 the optional length that only locked names carry.
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile("^([\\da-zA-Z]{1,12})_(\\d+)(_(\\d+))?\\.dat$");
	private static final int GROUP_INDEX_SERIAL_NUMBER = 1;
	private static final int GROUP_INDEX_STATUS = 2;
	private static final int GROUP_INDEX_LAST_LENGTH = 4;

	public static String createLogFileName(long latestNumber, String lastFileName) {
		StringBuilder builder = new StringBuilder();
		if (TextUtils.isEmpty(lastFileName)) {
			builder.append(numberToString(latestNumber));
		} else {
			Matcher m = NAME_PATTERN.matcher(lastFileName);
			if (m.matches()) {
				// The next serial follows the last file's own serial and ignores latestNumber:
				// "a_1.dat" gives 10, then 11, so the result is "b_0.dat".
				latestNumber = stringToNumber(m.group(GROUP_INDEX_SERIAL_NUMBER));
				latestNumber++;
				builder.append(numberToString(latestNumber));
			} else {
				// An unparseable last name falls back to latestNumber + 1, while an empty one uses
				// latestNumber as is, e.g. 35 gives "z_0.dat".
				builder.append(numberToString(latestNumber + 1));
			}
		}
		builder.append('_').append(STATUS_AVAILABLE).append(POSTFIX);
		if (DEBUG) {
			Log.d(TAG, "Create LogFile name: " + builder.toString());
		}
		return builder.toString();
	}

	private static String numberToString(long num) {
		return Long.toString(num, 36);
	}

	private static long stringToNumber(String str) {
		return Long.parseLong(str, 36);
	}

	public static FilenameFilter getLogFilter() {
		return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return NAME_PATTERN.matcher(filename).matches();
			}
		};
	}

	private File mFile;
	private String mSerialNumber;
	private int mStatus;
	private int mPreStatus;
	private long mLastLength;

	public LogFile(File file) {
		mFile = file;
		Matcher m = NAME_PATTERN.matcher(file.getName());
		if (m.matches()) {
			mSerialNumber = m.group(GROUP_INDEX_SERIAL_NUMBER);
			mStatus = Integer.parseInt(m.group(GROUP_INDEX_STATUS));
			String lastLen = m.group(GROUP_INDEX_LAST_LENGTH);
			if (mStatus == STATUS_LOCKED) {
				if (!TextUtils.isEmpty(lastLen)) {
					mLastLength = Integer.parseInt(lastLen);
				} else {
					mLastLength = 0;
				}
			} else {
				mLastLength = file.length();
			}
		} else {
			// A name outside the pattern keeps its whole name as serial and counts as discarded,
			// so canDelete accepts it.
			mSerialNumber = file.getName();
			mStatus = STATUS_DISCARDED;
			mLastLength = file.length();
		}
		if (mStatus == STATUS_LOCKED) {
			// A locked file is truncated back to the length recorded in its name
			long recordedLength = mLastLength;
			long actualLength = getFileLength();
			long deleteLen = actualLength - recordedLength;
			boolean failed = true;
			do {
				// do/while(false) acts as a breakable block: a recorded length of 0 or a file
				// shorter than recorded skips truncation and leaves failed true.
				if (recordedLength <= 0 || deleteLen < 0)
					break;
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(file, "rws");
					raf.setLength(recordedLength);
					failed = false;
				} catch (Exception e) {
					if (DEBUG)
						Log.w(TAG, "", e);
				} finally {
					Utility.closeSafely(raf);
				}
			} while (false);
			// A successful truncation marks the file full so it can be uploaded; otherwise it is
			// marked discarded for deletion.
			int status = STATUS_DISCARDED;
			if (!failed) {
				status = STATUS_FULL;
			}
			if (setStatus(status)) {
				if (DEBUG)
					Log.i(TAG, "Reverted LogFile: delete len: " + deleteLen + " " + this);
			} else {
				if (DEBUG)
					Log.i(TAG, "Reverted LogFile ERROR!! " + this);
			}
		} else {
			if (DEBUG)
				Log.d(TAG, "Loaded LogFile: " + this);
		}
	}

	public boolean revertStatus() {
		return setStatus(mPreStatus);
	}

	/**
	 * Renames to serial_status.dat, or serial_status_length.dat when locking, and returns false
	 * only when an existing file fails to rename; asking for the current status changes nothing
	 * and returns true.
	 */
	public boolean setStatus(int status) {
		if (mStatus != status) {
			StringBuilder builder = new StringBuilder(mSerialNumber).append('_').append(status);
			if (status == STATUS_LOCKED) {
				builder.append('_').append(mLastLength);
			}
			builder.append(POSTFIX);
			String newname = builder.toString();
			File to = new File(mFile.getParentFile(), newname);
			boolean rename = true;
			// A file that does not exist is not renamed, yet its new name and status are still
			// adopted.
			if (mFile.exists() && !mFile.renameTo(to)) {
				rename = false;
				if (DEBUG)
					Log.e(TAG, "Status changed ERROR! " + mFile.getAbsolutePath() + " to " + to.getAbsolutePath(),
							new Exception());
			} else {
				mFile = to;
				// Locking keeps the earlier status for revertStatus; any other change stores the
				// new status there, so a later revert is a no-op.
				if (status == STATUS_LOCKED) {
					mPreStatus = mStatus;
				} else {
					mPreStatus = status;
				}
				if (DEBUG)
					Log.d(TAG, "Status changed: " + mStatus + " to " + status + " " + this);
				mStatus = status;
				mLastLength = getFileLength();
			}
			return rename;
		} else {
			return true;
		}
	}

	public int getStatus() {
		return mStatus;
	}

	public boolean canIncrease() {
		// True only for an available file whose length still equals the value taken at load or at
		// the last status change, so a file whose size has changed since is not grown further.
		return (mStatus == STATUS_AVAILABLE && mLastLength == getFileLength());
	}

	public boolean canUpload() {
		return (mStatus == STATUS_FULL || mStatus == STATUS_AVAILABLE);
	}

	public boolean canDelete() {
		return mStatus == STATUS_DISCARDED;
	}

	public File getFile() {
		return mFile;
	}

	public long getFileLength() {
		return mFile.length();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{st: ").append(mStatus);
		sb.append(" len: ").append(getFileLength());
		sb.append(" path: ").append(mFile.getAbsolutePath());
		sb.append(" ref: ");
		sb.append(super.toString());
		sb.append("}");
		return sb.toString();
	}

	// XOR with MASK, then rotate left by 2 bits
	private static byte encode(byte c) {
		// The output's low two bits come from the top two bits of the unmasked input, which decode
		// moves back before undoing the XOR on the other six bits.
		int mask = MASK;
		int r = c ^ mask;
		r = r << 2;
		r = r & 0xFC;
		c = (byte) (c >> 6);
		c = (byte) (c & 0x3);
		r = r | c;
		c = (byte) (r & 0xFF);

		return c;
	}

	// Inverse of encode: rotate right by 2 bits, then XOR with MASK
	private static byte decode(byte c) {
		int r = c << 6;
		r = r & 0xC0;
		c = (byte) (c >> 2);
		c = (byte) (c ^ MASK);
		c = (byte) (c & 0x3f);
		r = r | (int) c;
		c = (byte) (r & 0xff);

		return c;
	}

	public static class LogOutputStream extends FilterOutputStream {

		public LogOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(int oneByte) throws IOException {
			byte bt = encode((byte) oneByte);
			int b = bt & 0xff;
			out.write(b);
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			// Encoding happens in place, so the caller's array holds encoded bytes afterwards; an
			// out-of-range offset or length is passed to the wrapped stream unencoded.
			int n = buffer.length;
			if ((offset | length) < 0 || offset > n || n - offset < length) {
				out.write(buffer, offset, length);
				return;
			}
			for (int i = offset; i < offset + length; i++) {
				buffer[i] = encode(buffer[i]);
			}
			out.write(buffer, offset, length);
		}
	}

	public static class LogInputStream extends FilterInputStream {

		public LogInputStream(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			int c = super.read();
			if (c < 0) {
				return c;
			}

			byte b;
			b = (byte) c;
			b = decode(b);
			return (int) b & 0xff;
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
			int c = super.read(buffer, byteOffset, byteCount);
			// At end of stream c is -1, so the loop runs zero times and -1 is returned as is.
			for (int i = byteOffset; i < byteOffset + c; i++) {
				buffer[i] = decode(buffer[i]);
			}
			return c;
		}
	}

	@Override
	public int compareTo(LogFile another) {
		// Orders by path string, which follows serial order only among serials of equal length:
		// "z" (35) sorts after "10" (36).
		return mFile.compareTo(another.mFile);
	}
}
