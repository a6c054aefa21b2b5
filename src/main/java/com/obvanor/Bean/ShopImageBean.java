/*
 * Holds a shop reply: a result code and message, then a DataBean with a type string and a nested
 * ShopDetailsBean carrying one picture URL. Reading the picture takes
 * getData().getShopDetails().getPict_url(), and either of the first two links may be null when
 * never set.
 */
package com.obvanor.Bean;

/** Reply of /tbk/shop. */
public class ShopImageBean {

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
         * Type is free text; nothing here limits which values it may take.
         */
        private String type;
        private ShopDetailsBean shopDetails;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ShopDetailsBean getShopDetails() {
            return shopDetails;
        }

        public void setShopDetails(ShopDetailsBean shopDetails) {
            this.shopDetails = shopDetails;
        }

        public static class ShopDetailsBean {

            /**
             * The only field of the nested details; null when never set.
             */
            private String pict_url;

            public String getPict_url() {
                return pict_url;
            }

            public void setPict_url(String pict_url) {
                this.pict_url = pict_url;
            }
        }
    }
}
