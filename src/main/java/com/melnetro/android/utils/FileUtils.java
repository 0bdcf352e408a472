/*
 * Provides static helpers for local file work in an Android app: recursive delete and copy,
 * zipping one file, unzipping an archive into a folder, reading and writing bytes and strings,
 * private-storage cache files, assets, and HTTP downloads through the Builder/Request network
 * library. copyStream is the shared byte pump behind copyFile, downloadStreamToFile, saveToFile
 * and copyAssets, and unZipFile reaches it through saveToFile. Many methods catch their own
 * exceptions and report failure through the return value (false, 0, -1 or null) instead of
 * throwing. The class holds no mutable state, only constants, so calls need no particular order.
 */
package com.melnetro.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravadex.android.network.Builder;
import com.bravadex.android.network.Request;
import com.bravadex.android.network.adapter.StreamResponseBodyAdapter;
import com.bravadex.android.network.checker.BaseChecker;
import com.bravadex.android.network.checker.CheckException;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件/文件夹操作工具类
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * Gates every LogUtils call in this class and the network request's debug flag;
     * printStackTrace calls are not gated.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Extension without the dot; zipFile adds the dot itself when it derives an archive name.
     */
    public static final String FILE_COMPRESS_POSTFIX = "zip";
    public static final String FILE_TXT_POSTFIX = "txt";

    /**
     * Private so the class is only used through its static methods.
     */
    private FileUtils() {
    }

    /**
     * A null filter makes File.list return every child, so the whole tree is targeted.
     */
    public static boolean deleteDir(File dir) {
        return deleteDir(dir, null);
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. The filter applies
     * at every level. Children it rejects stay in place, so deleting their parent then fails and
     * false is returned. The method stops at the first child that fails and leaves any later
     * children in place. A path that does not exist returns false.
     */
    public static boolean deleteDir(File file, FilenameFilter filter) {
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] childrenName = file.list(filter);
                if (childrenName != null) {
                    for (int i = 0; i < childrenName.length; i++) {
                        boolean success = deleteDir(new File(file, childrenName[i]), filter);
                        if (!success) {
                            return false;
                        }
                    }
                }
            }
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Any directory is emptied by forceDelDir before it is deleted. Failures are only logged or
     * printed, and the caller gets no result.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            try {
                if (file.isDirectory()) {
                    forceDelDir(file);
                }
                boolean isSuccess = file.delete();
                if (DEBUG) {
                    if (isSuccess) {
                        LogUtils.d(Utility.getStandardTagName(TAG), "删除文件成功");
                    } else {
                        LogUtils.d(Utility.getStandardTagName(TAG), "删除文件失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void forceDelDir(File file) {
        // Removes only the contents, never the directory passed in. A null argument or a plain
        // file is ignored, and a missing path yields a null listing, which is skipped.
        if (file != null && !file.isFile()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        boolean ret = files[i].delete();
                        if (!ret) {
                            if (DEBUG) {
                                LogUtils.v(TAG, "delete error");
                            }
                        }
                    } else {
                        // The subdirectory has to be emptied before its own delete can succeed. A
                        // failed delete is logged and the loop goes on with the next entry.
                        forceDelDir(files[i]);
                        boolean ret = files[i].delete();
                        if (!ret) {
                            if (DEBUG) {
                                LogUtils.v(TAG, "delete error");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes an archive holding a single entry for sourcePath. Returns null when sourcePath is
     * empty, or when compressPath is empty and the source is a directory. Otherwise it returns the
     * archive File, or throws the IOException.
     */
    public static File zipFile(String compressPath, String sourcePath) throws IOException {
        File compressFile = null;
        if (!TextUtils.isEmpty(sourcePath)) {
            String compressName = compressPath;
            if (TextUtils.isEmpty(compressName)) {
                File sourceFile = new File(sourcePath);
                if (sourceFile.isDirectory()) {
                    return compressFile;
                }
                // indexOf(".") > 0 on the name treats a leading-dot name as having no extension.
                // For example, "/a/b.log" becomes "/a/b.zip", "/a/data" becomes "/a/data.zip" and
                // "/a/.cfg" becomes "/a/.cfg.zip". Because the name is the end of the path,
                // lastIndexOf on the full path finds the name's last dot.
                if (sourceFile.getName().indexOf(".") > 0) {
                    compressName = sourcePath.substring(0, sourcePath.lastIndexOf(".")) + "."
                            + FILE_COMPRESS_POSTFIX;
                } else {
                    compressName = sourcePath + "." + FILE_COMPRESS_POSTFIX;
                }
            }

            // Opening the stream creates or truncates compressName before the source is read. Any
            // exception here escapes before the try.
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(compressName));
            try {
                zipFile(zos, new File(sourcePath));
                // Set only after the entry was fully written, so an exception leaves the return
                // value unassigned.
                compressFile = new File(compressName);
            } catch (IOException e) {
                throw e;
            } finally {
                if (zos != null) {
                    zos.close();
                }
            }
        }
        return compressFile;
    }

    private static void zipFile(ZipOutputStream zos, File file) throws IOException {

        // The entry uses only the file's simple name, so the archive keeps no directory structure.
        ZipEntry entry = new ZipEntry(file.getName());
        zos.putNextEntry(entry);

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int length;
            // read returns -1 at end of stream. A 0 cannot end the loop, because the requested
            // length is never 0.
            while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
                zos.write(buffer, 0, length);
            }
            zos.flush();
            // The entry is closed only on success; on an error the exception goes to the caller,
            // who closes the zip stream.
            zos.closeEntry();
        } catch (IOException e) {
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public static File[] getOrderedFiles(File path) {
        // Oldest first by default.
        return getOrderedFiles(path, true);
    }

    /**
     * Sorts a directory listing by modification time. Returns null for a null path, or when
     * listFiles returns null, as it does for a non-directory or an I/O error.
     */
    public static File[] getOrderedFiles(File path, boolean ascending) {
        if (path == null) {
            return null;
        }
        File[] files = path.listFiles();
        if (files == null) {
            return null;
        }

        Arrays.sort(files, new Comparator<File>() {
            // Copies the captured parameter into a field; the anonymous class may capture it
            // because it is effectively final.
            boolean mAscending = ascending;

            @Override
            public int compare(File lhs, File rhs) {
                long lastModifiedLhs = lhs.lastModified();
                long lastModifiedRhs = rhs.lastModified();
                if (mAscending) {
                    // Uses explicit comparisons rather than casting the difference of two longs to
                    // int, which could lose the sign. Equal times give 0, and Arrays.sort on
                    // objects is stable, so ties keep their listFiles order.
                    return lastModifiedLhs < lastModifiedRhs ? -1 : (lastModifiedLhs == lastModifiedRhs ? 0 : 1);
                } else {
                    return lastModifiedLhs > lastModifiedRhs ? -1 : (lastModifiedLhs == lastModifiedRhs ? 0 : 1);
                }
            }
        });
        return files;
    }

    /**
     * Returns the number of bytes copied. It returns 0 for null arguments, a missing source or an
     * exception. It can also return -1, which comes through from copyStream when a read or write
     * fails inside it. dest is created or truncated.
     */
    public static long copyFile(File src, File dest) {
        long copySize = 0;
        if (src == null || dest == null || !src.exists()) {
            return copySize;
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);
            copySize = copyStream(is, os);
        } catch (IOException e) {
            e.printStackTrace();
            copySize = 0;
        } catch (Exception e) {
            e.printStackTrace();
            copySize = 0;
        } finally {
            // Both streams are closed whatever happened above; copyStream leaves that to its
            // caller.
            Utility.closeSafely(is);
            Utility.closeSafely(os);
        }

        return copySize;
    }

    /**
     * Mirrors src into dest, recursing per child and overwriting files that exist. A failure on
     * one file is printed and the copy goes on with its siblings. A failed mkdirs is only logged,
     * and the child copies then fail one by one.
     */
    public static void copyFolder(File src, File dest) {
        if (src.isDirectory()) {
            // 判断dest是否存在
            if (!dest.exists()) {
                boolean ret = dest.mkdirs();
                if (!ret) {
                    if (DEBUG) {
                        LogUtils.v(TAG, "mkdirs error");
                    }
                }
            }

            String[] file = src.list();
            if (file != null) {
                for (String aFile : file) {
                    // 原始目录下的所有文件和文件夹
                    File srcFile = new File(src, aFile);
                    // 目的地下的所有文件和文件夹
                    File destFile = new File(dest, aFile);
                    // 递归调用
                    copyFolder(srcFile, destFile);
                }
            }
        } else {
            // 如果文件不存在会自动创建
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);

                byte[] buffer = new byte[1024];

                int length;
                // 判断是否读完了
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utility.closeSafely(out);
                Utility.closeSafely(in);
            }
        }
    }

    /**
     * 拷贝输入流到输出流
     * 
     * @param is
     * @param os
     * @return >0: 拷贝数据的字节长度 <br/>
     *         0: size为0, 但没有异常 <br/>
     *         -1: 读取数据失败, 有异常
     */
    public static long copyStream(InputStream is, OutputStream os) {
        // A null stream gives 0, the same value as an empty stream, so callers cannot tell the two
        // apart.
        if (is == null || os == null) {
            return 0;
        }

        try {
            byte[] buf = new byte[3 * 1024]; // TODO buf 大小是否需要再确认一下
            int len = 0;
            long size = 0;
            // Each read reuses one 3 KB buffer. size accumulates the bytes actually read, so a
            // 7000-byte source ends at 3072 + 3072 + 856 = 7000.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
                size += len;
            }
            // Flushed so any buffering wrapper passes its bytes on. Neither stream is closed here;
            // the caller owns both.
            os.flush();
            return size;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException.
        return -1;
    }

    /**
     * 下载网络资源, 保存到本地文件中
     * 
     * @param url 网络资源地址
     * @param dstFile 保存到的本地文件
     * @return
     */
    public static boolean downloadStreamToFile(String url, File dstFile) {
        // downloadStream returns null on any request failure, in which case no file is opened.
        InputStream is = downloadStream(url);
        if (is != null) {
            OutputStream os = null;
            try {
                os = new FileOutputStream(dstFile);
                // Only a positive byte count counts as success. An empty body (0) or a copy error
                // (-1) returns false, even though dstFile has already been created.
                return copyStream(is, os) > 0 ? true : false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                Utility.closeSafely(is);
                Utility.closeSafely(os);
            }
        }
        return false;
    }

    /**
     * 下载网络资源
     * 
     * @param url
     * @return
     */
    public static InputStream downloadStream(String url) {
        // Builds a GET request whose body adapter yields the raw InputStream. The caller closes
        // that stream, as downloadStreamToFile does.
        Request<?, InputStream> request = new Builder<Object, InputStream>().setUrl(url).setRequestMethod("GET")
                .setChecker(new BaseChecker<Object, InputStream>()).setResponseBodyAdapter(new StreamResponseBodyAdapter())
                .setDebug(DEBUG).build();

        try {
            return request.sendAndWaitFor();
        } catch (CheckException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole file into memory. A missing file throws FileNotFoundException, but a read
     * error inside the InputStream overload is swallowed, so null can also come back.
     */
    public static byte[] toByteArray(String fileName) throws IOException {
        byte[] bytes;
        File f = new File(fileName);
        InputStream ios = null;
        try {
            ios = new FileInputStream(f);
            bytes = toByteArray(ios);
        } finally {
            Utility.closeSafely(ios);
        }
        return bytes;
    }

    /**
     * Reads in 2 KB chunks and returns null when getBytes throws; the stream is left open for the
     * caller.
     */
    public static byte[] toByteArray(InputStream in) {
        byte[] bytes = null;
        try {
            bytes = getBytes(in, 2 * 1024);
        } catch (IOException e) {
            if (DEBUG) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
        return bytes;
    }

    /**
     * Creates only the parent directories; the file itself comes into being later, when a stream
     * opens it. Returns null if mkdirs reports failure.
     */
    public static File createFile(String filePath) {
        File file = new File(filePath);

        File dirFile = file.getParentFile();
        boolean isSuccess = true;
        if (!dirFile.exists()) {
            isSuccess = dirFile.mkdirs();
        }

        return isSuccess ? file : null;
    }

    /**
     * Passes on copyStream's result: a byte count, 0, or -1 on a copy error. It returns 0 when the
     * file cannot be opened. Only the output is closed, and unZipFile relies on this to keep
     * reading its zip stream.
     */
    public static long saveToFile(InputStream is, File file) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            return copyStream(is, os);
        } catch (FileNotFoundException e) {
            if (DEBUG) {
                LogUtils.d(TAG, "catch FileNotFoundException " + e.getMessage());
            }
        } finally {
            Utility.closeSafely(os);
        }
        return 0;
    }

    public static long saveToFile(Bitmap bitmap, File dstFile, Bitmap.CompressFormat format) {
        InputStream is = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses at quality 100 into memory first, then writes those bytes through the
            // stream overload. Returns the byte count, or 0 on any exception.
            bitmap.compress(format, 100, baos);
            is = new ByteArrayInputStream(baos.toByteArray());
            return saveToFile(is, dstFile);
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.e(TAG, String.valueOf(e));
            }
        } finally {
            Utility.closeSafely(is);
        }
        return 0;
    }

    public static void saveStringToFile(File file, String data) {
        // Overwrites rather than appends.
        saveStringToFile(file, data, false);
    }

    public static void saveStringToFile(File file, String data, boolean append) {
        // Null or empty data returns at once. The file is not touched, so even in overwrite mode
        // its old content stays.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (!file.exists()) {
            String filePath = file.getAbsolutePath();
            // Only the parent directories are made here; the FileOutputStream below creates the
            // file itself.
            file = FileUtils.createFile(filePath);
            if (file == null) {
                if (DEBUG) {
                    LogUtils.e(TAG, "create File error: " + filePath);
                }
                return;
            }
        }

        FileOutputStream fo = null;
        BufferedOutputStream bo = null;
        try {
            fo = new FileOutputStream(file, append);
            bo = new BufferedOutputStream(fo);
            // The text is always stored as UTF-8, regardless of the platform default charset.
            byte[] bytes = data.getBytes("UTF-8");
            bo.write(bytes);
            bo.flush();
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.d(TAG, "catch Exception " + e.getMessage());
            }
        } finally {
            // On the success path bo was already flushed, so closing fo first loses nothing. The
            // later bo.close then has an empty buffer, and any exception it raises is ignored.
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                    // ignore
                }
            }

            if (bo != null) {
                try {
                    bo.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Uses the application-wide context, so no Context argument is needed. Returns null on an
     * IOException.
     */
    public static String assetFileToString(String assetFile) {
        InputStream is = null;
        try {
            is = BaseApplication.getAppContext().getAssets().open(assetFile);
            return Utility.streamToString(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(is);
        }
        return null;
    }

    /**
     * 读取InputStream的数据
     * 
     * @param inputstream
     * @param bufferSize
     * @return
     * @throws IOException
     */
    public static byte[] getBytes(InputStream inputstream, int bufferSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        try {
            while (true) {
                int length = inputstream.read(buffer, 0, bufferSize);
                if (length == -1) {
                    break;
                }
                out.write(buffer, 0, length);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    if (DEBUG) {
                        LogUtils.e(TAG, e.getMessage());
                    }
                }
            }
        }
        return out.toByteArray();
    }

    public static boolean cache(Context context, String fileName, String content) {
        // MODE_PRIVATE writes an app-private file and replaces its previous content.
        return cache(context, fileName, content, Context.MODE_PRIVATE);
    }

    public static boolean cache(Context context, String fileName, String content, int mode) {
        // The text is encoded as UTF-8 before the byte overload writes it.
        return cache(context, fileName, content.getBytes(Charset.forName("UTF-8")), mode);
    }

    public static boolean cache(Context context, String fileName, byte[] content, int mode) {
        boolean bResult = false;
        if (content == null) {
            // A null array becomes empty, so the file is still created or truncated to zero bytes.
            content = new byte[0];
        }
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, mode);
            fos.write(content);
            fos.flush();
            // Set only after the write and flush succeed. A later failure in close does not change
            // the result.
            bResult = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bResult;
    }

    public static String loadCache(Context context, String fileName) {
        InputStream is = null;
        try {
            File file = context.getFileStreamPath(fileName);
            // Checks that the file exists first, so a missing cache returns null without opening a
            // stream. Null is also returned on FileNotFoundException.
            if (file != null && file.exists()) {
                is = context.openFileInput(fileName);
                return Utility.streamToString(is);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(is);
        }
        return null;
    }

    public static boolean deleteCache(Context context, String fileName) {
        boolean succeed = false;
        try {
            // Returns false when the file does not exist, when deletion fails, or when any
            // exception is thrown.
            succeed = context.deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succeed;
    }

    /**
     * Works like assetFileToString but uses the given context. Returns null when the asset cannot
     * be opened or read.
     */
    public static String loadAssetsFile(Context context, String fileName) {
        InputStream is = null;
        String configStr = null;
        try {
            AssetManager am = context.getAssets();
            is = am.open(fileName);
            if (is != null) {
                configStr = Utility.streamToString(is);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(is);
        }
        return configStr;
    }

    /**
     * 获取文件或文件夹大小
     * 
     * @param filePath
     * @return
     */
    public static long getFilePathSize(String filePath) {
        // Sums file lengths recursively; a directory adds only what is inside it. An empty path or
        // a path that does not exist returns 0. For example, a 10-byte file plus a subdirectory
        // holding a 5-byte file gives 15.
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }

        File file = new File(filePath);
        if (file.isFile()) {
            return file.length();
        } else if (file.isDirectory()) {
            long bookSize = 0;
            try {
                File bookFile[] = file.listFiles();
                for (File subFile : bookFile) {
                    // 递归计算大小
                    bookSize += getFilePathSize(subFile.getAbsolutePath());
                }
            } catch (Throwable thr) {
                // ignore
            }
            return bookSize;
        }

        return 0;
    }

    /**
     * Extracts each archive entry under unZipFilePath and returns true only after the whole
     * archive is read. On any exception it deletes the target folder and returns false. The source
     * file is removed only on success, and only when delSrcOnFinish is true.
     */
    public static boolean unZipFile(String zipSrcFilePath, String unZipFilePath, boolean delSrcOnFinish) {
        if (TextUtils.isEmpty(zipSrcFilePath) || TextUtils.isEmpty(unZipFilePath)) {
            if (DEBUG) {
                LogUtils.e(TAG, "unZipFile() empty params: zipSrc=" + zipSrcFilePath + ", unZipFolder=" + unZipFilePath);
            }
            return false;
        }

        File zipSrcFile = new File(zipSrcFilePath);
        if (!zipSrcFile.exists()) {
            if (DEBUG) {
                LogUtils.e(TAG, "unZipFile() zipSrc not exists: " + unZipFilePath);
            }
            return false;
        }

        // 获取用户选择所解压缩到的目录，如果不存在，创建一个目录
        File unZipFile = new File(unZipFilePath);
        ZipInputStream zipInputStream = null;
        try {
            if (!unZipFile.exists()) {
                boolean ret = unZipFile.mkdirs();
                if (!ret) {
                    if (DEBUG) {
                        LogUtils.e(TAG, "unZipFile() file mkdirs error: " + unZipFilePath);
                    }
                    return false;
                }
            }
            // 判断目标路径是一个文件而不是目录的情况。
            if (!unZipFile.isDirectory()) {
                // A plain file standing at the target path is deleted, and the folder is not
                // recreated here. It comes back as entry directories and entry parents are created
                // by mkdirs below.
                boolean ret = unZipFile.delete();
                if (!ret) {
                    if (DEBUG) {
                        LogUtils.e(TAG, "unZipFile() unZipFolder is not a directory, delete error: "
                                + unZipFile.getAbsolutePath());
                    }
                    return false;
                }
            }

            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipSrcFilePath)));
            // The trailing separator keeps a sibling such as "/data/out2" from passing the prefix
            // test for "/data/out". An entry named "../x" resolves to "/data/x" and is skipped. An
            // empty or "./" entry resolves to "/data/out" without the separator and is skipped as
            // well.
            String canonicalFolder = unZipFile.getCanonicalPath() + File.separator;
            ZipEntry entry;
            int unZipEntryNum = 0;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                unZipEntryNum++;
                // The entry name is resolved against the raw path, and getCanonicalPath below
                // removes any ".." segments before the check.
                File entryFile = new File(unZipFilePath, entry.getName());
                // 跳过会解压到目标目录之外的条目
                if (!entryFile.getCanonicalPath().startsWith(canonicalFolder)) {
                    zipInputStream.closeEntry();
                    continue;
                }
                // Failed mkdirs calls are only logged here; a missing parent shows up later, when
                // saveToFile cannot open the file.
                if (entry.isDirectory()) {
                    if (!entryFile.exists()) {
                        boolean ret = entryFile.mkdirs();
                        if (!ret) {
                            if (DEBUG) {
                                LogUtils.e(TAG, "unZipFile() directory file mkdirs error: " + entryFile.getPath());
                            }
                        }
                    }
                } else {
                    if (!entryFile.getParentFile().exists()) {
                        boolean ret = entryFile.getParentFile().mkdirs();
                        if (!ret) {
                            if (DEBUG) {
                                LogUtils.e(TAG, "unZipFile() parent file mkdirs error: " + entryFile.getPath());
                            }
                        }
                    }
                    // ZipInputStream.read returns -1 at the end of the current entry, so
                    // saveToFile copies exactly one entry and leaves the stream open. Only a -1
                    // copy error aborts; a 0 from a file that could not be opened lets extraction
                    // go on.
                    if (FileUtils.saveToFile(zipInputStream, entryFile) < 0) {
                        throw new IOException("unZipFile() copy entry error: " + entryFile.getPath());
                    }
                }
                zipInputStream.closeEntry();
            }
            if (DEBUG) {
                LogUtils.i(TAG, "unZip success Entry Num = " + unZipEntryNum);
            }

            if (delSrcOnFinish) {
                // Runs only after every entry has been processed.
                FileUtils.deleteFile(zipSrcFile);
            }
            return true;
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.e(TAG, "unZipFile error: zipSrc: " + zipSrcFilePath + ", delete unZipFolder: " + unZipFilePath);
            }
            e.printStackTrace();
            // Removes the whole target folder, including anything it held before this call.
            FileUtils.deleteDir(unZipFile);
        } finally {
            // Closing the ZipInputStream also closes the buffered and file streams beneath it.
            Utility.closeSafely(zipInputStream);
        }
        return false;
    }

    /**
     * 拷贝assets下的文件到指定文件路径
     * 
     * @param context
     * @param assetFileName
     * @param targetFilePath
     */
    public static void copyAssets(Context context, String assetFileName, String targetFilePath) {
        // A path whose list() is non-empty is treated as a directory and copied child by child,
        // with each path joined by "/". An empty asset directory cannot be told apart from a file,
        // so opening it fails and the exception is printed.
        if (TextUtils.isEmpty(assetFileName) || TextUtils.isEmpty(targetFilePath)) {
            return;
        }

        try {
            String[] fileNames = context.getAssets().list(assetFileName);
            if (fileNames.length > 0) {
                File file = new File(targetFilePath);
                if (!file.exists()) {
                    // The mkdirs result is ignored; a failure shows up as a per-file exception in
                    // the recursive calls.
                    file.mkdirs();
                }
                for (String fileName : fileNames) {
                    // Each recursive call catches its own exception, so one failing child does not
                    // stop its siblings.
                    copyAssets(context, assetFileName + "/" + fileName, targetFilePath + "/" + fileName);
                }
            } else {
                InputStream is = context.getAssets().open(assetFileName);
                OutputStream os = new FileOutputStream(new File(targetFilePath));
                try {
                    // The copy result is ignored; a short or failed copy is not reported to the
                    // caller.
                    FileUtils.copyStream(is, os);
                } finally {
                    Utility.closeSafely(is);
                    Utility.closeSafely(os);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
