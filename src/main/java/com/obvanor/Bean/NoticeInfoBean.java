/*
 * Holds one notice reply: a result code, a message and a single DataBean with the notice's time,
 * title, content and source, all kept as strings. No parsing happens here, so notice_time stays
 * text and any date handling is up to the caller.
 */
package com.obvanor.Bean;

/** Reply of /notice/noticeInfo. */
public class NoticeInfoBean {

    /**
     * A single object, not a list; null until setData runs, so check it before reading the notice
     * fields.
     */
    private DataBean data;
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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Each of the four fields is null when never set.
         */
        private String notice_time;
        private String notice_title;
        private String notice_content;
        private String notice_src;

        public String getNotice_time() {
            return notice_time;
        }

        public void setNotice_time(String notice_time) {
            this.notice_time = notice_time;
        }

        public String getNotice_title() {
            return notice_title;
        }

        public void setNotice_title(String notice_title) {
            this.notice_title = notice_title;
        }

        public String getNotice_content() {
            return notice_content;
        }

        public void setNotice_content(String notice_content) {
            this.notice_content = notice_content;
        }

        public String getNotice_src() {
            return notice_src;
        }

        public void setNotice_src(String notice_src) {
            this.notice_src = notice_src;
        }
    }
}
