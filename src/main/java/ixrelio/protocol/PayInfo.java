/*
 * Parses a payment setup JSON that holds a key and an "info" array of products, and looks up
 * products by id.
 */
package ixrelio.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//金流
public class PayInfo {
    private String key;
    private List<ProductInfo> products;

    public PayInfo(JSONObject json) {
        key = json.optString("key");

        products = new ArrayList<>();
        JSONArray arrays = json.optJSONArray("info");
        // No "info" array leaves products empty, which isValid then rejects.
        for (int i = 0; arrays != null && i < arrays.length(); i++) {
            JSONObject jsObj = arrays.optJSONObject(i);
            products.add(new ProductInfo(jsObj));
        }
    }

    public boolean isValid() {
        // optString reads an absent key as "", so a non-empty key and at least one product are
        // both required.
        return (key.length() > 0 && products.size() > 0);
    }

    public String getKey() {
        return key;
    }

    public ProductInfo findProduct(String productId) {
        // Exact, case-sensitive match; the first product with that id is returned, and null means
        // there is no match.
        for (ProductInfo info : products) {
            if (info.productId.equals(productId)) {
                return info;
            }
        }

        return null;
    }
}
