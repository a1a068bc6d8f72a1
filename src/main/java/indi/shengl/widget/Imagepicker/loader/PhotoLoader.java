/*
 * Builds a CursorLoader over external-storage images in MediaStore, returning ID, display name,
 * file path and date taken, newest first. A null or "all" album reads every image, and any other
 * album is limited to its bucket.
 */
package indi.shengl.widget.Imagepicker.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.MediaStore;

import indi.shengl.widget.Imagepicker.entity.AlbumBean;

/**
 * 图片加载
 */
public class PhotoLoader extends CursorLoader {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN
    };
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";


    /**
     * Rows with a null size always pass. With the default minSize of 0, every image with a
     * positive or unknown size is returned.
     */
    private static final String SELECTION_SIZE =
            MediaStore.MediaColumns.SIZE + " > ?" + " or "
                    + MediaStore.MediaColumns.SIZE + " is null";

    /**
     * Private, so instances come only from the newInstance factories.
     */
    private PhotoLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public static CursorLoader newInstance(Context context, AlbumBean album) {
        return newInstance(context, album, 0);
    }

    public static CursorLoader newInstance(Context context, AlbumBean album, long minSize) {
        if (album==null || album.isAll()) {

            return new PhotoLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, SELECTION_SIZE,
                    new String[]{String.valueOf(minSize)},
                    ORDER_BY);
        } else {

            // The parentheses keep the OR inside the size test; without them a null-sized image
            // from any bucket would match. The arguments follow placeholder order: bucket id, then
            // minSize.
            return new PhotoLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, MediaStore.Images.Media.BUCKET_ID + " = ?" + " and (" + SELECTION_SIZE + ")",
                    new String[]{album.getId(), String.valueOf(minSize)},
                    ORDER_BY);
        }

    }

}
