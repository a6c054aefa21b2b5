/*
 * Holds a three-level structure as plain mutable fields: the top object carries an int result, a
 * msg string and a Data payload; Data carries paging strings and a list of Result entries; each
 * Result carries forum_* strings and a list of Details. No method does more than read or write its
 * own field, so nothing is validated, parsed or copied. Every reference field stays null until its
 * setter runs, and result starts at 0. Data, Result and Details are non-static inner classes, so
 * each instance is tied to an enclosing instance.
 */
package com.obvanor.Bean;

import java.util.List;

public class DayShareNewBean {

    private Data data;
    private String msg;
    /**
     * result is a primitive int, so a value that was never set reads as 0, and a caller cannot
     * tell that apart from an explicit 0.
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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * As a non-static inner class, Data can only be created through an existing bean, as in
     * bean.new Data(), and each instance keeps a hidden reference to that bean.
     */
    public class Data {

        /**
         * count, cur, pageCount and pageSize are kept as strings. A caller that needs numbers must
         * parse them and handle null or non-numeric text; for example, Integer.parseInt(null)
         * throws NumberFormatException.
         */
        private String count;
        private String cur;
        private String leftTree;
        private String pageCount;
        private String pageSize;
        /**
         * Shares the name result with the outer int field but is unrelated to it: this one is the
         * list of Result entries.
         */
        private List<Result> result;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getCur() {
            return cur;
        }

        public void setCur(String cur) {
            this.cur = cur;
        }

        public String getLeftTree() {
            return leftTree;
        }

        public void setLeftTree(String leftTree) {
            this.leftTree = leftTree;
        }

        public String getPageCount() {
            return pageCount;
        }

        public void setPageCount(String pageCount) {
            this.pageCount = pageCount;
        }

        public String getPageSize() {
            return pageSize;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public List<Result> getResult() {
            // Returns the stored list itself, not a copy, so adding or removing through the
            // returned reference changes this Data.
            return result;
        }

        public void setResult(List<Result> result) {
            this.result = result;
        }

        /**
         * Inner class of Data, so it needs a Data instance to be created, e.g. data.new Result().
         * Data.getResult() returns List<Result>, while the outer bean's getResult() returns an
         * int.
         */
        public class Result {

            private String forum_content;
            private String forum_delete;
            private String forum_id;
            private String forum_release;
            private String forum_time;
            /**
             * Holds Details objects, which are declared as a sibling inner class inside Data
             * rather than inside Result, so each Details belongs to a Data instance, not to the
             * Result that lists it.
             */
            private List<Details> detailsList;

            public String getForum_content() {
                return forum_content;
            }

            public void setForum_content(String forum_content) {
                this.forum_content = forum_content;
            }

            public String getForum_delete() {
                return forum_delete;
            }

            public void setForum_delete(String forum_delete) {
                this.forum_delete = forum_delete;
            }

            public String getForum_id() {
                return forum_id;
            }

            public void setForum_id(String forum_id) {
                this.forum_id = forum_id;
            }

            public String getForum_release() {
                return forum_release;
            }

            public void setForum_release(String forum_release) {
                this.forum_release = forum_release;
            }

            public String getForum_time() {
                return forum_time;
            }

            public void setForum_time(String forum_time) {
                this.forum_time = forum_time;
            }

            public List<Details> getDetailsList() {
                return detailsList;
            }

            public void setDetailsList(List<Details> detailsList) {
                this.detailsList = detailsList;
            }
        }

        /**
         * Created with data.new Details(). All eleven fields are strings, including the price,
         * amount and commission ones, so comparisons on them are textual unless a caller parses
         * them.
         */
        public class Details {

            private String details_commission;
            private String details_coupon_amount;
            private String details_coupon_share_url;
            private String details_forum;
            private String details_goods_id;
            private String details_id;
            private String details_img;
            private String details_title;
            private String details_type;
            private String details_yh_price;
            private String details_zk_final_price;

            public String getDetails_commission() {
                return details_commission;
            }

            public void setDetails_commission(String details_commission) {
                this.details_commission = details_commission;
            }

            public String getDetails_coupon_amount() {
                return details_coupon_amount;
            }

            public void setDetails_coupon_amount(String details_coupon_amount) {
                this.details_coupon_amount = details_coupon_amount;
            }

            public String getDetails_coupon_share_url() {
                return details_coupon_share_url;
            }

            public void setDetails_coupon_share_url(String details_coupon_share_url) {
                this.details_coupon_share_url = details_coupon_share_url;
            }

            public String getDetails_forum() {
                return details_forum;
            }

            public void setDetails_forum(String details_forum) {
                this.details_forum = details_forum;
            }

            public String getDetails_goods_id() {
                return details_goods_id;
            }

            public void setDetails_goods_id(String details_goods_id) {
                this.details_goods_id = details_goods_id;
            }

            public String getDetails_id() {
                return details_id;
            }

            public void setDetails_id(String details_id) {
                this.details_id = details_id;
            }

            public String getDetails_img() {
                return details_img;
            }

            public void setDetails_img(String details_img) {
                this.details_img = details_img;
            }

            public String getDetails_title() {
                return details_title;
            }

            public void setDetails_title(String details_title) {
                this.details_title = details_title;
            }

            public String getDetails_type() {
                return details_type;
            }

            public void setDetails_type(String details_type) {
                this.details_type = details_type;
            }

            public String getDetails_yh_price() {
                return details_yh_price;
            }

            public void setDetails_yh_price(String details_yh_price) {
                this.details_yh_price = details_yh_price;
            }

            public String getDetails_zk_final_price() {
                return details_zk_final_price;
            }

            public void setDetails_zk_final_price(String details_zk_final_price) {
                this.details_zk_final_price = details_zk_final_price;
            }
        }
    }
}
