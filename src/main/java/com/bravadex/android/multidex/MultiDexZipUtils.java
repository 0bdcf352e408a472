package com.bravadex.android.multidex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

/**
 * Zip 文件工具类：计算 apk 中央目录的 CRC32，用于识别 apk 是否发生变化。
 */
final class MultiDexZipUtils {

    /** End of central directory record 的签名 */
    private static final int ENDSIG = 0x06054b50;
    /** End of central directory record 不含注释的长度 */
    private static final int ENDHDR = 22;
    /** 注释的最大长度 */
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final int BUFFER_SIZE = 0x4000;

    private MultiDexZipUtils() {
    }

    /**
     * @param apk the archive.
     * @return the CRC32 of the archive's central directory.
     * @throws IOException if the file can not be read or is not a zip file.
     */
    static long getZipCrc(File apk) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            long[] dir = findCentralDirectory(raf);
            return computeCrcOfCentralDir(raf, dir[0], dir[1]);
        } finally {
            raf.close();
        }
    }

    /**
     * @return offset and size of the central directory.
     */
    private static long[] findCentralDirectory(RandomAccessFile raf) throws IOException {
        long scanOffset = raf.length() - ENDHDR;
        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }
        long stopOffset = Math.max(0, scanOffset - MAX_COMMENT_SIZE);
        int endSig = Integer.reverseBytes(ENDSIG);
        while (true) {
            raf.seek(scanOffset);
            if (raf.readInt() == endSig) {
                break;
            }
            scanOffset--;
            if (scanOffset < stopOffset) {
                throw new ZipException("End Of Central Directory signature not found");
            }
        }
        // 跳过 磁盘编号(2)、中央目录起始磁盘(2)、本磁盘记录数(2)、记录总数(2)
        raf.skipBytes(2 + 2 + 2 + 2);
        long size = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        long offset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        return new long[]{offset, size};
    }

    private static long computeCrcOfCentralDir(RandomAccessFile raf, long offset, long size)
            throws IOException {
        CRC32 crc = new CRC32();
        long stillToRead = size;
        raf.seek(offset);
        byte[] buffer = new byte[BUFFER_SIZE];
        while (stillToRead > 0) {
            int length = raf.read(buffer, 0, (int) Math.min(BUFFER_SIZE, stillToRead));
            if (length < 0) {
                throw new ZipException("Unexpected end of central directory");
            }
            crc.update(buffer, 0, length);
            stillToRead -= length;
        }
        return crc.getValue();
    }
}
