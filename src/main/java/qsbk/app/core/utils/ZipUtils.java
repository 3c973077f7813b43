/*
 * Extracts a zip archive into a directory and builds a zip archive from a file or from the files
 * under a folder. unZipFile writes each entry below the output directory, skipping any entry whose
 * resolved path falls outside it, and calls the optional listener once every entry is written.
 * zipFile creates a fresh archive and hands each top-level item to zipFileOrDirectory, which
 * recurses into folders and stores every file under its bare name.
 */
package qsbk.app.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 解压缩文件的工具类
 */
public class ZipUtils {
    /**
     * 解压缩一个文件
     * 
     * @param zipFileString
     * @param outPathString
     * @throws java.io.IOException
     */
    public static void unZipFile(String zipFileString, String outPathString, OnUnzipFinishedListener listener) throws IOException {
        RemixLogger.d("unZipFile " + zipFileString + " to " + outPathString);
        BufferedInputStream inputStream;
        BufferedOutputStream outputStream;
        File file;
        ZipFile zipFile = new ZipFile(zipFileString);
        ZipEntry zipEntry;
        Enumeration<? extends ZipEntry> entryEnumeration = zipFile.entries();
        // The trailing separator keeps a sibling directory from passing the prefix check: with
        // output "/data/out", a path "/data/out2/a" does not start with "/data/out/".
        String canonicalOutPath = new File(outPathString).getCanonicalPath() + File.separator;
        long last = System.currentTimeMillis();
        try {
        while (entryEnumeration.hasMoreElements()) {
            zipEntry = entryEnumeration.nextElement();
            String entryNameOfUrl = zipEntry.getName();
            // Zip entry names use "/" as separator, so the target path is built with "/" too.
            String path = outPathString + "/" + entryNameOfUrl;
            // 跳过会写到解压目录之外的条目
            if (!new File(path).getCanonicalPath().startsWith(canonicalOutPath)) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                // Creates the entry's parent directories first, since archives may list a file
                // before, or without, its directory entry.
                String outPathxx = path.substring(0, path.lastIndexOf("/")); // 文件所在的目录
                file = new File(outPathxx);
                if (!file.exists()) {
                    file.mkdirs();
                }
                outputStream = new BufferedOutputStream(new FileOutputStream(outPathString + "/" + entryNameOfUrl));
                // Nested try blocks close the input before the output, and still close the output
                // if opening the entry stream fails.
                try {
                    inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    try {
                        int readSize = 0;
                        byte temp[] = new byte[1024]; // 一次读取1K
                        readSize = inputStream.read(temp);
                        while (readSize != -1) {
                            outputStream.write(temp, 0, readSize);
                            readSize = inputStream.read(temp);
                        }
                    } finally {
                        inputStream.close();
                    }
                } finally {
                    outputStream.close();
                }
            }
        }
        } finally {
            // An IOException from any entry propagates after the archive is closed; the listener
            // is then not called.
            zipFile.close();
        }
        // Logs the elapsed milliseconds through the tag-and-message overload.
        RemixLogger.e("unZipFile time: ", (System.currentTimeMillis() - last) + "");
        if (listener != null)
            listener.onFinished();
    }

    /**
     * 压缩文件
     * 
     * @param folderPath
     * @param filePath
     */
    public static boolean zipFile(String folderPath, String filePath) {
        ZipOutputStream zos = null;
        long last = System.currentTimeMillis();
        try {
            File zipFile = new File(filePath);
            // Removes any existing archive so the new one does not keep its old entries.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            File file = new File(folderPath);
            // A missing source path leaves an empty archive, and the method still returns true.
            if (file.exists()) {
                if (file.isFile()) {
                    zipFileOrDirectory(zos, file);
                } else {
                    File[] files = file.listFiles();
                    for (File fileIndex : files) {
                        zipFileOrDirectory(zos, fileIndex);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOExceptions raised here give false; errors while adding single files are
            // caught inside zipFileOrDirectory.
            return false;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        RemixLogger.e("compress time: ", (System.currentTimeMillis() - last) + "");
        return true;
    }

    /**
     * 判断为文件还是目录进行分别处理
     * 
     * @param out
     * @param file
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File file) {
        FileInputStream fis = null;
        try {
            if (!file.isDirectory()) {// 压缩文件
                byte[] buffer = new byte[4096];
                int readedBytes;
                fis = new FileInputStream(file);
                // The entry takes only the file name, so files from nested folders are stored at
                // the archive root without their folder path.
                ZipEntry entry = new ZipEntry(file.getName());
                out.putNextEntry(entry);
                while ((readedBytes = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, readedBytes);
                }
                // Each entry must be closed before the next putNextEntry call.
                out.closeEntry();

            } else {// 压缩目录
                File[] entries = file.listFiles();
                for (File sonFile : entries) {
                    zipFileOrDirectory(out, sonFile);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Callback that unZipFile invokes on the calling thread after extraction completes.
     */
    public interface OnUnzipFinishedListener {
        void onFinished();
    }
}
