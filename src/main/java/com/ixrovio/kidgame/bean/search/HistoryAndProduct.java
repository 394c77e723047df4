/*
 * Carries a history-add JSON result and a product JSON result together as one value.
 */
package com.ixrovio.kidgame.bean.search;

import com.google.gson.JsonObject;

public class HistoryAndProduct {
    public JsonObject addHistoryJo;
    public JsonObject productJo;

    public HistoryAndProduct(JsonObject addHistoryJo, JsonObject productJo) {
        this.addHistoryJo = addHistoryJo;
        this.productJo = productJo;
    }
}
