/*
 * Keeps text files in a cached_data folder under the app's private data directory, each addressed
 * by a bare file name. Every method rebuilds the same path from the stored context, so writeFile,
 * readFile, deleteFile and exists all work on one shared folder. The folder is created lazily on
 * the first write, so a read before any write returns null. In writeFile and readFile, I/O errors
 * are printed and swallowed: a failed write changes nothing visible, and a failed read yields
 * null.
 */
package com.fenroza.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public final class FileCache {
    Context context;

    public FileCache(Context context) {
        this.context = context;

    }

    public final void writeFile(String filename, String content) {
        try {

            File directory = new File(context.getApplicationInfo().dataDir + "/cached_data/");
            if (!directory.exists()) {
                directory.mkdir();
            }

            // FileWriter without an append flag truncates, so writing to an existing name replaces
            // its whole content.
            try (FileWriter writer = new FileWriter(directory.getAbsolutePath() + "/" + filename)) {

            writer.write(content);
            writer.flush();
            writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public final String readFile(String filename) {
        try {
            File file = new File(context.getApplicationInfo().dataDir + "/cached_data/" + filename);

            if (!file.exists())
                return null;

            try (FileInputStream inputStream = new FileInputStream(file)) {


            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public final void deleteFile(String filename) {
        File file = new File(context.getApplicationInfo().dataDir + "/cached_data/" + filename);
        if (file.exists())
            file.delete();
    }

    public final boolean exists(String filename) {
        try {
            return new File(context.getApplicationInfo().dataDir + "/cached_data/" + filename).exists();
        } catch (Exception e) {
            return false;
        }
    }

}
