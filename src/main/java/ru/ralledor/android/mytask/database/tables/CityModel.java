/*
 * One city row in CitiesTable, keyed by a generated id, holding the server's city id and name plus
 * a foreign link to its CountryModel. valueOf builds an unsaved instance from a JSON object.
 */
package ru.ralledor.android.mytask.database.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "CitiesTable")
public class CityModel {

    /**
     * Surrogate key; the server's identifier is kept separately in cityId.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    String cityId;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    String name;

    /**
     * Stored as the country's id in ORMLite's default country_id column, which Database queries
     * on. foreignAutoRefresh loads the whole country row whenever a city is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    CountryModel country;

    public CityModel(String cityId, String name, CountryModel country) {
        this.cityId = cityId;
        this.name = name;
        this.country = country;
    }

    public CityModel() {
    }

    public String getName(){
        return name;
    }

    public String getID(){
        return cityId;
    }

    /**
     * Reads "name" and "itemId" and returns null if either is missing, so callers must check the
     * result. The city is not saved here.
     */
    public static CityModel valueOf(JSONObject json, CountryModel country) {
        CityModel c = new CityModel();
        try {
            c.name = json.getString("name");
            c.cityId = json.getString("itemId");
            c.country = country;
        } catch (JSONException e) {
            e.printStackTrace();
            c = null;
        }
        return c;
    }
}
