package com.lannonex.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store reported as owned and whose signatures verified.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    void addPurchase(Purchase p) {
        // Keyed by SKU, so a second purchase of the same SKU replaces the first. The map keeps
        // insertion order.
        mPurchaseMap.put(p.getSku(), p);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }
}
