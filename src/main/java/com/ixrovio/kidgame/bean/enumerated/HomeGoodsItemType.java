/*
 * Kinds of home list entries, each tagged with a lowercase string.
 */
package com.ixrovio.kidgame.bean.enumerated;

public  enum  HomeGoodsItemType {
    BANNER("banner"),CATEGORY("category"),GOODS("goods");

    private String type;

    HomeGoodsItemType(String type){
        this.type=type;
    }
}
