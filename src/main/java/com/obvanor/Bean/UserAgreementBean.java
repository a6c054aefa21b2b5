/*
 * Holds an agreement-text reply: a result code and message, then a DataBean wrapping a NoticeBean
 * whose only field is the text content. The text sits two levels down, at
 * getData().getNotice().getNotice_content(), and each step may return null when its setter never
 * ran.
 */
package com.obvanor.Bean;

/** Reply of /notice/noticeUser and /notice/noticeSecret. */
public class UserAgreementBean {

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

        private NoticeBean notice;

        public NoticeBean getNotice() {
            return notice;
        }

        public void setNotice(NoticeBean notice) {
            this.notice = notice;
        }

        public static class NoticeBean {

            /**
             * Content is kept exactly as given; nothing here trims or checks it.
             */
            private String notice_content;

            public String getNotice_content() {
                return notice_content;
            }

            public void setNotice_content(String notice_content) {
                this.notice_content = notice_content;
            }
        }
    }
}
