/*
 * Shows the user's invitation code and a QR code built from the "url" intent extra joined with
 * that code, and shares a screenshot of the screen. Tapping share asks for screen-capture consent
 * through MediaProjection, and onActivityResult hands the projection to getBitmap. getBitmap
 * mirrors the screen into an ImageReader, keeps one frame, stops the capture, writes the frame as
 * a JPEG to external storage and opens a popup of share targets. The isFirst flag limits each
 * capture to one frame, and a storage-permission grant restarts the whole capture. The chosen
 * popup item passes the saved path to ShareManager.
 */
package com.obvanor.Activity.fans;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanor.Base.BaseActivity;
import com.obvanor.R;
import com.obvanor.RewritePopwindow;
import com.obvanor.Utils.SpConstants;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.xu.my_library.ShareManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_invitation)
public class InvitationActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.iv_code)
    private ImageView img_code;

    @ViewInject(R.id.iv_share)
    private ImageView iv_share;

    @ViewInject(R.id.ry_view)
    private RelativeLayout ry_view;

    private RewritePopwindow mPopwindow;


    private ShareManager shareManager;

    private List<String> images = new ArrayList<>();
    /**
     * width, height and dpi are filled from the default display by startScreenShot before capture
     * starts. They size both the ImageReader and the virtual display.
     */
    private int width;//屏幕宽度
    private int height;//屏幕高度
    private int dpi;//屏幕密度
    private MediaProjectionManager mediaProjectionManager;//截屏管理类
    private String filePath;//保存路径
    /**
     * Lets onImageAvailable handle only one frame per capture. It is set back to true before every
     * new capture.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        img_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        //获取邀请码
        String userCode = SpConstants.getUserCode(this);
        tv_name.setText("邀请码：" + userCode);
        //生成二维码
        Bitmap bitmap = CodeUtils.createImage(getIntent().getStringExtra("url") + userCode, 500, 500, null);
        img_code.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_share:
                isFirst = true;
                //开始截屏代码
                startScreenShot();
                break;
        }
    }

    /**
     * Each popup item first closes the popup and restores full window alpha, then shares the saved
     * screenshot. The first argument is 0 for a friend share and 1 for the timeline or zone, and
     * the platform key picks the target.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(InvitationActivity.this, 1f);  //0.0-1.0
            switch (v.getId()) {
                case R.id.weixinghaoyou:

                    share(0, "", "wchat");
                    break;
                case R.id.pengyouquan:

                    share(1, "微信分享朋友圈的说明", "wchat");
                    break;
                case R.id.qqhaoyou:

                    share(0, "QQ好友分享的说明", "qq");
                    break;
                case R.id.qqkongjian:

                    share(1, "QQ空间分享的说明", "qq_zone");
                    break;
            }
        }
    };

    /**
     * A new ShareManager is created for each share and given the images list, which holds the
     * single screenshot path set in getBitmap.
     */
    private void share(int type, String title, String platform) {
        shareManager = new ShareManager(this);
        shareManager.setShareImage(type, images, title, platform);
    }

    private void startScreenShot() {
        //得到屏幕管理器
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        //获取屏幕宽高和密度
        if (null != wm) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
            dpi = dm.densityDpi;
        }

        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);//初始化
        if (null != mediaProjectionManager) {
            // Request code 123 ties the result of the system consent screen to onActivityResult.
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 123);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // If consent is denied, the projection comes back null and nothing further happens.
            MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection != null) {
                getBitmap(mediaProjection);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("WrongConstant")
    private void getBitmap(final MediaProjection mediaProjection) {
        // The reader buffers at most one image at the stored screen size.
        ImageReader mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        // Auto-mirror makes the virtual display copy the default screen into the reader's surface
        // at the stored size and density.
        final VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("screen_shot", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader.getSurface(), null, null);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                if (isFirst) {
                    isFirst = false;
                    Image image = imageReader.acquireNextImage();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows can be padded past the visible width. For example, width 1080,
                    // pixelStride 4 and rowStride 4352 give a rowPadding of 32 bytes. The first
                    // bitmap is then 1088 pixels wide so it can take the buffer as it is, and the
                    // crop below brings it back to 1080.
                    int rowPadding = rowStride - pixelStride * width;
                    //如果rowPadding == 0则证明图片无需裁剪
                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    //裁掉每行末尾的填充
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    //一帧已取到：关闭图片，停止截屏
                    image.close();
                    // Releasing the display, stopping the projection and closing the reader once
                    // the frame is copied stops further frames. A new share therefore needs fresh
                    // consent.
                    virtualDisplay.release();
                    mediaProjection.stop();
                    imageReader.close();
                    filePath = Environment.getExternalStorageDirectory().getPath() + "/share.jpg";

                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    for (String str : permissions) {
                        //如果是没有授予权限的话就去提示用户去授予（6.0以下安装时已授予）
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, 101);
                            return;
                        }
                        //保存
                        saveBitmap(bitmap, filePath);

                        // The list is cleared first so that it holds only this one path when the
                        // popup's share runs.
                        images.clear();
                        images.add(filePath);
                        //弹出popupWindow
                        mPopwindow = new RewritePopwindow(InvitationActivity.this, itemsOnClick);
                        //显示窗口
                        mPopwindow.showAtLocation(ry_view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                    }

                }

            }
        }, null);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //授予存储权限后重新截屏分享
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isFirst = true;
            startScreenShot();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the given path. An IOException is only
     * printed, and the caller still opens the share popup afterwards.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
