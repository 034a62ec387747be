/*
 * Static table from lowercase colour names to #RRGGBB hex strings, filled once when the class
 * loads and grouped by hue family.
 */
package com.pelvalor.root.clothorganiser.Application;

import java.util.HashMap;

public class ColorCodes {

    /**
     * Keys are lowercase, so a name must be lowercased before lookup; a name that is not listed
     * returns null from get.
     */
    public static HashMap<String, String> COLOR_CODES = new HashMap<String, String>();

    static {
    	COLOR_CODES.put("red", "#FF0000");
    	COLOR_CODES.put("burgundy", "#800020");
    	COLOR_CODES.put("garnet", "#85274E");
    	
    	COLOR_CODES.put("pink", "#FFC0CB");
    	
    	COLOR_CODES.put("orange", "#FFA500");
    	COLOR_CODES.put("coral", "#FF7F50");
    	
    	COLOR_CODES.put("yellow", "#FFFF00");
    	COLOR_CODES.put("golden", "#FFD700");
    	COLOR_CODES.put("khaki", "#F0E68C");
    	
    	COLOR_CODES.put("purple", "#800080");
    	COLOR_CODES.put("fuchsia", "#FF00FF");
    	// Has the same value as fuchsia, so the map cannot be inverted to one name per code.
    	COLOR_CODES.put("magenta", "#FF00FF");
    	COLOR_CODES.put("violet", "#EE82EE");
    	
    	COLOR_CODES.put("green", "#008000");
    	COLOR_CODES.put("lime", "#00FF00");
    	COLOR_CODES.put("olive", "#808000");
    	
    	COLOR_CODES.put("blue", "#0000FF");
    	COLOR_CODES.put("aqua", "#00FFFF");
    	COLOR_CODES.put("turqoise", "#40E0D0");
    	COLOR_CODES.put("navy", "#000080");
    	
    	COLOR_CODES.put("brown", "#A52A2A");
    	
    	COLOR_CODES.put("white", "#FFFFFF");
    	COLOR_CODES.put("beige", "#F5F5DC");
    	
    	COLOR_CODES.put("gray", "#808080");
    	COLOR_CODES.put("silver", "#C0C0C0");
    	
    	COLOR_CODES.put("black", "#000000");
    }
}
