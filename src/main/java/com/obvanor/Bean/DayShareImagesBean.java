/*
 * Parsed reply holding result, msg and data as a list of strings; Gson leaves data null, not
 * empty, when the reply has no data key.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /tbk/share: the image URLs to share. */
public class DayShareImagesBean {

    private List<String> data;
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

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
