/*
 * Holds an order-list reply: a result code and message on top, and a DataBean whose result list
 * carries one ResultBean per order row. Every row field, including the paid time, status, price
 * and commission, is a string, so status checks compare text and sums need parsing. The name
 * result is used both for the outer int code and for the inner list, and the two are unrelated.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /pay/appPay. */
public class OrderBean {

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
         * Null, not empty, when never set; the setter keeps the given list itself rather than a
         * copy.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        public static class ResultBean {

            private String pay_paid_time;
            /**
             * Status is text, so checks on it compare strings with equals rather than numbers.
             */
            private String pay_status;
            private String pay_item_img;
            private String pay_item_title;
            /**
             * Price and commission are text; adding them over rows, e.g. 12.50 and 7.50 to get
             * 20.00, means parsing each first and dealing with null.
             */
            private String pay_price;
            private String pay_commission;
            private String pay_parent_id;

            public String getPay_paid_time() {
                return pay_paid_time;
            }

            public void setPay_paid_time(String pay_paid_time) {
                this.pay_paid_time = pay_paid_time;
            }

            public String getPay_status() {
                return pay_status;
            }

            public void setPay_status(String pay_status) {
                this.pay_status = pay_status;
            }

            public String getPay_item_img() {
                return pay_item_img;
            }

            public void setPay_item_img(String pay_item_img) {
                this.pay_item_img = pay_item_img;
            }

            public String getPay_item_title() {
                return pay_item_title;
            }

            public void setPay_item_title(String pay_item_title) {
                this.pay_item_title = pay_item_title;
            }

            public String getPay_price() {
                return pay_price;
            }

            public void setPay_price(String pay_price) {
                this.pay_price = pay_price;
            }

            public String getPay_commission() {
                return pay_commission;
            }

            public void setPay_commission(String pay_commission) {
                this.pay_commission = pay_commission;
            }

            public String getPay_parent_id() {
                return pay_parent_id;
            }

            public void setPay_parent_id(String pay_parent_id) {
                this.pay_parent_id = pay_parent_id;
            }
        }
    }
}
