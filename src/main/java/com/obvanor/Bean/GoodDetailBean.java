/*
 * Parsed item detail reply: result and msg at the top, then data, then details, whose fields
 * describe one item, its shop, its coupon and its images. Gson fills each field from the JSON key
 * of the same name, so renaming a field breaks its mapping. Any level missing from the reply is
 * null, so getData() and getDetails() need checking first. The getters and setters only read and
 * write the fields.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /tbk/getDetails. */
public class GoodDetailBean {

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
         * details is the single object under data; it is null when the reply omits it.
         */
        private DetailsBean details;

        public DetailsBean getDetails() {
            return details;
        }

        public void setDetails(DetailsBean details) {
            this.details = details;
        }

        public static class DetailsBean {

            private String coupon_share_url;
            /**
             * Every price and amount field here, such as coupon_amount, zk_final_price and
             * yh_price, is a String. A value such as 19.90 keeps its text form and must be parsed
             * before it is compared or added.
             */
            private String coupon_amount;
            private String provcity;
            private String seller_id;
            private String shop_title;
            /**
             * volume is a string as well, so any count in it must be parsed before use.
             */
            private String volume;
            private String title;
            private String zk_final_price;
            private String yh_price;
            /**
             * An object, not a list: the JSON nests the strings inside an object under the key
             * string. Reading them goes through getSmall_images().getString(), and either step can
             * return null.
             */
            private SmallImagesBean small_images;
            private String user_type;
            /**
             * goods_html and item_description are kept exactly as received; this class strips and
             * escapes nothing.
             */
            private String goods_html;
            private String item_description;
            /**
             * The coupon start and end times are raw strings; no date type or time zone is applied
             * in this class.
             */
            private String coupon_start_time;
            private String coupon_end_time;
            /**
             * collectType is a String, so a bare number in the reply is stored as its text.
             */
            private String collectType;
            private String pict_url;
            /**
             * item_id and seller_id are strings, so Gson keeps a numeric id's digits exactly as
             * written instead of rounding them as a double would.
             */
            private String item_id;

            public String getCoupon_share_url() {
                return coupon_share_url;
            }

            public void setCoupon_share_url(String coupon_share_url) {
                this.coupon_share_url = coupon_share_url;
            }

            public String getCoupon_amount() {
                return coupon_amount;
            }

            public void setCoupon_amount(String coupon_amount) {
                this.coupon_amount = coupon_amount;
            }

            public String getProvcity() {
                return provcity;
            }

            public void setProvcity(String provcity) {
                this.provcity = provcity;
            }

            public String getSeller_id() {
                return seller_id;
            }

            public void setSeller_id(String seller_id) {
                this.seller_id = seller_id;
            }

            public String getShop_title() {
                return shop_title;
            }

            public void setShop_title(String shop_title) {
                this.shop_title = shop_title;
            }

            public String getVolume() {
                return volume;
            }

            public void setVolume(String volume) {
                this.volume = volume;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getZk_final_price() {
                return zk_final_price;
            }

            public void setZk_final_price(String zk_final_price) {
                this.zk_final_price = zk_final_price;
            }

            public String getYh_price() {
                return yh_price;
            }

            public void setYh_price(String yh_price) {
                this.yh_price = yh_price;
            }

            public SmallImagesBean getSmall_images() {
                return small_images;
            }

            public void setSmall_images(SmallImagesBean small_images) {
                this.small_images = small_images;
            }

            public String getUser_type() {
                return user_type;
            }

            public void setUser_type(String user_type) {
                this.user_type = user_type;
            }

            public String getGoods_html() {
                return goods_html;
            }

            public void setGoods_html(String goods_html) {
                this.goods_html = goods_html;
            }

            public String getItem_description() {
                return item_description;
            }

            public void setItem_description(String item_description) {
                this.item_description = item_description;
            }

            public String getCoupon_start_time() {
                return coupon_start_time;
            }

            public void setCoupon_start_time(String coupon_start_time) {
                this.coupon_start_time = coupon_start_time;
            }

            public String getCoupon_end_time() {
                return coupon_end_time;
            }

            public void setCoupon_end_time(String coupon_end_time) {
                this.coupon_end_time = coupon_end_time;
            }

            public String getCollectType() {
                return collectType;
            }

            public void setCollectType(String collectType) {
                this.collectType = collectType;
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

            /**
             * Exists only because the JSON nests the list under a key named string; the list is
             * null when that key is missing.
             */
            public static class SmallImagesBean {

                private List<String> string;

                public List<String> getString() {
                    return string;
                }

                public void setString(List<String> string) {
                    this.string = string;
                }
            }
        }
    }
}
