/*
 * Shows the signed-in user's profile and earnings and sends taps on its rows to the related
 * screens. xUtils inflates the layout and fills the annotated fields in onCreateView,
 * onViewCreated then labels the menu rows once, and every onResume re-reads the stored token and
 * posts it to the server to refresh the profile. The parsed reply is kept in bean and its share
 * link in url, and onClick reads both later for the cash and invite screens. So those two taps
 * carry whatever the most recent reply stored. Without a token the user is sent to ChooseActivity
 * and no request is made.
 */
package com.obvanor.Fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Activity.OrderActivity;
import com.obvanor.Activity.about.AboutActivity;
import com.obvanor.Activity.care.CareActivity;
import com.obvanor.Activity.fans.FansPageActivity;
import com.obvanor.Activity.fans.InvitationActivity;
import com.obvanor.Activity.feedback.FeedbackAddActivity;
import com.obvanor.Activity.gold.CashActivity;
import com.obvanor.Activity.gold.GoldActivity;
import com.obvanor.Activity.gold.GoldPageActivity;
import com.obvanor.Activity.notice.NoticeActivity;
import com.obvanor.Activity.GuideActivity;
import com.obvanor.Activity.settings.CollectionActivity;
import com.obvanor.Activity.settings.SettingActivity;
import com.obvanor.Activity.user.ChooseActivity;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseFragment;
import com.obvanor.Bean.UserInfoBean;
import com.obvanor.R;
import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.SpConstants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {
    @ViewInject(R.id.img_level)
    private ImageView img_level;
    @ViewInject(R.id.img_icon)
    private ImageView img_icon;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.img_setting)
    private ImageView img_setting;
    @ViewInject(R.id.tv_code)
    private TextView tv_code;
    @ViewInject(R.id.tv_copy)
    private TextView tv_copy;
    @ViewInject(R.id.tv_fans)
    private TextView tv_fans;
    /**
     * Each include_* view is a reused row layout with its own img_icon and tv_name children; init
     * fills those children and onClick reacts to the row's own id.
     */
    @ViewInject(R.id.include_gold)
    private View include_gold;
    @ViewInject(R.id.include_pay)
    private View include_pay;
    @ViewInject(R.id.include_fans)
    private View include_fans;
    @ViewInject(R.id.include_invite)
    private View include_invite;
    @ViewInject(R.id.include_collect)
    private View include_collect;
    @ViewInject(R.id.include_problem)
    private View include_problem;
    @ViewInject(R.id.include_care)
    private View include_care;
    @ViewInject(R.id.include_notice)
    private View include_notice;
    @ViewInject(R.id.include_feedback)
    private View include_feedback;
    @ViewInject(R.id.include_about)
    private View include_about;
    @ViewInject(R.id.rl_money)
    private RelativeLayout rl_money;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_now_estimate)
    private TextView tv_now_estimate;
    @ViewInject(R.id.tv_today_fee)
    private TextView tv_today_fee;
    @ViewInject(R.id.tv_up_fee)
    private TextView tv_up_fee;
    @ViewInject(R.id.tv_up_estimate)
    private TextView tv_up_estimate;
    @ViewInject(R.id.tv_cash)
    private TextView tv_cash;

    /**
     * Share link from the last reply whose result was neither -1 nor 0; it is passed to
     * InvitationActivity as the "url" extra and stays null until such a reply arrives.
     */
    private String url;
    /**
     * Reloaded from shared preferences on every checkUser call, so a token saved by a login screen
     * is picked up on the next resume.
     */
    private String user_token = null;
    /**
     * Replaced by every parsed reply, including replies with result -1 or 0, and read by the
     * tv_cash tap for the balance it passes on.
     */
    private UserInfoBean bean = new UserInfoBean();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView, fills the @ViewInject fields and binds the
        // @Event click handler, then returns the root view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run after injection, because it reads the include_* fields that injection
        // fills.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means that returning from the login, settings or cash screens
        // shows current figures without any extra call.
        checkUser();
    }

    //检查用户token,拉取数据
    private void checkUser() {
        user_token = SpConstants.getToken(getContext());
        // A null or empty token ends here, with no request sent and no dialog shown.
        if (EmptyUtils.isEmpty(user_token)) {
            startActivity(ChooseActivity.class);
            return;
        }
        RequestParams requestParams = new RequestParams("http://203.0.113.10//user/user");
        requestParams.addBodyParameter("user_token", user_token);
        // The dialog is held in a final local so that onFinished can close it once the request
        // ends.
        final LoadingDialog dialog=showLoadingDialog();
        dialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                bean = gson.fromJson(result, UserInfoBean.class);
                // The reply is handled by result code: a reply that parses to nothing shows the
                // generic toast, -1 shows the server's message, 0 means the login has expired and
                // opens the password login, and any other value fills the screen.
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                } else if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                } else if (bean.getResult() == 0) {
                    showToast("登录过期，请重新登录");
                    Intent intent = new Intent(getContext(), LoginPasswordActivity.class);
                    startActivity(intent);
                } else {
                    // The server returns a relative icon path, which is prefixed with the server
                    // address, drawn as a circle and also stored in preferences for other screens.
                    x.image().bind(img_icon, "http://203.0.113.10/" + bean.getData().getUser_icon(), getCircleOption());
                    String icon = "http://203.0.113.10/" + bean.getData().getUser_icon();
                    SpConstants.setuser_icon(getContext(), icon);
                    // Grade "1" shows the level 1 badge and "0" the level 0 badge; any other
                    // value, such as "2", falls through to the level 2 badge.
                    if (bean.getData().getUser_grade().equals("1")) {
                        img_level.setImageResource(R.mipmap.icon_level_1);
                    } else if (bean.getData().getUser_grade().equals("0")) {
                        img_level.setImageResource(R.mipmap.icon_level_0);
                    } else {
                        img_level.setImageResource(R.mipmap.icon_level_2);
                    }
                    tv_name.setText(bean.getData().getUser_name());
                    tv_code.setText(bean.getData().getUser_code());
                    // Counts and amounts are inserted as the server sent them, with only a label
                    // or a ￥ prefix added and no number formatting.
                    tv_fans.setText("粉丝 " + bean.getData().getFansCount());
                    tv_money.setText("余额 ￥" + bean.getData().getFee());
                    tv_now_estimate.setText("￥" + bean.getData().getFeeEstimate());
                    tv_today_fee.setText("￥" + bean.getData().getDayFee());
                    tv_up_fee.setText("上月结算 ￥" + bean.getData().getUpFee());
                    tv_up_estimate.setText("上月预估 ￥" + bean.getData().getUpFeeEstimate());
                    url=bean.getData().getUrl();

                    //去把邀请码存起来
                    SharedPreferences sp=getContext().getSharedPreferences("buy",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString("user_code",bean.getData().getUser_code());
                    editor.commit();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and server errors only show the generic toast, and every view keeps the
                // values from the last successful refresh.
                showToast();
            }



            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closing the dialog here, and not in onSuccess or onError, closes it whichever
                // way the request ends.
                dialog.dismiss();
            }
        });

    }

    private void init() {
        // Every row's icon and label are looked up inside that row's own include, because all rows
        // reuse the same img_icon and tv_name ids.
        ImageView img_gold = include_gold.findViewById(R.id.img_icon);
        TextView tv_gold = include_gold.findViewById(R.id.tv_name);
        img_gold.setImageResource(R.mipmap.icon_gold);
        tv_gold.setText("收益");
        ImageView img_pay = include_pay.findViewById(R.id.img_icon);
        TextView tv_pay = include_pay.findViewById(R.id.tv_name);
        img_pay.setImageResource(R.mipmap.icon_pay);
        tv_pay.setText("订单");
        ImageView img_fans = include_fans.findViewById(R.id.img_icon);
        TextView tv_fans = include_fans.findViewById(R.id.tv_name);
        img_fans.setImageResource(R.mipmap.icon_fans);
        tv_fans.setText("粉丝");
        ImageView img_invite = include_invite.findViewById(R.id.img_icon);
        TextView tv_invite = include_invite.findViewById(R.id.tv_name);
        img_invite.setImageResource(R.mipmap.icon_invite);
        tv_invite.setText("邀请");
        ImageView img_collect = include_collect.findViewById(R.id.img_icon);
        TextView tv_collect = include_collect.findViewById(R.id.tv_name);
        img_collect.setImageResource(R.mipmap.icon_collect);
        tv_collect.setText("我的收藏");
        ImageView img_problem = include_problem.findViewById(R.id.img_icon);
        TextView tv_problem = include_problem.findViewById(R.id.tv_name);
        img_problem.setImageResource(R.mipmap.icon_problem);
        tv_problem.setText("常见问题");
        ImageView img_care = include_care.findViewById(R.id.img_icon);
        TextView tv_care = include_care.findViewById(R.id.tv_name);
        img_care.setImageResource(R.mipmap.icon_care);
        tv_care.setText("专属客服");
        ImageView img_notice = include_notice.findViewById(R.id.img_icon);
        TextView tv_notice = include_notice.findViewById(R.id.tv_name);
        img_notice.setImageResource(R.mipmap.icon_notice);
        tv_notice.setText("官方公告");
        ImageView img_feedback = include_feedback.findViewById(R.id.img_icon);
        TextView tv_feedback = include_feedback.findViewById(R.id.tv_name);
        img_feedback.setImageResource(R.mipmap.icon_feedback);
        tv_feedback.setText("意见反馈");
        ImageView img_about = include_about.findViewById(R.id.img_icon);
        TextView tv_about = include_about.findViewById(R.id.tv_name);
        img_about.setImageResource(R.mipmap.icon_about);
        tv_about.setText("关于我们");
    }


    /**
     * xUtils binds this private method as the click handler for every id listed here, so a new
     * clickable view needs its id both in this list and in the switch.
     */
    @Event(value = {R.id.img_icon, R.id.img_setting, R.id.tv_copy, R.id.include_gold, R.id.include_pay, R.id.include_fans, R.id.include_invite,
            R.id.include_collect, R.id.include_problem, R.id.include_care, R.id.include_notice, R.id.include_feedback, R.id.include_about,
            R.id.rl_money, R.id.tv_cash})
    private void onClick(View view) {
        // When fastClick() returns false the tap is dropped, which keeps repeated taps from
        // opening the same screen twice.
        if (!fastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_icon:
                startActivity(SettingActivity.class);
                break;
            case R.id.img_setting:
                startActivity(SettingActivity.class);
                break;
            case R.id.tv_copy:
                // The text copied is whatever tv_code shows now, which is empty until a successful
                // refresh has set the invite code.
                ClipboardManager myClipboard =(ClipboardManager) getActivity().getSystemService(getContext().CLIPBOARD_SERVICE);
                ClipData myClip=ClipData.newPlainText("code", tv_code.getText().toString());
                myClipboard.setPrimaryClip(myClip);
                showToast("邀请码已成功复制到剪切板");
                break;
            case R.id.include_gold:
                startActivity(GoldActivity.class);
                break;
            case R.id.include_pay:
                startActivity(OrderActivity.class);
                break;
            case R.id.include_fans:
                startActivity(FansPageActivity.class);
                break;
            case R.id.include_invite:
                Intent intent=new Intent(getContext(), InvitationActivity.class);
                // url may still be null here if no reply with a result other than -1 or 0 has
                // arrived yet.
                intent.putExtra("url",url);
                startActivity(intent);
                break;
            case R.id.include_collect:
                startActivity(CollectionActivity.class);
                break;
            case R.id.include_problem:
                startActivity(GuideActivity.class);
                break;
            case R.id.include_care:
                startActivity(CareActivity.class);
                break;
            case R.id.include_notice:
                startActivity(NoticeActivity.class);
                break;
            case R.id.include_feedback:
                startActivity(FeedbackAddActivity.class);
                break;
            case R.id.include_about:
                startActivity(AboutActivity.class);
                break;
            case R.id.rl_money:
                startActivity(GoldPageActivity.class);
                break;
            case R.id.tv_cash:
                Intent cashIntent=new Intent(getContext(), CashActivity.class);
                // The balance passed on comes from the most recent parsed reply, not from the text
                // shown in tv_money.
                cashIntent.putExtra("money",bean.getData().getFee());
                startActivity(cashIntent);
                break;
        }
    }


}
