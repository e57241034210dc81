/*
 * Copies or moves a file by reading it whole into memory and writing the bytes under the same name
 * in a destination directory, and appends one file's bytes, optionally from an offset, to another
 * file. The appending path reads through fileToByteArray, while moveFile reads with its own
 * stream. Every stream is closed in a finally block, so an IOException still releases the files
 * before it propagates.
 */
package ru.ralledor.android.mytask.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

    public static boolean moveFile(File srcFile, File dstDirectory) throws IOException {
        return moveFile(srcFile, dstDirectory, true);
    }

    /**
     * Returns false when the source is missing, true after a copy, or the result of deleting the
     * source when deleteSrc is set. A same-named file in the destination is overwritten.
     */
    public static boolean moveFile(File srcFile, File dstDirectory, boolean deleteSrc) throws IOException {
        boolean result;
        if(srcFile.exists()) {
            File newFile = new File(dstDirectory, srcFile.getName());
            // The destination is created or truncated here, before the source is read, so a read
            // failure can leave an empty or partial file behind.
            FileOutputStream fos = new FileOutputStream(newFile);
            try {
                //read file
                FileInputStream fis = new FileInputStream(srcFile);
                byte[] fileBytes = new byte[(int) srcFile.length()];
                try {
                    fis.read(fileBytes);
                } finally {
                    fis.close();
                }
                //write file
                fos.write(fileBytes);
                fos.flush();
            } finally {
                fos.close();
            }
            //delete source
            if(deleteSrc)
                result = srcFile.delete();
            else
                result = true;
        } else
            result = false;
        return result;
    }

    public static boolean copyFile(File srcFile, File dstDirectory) throws IOException {
        return moveFile(srcFile, dstDirectory, false);
    }

    public static void appendBinary(File dstFile, File srcFile) throws IOException {
        appendBinary(dstFile, srcFile, 0);
    }

    public static void appendBinary(File dstFile, File srcFile, int offset) throws IOException {
        // Append mode places the new bytes after the existing content and creates the file if it
        // does not exist.
        FileOutputStream changesStream = new FileOutputStream(dstFile, true);
        try {
            byte[] sourceBytes = fileToByteArray(srcFile, offset);
            changesStream.write(sourceBytes);
        }
        finally {
            changesStream.close();
        }
    }

    public static byte[] fileToByteArray(File source) throws IOException {
        return fileToByteArray(source, 0);
    }

    /**
     * Returns the bytes from offset to the end, for example 90 bytes for a 100-byte file with
     * offset 10.
     */
    public static byte[] fileToByteArray(File source, int offset) throws IOException {
        RandomAccessFile f = new RandomAccessFile(source, "r");
        try {
            long longLength = source.length();
            int length = (int) longLength;
            // A length above Integer.MAX_VALUE changes when cast to int, so a 3 GB file fails here
            // instead of allocating a wrong-sized array.
            if (length != longLength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length - offset];
            f.skipBytes(offset);
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }
}
