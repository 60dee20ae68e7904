/*
 * Produces small thumbnails for FileItem entries of local storage, returning null when none can be
 * made. For types 2, 3 and 4, which are matched to the audio, image and video MediaStore tables,
 * an item without a row id is looked up by path, and a found id yields album art or a MICRO_KIND
 * thumbnail. When that gives nothing, or the item already had a row id, the bitmap is made from
 * the file itself. Type 1 and unlisted types always give null.
 */
package com.pelralia.MTFile;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.AsyncImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class MediaThumbnailLoader implements AsyncImageLoader {
    final LocalFileStorage storage;
    /**
     * Non-null only while the image fallback's LoadImage call runs, which is the only window in
     * which Cancel can stop a decode.
     */
    protected BitmapFactory.Options decodeOptions;

    MediaThumbnailLoader(LocalFileStorage storage) {
        this.storage = storage;
        this.decodeOptions = null;
    }

    @Override
    public final void Cancel() {
        // A Cancel at any other moment, including during MediaStore queries or the audio and video
        // fallbacks, does nothing.
        if (this.decodeOptions != null) {
            this.decodeOptions.requestCancelDecode();
        }
    }

    @Override
    public final Bitmap Load(Object item) {
        Bitmap ret = null;
        if (item != null) {
            FileItem fi = (FileItem) item;
            long mediaId = fi.rowId;
            // MediaStore is consulted only when rowId is -1; an item with a known row id skips
            // straight to the file-based fallback below.
            if (mediaId == -1) {
                Cursor cursor;
                String mediaIdCol = null;
                switch (fi.type){
                    case 1:
                        cursor = null;
                        break;
                    case 2:
                        // Matches the row whose _data equals fi.path exactly; if no row matches,
                        // moveToNext returns false and mediaId stays -1, so the fallback decides.
                        cursor = this.storage.cntn_Resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, "_data=?", new String[]{fi.path}, null);
                        mediaIdCol = "_id";
                        break;
                    case 3:
                        cursor = this.storage.cntn_Resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, "_data=?", new String[]{fi.path}, null);
                        mediaIdCol = "_id";
                        break;
                    case 4:
                        cursor = this.storage.cntn_Resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, "_data=?", new String[]{fi.path}, null);
                        mediaIdCol = "_id";
                        break;
                    default:
                        cursor = null;
                        break;
                }
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        mediaId = cursor.getLong(cursor.getColumnIndex(mediaIdCol));
                    }
                    cursor.close();
                }
                if (mediaId != -1) {
                    switch (fi.type){
                        case 1:
                            break;
                        case 2:
                            Cursor cursAlbum = this.storage.cntn_Resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "album_id"}, "_id = " + String.valueOf(mediaId), null, null);
                            if (cursAlbum != null) {
                                if (cursAlbum.moveToNext()) {
                                    Uri uri = Uri.parse("content://media/external/audio/albumart");
                                    if (uri != null) {
                                        int idx = cursAlbum.getColumnIndex("album_id");
                                        if (idx >= 0) {
                                            uri = ContentUris.withAppendedId(uri, cursAlbum.getLong(idx));
                                            if (uri != null) {
                                                InputStream openInputStream = null;
                                                try {
                                                    openInputStream = this.storage.cntn_Resolver.openInputStream(uri);
                                                    ret = openInputStream != null ? BitmapFactory.decodeStream(openInputStream) : null;
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                    ret = null;
                                                } catch (OutOfMemoryError e) {
                                                    e.printStackTrace();
                                                    ret = null;
                                                }
                                                // The stream is closed after decoding whether the
                                                // decode worked or not.
                                                if (openInputStream != null) {
                                                    try {
                                                        openInputStream.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                cursAlbum.close();
                            }
                            break;
                        case 3:
                            // A null thumbnail from either MediaStore call falls through to the
                            // decode from the file below.
                            ret = MediaStore.Images.Thumbnails.getThumbnail(this.storage.cntn_Resolver, mediaId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                            break;
                        case 4:
                            ret = MediaStore.Video.Thumbnails.getThumbnail(this.storage.cntn_Resolver, mediaId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                            break;
                    }
                }
            }
            // Reached when the lookup found no row or no picture, and always for items that
            // already carried a row id.
            if (ret == null) {
                switch (fi.type) {
                    case 1:
                        break;
                    case 2:
                        // The fallbacks use storage.GetAbsolutePath(fi.path), while the MediaStore
                        // query matched fi.path as stored.
                        ret = AppUtils.extractAlbumArt(this.storage.GetAbsolutePath(fi.path), true);
                        break;
                    case 3:
                        // Fresh options are made per call and dropped afterwards so Cancel reaches
                        // only the decode in progress; storage.LoadImage is asked for 75 by 75.
                        this.decodeOptions = new BitmapFactory.Options();
                        ret = this.storage.LoadImage(fi.path, 75, 75, this.decodeOptions);
                        this.decodeOptions = null;
                        break;
                    case 4:
                        ret = AppUtils.getVideoFrame(this.storage.GetAbsolutePath(fi.path), true);
                        break;
                    default:
                        break;
                }
            }
        }
        return ret;
    }
}
