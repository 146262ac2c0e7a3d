/*
 * Static helpers converting objects to and from JSON with a new Jackson ObjectMapper per call,
 * optionally wrapped in Base64 text. Each method returns null rather than throwing when
 * serialization, decoding or parsing fails, and the readers also return null for null or empty
 * input, so a null result does not tell which of these happened.
 */
package com.dalvavio.mobilecontrol.server.tools;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.ArrayUtils;

/**
 * Collection of general JSON tools for object serialization/deserialization.
 *
 */
public class JSONTools {

    /**
     * Creates a JSON representation of a POJO object.
     * 
     * @param object A POJO
     * @return A string containing a JSON representation, or null on failure.
     */
    public static String toJsonString(Object object) { 
    	try {
    		ObjectMapper mapper = new ObjectMapper();
    		return mapper.writeValueAsString(object);
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    public static String toJsonStringB64(Object object) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Serializes straight to bytes and Base64-encodes them; fromJsonB64 reverses this by
            // decoding and then parsing the bytes.
            return Base64.encodeBase64String(mapper.writeValueAsBytes(object));
        } catch (Exception e) {
            return null;
        }
    }
    
    public static <T> T fromJsonB64(String data, Class<T> type) {
        if (data==null || data.isEmpty()) {
            return null;
        }
        try {
            byte[] json = Base64.decodeBase64(data);
            
            // The decoded bytes go to the byte-array overload, which returns null when decoding
            // produced no bytes.
            return fromJson(json, type);
        } catch (Exception e) {
            // decoding or parsing failed
            return null;
        }
    }
    
	public static <T> T fromJson(String data, Class<T> type) { 
    	if (data==null || data.isEmpty()) {
    		return null;
    	}
    	try {
    		ObjectMapper mapper = new ObjectMapper();
			return mapper.readValue(data, type);
    	} catch (Exception e) {
    		return null;
    	} 	
    }
    
	public static <T> T fromJson(byte[] data, Class<T> type) {
        // ArrayUtils.isEmpty is true for both a null and a zero-length array.
        if (ArrayUtils.isEmpty(data)) {
            return null;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(data, type);
        } catch (Exception e) {
            return null;
        }
    }
}
