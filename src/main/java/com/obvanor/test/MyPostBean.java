/*
 * Data holder for a page of the user's posts. The result code and message sit at the top, then
 * data, page and a list of results. Each result carries two integer counts and a post's title,
 * content and time as strings.
 */
package com.obvanor.test;

import java.util.List;

/** Reply of /post/userPage. */
public class MyPostBean {

    /**
     * data and msg stay null when never set.
     */
    private DataBean data;
    private String msg;
    /**
     * Stays 0 when never set, like every int field here.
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

    /**
     * The static nested levels follow the reply's nesting: data, then page, then result.
     */
    public static class DataBean {

        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public static class PageBean {

            /**
             * Null until set, so an absent page and an empty one look different to callers.
             */
            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public void setResult(List<ResultBean> result) {
                this.result = result;
            }

            public static class ResultBean {

                /**
                 * post_count and count are separate ints, and each stays 0 when never set.
                 */
                private int post_count;
                private int count;
                private String post_title;
                private String post_content;
                /**
                 * A plain string, used as given, with no date parsing.
                 */
                private String post_time;

                public int getPost_count() {
                    return post_count;
                }

                public void setPost_count(int post_count) {
                    this.post_count = post_count;
                }

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public String getPost_title() {
                    return post_title;
                }

                public void setPost_title(String post_title) {
                    this.post_title = post_title;
                }

                public String getPost_content() {
                    return post_content;
                }

                public void setPost_content(String post_content) {
                    this.post_content = post_content;
                }

                public String getPost_time() {
                    return post_time;
                }

                public void setPost_time(String post_time) {
                    this.post_time = post_time;
                }
            }
        }
    }
}
