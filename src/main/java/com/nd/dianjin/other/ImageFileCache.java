/*
 * Stores downloaded bitmaps as PNG files named from the last segment of their URL plus .macache,
 * in dianjin/imgCache under external storage when it is mounted, else under the app cache
 * directory. Each new instance trims that directory first. loadBitmap decodes a cached file and
 * deletes it if decoding fails. saveBitmap writes only when mounted external storage has more than
 * 10 MB free, and always when it is not mounted.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {

    /**
     * Used as the bytes-per-megabyte divisor in getAvailableSpaceMb and, times 10, as the 10 MB
     * directory limit in trimCacheDir, so changing it moves both.
     */
    private int maxCacheSize = 1024 * 1024;

    /**
     * Orders files by ascending lastModified, so Arrays.sort puts the oldest first.
     */
    class FileModifiedComparator implements Comparator {

        private FileModifiedComparator() {
        }

        public int compareModifiedTime(File o1, File o2) {
            return o1.lastModified() > o2.lastModified() ? 1 : o1.lastModified() == o2.lastModified() ? 0 : -1;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareModifiedTime((File) o1, (File) o2);
        }

    }

    private Context context;

    public ImageFileCache(Context context) {
        this.context = context;
        trimCacheDir(getCacheDirectory());
    }

    public Bitmap loadBitmap(String url) {
        Bitmap bitmap;
        String cacheDir = getCacheDirectory();
        String fileName = buildCacheFileName(url);
        String cacheFile = cacheDir + "/" + fileName;
        File file = new File(cacheFile);

        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(cacheFile);
            if (bitmap == null) {
                // An undecodable file is deleted so the next lookup reports a miss instead of
                // decoding it again.
                file.delete();
            } else {
				DownloadController.updateLastModified(cacheFile);
            }
        } else
            bitmap = null;

        return bitmap;
    }

    public void saveBitmap(Bitmap bitmap, String url) {
        if (null == bitmap) {
            return;
        }
        if (isExternalStorageMounted()) {
            // With external storage mounted, a write needs more than 10 MB free there; exactly 10
            // skips it.
            if (10 < getAvailableSpaceMb()) {
                writeBitmapFile(bitmap, url);
            }
        } else {
            writeBitmapFile(bitmap, url);
        }
    }
    private void writeBitmapFile(Bitmap bitmap, String url) {
        String fileName = buildCacheFileName(url);
        String cacheDir = getCacheDirectory();
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(cacheDir + "/" + fileName);
        Logger.debug("file1", "file path" + file1.getAbsolutePath());
        try {
            if (!file1.exists()) {
                file1.createNewFile();
            }
            OutputStream outputStream = new FileOutputStream(file1);
            // PNG is lossless, so the quality value 100 has no effect; failures are only logged
            // and the caller is not told.
            bitmap.compress(Bitmap.CompressFormat.PNG , 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            Logger.error("ImageFileCache", "FileNotFoundException");
        } catch (IOException e) {
            Logger.error("ImageFileCache", "IOException");
        }
    }
    
    private boolean trimCacheDir(String dirPath) {
        File dir = new File(dirPath);
        File files[] = dir.listFiles();
        if (files != null && files.length > 0) {
            {
                // Trimming happens only with external storage mounted; the internal cache
                // directory is never trimmed here.
                if (isExternalStorageMounted()) {
                    int dirSize = 0;
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().contains(".macache")) {
                            dirSize += files[i].length();
                        }
                    }

                    // Delete the oldest 40% of the files when the cache is too large or space is low
                    if (dirSize > maxCacheSize * 10 || 10 > getAvailableSpaceMb()) {
                        // Removes 40% plus one, truncated: 12 files give 1 + 4.8 = 5, the 5
                        // oldest; the count covers every file, but non-.macache files in that
                        // range are skipped, not replaced.
                        int count = (int) (1 + files.length * 0.40);
                        Arrays.sort(files, new FileModifiedComparator());

                        for (int i = 0; i < count; i++) {
                            if (files[i].getName().contains(".macache")) {
                                files[i].delete();
                            }
                        }
                    }

                    // False means 10 MB or less is still free after trimming; the constructor
                    // ignores the result.
                    if (10 >= getAvailableSpaceMb()) {
                        return false;
                    }
                }
            }

        }
        return true;
    }

    private String buildCacheFileName(String url) {
        // .../a/b.png becomes b.png.macache, and since split drops trailing empty strings,
        // .../a/b/ becomes b.macache; URLs sharing a last segment share one file.
        String[] strs = url.split("/");
        return strs[strs.length - 1] + ".macache";
    }

    private int getAvailableSpaceMb() {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Multiplies in double so the product cannot overflow an int, then truncates: 3,000,000
        // blocks of 4096 bytes gives 12,288,000,000 / 1,048,576 = 11718.
        return (int) (((double) stats.getAvailableBlocks() * (double) stats.getBlockSize()) / maxCacheSize);
    }

    public String getCacheDirectory() {
        String dir = getExternalStoragePath().equals("") ? (context.getCacheDir() + "/dianjin/imgCache") : (getExternalStoragePath() + "/" + "dianjin/imgCache");
        return dir;
    }

    private boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private String getExternalStoragePath() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }

}
