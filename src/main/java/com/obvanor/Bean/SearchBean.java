/*
 * Holds a search reply: a result code, a message and a Data part whose map_data list carries one
 * DataBean per matched item. The item fields match those of the goods entries in HomeTuijianBean
 * except that yh_price stands where zk_price does. Code shared between the two types must read
 * that one field through its own getter.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /tbk/search. */
public class SearchBean {

    /**
     * Null until setData runs, so callers check it before reaching map_data.
     */
    private Data data;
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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * Null when never set and stored by reference, so a missing list and an empty one differ:
         * check for null before calling size().
         */
        private List<DataBean> map_data;

        public List<DataBean> getMap_data() {
            return map_data;
        }

        public void setMap_data(List<DataBean> map_data) {
            this.map_data = map_data;
        }
    }

    /**
     * Every field is a string; the two prices, the coupon amount and the commission need parsing
     * before any arithmetic and may be null when left unset.
     */
    public static class DataBean {

        private String title;
        private String yh_price;
        private String zk_final_price;
        private String coupon_amount;
        private String commission;
        private String pict_url;
        private String item_id;
        private String coupon_share_url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getYh_price() {
            return yh_price;
        }

        public void setYh_price(String yh_price) {
            this.yh_price = yh_price;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public void setZk_final_price(String zk_final_price) {
            this.zk_final_price = zk_final_price;
        }

        public String getCoupon_amount() {
            return coupon_amount;
        }

        public void setCoupon_amount(String coupon_amount) {
            this.coupon_amount = coupon_amount;
        }

        public String getCommission() {
            return commission;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public String getPict_url() {
            return pict_url;
        }

        public void setPict_url(String pict_url) {
            this.pict_url = pict_url;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getCoupon_share_url() {
            return coupon_share_url;
        }

        public void setCoupon_share_url(String coupon_share_url) {
            this.coupon_share_url = coupon_share_url;
        }
    }
}
