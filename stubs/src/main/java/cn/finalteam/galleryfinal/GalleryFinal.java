// Stand-in for GalleryFinal: picks one photo through the system picker; the camera is not available.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import org.xutils.x;

import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    static OnHanlderResultCallback callback;
    static int requestCode;

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        GalleryFinal.callback = callback;
        GalleryFinal.requestCode = requestCode;
        Intent intent = new Intent(x.app(), GalleryPickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        x.app().startActivity(intent);
    }

    /**
     * Unlike GalleryFinal, which launches the camera, this stub never opens one and reports
     * failure at once.
     */
    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        if (callback != null) {
            callback.onHanlderFailure(requestCode, "相机不可用");
        }
    }
}
