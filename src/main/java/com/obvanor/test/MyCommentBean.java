/*
 * Data holder for a page of the user's comments: a result code and message at the top, then data,
 * page and a list of results, each holding a comment's content and time as strings.
 */
package com.obvanor.test;

import java.util.List;

/** Reply of /comment/userPage. */
public class MyCommentBean {

    private DataBean data;
    private String msg;
    /**
     * Stays 0 when never set.
     */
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

        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        /**
         * Each level is a static nested class, so it can be created on its own.
         */
        public static class PageBean {

            /**
             * Stays null, not empty, when nothing sets it, so callers walking data, page and
             * result must check each level.
             */
            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public void setResult(List<ResultBean> result) {
                this.result = result;
            }

            public static class ResultBean {

                private String comment_content;
                /**
                 * Kept as a string, so no date parsing or time zone applies here.
                 */
                private String comment_time;

                public String getComment_content() {
                    return comment_content;
                }

                public void setComment_content(String comment_content) {
                    this.comment_content = comment_content;
                }

                public String getComment_time() {
                    return comment_time;
                }

                public void setComment_time(String comment_time) {
                    this.comment_time = comment_time;
                }
            }
        }
    }
}
