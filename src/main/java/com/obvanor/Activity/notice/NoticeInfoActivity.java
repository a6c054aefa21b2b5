/*
 * Loads one notice by the id passed from the list screen and fills in its title, time, cover image
 * and HTML body. initData sends the request. On success, the body is first set as HTML text
 * without images. A background thread then parses it again with imgGetter, so inline images
 * download off the main thread, and the result is posted back through handler. handler must be
 * created on the main thread before the worker posts to it.
 */
package com.obvanor.Activity.notice;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.NoticeInfoBean;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;

import java.net.URL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 公告详情
 */
@ContentView(R.layout.activity_notice_info)
public class NoticeInfoActivity extends BaseActivity {
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.img_icon)
    private ImageView img_icon;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    //公告id
    private String notice_id = null;
    //回到主线程更新内容
    private Handler handler = null;


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        x.view().inject( this );
        initData();
    }
    //-------------------------------事件点击区-------------------------------------

    @Event(value = {R.id.img_back})
    private void onClick( View view ) {
        if (!fastClick())
            return;
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            default:break;
        }
    }
    //----------------------请求数据区---------------------------

    /**
     * 请求数据
     */
    public void initData(){
        // Created from onCreate, so it binds to the main thread's Looper and the runnables posted
        // later run on the UI thread.
        handler = new Handler();
        notice_id = getIntent().getStringExtra( "notice_id" );
        // Without an id no request is sent; a toast is shown and the screen stays empty.
        if (EmptyUtils.isEmpty( notice_id )){
            showToast();
            return;
        }
        //开启加载动画
        final LoadingDialog loadingDialog = showLoadingDialog();
        loadingDialog.show();
        //请求体
        RequestParams params = new RequestParams("http://203.0.113.10//notice/noticeInfo" );
        //添加参数
        params.addParameter("notice_id", notice_id);
        //post请求网络
        x.http().post( params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess( String result ) {
                //gson解析
                final NoticeInfoBean bean = new Gson().fromJson( result, NoticeInfoBean.class );
                if (EmptyUtils.isEmpty(bean))
                    showToast();
                else {
                    if (bean.getResult() == -1) {
                        //提示错误
                       showToast( bean.getMsg() );
                    } else {
                        tv_time.setText( bean.getData().getNotice_time() );
                        tv_title.setText( bean.getData().getNotice_title() );
                        // This first pass shows the text right away without images; the threaded
                        // pass below replaces it once the images are loaded.
                        tv_content.setText( Html.fromHtml( bean.getData().getNotice_content() ) );
                        x.image().bind( img_icon, "http://203.0.113.10/" + bean.getData().getNotice_src() );
                        //图片加载
                        new Thread( new Runnable() {
                            @Override
                            public void run() {
                                // imgGetter does blocking network reads, so this parse must stay
                                // off the main thread, where Android forbids network I/O.
                                final Spanned span = Html.fromHtml( bean.getData().getNotice_content(), imgGetter, null );

                                // Views may only be changed on the main thread, so the finished
                                // span is handed back through the handler.
                                handler.post( new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_content.setText( span );
                                    }
                                } );
                            }
                        } ).start();

                    }
                }
            }

            //请求失败
            @Override
            public void onError( Throwable ex, boolean isOnCallback ) {
                showToast();
            }

            //请求取消
            @Override
            public void onCancelled( CancelledException cex ) {

            }

            //请求结束
            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        } );
    }

    /**图片加载适配**/
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        // Html.fromHtml calls this once for each img tag with its src value, which is treated as a
        // path relative to the server base.
        @Override
        public Drawable getDrawable( String source ) {
            Drawable drawable = null;
            URL url;
            try {
                url = new URL( "http://203.0.113.10/"+source );
                drawable = Drawable.createFromResourceStream( getResources(), null, url.openStream(), "src", null );
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, returns null, and Html
                // then shows no image for that tag.
                return null;
            }
            if (drawable == null)
                return null;
            // Without bounds the drawable would draw at zero size; the intrinsic size keeps the
            // downloaded image at its natural dimensions.
            drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
            return drawable;
        }
    };

}
