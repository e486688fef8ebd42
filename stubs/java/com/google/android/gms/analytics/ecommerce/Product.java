// Stand-in for Google Analytics for Android (play-services-analytics, not served by any registry
// here): an e-commerce product. getParams() holds the fields set, keyed by their Measurement
// Protocol suffix ("id", "nm", "ca", "pr", "qt"); HitBuilders prefixes them with "&pr<n>".
package com.google.android.gms.analytics.ecommerce;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> params = new HashMap<>();

    public Product setId(String id) {
        params.put("id", id);
        return this;
    }

    public Product setName(String name) {
        params.put("nm", name);
        return this;
    }

    public Product setCategory(String category) {
        params.put("ca", category);
        return this;
    }

    public Product setPrice(double price) {
        params.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        params.put("qt", Integer.toString(quantity));
        return this;
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }
}
