/*
 * Holds one home-page reply: a result code and message at the top, and a Data part that carries
 * three lists (notice entries, image entries and key/value material pairs) plus two plain strings.
 * Every class here only stores state through getter/setter pairs. Nothing checks or converts
 * values, so a missing part keeps its Java default: null for objects and lists, 0 for result.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /tbk/pageList. */
public class HomeBean {

    /**
     * Null until setData runs, so callers must check it before reading any of the lists.
     */
    private Data data;
    private String msg;
    /**
     * Defaults to 0 when never set, so a real 0 and an absent value look the same here.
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

    public static class Data {

        /**
         * Each list setter below keeps the very list it is given, not a copy, so later changes to
         * that list show through the getter.
         */
        private List<Notice> list;
        private List<Image> imageList;
        private List<Materia> materialList;
        private String url;
        private String relation;

        public List<Notice> getList() {
            return list;
        }

        public void setList(List<Notice> list) {
            this.list = list;
        }

        public List<Image> getImageList() {
            return imageList;
        }

        public void setImageList(List<Image> imageList) {
            this.imageList = imageList;
        }

        public List<Materia> getMaterialList() {
            return materialList;
        }

        public void setMaterialList(List<Materia> materialList) {
            this.materialList = materialList;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getRelation() {
            return relation;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }
    }

    /**
     * coupon_amount is text, not a number; any sum or comparison needs the caller to parse it and
     * to cope with null or non-numeric text.
     */
    public static class Notice {

        private String item_id;
        private String title;
        private String coupon_share_url;
        private String coupon_amount;

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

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
    }

    public static class Image {

        private String himages_icon;

        public String getHimages_icon() {
            return himages_icon;
        }

        public void setHimages_icon(String himages_icon) {
            this.himages_icon = himages_icon;
        }
    }

    /**
     * Pairs an int key with a text value; key reads 0 when missing, so 0 cannot be told apart from
     * an unset key.
     */
    public static class Materia {

        private int key;
        private String value;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
