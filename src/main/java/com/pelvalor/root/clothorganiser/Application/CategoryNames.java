/*
 * Fixed lookup from plural category keys to singular names; "shoes" maps to itself.
 */
package com.pelvalor.root.clothorganiser.Application;

import java.util.HashMap;

public class CategoryNames {

    public static HashMap<String, String> CATEGORY_MAP = new HashMap<String, String>();

    static {
        CATEGORY_MAP.put("clothes", "clothing");
        CATEGORY_MAP.put("accessories", "accessory");
        CATEGORY_MAP.put("shoes", "shoes");
    }
}
