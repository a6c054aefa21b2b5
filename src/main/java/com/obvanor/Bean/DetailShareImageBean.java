/*
 * Parsed reply whose data is a single string, so any number in it arrives as text for the caller
 * to parse. Fields missing from the reply stay null, or 0 for result.
 */
package com.obvanor.Bean;

/** Reply of /tbk/goldShare (share image URL) and /cash/cashQuota (minimum cash amount). */
public class DetailShareImageBean {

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
