/*
 * Holds the user profile as a UserTable row. Most setters assign one field and then call update(),
 * which writes the whole row through the user DAO. Country and city are stored both as foreign
 * objects and as string ids: setCountry and setCity copy the id from the object, while
 * setCountryId and setCityId change only the id. hasBaseData tells whether the required profile
 * fields are all non-null.
 */
package ru.ralledor.android.mytask.database.tables;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import ru.ralledor.android.mytask.Defaults;
import ru.ralledor.android.mytask.database.Database;

/**
 * The setters write the row at once. Direct writes to the public fields change only memory until
 * the next update().
 */
@DatabaseTable(tableName = "UserTable")
public class UserModel {

    @DatabaseField(dataType = DataType.STRING)
    String firstName;

    @DatabaseField(dataType = DataType.STRING)
    String lastName;

    @DatabaseField(dataType = DataType.STRING)
    String birthday;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    GENDER gender;

    /**
     * Generated integer primary key used by the DAO. serverId is kept separately and may be null.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    public String serverId;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    String email;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    String password;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    String phone;
    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    String phoneRegion;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    public String token;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    public String pushToken;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    private String zip;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    private String street;
    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    private String building;
    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    private String countryId;
    /**
     * With foreignAutoRefresh, ORMLite loads the referenced country row when the user is read. The
     * column itself holds only the foreign id.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    CountryModel country;


    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    private String cityId;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    CityModel city;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    String paymentId;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    String paymentIdData;

    /**
     * Distance is stored as text, defaulting to Defaults.USER_DISTANCE, and getDistance parses it.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    public String distance = Defaults.USER_DISTANCE;

    /**
     * The empty default is set in memory and in the column definition, so getVkPage returns ""
     * rather than null for new objects.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.STRING, defaultValue = "")
    String vkPage = "";

    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    String paymentYear;
    @DatabaseField(canBeNull = true, dataType = DataType.STRING)
    String paymentMonth;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Turns a null value into "" so callers can use the result without a null check.
     */
    public String getPaymentData() {return paymentIdData == null ? "" : paymentIdData ;}

    public void setPaymentData(String d) {
        paymentIdData = d;
        update();
    }

    public void setPaymentId(String p) {
        paymentId = p;
        update();
    }
    public String getPaymentId() {
        return paymentId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setFirstName(String value) {
        firstName = value;
        update();
    }

    public void setLastName(String value) {
        lastName = value;
        update();
    }

    public void setBirthday(String value) {
        birthday = value;
        update();
    }

    public void setVKPage(String value) {
        vkPage = value;
        update();
    }
    public String getVkPage() {
        return vkPage;
    }

    /**
     * Writes every persisted field, including any public fields assigned directly since the last
     * write. An SQLException is printed and swallowed.
     */
    public void update(){
        Dao<UserModel, Integer> d;
        try {
            d = Database.getInst().getUserDAO();
            d.update(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setEmail(String email) {
        this.email = email;
        update();
    }

    public void setPassword(String password) {
        this.password = password;
        update();
    }

    public void setPhone(String phone) {
        this.phone = phone;
        update();
    }

    public CityModel getCity() {
        return city;
    }
    public CountryModel getCountry() {
        return country;
    }

    /**
     * Checks the ids rather than the country and city objects, and it checks only for null, so
     * empty strings pass. Gender, address and payment fields are not required.
     */
    public boolean hasBaseData() {
        return (firstName != null && lastName != null && email != null && phone != null && countryId != null && cityId != null  && birthday != null);
    }

    public void setPushToken(String value) {
        pushToken = value;
        update();
    }
    public void setZip(String value) {
        zip = value;
        update();
    }
    public void setStreet(String value) {
        street = value;
        update();
    }
    public void setBuilding(String value) {
        building = value;
        update();
    }


    /**
     * value must not be null, or reading its id throws NullPointerException before anything is
     * written.
     */
    public void setCountry(CountryModel value) {
        country = value;
        countryId = country.getID();
        update();
    }
    public void setCity(CityModel value) {
        city = value;
        cityId = city.getID();
        update();
    }

    /**
     * Changes only the id. The country object keeps its previous reference until the row is read
     * again.
     */
    public void setCountryId(String value) {
        countryId = value;
        update();
    }

    /**
     * Changes only the id. The city object keeps its previous reference until the row is read
     * again.
     */
    public void setCityId(String value) {
        cityId = value;
        update();
    }
    public String getCityId() {return cityId;}
    public String getCountryId() {return countryId;}
    public String getPassword() {return password;}

    /**
     * Integer.valueOf turns "10" into 10. A null or non-numeric distance throws
     * NumberFormatException.
     */
    public int getDistance() {return Integer.valueOf(distance);}

    public void setGender(GENDER value) {
        gender = value;
        update();
    }
    public GENDER getGender() {
        return gender;
    }

    /**
     * ENUM_STRING stores the constant's name, so renaming a constant stops stored rows from
     * reading back.
     */
    public enum GENDER {
        MALE,
        FEMALE
    }
}
