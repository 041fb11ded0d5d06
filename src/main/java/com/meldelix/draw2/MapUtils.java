/*
 * Reads values from nested maps by dotted paths, and flattens nested maps into one level with
 * joined keys. getNested resolves a path, and each typed getter calls it and returns its default
 * when the value it finds has the wrong type. flatten gives a FlattenContext a new output map and
 * lets the recursive flattenInto fill it.
 */
package com.meldelix.draw2;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

	// getNested("x.y.z") will return map.get("x").get("y").get("z")
	public static Object getNested(Map<?, ?> map, String id, Object def) {
		Object result;
		if (map == null || id == null) {
			result = def;
		} else if (map.containsKey(id)) {
			result = map.get(id);
		} else {
			// split takes a regex, so the dot is escaped to split on literal dots only.
			String[] vars = id.split("\\.");
			Object obj = map;
			for (String key : vars) {
				if (obj instanceof Map) {
					if (((Map<?, ?>)obj).containsKey(key)) {
						obj = ((Map<?, ?>)obj).get(key);
					} else {
						// A missing key sets obj to def and the walk goes on; if def is itself a
						// map, the next key is looked up inside def, otherwise the next step stops
						// with def.
						obj = def;
					}
				} else {
					obj = def;
					break;
				}
			}
			// A value that is present but null also becomes def.
			result = obj != null ? obj : def;
		}
		return result;
	}
	
	// For the map
	// { a : { b : 1, c : 2 }, d : 3, e : 4 }
	// Returns
	// { a.b : 1, a.c : 2, d : 3, e : 4 }
	public static Map<String,Object> flatten(Map<String,Object> map, String delim) {
		Map<String,Object> result = null;
		// A null or empty input returns null, not an empty map.
		if (map != null && !map.isEmpty()) {
			result = new HashMap<String,Object>();
			FlattenContext context = new FlattenContext(new MapUtils());
			context.output = result;
			flattenInto(map, "", delim, context);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static void flattenInto(Object obj, String prefix, String delim, FlattenContext context) {
		if (obj != null && obj instanceof Map) {
			// Only nested levels add the delimiter, so top-level keys stay bare; with prefix "a"
			// and delimiter "." the inner keys become "a.b" and "a.c".
			if (prefix.length() > 0) {
				prefix += delim;
			}
			for (Map.Entry<String, Object> entry : ((Map<String,Object>)obj).entrySet()) {
				// Values that are not maps, null included, are stored under the joined key; an
				// empty nested map adds no keys at all.
				if (!(entry.getValue() instanceof Map)) {
					// plain value
					context.output.put(prefix + entry.getKey(), entry.getValue());
				} else {
					// recur into object
					flattenInto(entry.getValue(), prefix + entry.getKey().toString(), delim, context);
				}
			}
		}
	}

	/*
	 * Basic type conversion helper methods
	 */
	
	public static int getInt(Map<?, ?> map, String id, int def) {
		// A missing path gives back the boxed def, which is a Number, so it converts back to def;
		// intValue truncates, so 3.9 gives 3.
		Object val = getNested(map, id, def);
		return val != null && val instanceof Number ? ((Number) val).intValue() : def;
	}

	public static long getLong(Map<?, ?> map, String id, long def) {
		Object val = getNested(map, id, def);
		return val != null && val instanceof Number ? ((Number) val).longValue() : def;
	}

	public static double getDouble(Map<?, ?> map, String id, double def) {
		Object val = getNested(map, id, def);
		return val != null && val instanceof Number ? ((Number) val).doubleValue() : def;
	}

	public static boolean getBoolean(Map<?, ?> map, String id, boolean def) {
	    boolean result = def;
	    Object val = getNested(map, id, def);
	    if (val != null) {
	    	if (val instanceof Boolean) {
	    		result = (Boolean) val;
	    	} else if (val instanceof Number) {
	    		// Number.equals compares with an Integer 1, so only an Integer of value 1 gives
	    		// true; a Long 1 or a Double 1.0 gives false.
	    		result = ((Number) val).equals(1);
	    	} else if (val instanceof String) {
	    		String str = (String) val;
	    		// Only "1" or "true" in any letter case count as true; any other string gives
	    		// false, not def.
	    		result = (str.equals("1") || str.equalsIgnoreCase("true"));
	    	}
	    }
	    return result;
	}

	public static String getString(Map<?, ?> map, String id, String def) {
		Object val = getNested(map, id, def);
		// A value that is present but not a String, such as a number, returns def.
		return val != null && val instanceof String ? (String) val : def;
	}
}
