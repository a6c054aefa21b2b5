/*
 * Describes a paged notice reply nested three levels deep: the top holds result and message,
 * DataBean holds a PageBean, and PageBean holds the list of ResultBean rows. Reaching a row means
 * getData().getPage().getResult().get(i), and any link in that chain may be null when its setter
 * never ran.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /notice/pageJson. */
public class NoticePageBean {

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
         * The page object sits between data and the rows; null here means there are no rows to
         * read at all.
         */
        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public static class PageBean {

            /**
             * Row list stored by reference as given to setResult; this result is a list, unrelated
             * to the int result of the outer class.
             */
            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public void setResult(List<ResultBean> result) {
                this.result = result;
            }

            public static class ResultBean {

                private String notice_title;
                private String notice_time;
                private String notice_src;
                /**
                 * An int, so it reads 0 when never set; a row with id 0 cannot be told apart from
                 * one missing its id.
                 */
                private int notice_id;

                public String getNotice_title() {
                    return notice_title;
                }

                public void setNotice_title(String notice_title) {
                    this.notice_title = notice_title;
                }

                public String getNotice_time() {
                    return notice_time;
                }

                public void setNotice_time(String notice_time) {
                    this.notice_time = notice_time;
                }

                public String getNotice_src() {
                    return notice_src;
                }

                public void setNotice_src(String notice_src) {
                    this.notice_src = notice_src;
                }

                public int getNotice_id() {
                    return notice_id;
                }

                public void setNotice_id(int notice_id) {
                    this.notice_id = notice_id;
                }
            }
        }
    }
}
