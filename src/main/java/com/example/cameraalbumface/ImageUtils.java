/*
 * Helpers for the picture flow. scaleBitmap fits a bitmap's longer side to a given size. The two
 * path methods turn the Uri from a gallery pick into a file path by reading the MediaStore DATA
 * column. getImagePath handles the document Uris of API 19 and up, and getLegacyImagePath queries
 * the Uri directly.
 */
package com.example.cameraalbumface;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resizes photos and finds the file path of a photo picked in the gallery.
 */
class ImageUtils {

    /**
     * Scales the bitmap so that its longer side is maxSize, keeping the aspect ratio.
     */
    static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        // E.g., 4000×3000 with maxSize 1000 gives scale 0.25 and a result of 1000×750. A smaller
        // photo is scaled up the same way.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max keeps each side at least 1 px, since 4000×1 would otherwise round to 1000×0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * API 19 and up: document, content and file Uris.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    static String getImagePath(Intent data, Context context) {
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Media document ids have the form "type:number", and the part after the colon is the
            // _ID row in the external images table.
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                return queryPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{docId.split(":")[1]});
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The downloads document id is parsed as a number and appended to the public
                // downloads Uri, so a non-numeric id throws NumberFormatException.
                return queryPath(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryPath(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Documents from other providers, and schemes other than content and file, yield null.
        return null;
    }

    static String getLegacyImagePath(Intent data, Context context) {
        return queryPath(context, data.getData(), null, null);
    }

    private static String queryPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // Returns null when the resolver gives no cursor or the cursor is empty. Any cursor that
        // exists is closed either way.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
