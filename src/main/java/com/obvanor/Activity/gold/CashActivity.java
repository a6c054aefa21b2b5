/*
 * Lets the user request a withdrawal. The balance arrives as the "money" intent extra, and a
 * second request fetches the minimum withdrawal amount. The submit button checks the amount and
 * the Alipay account, then posts them with the stored user token. Validation uses the bounds held
 * in my_money and xiane_money, so it depends on onCreate having parsed the balance and on the
 * quota callback having filled in the minimum. A successful submit opens the withdrawal record
 * screen, while a login-expired reply opens the password login screen.
 */
package com.obvanor.Activity.gold;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvanor.Activity.user.LoginPasswordActivity;
import com.obvanor.Base.BaseActivity;
import com.obvanor.Bean.BaseBean;
import com.obvanor.Bean.DetailShareImageBean;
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

/**
 * 描述：申请提现界面
 */
@ContentView(R.layout.activity_gold_cash)
public class CashActivity extends BaseActivity {


    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_gold)
    private TextView tv_gold;
    @ViewInject(R.id.tv_cash_page)
    private TextView tv_cash_page;
    @ViewInject(R.id.tv_cash)
    private TextView tv_cash;
    @ViewInject(R.id.et_cash)
    private EditText et_cash;
    @ViewInject(R.id.ed_zfb)
    private EditText ed_zfb;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.tv_cash_can_right)
    private TextView tv_xiane;
    /**
     * Balance parsed from the intent extra; it is the upper bound for a withdrawal amount.
     */
    private double my_money = 0.0;
    /**
     * Minimum withdrawal amount from the quota request. It stays 0.0 until that request succeeds,
     * so until then the lower check accepts any amount from 0 up to the balance.
     */
    private double xiane_money = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The same text is parsed for validation and also shown unchanged with the yuan suffix, so
        // the displayed balance is exactly the value the caller passed.
        String money = getIntent().getStringExtra("money");
        my_money = Double.valueOf(money);
        tv_cash.setText(money + "元");
        // Starts the quota request. Its result arrives later and fills xiane_money and the minimum
        // label.
        getXiane();
    }

    @Event(value = {R.id.img_back, R.id.tv_gold, R.id.tv_next, R.id.tv_cash_page})
    private void onClick(View view) {
        // Clicks are handled only when fastClick() from the base class returns true.
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_gold:
                    startActivity(GoldPageActivity.class);
                    break;
                case R.id.tv_next:
                    addCash();
                    break;
                case R.id.tv_cash_page:
                    startActivity(CashPageActivity.class);
                    break;
            }
        }
    }


    /**
     * Validates input in order: the amount is present, it is numeric, it lies within the minimum
     * and the balance, and the account is present. It stops with a toast at the first failure, and
     * otherwise posts the request under a loading dialog.
     */
    private void addCash() {
        String cash = et_cash.getText().toString();
        if (EmptyUtils.isEmpty(cash)) {
            showToast("请输入提现金额");
            return;
        } else {
            // 金额不能超过余额，也不能低于最低提现额，也不能不是数字（如单独的小数点）
            try {
                // Example with balance 50 and minimum 10: "60" and "5" are rejected here and "20"
                // passes. "." throws NumberFormatException, which is caught below and gives the
                // same toast.
                if (Double.valueOf(cash) > my_money || Double.valueOf(cash) < xiane_money) {
                    showToast("请输入正确的提现金额");
                    return;
                }
            } catch (NumberFormatException e) {
                showToast("请输入正确的提现金额");
                return;
            }
        }
        String zfb = ed_zfb.getText().toString();
        if (EmptyUtils.isEmpty(zfb)) {
            showToast("请输入支付宝账号");
            return;
        }
        // The dialog is dismissed only in onFinished, so it closes after success, error or
        // cancellation alike.
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();

        RequestParams params = new RequestParams("http://203.0.113.1//cash/cashPay?");
        params.addParameter("user_token", SpConstants.getToken(this));
        params.addParameter("money", cash);
        params.addParameter("number", zfb);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Result codes: -1 shows the server message, 0 means the login expired and opens
                // the login screen, and any other value counts as success.
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(baseBean)) {
                    showToast();
                    return;
                }
                if (baseBean.getResult() == -1) {
                    showToast(baseBean.getMsg());
                    return;
                }
                if (baseBean.getResult() == 0) {
                    showToast("登录过期，请重新登录");
                    startActivity(new Intent(CashActivity.this, LoginPasswordActivity.class));
                    return;
                }
                showToast(baseBean.getMsg());
                startActivity(CashPageActivity.class);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the minimum withdrawal amount, shows it in tv_xiane and stores it as the lower
     * validation bound. On error or cancellation it only closes the dialog, which leaves the
     * minimum at 0.0.
     */
    private void getXiane() {

        RequestParams params = new RequestParams("http://203.0.113.1/cash/cashQuota?");

        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();

                DetailShareImageBean detailShareImageBean = new Gson().fromJson(result, DetailShareImageBean.class);
                if (EmptyUtils.isEmpty(detailShareImageBean)) {
                    showToast();
                    return;
                }
                if (detailShareImageBean.getResult() == -1) {
                    showToast(detailShareImageBean.getMsg());
                    return;
                }

                // data holds the minimum as a string; it is used for the label and parsed as a
                // double for validation.
                String data = detailShareImageBean.getData();
                if (EmptyUtils.isEmpty(data)) {
                    showToast();
                    return;
                }
                tv_xiane.setText("最低提现额为" + data + "元");
                xiane_money = Double.parseDouble(data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }
}
