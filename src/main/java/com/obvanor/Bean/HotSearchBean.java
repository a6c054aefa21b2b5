/*
 * Holds a list of popular-search entries directly under data, with a result code and message; each
 * entry carries only a title string.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /tbk/popular. */
public class HotSearchBean {

    /**
     * Unlike most replies here, data is the list itself; it is null, not empty, when never set.
     */
    private List<DataBean> data;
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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String popular_title;

        public String getPopular_title() {
            return popular_title;
        }

        public void setPopular_title(String popular_title) {
            this.popular_title = popular_title;
        }
    }
}
