/*
 * Holds one product's id, price, points and display text as strings. The JSON constructor is used
 * by PayInfo; the other one builds products for orders and leaves the text empty.
 */
package ixrelio.protocol;

import org.json.JSONObject;

public class ProductInfo {
    public String productId;
    public String money;
    public String point;
    public String text;

    ProductInfo(JSONObject jsObj) {
        productId = jsObj.optString("productid");
        money = jsObj.optString("money");
        point = jsObj.optString("point");
        text = jsObj.optString("text");
    }

    public ProductInfo(String pId, String mon, String pn) {
        productId = pId;
        money = mon;
        point = pn;
        text = "";
    }
}
