/*
 * Parsed paged reply where data holds a count next to the result list of rows. Each row has
 * user_icon, user_name, gold_fee and gold_date strings. Gson fills fields by matching names,
 * leaving null or 0 for absent keys.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /gold/pageApp. */
public class GoldPageBean {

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
         * count is parsed on its own and never compared with result.size(), so the two may differ;
         * a missing key gives 0.
         */
        private int count;
        /**
         * Unlike FansPageBean and GoldCashPageBean, there is no page level: the rows sit directly
         * under data.
         */
        private List<ResultBean> result;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        public static class ResultBean {

            private String user_icon;
            private String user_name;
            /**
             * gold_fee and gold_date are plain strings; the caller must parse them if it needs
             * numbers or dates.
             */
            private String gold_fee;
            private String gold_date;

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

            public String getGold_fee() {
                return gold_fee;
            }

            public void setGold_fee(String gold_fee) {
                this.gold_fee = gold_fee;
            }

            public String getGold_date() {
                return gold_date;
            }

            public void setGold_date(String gold_date) {
                this.gold_date = gold_date;
            }
        }
    }
}
