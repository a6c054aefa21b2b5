// Stand-in for my_library's ShareManager: downloads the images and hands them to WeChat/QQ's share screen.
package com.xu.my_library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareManager {

    private final Context context;

    public ShareManager(Context context) {
        this.context = context;
    }

    // isMult 1 with "wchat" shares to the moments; platform is "wchat", "qq" or "qq_zone".
    public void setShareImage(int isMult, List<String> paths, final String desc, String platform) {
        final boolean wechat = "wchat".equals(platform);
        final ComponentName component = wechat
                ? new ComponentName("com.tencent.mm", isMult == 1 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI")
                : new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        if (context.getPackageManager().resolveActivity(new Intent().setComponent(component), 0) == null) {
            Toast.makeText(context, wechat ? "未安装微信" : "未安装QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        final List<String> sources = paths == null ? new ArrayList<String>() : new ArrayList<>(paths);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> uris = new ArrayList<>();
                for (int i = 0; i < sources.size(); i++) {
                    File file = fetch(sources.get(i), i);
                    if (file != null) {
                        uris.add(Uri.fromFile(file));
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        startShare(component, uris, desc);
                    }
                });
            }
        }).start();
    }

    private File fetch(String path, int index) {
        if (path == null) {
            return null;
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            File local = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
            return local.exists() ? local : null;
        }
        File file = new File(context.getCacheDir(), "share_" + index + "_" + Integer.toHexString(path.hashCode()) + ".jpg");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void startShare(ComponentName component, ArrayList<Uri> uris, String desc) {
        if (uris.isEmpty()) {
            Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        intent.setType("image/*");
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
