package com.elvato.android.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The app's private files dir (context.getFilesDir()).
     */
    public static String getPrivateFileDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * True when path exists and is a directory (isDir true) or a plain file (isDir false).
     */
    public static boolean checkExist(String path, boolean isDir) {
        File file = new File(path);
        return isDir ? file.isDirectory() : file.isFile();
    }

    /**
     * Returns the whole file, or null when it cannot be read.
     */
    public static byte[] readFrom(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    /**
     * Deletes everything inside dir, subdirectories included, and keeps dir itself.
     */
    public static void delAllFile(String dir) {
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                delAllFile(child.getPath());
            }
            child.delete();
        }
    }

    /**
     * Extracts every entry under targetDir, creating directories as needed.
     */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zip, out);
                    }
                }
            }
        }
    }

    /**
     * Writes the stream to path, creating the parent directories, and closes the stream.
     */
    public static void writeTo(String path, InputStream in) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            copy(source, out);
        }
    }

    public static InputStream convertStringToInputStream(String str) {
        return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies the asset to dir/<asset file name>, e.g. "gameres/luckydraw.zip" to dir/luckydraw.zip.
     */
    public static void putAssetsToSDCard(Context context, String assetPath, String dir) throws IOException {
        String name = assetPath.substring(assetPath.lastIndexOf('/') + 1);
        writeTo(dir + File.separator + name, context.getAssets().open(assetPath));
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
