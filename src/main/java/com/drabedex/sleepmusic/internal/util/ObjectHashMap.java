/*
 * String-to-string map that turns other values into text on insert and silently drops any entry
 * whose key or value is blank. The Object overload formats the value first, then hands it to the
 * String override, which applies the blank check.
 */
package com.drabedex.sleepmusic.internal.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ObjectHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = -1277791390393392630L;

	public ObjectHashMap() {
	    super();
    }

	public ObjectHashMap(Map<? extends String, ? extends String> map) {
	    super(map);
    }

	public String put(String key, Object value) {
		String stringValue = null;
		// A null value leaves stringValue null, so the final put rejects it and returns null
		// without touching the map.
		if (value == null) {
			
		} else if (value instanceof String) {
			stringValue = (String) value;
		} else if (value instanceof Integer) {
			stringValue = ((Integer) value).toString();
		} else if (value instanceof Long) {
			stringValue = ((Long) value).toString();
		} else if (value instanceof Float) {
			stringValue = ((Float) value).toString();
		} else if (value instanceof Double) {
			stringValue = ((Double) value).toString();
		} else if (value instanceof Boolean) {
			stringValue = ((Boolean) value).toString();
		} else if (value instanceof Date) {
			// Dates are always formatted in the fixed GMT+8 zone, whatever the device zone, and a
			// new formatter is created on every call.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			stringValue = sdf.format((Date) value);
		} else {
			stringValue = value.toString();
		}
		
	    return this.put(key, stringValue);
    }

	@Override
	public String put(String key, String value){
		// When the key or value is blank, this returns null and leaves any existing mapping for
		// that key as it was, so a blank value can neither overwrite nor remove an entry.
		if (StringUtils.isNoneBlank(key, value)) {
			return super.put(key, value);
		}
		return null;
	}
	
}
