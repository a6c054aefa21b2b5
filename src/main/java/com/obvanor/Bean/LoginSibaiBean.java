/*
 * Carries just a result code and a message with no data part; result reads 0 until setResult runs.
 */
package com.obvanor.Bean;

/** Reply of /collect/addCollect and /collect/deleteCollect. */
public class LoginSibaiBean {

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
