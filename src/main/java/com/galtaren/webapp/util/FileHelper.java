/*
 * Provides file utilities: counting lines, trimming lines from the front of a file, appending
 * lines while keeping the file under a maximum length, and gzipping a file from app storage into
 * the external cache. appendLines builds on countLines and removeLines, and removeLines calls
 * removeFirstLine once per line, so each removed line rewrites the rest of the file. IO errors
 * propagate from these methods, while gzipIt catches them itself.
 */
package com.galtaren.webapp.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

public class FileHelper {
    

    /**
     * Counts newline bytes in 1024-byte chunks; a non-empty file with no newline counts as 1 and
     * an empty one as 0. For example "a\nb\n" gives 2 and "a\nb" gives 1, since a final line
     * without a newline is not counted.
     */
    public static int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            is.close();
        }
    }

    public static void removeFirstLine(String filename) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(filename, "rw");

        // Initial write position
        long writePosition = raf.getFilePointer();
        // Reading the first line moves the pointer past its terminator, while writePosition stays
        // at 0, where a newly opened file starts.
        raf.readLine();
        // Shift the next lines after the first lines upwards.
        long readPosition = raf.getFilePointer();
        byte[] buff = new byte[1024];
        int n;
        // Reads and writes share one file pointer, so each chunk is read at readPosition, written
        // back at writePosition, then the pointer returns to the next unread byte; the gap between
        // the two stays the length of the removed line.
        while (-1 != (n = raf.read(buff))) {
            raf.seek(writePosition);
            raf.write(buff, 0, n);
            readPosition += n;
            writePosition += n;
            raf.seek(readPosition);
        }
        // Cuts off the tail that still holds the old copy of the last chunk; for an empty file
        // nothing is read and the length becomes 0.
        raf.setLength(writePosition);
        raf.close();
    }

    public static void removeLines(String filename, int numLines) throws IOException {
        for (int i=0; i < numLines; i++) {
            removeFirstLine(filename);
        }
    }

    public static void appendLines(File file, int maxLines, ArrayList<String> lines) throws IOException {
        // Trims the front only when the new lines would reach or pass maxLines, removing exactly
        // lines.size() lines. With maxLines 100, 5 new lines and 95 existing, 95 >= 95, so 5 go
        // and the file ends at 95. The file must already exist, since countLines opens it for
        // reading.
        if (countLines(file.getAbsolutePath()) >= (maxLines - lines.size())) {
            removeLines(file.getAbsolutePath(), lines.size());
        }

        FileWriter writer = new FileWriter(file, true);
        try {
            for (String line : lines) {
                writer.write(line);
                // Every line, the last included, gets the platform separator, so countLines later
                // finds one newline per line.
                writer.write(System.getProperty("line.separator"));
            }
            writer.flush();
        } finally {
            writer.close();
        }

    }

    /**
     * GZIP compress a file
     */
    public static void gzipIt(Context context, String sourceFilename, String destinationFilename) {

        File appDir = context.getFilesDir();
        File cacheDir = context.getExternalCacheDir();
        File sourceFile = new File(appDir, sourceFilename);
        File destFile = new File(cacheDir, destinationFilename);
        byte[] buffer = new byte[1024];
        GZIPOutputStream gzos = null;
        FileInputStream in = null;

        try {

            gzos = new GZIPOutputStream(new FileOutputStream(destFile.getAbsolutePath()));
            in = new FileInputStream(sourceFile.getAbsolutePath());

            int len;
            // finish writes the gzip trailer before close. An IOException is only printed, so
            // callers get no signal; an incomplete destination is deleted.
            while ((len = in.read(buffer)) > 0) {
                gzos.write(buffer, 0, len);
            }

            // On success the input is closed here and the output by gzos.close below; the finally
            // block's closeQuietly calls then close them again, which is what covers the failure
            // path where they were left open.
            in.close();

            gzos.finish();
            gzos.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            destFile.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(gzos);
        }
    }

    /**
     * Closes c if it is there; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

}
