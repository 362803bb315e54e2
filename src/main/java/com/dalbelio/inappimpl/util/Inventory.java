package com.dalbelio.inappimpl.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a query of Google Play found: the details of the products asked for, in the order listed,
 * and the owned purchases.
 */
public class Inventory {
    /**
     * Package-private so IabHelper can fill these in; callers read them through the getters.
     */
    final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    /**
     * A live view of the map's keys, in insertion order.
     */
    public Set<String> getAllSkus() { return mSkuMap.keySet(); }
    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    /**
     * The list itself, not a copy, so changing it changes the inventory.
     */
    public List<Purchase> getAllPurchases() { return mPurchases; }
}
