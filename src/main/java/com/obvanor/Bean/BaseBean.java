package com.obvanor.Bean;

/** Reply of /cash/cashPay, /cash/bindingPay, /user/editTel, /user/editName, /user/updateIcon, /tests/editName, /tests/editIcon and /tests/editPassword. */
public class BaseBean {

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
}
