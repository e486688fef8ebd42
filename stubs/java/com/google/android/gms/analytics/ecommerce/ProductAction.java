// Stand-in for Google Analytics for Android (play-services-analytics, not served by any registry
// here): an e-commerce product action. getParams() holds the action and transaction fields under
// their Measurement Protocol names ("&pa", "&ti", "&ta", "&tr", "&tt", "&ts").
package com.google.android.gms.analytics.ecommerce;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setTransactionId(String id) {
        params.put("&ti", id);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        params.put("&ta", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        params.put("&tr", Double.toString(revenue));
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        params.put("&tt", Double.toString(tax));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        params.put("&ts", Double.toString(shipping));
        return this;
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }
}
