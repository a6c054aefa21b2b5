/*
 * Parsed paged reply whose rows sit at data, then page, then result, each row carrying
 * cash_delete, cash_number, cash_fee and cash_time. Gson maps keys to field names. Any missing
 * level is null, so getData() and getPage() need a null check before the row list is read.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /cash/cashPage. */
public class GoldCashPageBean {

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

        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public static class PageBean {

            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public void setResult(List<ResultBean> result) {
                this.result = result;
            }

            public static class ResultBean {

                /**
                 * An int that reads 0 when the key is missing, the same as an explicit 0.
                 */
                private int cash_delete;
                private String cash_number;
                /**
                 * cash_fee is a string, so an amount such as 12.50 keeps its text form and must be
                 * parsed before any arithmetic.
                 */
                private String cash_fee;
                /**
                 * cash_time is kept as text; no date parsing happens in this class.
                 */
                private String cash_time;

                public int getCash_delete() {
                    return cash_delete;
                }

                public void setCash_delete(int cash_delete) {
                    this.cash_delete = cash_delete;
                }

                public String getCash_number() {
                    return cash_number;
                }

                public void setCash_number(String cash_number) {
                    this.cash_number = cash_number;
                }

                public String getCash_fee() {
                    return cash_fee;
                }

                public void setCash_fee(String cash_fee) {
                    this.cash_fee = cash_fee;
                }

                public String getCash_time() {
                    return cash_time;
                }

                public void setCash_time(String cash_time) {
                    this.cash_time = cash_time;
                }
            }
        }
    }
}
