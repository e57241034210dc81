/*
 * Holds the JSON key names of the country and city dictionaries, plus small value classes that
 * convert between those JSON objects and Java fields. parseCountries turns the countries JSONArray
 * into Country objects. City and Country each read themselves from a JSONObject or string with
 * valueOf and write back with jsonObject and toString. Parsing errors are printed and turned into
 * null instead of being thrown.
 */
package ru.ralledor.android.mytask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTObjects {

    //Поля справочника стран
    public static final String COUNTRY_ID   = "itemId";
    public static final String COUNTRY_NAME = "name";
    public static final String COUNTRY_CODE = "phoneCode";

    //Поля справочника городов
    public static final String CITY_ID   = "itemId";
    /**
     * Countries and cities both use itemId as their id key.
     */
    public static final String CITY_COUNTRY_ID = "countryId";
    public static final String CITY_NAME = "name";

    /**
     * Returns one slot per array element; a slot stays null when its element is not an object or
     * is missing a field, so callers must skip nulls.
     */
    public static Country[] parseCountries(JSONArray jArr) {
        Country[] result = new Country[jArr.length()];

        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj;
            try {
                jObj = jArr.getJSONObject(i);

                Country c = Country.valueOf(jObj);

                result[i] = c;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * countryId is never read from a city's JSON: valueOf takes it from the caller, while
     * jsonObject writes it out under countryId.
     */
    public static class City {

        public String name;
        public String id;
        public String countryId;

        public JSONObject jsonObject()
        {
            JSONObject result = null;

            try {
                result = new JSONObject();
                result.put(CITY_NAME, name);
                result.put(CITY_ID, id);
                result.put(CITY_COUNTRY_ID, countryId);
            } catch (JSONException e) {
                e.printStackTrace();

                result = null;
            }

            return result;
        }

        public String toString()
        {
            return jsonObject().toString();
        }

        /**
         * Returns null when json is not valid JSON or has no name or itemId.
         */
        public static City valueOf(String json, String countryId)
        {
            City c = null;

            try {
                c = City.valueOf(new JSONObject(json), countryId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return c;
        }

        /**
         * A missing name or itemId makes the whole result null instead of a partly filled City.
         */
        public static City valueOf(JSONObject jObj, String countryId) {
            City c = new City();

            try {
                c.name = jObj.getString(CITY_NAME);
                c.id = jObj.getString(CITY_ID);
                c.countryId = countryId;
            } catch (JSONException e) {
                e.printStackTrace();

                c = null;
            }

            return c;
        }

    }

    /**
     * code holds the phoneCode field.
     */
    public static class Country {

        public String name;
        public String code;
        public String id;

        public JSONObject jsonObject()
        {
            JSONObject result = null;

            try {
                result = new JSONObject();
                result.put(COUNTRY_NAME, name);
                result.put(COUNTRY_CODE, code);
                result.put(COUNTRY_ID, id);
            } catch (JSONException e) {
                e.printStackTrace();

                result = null;
            }

            return result;
        }

        public String toString()
        {
            return jsonObject().toString();
        }

        public static Country valueOf(String json)
        {
            Country c = null;

            try {
                c = Country.valueOf(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return c;
        }

        /**
         * A missing name, phoneCode or itemId makes the result null.
         */
        public static Country valueOf(JSONObject jObj) {
            Country c = new Country();

            try {
                c.name = jObj.getString(COUNTRY_NAME);
                c.code = jObj.getString(COUNTRY_CODE);
                c.id = jObj.getString(COUNTRY_ID);
            } catch (JSONException e) {
                e.printStackTrace();

                c = null;
            }

            return c;
        }

    }

}
