/*
 * Appends text lines to files in the public Documents directory: d() to a numbered per-run debug
 * file, e() to Error.txt and v() to Verbose.txt. Each writer resolves its File once and caches it
 * in a static field; a failed create sets the field back to null so the next call retries. The
 * debug file name comes from getFileName(), which rotates numbered files up to the count set by
 * storeRuns(); clear() drops the cached debug file so the next d() starts a new one. The delete
 * methods remove the files but keep the cached paths, so later writes recreate them.
 */
package com.branotra.blocks;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomLogger {

    /**
     * Prefix of the numbered debug files, giving names like gamemaker3.txt.
     */
    static String mFileName = "gamemaker";
    static File mFile;
    static File mErrFile;
    static File mVerboseFile;
    static String SYNC = "sync";
    /**
     * Highest debug file number kept; files run from 0 to this value.
     */
    static int _maxCount = 5;
    static int _currentCount = 0;

    static public void d(String msg) {
        if (mFile == null) {
            // Rotation runs only when no debug file is cached, so one file serves every d() call
            // until clear().
            mFile = getFileName(mFileName);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        if (mFile != null && !mFile.exists()) {
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                mFile = null;
                e.printStackTrace();
            }
        }
        if (mFile != null) {
            try {
                // Serialises appends from d() on different threads so their lines don't
                // interleave.
                synchronized (SYNC) {
                    // closed whether or not the write succeeds
                    try (FileOutputStream out = new FileOutputStream(mFile, true)) {
                        String s = msg + "\n";
                        // getBytes() encodes with the platform default charset.
                        out.write(s.getBytes());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static public void e(String msg) {
        if (mErrFile == null) {
            String fileName = "Error.txt";
            mErrFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        if (mErrFile != null && !mErrFile.exists()) {
            try {
                mErrFile.createNewFile();
            } catch (IOException e) {
                mErrFile = null;
                e.printStackTrace();
            }
        }
        if (mErrFile != null) {
            try {
                // Locks on the cached File object rather than the debug lock, so error and debug
                // writes don't block each other.
                synchronized (mErrFile) {
                    // closed whether or not the write succeeds
                    try (FileOutputStream out = new FileOutputStream(mErrFile, true)) {
                        String s = msg + "\n";
                        out.write(s.getBytes());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static public void v(String msg) {
        if (mVerboseFile == null) {
            String fileName = "Verbose.txt";
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            mVerboseFile = new File(dir, fileName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        if (mVerboseFile != null && !mVerboseFile.exists()) {
            try {
                mVerboseFile.createNewFile();
            } catch (IOException e) {
                mVerboseFile = null;
                e.printStackTrace();
            }
        }
        if (mVerboseFile != null) {
            try {
                synchronized (mVerboseFile) {
                    // closed whether or not the write succeeds
                    try (FileOutputStream out = new FileOutputStream(mVerboseFile, true)) {
                        String s = msg + "\n";
                        out.write(s.getBytes());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static public void clear() {
        mFile = null;
    }

    /**
     * Takes effect only at the next rotation, that is the first d() after start or after clear().
     */
    static public void storeRuns(int count) {
        _maxCount = count;
    }

    static public void currentCount(int count) {
        _currentCount = count;
    }


    private static File getFileName(String filename) {
        int i;
        int count = _maxCount;
        File file = null;
        // Scans from the highest number down for the newest existing file; if none exists the loop
        // ends with i at -1 and slot 0 is returned.
        for (i = count; i >= 0; i--) {
            String fileName = filename + i + ".txt";
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName);
            if (file.exists()) {
                break;
            }
        }
        if (i == count) {
            // The highest slot is in use: drop slot 0 and shift the others down by one.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), filename + 0 + ".txt");
            if (file != null && file.exists()) {
                file.delete();
            }
            // With _maxCount 5, gamemaker1 to gamemaker5 become gamemaker0 to gamemaker4, leaving
            // slot 5 free for the returned file.
            for (int j = 1; j <= _maxCount; j++) {
                String fileName = filename + j + ".txt";
                File f1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName);
                File f2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), filename + (j - 1) + ".txt");
                f1.renameTo(f2);
            }
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), filename + _maxCount + ".txt");
        }
        // Example with _maxCount 5: gamemaker0 to gamemaker2 exist, the scan stops at 2 and
        // gamemaker3.txt is returned.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), filename + (i + 1) + ".txt");
    }


    static public void deleteVerboseLogs() {
        if (mVerboseFile == null) {
            String fileName = "Verbose.txt";
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            mVerboseFile = new File(dir, fileName);
        }
        // The path stays cached, so the next v() finds the file missing and creates it again.
        mVerboseFile.delete();
    }

    static public void deleteDebugLogs() {
        File file = mFile;
        if (file == null) {
            // Without an open debug file only slot 5 is deleted; other numbered files stay, and
            // the next d() still picks its own file.
            String fileName = mFileName + 5 + ".txt";
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            file = new File(dir, fileName);
        }
        // With a cached file this deletes the current run's file, and the next d() recreates it
        // under the same name.
        file.delete();
    }

    static public void deleteErrorLogs() {
        if (mErrFile == null) {
            String fileName = "Error.txt";
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            mErrFile = new File(dir, fileName);
        }
        mErrFile.delete();
    }

    static public void deleteAllLogs() {
        deleteVerboseLogs();
        deleteDebugLogs();
        deleteErrorLogs();
    }

}
