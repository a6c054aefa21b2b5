// Stand-in for the Baichuan trade SDK's AlibcShopPage: a Taobao shop by its seller id.
package com.alibaba.baichuan.android.trade.page;

public class AlibcShopPage {

    private final String shopId;

    public AlibcShopPage(String shopId) {
        this.shopId = shopId;
    }

    public String getUrl() {
        return "https://shop" + shopId + ".taobao.com";
    }
}
