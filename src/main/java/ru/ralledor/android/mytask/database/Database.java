/*
 * Maps the app's local SQLite database through ORMLite, with tables for users, countries, cities,
 * media files, sub-questions and tasks. One helper instance is shared process-wide:
 * getInst(Context) obtains it from OpenHelperManager, getInst() returns that cached instance, and
 * release() hands it back. Per-table DAOs are created on first use and cached in fields. Most
 * query and insert helpers catch SQLException and print it, then return an empty list, null or an
 * unsaved object instead of throwing. Any schema version change drops every table and recreates
 * it, so stored rows do not survive an upgrade.
 */
package ru.ralledor.android.mytask.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ralledor.android.mytask.database.tables.CityModel;
import ru.ralledor.android.mytask.database.tables.CountryModel;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.database.tables.UserModel;

public class Database extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "Database";
    private static final String DATABASE_NAME = "mt_sqlite.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which wipes all six tables.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * The DAO caches are filled by the getters below; when initDAO fails the field stays null, so
     * the next getter call tries again.
     */
    private Dao<UserModel, Integer> userDAO = null;
    private Dao<CountryModel, Integer> countryDAO = null;
    private Dao<CityModel, Integer> cityDAO = null;
    private Dao<MediaFileModel, Integer> mediaFileDAO = null;
    private Dao<SubQuestionModel, Integer> questionDAO = null;
    private Dao<TaskModel, Integer> taskModelDAO;

    /**
     * Set by getInst(Context) and cleared by release(); model classes reach the database through
     * it.
     */
    private static Database inst = null;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called when the database file is first created. createTableIfNotExists lets onUpgrade call
     * this again without failing on a table that still exists. SQLException is wrapped because the
     * overridden signature cannot declare it.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserModel.class);
            TableUtils.createTableIfNotExists(connectionSource, CountryModel.class);
            TableUtils.createTableIfNotExists(connectionSource, CityModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MediaFileModel.class);
            TableUtils.createTableIfNotExists(connectionSource, SubQuestionModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TaskModel.class);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Ignores both version numbers. It drops every table, with errors on missing tables ignored,
     * and then recreates them, so all stored data is lost on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, UserModel.class, true);
            TableUtils.dropTable(connectionSource, CityModel.class, true);
            TableUtils.dropTable(connectionSource, CountryModel.class, true);
            TableUtils.dropTable(connectionSource, MediaFileModel.class, true);
            TableUtils.dropTable(connectionSource, SubQuestionModel.class, true);
            TableUtils.dropTable(connectionSource, TaskModel.class, true);
            onCreate(db, connectionSource);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<UserModel, Integer> getUserDAO() {
        if (userDAO == null) {
            userDAO = initDAO(UserModel.class);
        }
        return userDAO;
    }

    /**
     * Returns the SubQuestionModel DAO, which is cached in questionDAO.
     */
    public Dao<SubQuestionModel, Integer> getSubTaskModelDAO() {
        if (questionDAO == null) {
            questionDAO = initDAO(SubQuestionModel.class);
        }
        return questionDAO;
    }

    public Dao<MediaFileModel, Integer> getMediaFileDAO() {
        if (mediaFileDAO == null) {
            mediaFileDAO = initDAO(MediaFileModel.class);
        }
        return mediaFileDAO;
    }

    public Dao<CityModel, Integer> getCityDAO() {
        if (cityDAO == null) {
            cityDAO = initDAO(CityModel.class);
        }
        return cityDAO;
    }

    public Dao<TaskModel, Integer> getTaskModelDAO() {
        if (taskModelDAO == null) {
            taskModelDAO = initDAO(TaskModel.class);
        }
        return taskModelDAO;
    }

    public Dao<CountryModel, Integer> getCountryDAO() {
        if (countryDAO == null) {
            countryDAO = initDAO(CountryModel.class);
        }
        return countryDAO;
    }

    /**
     * On a query failure it returns Collections.emptyList(), which is immutable, so callers must
     * not add to the result.
     */
    public List<CountryModel> getCountries() {
        List<CountryModel> ret;
        Dao<CountryModel, Integer> countryModelDAO = getCountryDAO();
        try {
            ret = countryModelDAO.queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            ret = Collections.emptyList();
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Filters on the foreign column country_id. ORMLite compares that column with the given
     * country's id. On failure it returns null rather than an empty list.
     */
    public List<CityModel> getCities(CountryModel selected) {
        List<CityModel> ret = null;
        QueryBuilder<CityModel, Integer> qBuilder = getCityDAO().queryBuilder();
        try {
            qBuilder.where().eq("country_id", selected);
            PreparedQuery<CityModel> query = qBuilder.prepare();
            // Uses the cityDAO field, which the getCityDAO() call above has just filled.
            ret = cityDAO.query(query);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Matches on country and exact name. When several rows match it returns the first; it returns
     * null when none match or the query fails.
     */
    public CityModel getCity(CountryModel country, String city){
        CityModel ret = null;
        QueryBuilder<CityModel, Integer> qBuilder = getCityDAO().queryBuilder();
        try {
            qBuilder.where().eq("country_id", country).and().eq("name", city);
            PreparedQuery<CityModel> query = qBuilder.prepare();
            List<CityModel> found = cityDAO.query(query);
            if (!found.isEmpty()) {
                ret = found.get(0);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * The user is returned even when the insert fails, and in that case its generated id stays
     * unset.
     */
    public UserModel createUser(String token) {
        UserModel user = new UserModel();
        user.token = token;
        try {
            getUserDAO().create(user);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return user;
    }

    /**
     * Only the first row of the user table counts as the current user. It returns null if the
     * table is empty or the query fails.
     */
    public UserModel getUser() {
        List<UserModel> userModels = null;
        try {
            userModels = getUserDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return userModels != null && userModels.size() != 0 ? userModels.get(0) : null;
    }

    /**
     * Deletes only the row that getUser returns. Failures are printed but not logged.
     */
    public void clearUserData() {
        UserModel userModel = getUser();
        Dao<UserModel, Integer> uDao = getUserDAO();
        try {
            uDao.delete(userModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addCity(CityModel city) {
        try {
            getCityDAO().createIfNotExists(city);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Each element goes through CountryModel.valueOf and is inserted unless a country with the
     * same id is already stored. A bad element is logged and skipped, and the loop goes on. The
     * DAO is reached through the static instance, so getInst(Context) must have run first.
     */
    public void setCountries(JSONArray arrCountry) {
        Dao<CountryModel,Integer> countryModelDAO = Database.getInst().getCountryDAO();
        for (int i = 0; i < arrCountry.length(); i++) {
            try {
                JSONObject rawCountry = arrCountry.getJSONObject(i);
                CountryModel countryModel = CountryModel.valueOf(rawCountry);
                countryModelDAO.createIfNotExists(countryModel);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * A raw-typed wrapper around getDao so that each typed getter can share it; the unchecked
     * assignment is suppressed for that reason. It returns null after logging a failure.
     */
    @SuppressWarnings("unchecked")
    private Dao initDAO(Class type) {
        Dao dao = null;
        try {
            dao = getDao(type);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return dao;
    }

    /**
     * Only the cached user DAO is reset here, so the next getUserDAO call fetches it again.
     */
    @Override
    public void close() {
        super.close();
        userDAO = null;
    }

    /**
     * Only the first call asks OpenHelperManager for a helper. Later calls return the cached one,
     * even when they pass a different context.
     */
    public static Database getInst(Context context) {
        if (inst == null) {
            inst = OpenHelperManager.getHelper(context, Database.class);
        }
        return inst;
    }

    /**
     * Returns null until getInst(Context) has run, and again after release().
     */
    public static Database getInst() {
        return inst;
    }

    /**
     * Releases the helper once and clears the cache, so the next getInst(Context) obtains a fresh
     * helper.
     */
    public static void release() {
        if (inst != null) {
            OpenHelperManager.releaseHelper();
            inst = null;
        }
    }
}
