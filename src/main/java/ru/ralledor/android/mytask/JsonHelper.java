/*
 * Wrappers around org.json that turn the checked JSONException into default values, so parsing
 * code needs no try blocks. Each failure prints a stack trace and returns a fallback. Lookups by
 * name return an empty string for strings, 0 for numbers and false for booleans. Array lookups
 * return an empty JSONArray, while index-based string and object lookups return null. Callers
 * therefore cannot tell a missing field from one holding the default, and must null-check the
 * index-based results.
 */
package ru.ralledor.android.mytask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Parses rawArray and then copies each element as a string. Unparseable input gives an empty
     * array, and an element that getString cannot read becomes null at its index.
     */
    public static String[] toStringArray(String rawArray){
        JSONArray j = toArray(rawArray);
        String[] a = new String[j.length()];
        for(int i = 0; i < j.length(); i++){
            a[i] = getString(j, i);
        }
        return a;
    }

    /**
     * The put overloads set one field and swallow the failure, leaving the field unset if put
     * throws.
     */
    public static void put(JSONObject json, String field, String value){
        try {
            json.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONObject json, String field, JSONArray value){
        try {
            json.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONObject json, String field, Object value){
        try {
            json.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONObject json, String field, JSONObject value){
        try {
            json.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: bad JSON yields a fresh empty array.
     */
    public static JSONArray toArray(String rawArray){
        JSONArray array = null;
        try {
            array = new JSONArray(rawArray);
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
        return array;
    }

    public static String getString(JSONObject json, String field){
        String returnValue = "";
        try {
            returnValue = json.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Catches every Exception, not just JSONException, so unparseable or missing input also comes
     * back as an empty string.
     */
    public static String getString(String rawJson, String field){
        String returnValue = "";
        try {
            JSONObject json = new JSONObject(rawJson);
            returnValue = getString(json, field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Reads json[object][field]. If the nested object or the field is missing or not numeric, the
     * result is 0.
     */
    public static double getDouble(JSONObject json, String object, String field){
        double returnValue = 0;
        try {
            JSONObject jObject = json.getJSONObject(object);
            returnValue = jObject.getDouble(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static String getString(JSONObject json, String object, String field){
        String returnValue = "";
        try {
            JSONObject jObject = json.getJSONObject(object);
            returnValue = jObject.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return returnValue;
    }

    /**
     * Reads two levels deep, json[objectA][objectB][field]. For example {"a":{"b":{"c":"x"}}} with
     * a, b and c gives "x". Any missing step gives an empty string.
     */
    public static String getString(JSONObject json, String objectA, String objectB, String field){
        String returnValue = "";
        try {
            JSONObject a = json.getJSONObject(objectA);
            JSONObject b = a.getJSONObject(objectB);
            returnValue = b.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns null rather than an empty string on failure, unlike the name-based lookups.
     */
    public static String getString(JSONArray a, int index){
        String returnValue = null;
        try {
            returnValue = a.getString(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static boolean getBoolean(JSONObject jsonObject, String field){
        boolean returnValue = false;
        try{
            returnValue = jsonObject.getBoolean(field);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return returnValue;
    }

        /**
         * Like toArray, substitutes an empty array so callers can loop over the result directly.
         */
        public static JSONArray getArray(JSONObject jsonObject, String field){
            JSONArray returnValue = null;
            try{
                returnValue = jsonObject.getJSONArray(field);
            }catch (JSONException e){
                e.printStackTrace();
                returnValue = new JSONArray();
            }
            return returnValue;
        }

    /**
     * Returns null when the index is out of range or the element is not an object.
     */
    public static JSONObject getArrayItem(JSONArray array, int index){
        JSONObject returnValue = null;
        try {
            returnValue = array.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static int getInt(JSONObject json, String fieldName){
        int value = 0;
        try {
            value = json.getInt(fieldName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A null string skips parsing and returns 0; parse errors also give 0.
     */
    public static int getInt(String rawJson, String fieldName){
        int value = 0;
        try{
            if(rawJson !=null){
            JSONObject j = new JSONObject(rawJson);
            value = getInt(j, fieldName);
            }
        } catch (JSONException e ){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Builds JSON array text in input order, e.g. {"a","b"} becomes ["a","b"]; toStringArray
     * reverses it.
     */
    public static String fromArrayToString(String[] values){
        JSONArray a = new JSONArray();
        for(int i = 0; i < values.length; i++){
            a.put(values[i]);
        }
        return a.toString();
    }
}
