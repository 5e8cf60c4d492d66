/*
 * Wraps Robolectric's FakeMediaProvider as the device media provider and forwards each overridden
 * call to it unchanged, except insert. After the fake inserts a row, insert reads back the row's
 * relative path and display name and overwrites its _data with the external storage root joined to
 * them. Lookups by the file's name can then find the row. onCreate must attach the fake under the
 * media authority before any call reaches it, and shutdown is passed on to the fake.
 */
package com.sonyericsson.android.camera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media provider (authority "media"): Robolectric's FakeMediaProvider, except that
 * a new row's _data is the path the device gives the file, the storage root followed by the
 * row's relative path and display name (e.g. .../DCIM/100ANDRO/DSC_0001.JPG). The fake makes up
 * a name of its own there (DSC_0001-&lt;random&gt;.JPG), which no query for the file's name
 * finds.
 */
public final class HostMediaProvider extends ContentProvider {

    private final FakeMediaProvider mMedia = new FakeMediaProvider();

    @Override
    public boolean onCreate() {
        // The fake is never registered itself, so it gets its context and the media authority
        // through attachInfo here.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        mMedia.attachInfo(getContext(), info);
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = mMedia.insert(uri, values);
        // A null row means the fake inserted nothing, so there is no path to fix up.
        if (row != null) {
            Cursor cursor = mMedia.query(row, new String[] {
                    MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME
            }, null, null, null);
            if (cursor.moveToFirst()) {
                ContentValues data = new ContentValues();
                // Relative path and display name are joined by plain concatenation, so the
                // relative path must end with a slash, as DCIM/100ANDRO/ does, or the name runs
                // into the folder.
                data.put(MediaStore.MediaColumns.DATA, new File(
                        Environment.getExternalStorageDirectory(),
                        cursor.getString(0) + cursor.getString(1)).getPath());
                // The update goes straight to the fake, not through this provider, so it triggers
                // no further fix-up.
                mMedia.update(row, data, null, null);
            }
            // The cursor is closed whether or not the row was found.
            cursor.close();
        }
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mMedia.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        return mMedia.query(uri, projection, selection, selectionArgs, sortOrder,
                cancellationSignal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs,
            CancellationSignal cancellationSignal) {
        return mMedia.query(uri, projection, queryArgs, cancellationSignal);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mMedia.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mMedia.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return mMedia.getType(uri);
    }

    @Override
    public void shutdown() {
        mMedia.shutdown();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return mMedia.openFile(uri, mode);
    }
}
