/*
 * Holds one purchase order as it passes between the game's order data and Google billing data. An
 * order is made in one of two ways. The public constructor takes the server, product and source
 * order ids directly. fromAPKBilling parses a JSON command and takes the server id from UserInfo.
 * fromGoogleBilling then copies the SKU, signature and raw receipt JSON from a Purchase onto the
 * same object.
 */
package ixrelio.common;

import org.json.JSONException;
import org.json.JSONObject;

import ixrelio.iab.Purchase;
import ixrelio.protocol.ProductInfo;

/**
 * 訂單跟蹤.
 */
public class OrderTrace {
    private int serverId;
    private ProductInfo productInfo;
    private String productId;
    private String srcOrderId;
    private String gtOrderId;
    private String googleKey;
    private String googleReceipt;
    private String googleSignature;

    /**
     * 單筆訂單資料結構。
     */
    public OrderTrace(int sId, String pId, String sOId) {
        this.serverId = sId;
        this.productId = pId;
        this.srcOrderId = sOId;
    }

    /**
     * Sets the receipt and signature to empty strings; orders made by the public constructor keep
     * them null until fromGoogleBilling runs.
     */
    private OrderTrace() {
        googleReceipt = "";
        googleSignature = "";
    }

    /**
     * 由 JSON 指令建立 APK 版訂單。
     */
    public static OrderTrace fromAPKBilling(String jsonCmd) {
        OrderTrace order = new OrderTrace();

        //set server id
        order.serverId = UserInfo.getServerId();

        try {
            JSONObject json = new JSONObject(jsonCmd);

            //set gtOrderId
            order.gtOrderId = json.optString("cmid", "");

            //set productInfo
            order.productId = json.optString("pid", "");
            // Missing amounts default to "0"; e.g. {"cmid":"A1","pid":"p5"} gives product p5 with
            // money "0" and point "0".
            String money = json.optString("money", "0");
            String point = json.optString("point", "0");
            ProductInfo product = new ProductInfo(order.productId, money, point);
            order.setProductInfo(product);
        } catch (JSONException e) {
            // A malformed command is only logged and the order is still returned. If the JSON
            // itself can't be parsed, gtOrderId, productId and productInfo all stay null.
            e.printStackTrace();
        }

        return order;
    }

    public int getServerId() {
        return serverId;
    }

    public String getServerIdStr() {
        return Integer.toString(serverId);
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo p) {
        this.productInfo = p;
    }

    /**
     * 取得購物車號。
     */
    public String getGoogleKey() {
        return googleKey;
    }

    /**
     * 設定購物車號。
     *
     * @param carKey 購物車號
     */
    public void setGoogleKey(String carKey) {
        this.googleKey = carKey;
    }

    public String getProductId() {
        return productId;
    }

    public String getSrcOrderId() {
        return srcOrderId;
    }

    public String getGtOrderId() {
        return gtOrderId;
    }

    public void setGtOrderId(String gtOrderId) {
        this.gtOrderId = gtOrderId;
    }

    //==============================================================================================
    // Google CM
    public String getGoogleReceipt() {
        return googleReceipt;
    }

    public String getGoogleSignature() {
        return googleSignature;
    }

    public void fromGoogleBilling(Purchase purchase) {
        // Replaces productId with the SKU but keeps serverId, the order ids and productInfo.
        productId = purchase.getSku();
        googleSignature = purchase.getSignature();
        googleReceipt = purchase.getOriginalJson();
    }
}
