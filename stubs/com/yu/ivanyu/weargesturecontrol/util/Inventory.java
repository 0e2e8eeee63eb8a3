// Stand-in for Google Play billing's inventory: the stand-in store holds no purchase (unpaid).
package com.yu.ivanyu.weargesturecontrol.util;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
