/*
 * Content provider that serves files from the app's assets by URI path and reports each one as a
 * JPEG image. onCreate fetches the asset manager that the open and query calls use, and the URI
 * path without its leading slash is the asset name. Writes aren't supported: insert returns null,
 * and delete and update report zero rows.
 */
package com.dranoto.wallpapers.lockscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    /**
     * Builds the failure text from a string resource with the URI filled in.
     */
    private static String buildErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a URI path "/images/a.jpg", the asset name is "images/a.jpg". IOException is
        // rethrown as FileNotFoundException because that is the only checked exception this
        // override may throw.
        String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Opens the same asset as openAssetFile; the MIME filter and the options are not
        // consulted.
        final String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    /**
     * Opens the asset only to read its length, then closes the descriptor. A failed open leaves
     * the size at 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        long fileSize = 0;
        if (path != null) {
            try {
                AssetFileDescriptor fileDescriptor = assetManager.openFd(path);
                if (fileDescriptor != null) {
                    fileSize = fileDescriptor.getLength();
                    try {
                        fileDescriptor.close();
                    } catch (IOException exception) {
                        // ignored, the size is already known
                    }
                }
            } catch (IOException e) {
                // size stays unknown
            }
        }
        MatrixCursor cursor;
        // A size of 0 means the size is unknown or the asset is empty, so the SIZE column is left
        // out. In both shapes the name and DATA columns hold the last path segment, and the MIME
        // type is always image/jpeg.
        if (fileSize == 0) {
            cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA });
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA });
            cursor.addRow(new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
