/*
 * Packs a directory tree into a zip archive and unpacks zip archives into a directory, reporting
 * per-item progress through ErrorCallback.onFailure(index, total, name). The compress methods
 * collect every file and folder with listFilesRecursive, then write each file as an entry named by
 * its path relative to the root, plus an empty entry for each empty folder. The extract methods
 * walk a ZipInputStream, pass each entry name through resolveEntry, which rejects names whose
 * canonical path falls outside the target directory, and stream file bodies through writeEntry.
 * The fields zipPath, targetPath and listener are read by decompress, compress and the estimate
 * methods, so they must be set first, and one cancelled flag is shared by the compress and
 * unzipFile loops.
 */
package com.solvador.util;

import android.util.Log;

import com.wellevel.mxp.module.comm.callback.ErrorCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Only the no-argument constructor, unzipToDirectory and extractStreamWithProgress are public;
 * every other member is reached from inside the class.
 */
public final class ZipHelper {
    /**
     * Set by cancel(); the loops in zipDirectory, compress, compressDirectory and unzipFile check
     * it before each item, clear it and stop, leaving already written output in place. Each of
     * those methods also resets it to false at its start, so a cancel() made before a run begins
     * has no effect on that run.
     */
    private boolean cancelled = false;
    private int status;

    /**
     * Archive path: the source for extraction, the output for compression; read by decompress,
     * compress and estimateUnzipSize.
     */
    private String zipPath = null;
    /**
     * Directory extracted into or compressed from; read by decompress, compress and
     * estimateZipSize.
     */
    private String targetPath = null;
    private String extraPath;
    /**
     * Progress receiver; null turns reporting off. zipDirectory and unzipToDirectory replace it
     * with their argument, while unzipFile and compressDirectory replace it only when their
     * argument is non-null.
     */
    private ErrorCallback listener = null;

    public ZipHelper() {
    }

    private ZipHelper(String zipPath, String targetPath) {
        this.zipPath = zipPath;
        this.targetPath = targetPath;
    }

    private ZipHelper(String zipPath, String targetPath, ErrorCallback listener) {
        this.zipPath = zipPath;
        this.targetPath = targetPath;
        this.listener = listener;
    }

    /**
     * Divides the total bytes under targetPath by 1.3; for example, 1,300,000 bytes of files give
     * 1,000,000. The long cast truncates any fraction toward zero.
     */
    private long estimateZipSize() {
        File file = new File(targetPath);
        double size = getTotalSize(file);
        long zipSize = (long) (size / 1.3);
        return zipSize;
    }

    /**
     * A plain file returns its own length; a directory adds its files' lengths and recurses into
     * subdirectories, so folders themselves add nothing to the sum.
     */
    private long getTotalSize(File f) {
        long size = 0;
        if (f.isFile()) {
            size = f.length();
        } else {
            File[] files = f.listFiles();
            for (File sub : files) {
                if (sub.isFile()) {
                    size += sub.length();
                } else {
                    size += getTotalSize(sub);
                }
            }

        }
        return size;
    }

    /**
     * Copies the current entry into targetFile in 4096-byte chunks until read returns -1, which
     * ZipInputStream does at the end of the current entry rather than the whole archive, so the
     * caller can continue with getNextEntry. Only the output stream is closed here; zis stays open
     * for the caller. An existing targetFile is overwritten.
     */
    private static File writeEntry(ZipInputStream zis, File targetFile) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = zis.read(buffer)) != -1) {
                fos.write(buffer, 0, n);
            }
        } finally {

            if (fos != null) {
                fos.close();
            }

        }

        return targetFile;
    }

    /**
     * Returns the file for an entry name only if its canonical path lies inside targetDirectory.
     * For example, with target /data/out, the name "../x" resolves to /data/x, which does not
     * start with "/data/out/", so an IOException is thrown and extraction stops at that entry.
     */
    private static File resolveEntry(File targetDirectory, String filename) throws IOException {
        File targetFile = new File(targetDirectory, filename);
        // Canonicalising "dir/." gives the directory itself with dots and symlinks resolved, so
        // both sides of the comparison use the same form.
        String basePath = new File(targetDirectory, ".").getCanonicalPath();
        String entryPath = targetFile.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Equality is allowed so a name that resolves to the directory itself, such as "./", is
        // accepted.
        if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + filename);
        }
        return targetFile;
    }

    /**
     * decompress a zip file
     */
    private void decompress() throws IOException {
        // Relies on zipPath and targetPath already being set, for example by unzipToDirectory.
        unzipFile(zipPath, targetPath, listener);
    }

    /**
     * 遍历所有的文件和文件夹
     *
     * @param file file
     * @param list list
     */
    private void listFilesRecursive(File file, List<File> list) {
        // Depth-first pre-order walk: each child is added before its own children, so a folder
        // always comes before its contents in list. An IOException from getCanonicalPath abandons
        // the remaining children of the folder being walked, while the calling levels go on.
        try {
            File[] files = file.listFiles();
            for (File f : files) {
                list.add(f);
                if (f.isDirectory()) {
                    System.out.println("directory:" + f.getCanonicalPath());
                    listFilesRecursive(f, list);
                } else {
                    System.out.println("     file:" + f.getCanonicalPath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same entry loop as unzipFile but on an already opened stream, with no cancellation
     * check or progress. Any failure, including a rejected entry name, is only logged and not
     * rethrown, so the method returns normally after a partial extraction.
     */
    private void extractStream(FileInputStream fileInputStream, File targetDirectory) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(fileInputStream);
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                File targetFile = resolveEntry(targetDirectory, filename);
                if (ze.isDirectory()) {
                    // mkdirs creates the whole missing chain, so directory entries may arrive in
                    // any order.
                    File file = new File(targetFile.getAbsolutePath());
                    file.mkdirs();
                } else {
                    // The parent must exist before writeEntry opens a FileOutputStream, because
                    // archives may list a file without a separate entry for its folder.
                    File parentDirectory = new File(targetFile.getParent());
                    parentDirectory.mkdirs();
                    writeEntry(zis, targetFile);
                }
            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Unzips the file at zipPath into targetPath without progress reporting.
     *
     * @param zipPath    zip file to extract
     * @param targetPath directory to extract into
     * @throws IOException if reading or writing fails
     */
    @Deprecated
    private void unzip(String zipPath, String targetPath) throws IOException {
        // Passing null turns off both progress calls and the extra ZipFile pass that counts
        // entries.
        unzipFile(zipPath, targetPath, null);
    }

    /**
     * Stores the given paths and listener, then compresses the files under targetPath into zipPath.
     */
    private void zipDirectory(String zipPath, String targetPath, final ErrorCallback listener) throws IOException {
        // Storing the arguments lets later calls to compress or estimateZipSize reuse the same
        // paths.
        this.zipPath = zipPath;
        this.targetPath = targetPath;
        this.listener = listener;
        cancelled = false;

        File zipDirectory = new File(targetPath);
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            fos = new FileOutputStream(zipPath);
            zos = new ZipOutputStream(fos);
            List<File> fileList = new ArrayList<File>();
            listFilesRecursive(zipDirectory, fileList);
            // total stays -1 when no listener is given, since nothing will be reported.
            int total = -1;
            int index = 0;
            boolean report = false;
            if (listener != null) {
                this.listener = listener;
                report = true;
                // total counts folders as well as files, but only files trigger the callback, and
                // index is reported before it is incremented. For one folder holding two files,
                // the list has three items and the calls are (0, 3) and (1, 3).
                total = fileList.size();
            }

            for (File file : fileList) {
                if (cancelled) {
                    cancelled = false;
                    break;
                }

                if (!file.isDirectory()) {
                    fis = new FileInputStream(file);
                    // Strips the root's canonical path plus one separator; with root /a/b and file
                    // /a/b/c/d.txt, the root length 4 plus 1 gives offset 5 and the entry name
                    // "c/d.txt".
                    String relativePath = file.getCanonicalPath().substring(zipDirectory.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
                    System.out.println("Writing '" + relativePath + "' to zip file");
                    ZipEntry zd = new ZipEntry(relativePath);
                    zos.putNextEntry(zd);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = fis.read(buffer)) >= 0) {
                        zos.write(buffer, 0, len);
                    }
                    zos.closeEntry();
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (report) {
                        this.listener.onFailure(index, total, file.toString());
                        index++;
                    }
                } else {
                    // Only empty folders get their own entry; a folder with content is implied by
                    // the paths of the entries inside it.
                    if (file.list().length == 0) {
                        String relativePath = file.getCanonicalPath().substring(zipDirectory.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
                        // The trailing separator makes the entry a directory entry, since
                        // ZipEntry.isDirectory checks for a name ending in "/", which
                        // File.separator is on Android.
                        relativePath = relativePath + File.separator;
                        System.out.println("Writing '" + relativePath + "' to empty directory");
                        ZipEntry zd = new ZipEntry(relativePath);
                        zos.putNextEntry(zd);
                        zos.closeEntry();
                    }
                }
            }
        } finally {
            // Closing zos first writes the archive's central directory and then closes fos as
            // well.
            if (zos != null) {
                zos.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Assumes unpacked content is 1.5 times the archive size; a 1000-byte zipPath file gives 1500.
     */
    private long estimateUnzipSize() {
        File file = new File(zipPath);
        long zipFileSize = file.length();
        return (long) (zipFileSize * 1.5);
    }

    private void compress() throws IOException {
        // Same loop as zipDirectory, but it takes zipPath, targetPath and listener from the fields
        // instead of arguments, so they must be set before calling.
        cancelled = false;

        File zipDirectory = new File(targetPath);
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            fos = new FileOutputStream(zipPath);
            zos = new ZipOutputStream(fos);
            List<File> fileList = new ArrayList<File>();
            listFilesRecursive(zipDirectory, fileList);
            int total = -1;
            int index = 0;
            boolean report = false;
            if (listener != null) {
                report = true;
                total = fileList.size();
            }

            for (File file : fileList) {
                if (cancelled) {
                    cancelled = false;
                    break;
                }

                if (!file.isDirectory()) {
                    fis = new FileInputStream(file);
                    String relativePath = file.getCanonicalPath().substring(zipDirectory.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
                    System.out.println("Writing '" + relativePath + "' to zip file");
                    ZipEntry zd = new ZipEntry(relativePath);
                    zos.putNextEntry(zd);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = fis.read(buffer)) >= 0) {
                        zos.write(buffer, 0, len);
                    }
                    zos.closeEntry();
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (report) {
                        // Here too, index starts at 0 and only files are reported, while total
                        // includes folders.
                        this.listener.onFailure(index, total, file.toString());
                        index++;
                    }
                } else {
                    if (file.list().length == 0) {
                        String relativePath = file.getCanonicalPath().substring(zipDirectory.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
                        relativePath = relativePath + File.separator;
                        System.out.println("Writing '" + relativePath + "' to empty directory");
                        ZipEntry zd = new ZipEntry(relativePath);
                        zos.putNextEntry(zd);
                        zos.closeEntry();
                    }
                }
            }
        } finally {
            if (zos != null) {
                zos.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Extracts every entry of zipPath into targetPath in the order the local headers appear,
     * creating targetPath when it is missing; resolveEntry failures and I/O errors propagate as
     * IOException after the stream is closed.
     */
    private void unzipFile(String zipPath, String targetPath, final ErrorCallback listener) throws IOException {
        int index = 0;
        int total = -1;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(new File(zipPath)));
            ZipEntry ze;
            cancelled = false;
            boolean report = false;

            if (listener != null) {
                report = true;
                this.listener = listener;
                // A separate ZipFile is opened only to read the entry count from the central
                // directory and is closed before extraction begins.
                ZipFile zipFile = new ZipFile(zipPath);
                total = zipFile.size();
                zipFile.close();
            }

            File targetDirectory = new File(targetPath);
            if (!targetDirectory.exists()) {
                targetDirectory.mkdirs();
            }

            while ((ze = zis.getNextEntry()) != null) {
                // Checked before each entry is handled, so the entry read by getNextEntry at that
                // moment is not written.
                if (cancelled) {
                    cancelled = false;

                    break;
                }

                String filename = ze.getName();
                File targetFile = resolveEntry(targetDirectory, filename);
                if (ze.isDirectory()) {
                    File file = new File(targetFile.getAbsolutePath());
                    file.mkdirs();
                } else {
                    File parentDirectory = new File(targetFile.getParent());
                    parentDirectory.mkdirs();
                    writeEntry(zis, targetFile);
                }
                if (report) {
                    // index is incremented before the call, so reporting is 1-based and counts
                    // directory entries too, matching ZipFile.size. An archive with one folder and
                    // two files gives (1, 3), (2, 3), (3, 3).
                    index++;
                    this.listener.onFailure(index, total, filename);
                }
            }

        } finally {
            if (zis != null) {
                zis.close();
            }
        }
    }

    private void cancel() {
        // Only sets the flag; a running loop sees it at its next item.
        cancelled = true;
    }

    /**
     * Compresses the files under targetPath into zipPath without storing the paths.
     */
    private void compressDirectory(String zipPath, String targetPath, final ErrorCallback listener) throws IOException {
        // Unlike zipDirectory, the paths are not stored in the fields; the listener is stored only
        // when it is non-null.
        cancelled = false;

        File zipDirectory = new File(targetPath);
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            fos = new FileOutputStream(zipPath);
            zos = new ZipOutputStream(fos);
            List<File> fileList = new ArrayList<File>();
            listFilesRecursive(zipDirectory, fileList);
            int total = -1;
            int index = 0;
            boolean report = false;
            if (listener != null) {
                this.listener = listener;
                report = true;
                total = fileList.size();
            }

            for (File file : fileList) {
                if (cancelled) {
                    cancelled = false;
                    break;
                }

                if (!file.isDirectory()) {
                    fis = new FileInputStream(file);
                    String relativePath = file.getCanonicalPath().substring(zipDirectory.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
                    System.out.println("Writing '" + relativePath + "' to zip file");
                    ZipEntry zd = new ZipEntry(relativePath);
                    zos.putNextEntry(zd);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = fis.read(buffer)) >= 0) {
                        zos.write(buffer, 0, len);
                    }
                    zos.closeEntry();
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (report) {
                        this.listener.onFailure(index, total, file.toString());
                        index++;
                    }
                } else {
                    if (file.list().length == 0) {
                        String relativePath = file.getCanonicalPath().substring(zipDirectory.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
                        relativePath = relativePath + File.separator;
                        System.out.println("Writing '" + relativePath + "' to empty directory");
                        ZipEntry zd = new ZipEntry(relativePath);
                        zos.putNextEntry(zd);
                        zos.closeEntry();
                    }
                }
            }
        } finally {
            if (zos != null) {
                zos.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Stores both paths and the listener in the fields before extracting, so decompress or
     * estimateUnzipSize can reuse them afterwards.
     */
    public final void unzipToDirectory(File zipPath, File targetPath, ErrorCallback listener) throws IOException {
        this.zipPath = zipPath.toString();
        this.targetPath = targetPath.toString();
        this.listener = listener;
        unzipFile(this.zipPath, this.targetPath, this.listener);
    }

    /**
     * Extracts the zip stream into targetDirectory; when a callback is given, it is told
     * after each extracted file, with size as the expected total. A failed extraction throws.
     */
    public final void extractStreamWithProgress(FileInputStream fileInputStream, File targetDirectory, ErrorCallback errorCallback, long size) throws IOException {
        // Both branches run the same extraction and wrap any failure, including a rejected entry
        // name, in an IOException after logging it; they differ only in the progress calls.
        ZipInputStream zis = null;
        if (errorCallback == null) {
            try {
                zis = new ZipInputStream(fileInputStream);
                ZipEntry ze;

                while ((ze = zis.getNextEntry()) != null) {
                    String filename = ze.getName();
                    File targetFile = resolveEntry(targetDirectory, filename);
                    if (ze.isDirectory()) {
                        File file = new File(targetFile.getAbsolutePath());
                        file.mkdirs();
                    } else {
                        File parentDirectory = new File(targetFile.getParent());
                        parentDirectory.mkdirs();
                        writeEntry(zis, targetFile);
                    }
                }
            } catch (Exception e) {
                Log.e("Decompress", "unzip", e);
                throw new IOException(e);
            } finally {
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // Counts file entries only, so folders never advance the progress.
            long count = 0;
            try {
                zis = new ZipInputStream(fileInputStream);
                ZipEntry ze;

                while ((ze = zis.getNextEntry()) != null) {
                    String filename = ze.getName();

                    File targetFile = resolveEntry(targetDirectory, filename);
                    if (ze.isDirectory()) {
                        File file = new File(targetFile.getAbsolutePath());
                        file.mkdirs();
                    } else {
                        File parentDirectory = new File(targetFile.getParent());
                        parentDirectory.mkdirs();
                        writeEntry(zis, targetFile);
                        count = count + 1;
                        // count is 1-based and size is the caller's expected total cast to int;
                        // for size 4, the third extracted file reports (3, 4). Values above
                        // Integer.MAX_VALUE wrap when cast.
                        errorCallback.onFailure((int) count, (int) size, ze.getName());
                    }
                }
            } catch (Exception e) {
                Log.e("Decompress", "unzip", e);
                throw new IOException(e);
            } finally {
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
