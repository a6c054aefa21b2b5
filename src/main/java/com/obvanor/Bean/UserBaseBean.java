package com.obvanor.Bean;

/** Reply of /user/loginApp, /user/loginAppSMS, /user/sendMessageSMS, /user/forgetPassword, /user/registerAppTel and /post/login; data is a token or an SMS code. */
public class UserBaseBean {

    private String data;
    private String msg;
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
