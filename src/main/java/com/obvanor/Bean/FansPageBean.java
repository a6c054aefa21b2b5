/*
 * Parsed paged reply whose rows sit three levels down: data, then page, then result. Each
 * ResultBean describes one user with icon, name, phone, time, grade, fan count and id. Gson fills
 * each level by field name, and any level missing from the JSON is null. Reading the rows
 * therefore means checking getData() and getPage() before getResult(). The getters and setters
 * only read and write the fields.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /user/fansPage and /user/fansSuborPage. */
public class FansPageBean {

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
         * The page wrapper holds only the result list; Gson ignores any other keys in the reply's
         * page object.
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
             * Named result like the top-level int, but this one is the list of rows; the two sit
             * in different classes and do not clash.
             */
            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public void setResult(List<ResultBean> result) {
                this.result = result;
            }

            public static class ResultBean {

                private String user_icon;
                private String user_name;
                private String user_tel;
                /**
                 * user_time and user_grade stay raw strings; nothing here parses or formats them.
                 */
                private String user_time;
                private String user_grade;
                /**
                 * fansCount and user_id read 0 when their keys are absent, which cannot be told
                 * apart from a real 0.
                 */
                private int fansCount;
                private int user_id;

                public String getUser_icon() {
                    return user_icon;
                }

                public void setUser_icon(String user_icon) {
                    this.user_icon = user_icon;
                }

                public String getUser_name() {
                    return user_name;
                }

                public void setUser_name(String user_name) {
                    this.user_name = user_name;
                }

                public String getUser_tel() {
                    return user_tel;
                }

                public void setUser_tel(String user_tel) {
                    this.user_tel = user_tel;
                }

                public String getUser_time() {
                    return user_time;
                }

                public void setUser_time(String user_time) {
                    this.user_time = user_time;
                }

                public String getUser_grade() {
                    return user_grade;
                }

                public void setUser_grade(String user_grade) {
                    this.user_grade = user_grade;
                }

                public int getFansCount() {
                    return fansCount;
                }

                public void setFansCount(int fansCount) {
                    this.fansCount = fansCount;
                }

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }
            }
        }
    }
}
