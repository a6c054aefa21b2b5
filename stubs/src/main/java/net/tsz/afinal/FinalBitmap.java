// Stand-in for afinal's FinalBitmap: display() hands the loading on to xUtils' image loader.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FinalBitmap {

    private final Context context;

    private FinalBitmap(Context context) {
        this.context = context;
    }

    /**
     * A new instance is made on every call, unlike afinal's create, which keeps one shared
     * instance.
     */
    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(final View imageView, String uri, int width, int height, Bitmap loadingBitmap, final Bitmap failBitmap) {
        if (loadingBitmap != null) {
            show(imageView, new BitmapDrawable(context.getResources(), loadingBitmap));
        }
        ImageOptions options = new ImageOptions.Builder().setSize(Math.max(width, 0), Math.max(height, 0)).build();
        x.image().loadDrawable(uri, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                show(imageView, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (failBitmap != null) {
                    show(imageView, new BitmapDrawable(context.getResources(), failBitmap));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
