/*
 * One country row in CountriesTable, keyed by the server's item id string and holding a name and a
 * phone code. Its cities come back as an eager foreign collection. valueOf maps a JSON object onto
 * a new instance, and addCity inserts a city through the shared Database instance.
 */
package ru.ralledor.android.mytask.database.tables;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ralledor.android.mytask.database.Database;

@DatabaseTable(tableName = "CountriesTable")
public class CountryModel {

    /**
     * The string itself is the primary key, so createIfNotExists skips a country whose itemId is
     * already stored.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING, id = true)
    String id;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    String name;

    /**
     * Holds the JSON "phoneCode" value.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String code;

    /**
     * ORMLite fills this when a country is read, loading its cities along with it; the
     * constructors here leave it unset.
     */
    @ForeignCollectionField(eager = true)
    protected ForeignCollection<CityModel> cities;

    public CountryModel(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public CountryModel() {

    }

    public String getID(){
        return id;
    }

    /**
     * The back-reference is set first so that the insert writes this country's id into country_id.
     * It returns the stored row, or null on failure. It needs Database.getInst(Context) to have
     * run.
     */
    public CityModel addCity(CityModel city) {
        city.country = this;
        CityModel ret = null;
        try {
           ret =  Database.getInst().getCityDAO().createIfNotExists(city);
        } catch (SQLException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Needs "name", "phoneCode" and "itemId"; if any one is missing the result is null.
     */
    public static CountryModel valueOf(JSONObject json) {
        CountryModel c = new CountryModel();
        try {
            c.name = json.getString("name");
            c.code = json.getString("phoneCode");
            c.id = json.getString("itemId");
        } catch (JSONException e) {
            e.printStackTrace();
            c = null;
        }
        return c;
    }

    public String getName() {
        return name;
    }
}
