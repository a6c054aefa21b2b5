// Stand-in for EasyPhotos: the album is the system picker; the result carries the picked photo's path.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    static final String RESULT_PATHS = "keyOfEasyPhotosResultPaths";

    /**
     * The camera flag and image engine are ignored, unlike EasyPhotos, whose album uses both.
     */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }

    public static class AlbumBuilder {
        private final Activity activity;

        AlbumBuilder(Activity activity) {
            this.activity = activity;
        }

        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(new Intent(activity, EasyPhotosPickActivity.class), requestCode);
        }
    }
}
