package com.sonyericsson.android.camera;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Shots taken before the test: their files in the device storage and their MediaStore rows (the
 * device's media provider, HostMediaProvider, gives each row its file's path).
 */
final class StoredShots {

    /** The camera folder, as ImageManager names it. */
    static final String FOLDER = "DCIM/100ANDRO/";

    private StoredShots() {
    }

    /** A photo as a camera stores it: a 640x480 JPEG with a 160x120 EXIF thumbnail. */
    static Uri photo(String name, long dateTaken) throws IOException {
        return photo(FOLDER, name, dateTaken);
    }

    /** A photo in the given folder of the storage. */
    static Uri photo(String folder, String name, long dateTaken) throws IOException {
        write(folder, name, exifJpeg());
        ContentValues values = row(folder, name, "image/jpeg", dateTaken);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A video; the device's media framework gives its frame for the thumbnail. */
    static Uri video(String name, long dateTaken) throws IOException {
        File file = write(FOLDER, name, new byte[1024]);
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), -1,
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                row(FOLDER, name, "video/mp4", dateTaken));
    }

    /** Only the MediaStore row of a shot, for the queries that read no file. */
    static Uri row(Uri table, String folder, String name, String mime, long dateTaken) {
        return insert(table, row(folder, name, mime, dateTaken));
    }

    private static ContentValues row(String folder, String name, String mime, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
        return values;
    }

    private static Uri insert(Uri table, ContentValues values) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    private static File write(String folder, String name, byte[] content) throws IOException {
        File dir = new File(Host.STORAGE, folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * A JPEG whose APP1 segment holds EXIF data: IFD0 with the orientation, IFD1 with the
     * thumbnail (JPEGInterchangeFormat and its length).
     */
    private static byte[] exifJpeg() {
        byte[] main = jpeg(640, 480);
        byte[] thumb = jpeg(160, 120);
        int thumbOffset = 8 + (2 + 12 + 4) + (2 + 2 * 12 + 4);
        ByteBuffer tiff = ByteBuffer.allocate(thumbOffset + thumb.length);
        tiff.put((byte) 'M').put((byte) 'M').putShort((short) 42).putInt(8);
        // IFD0: Orientation (SHORT) = 1, then the offset of IFD1.
        tiff.putShort((short) 1);
        tiff.putShort((short) 0x0112).putShort((short) 3).putInt(1).putShort((short) 1)
                .putShort((short) 0);
        tiff.putInt(8 + 2 + 12 + 4);
        // IFD1: where the thumbnail starts and how long it is (LONG), no next IFD.
        tiff.putShort((short) 2);
        tiff.putShort((short) 0x0201).putShort((short) 4).putInt(1).putInt(thumbOffset);
        tiff.putShort((short) 0x0202).putShort((short) 4).putInt(1).putInt(thumb.length);
        tiff.putInt(0);
        tiff.put(thumb);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        out.write(0xFF);
        out.write(0xE1);
        int length = 2 + 6 + tiff.capacity();
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write('E');
        out.write('x');
        out.write('i');
        out.write('f');
        out.write(0);
        out.write(0);
        out.write(tiff.array(), 0, tiff.capacity());
        // The main image without its own SOI marker.
        out.write(main, 2, main.length - 2);
        return out.toByteArray();
    }
}
