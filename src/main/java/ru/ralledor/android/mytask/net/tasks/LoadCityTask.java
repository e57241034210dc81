/*
 * Restores the saved user's country and city from the server while a non-cancelable progress
 * dialog is shown. execute fetches and stores all countries, picks the one whose id matches the
 * user's, fetches that country's cities, and hands the JSON list to SearchCityTask, which scans it
 * off the main thread for the user's city id. The caller's handler gets success(null) after the
 * city is stored and set on the user, or fail(null) when the country or city is not found. Request
 * errors only show the default error UI through super.fail and leave the caller's handler
 * uncalled. Each ending path dismisses the dialog through finishTask.
 */
package ru.ralledor.android.mytask.net.tasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ralledor.android.mytask.Dialogs;
import ru.ralledor.android.mytask.JsonHelper;
import ru.ralledor.android.mytask.ProgressDialog;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.CityModel;
import ru.ralledor.android.mytask.database.tables.CountryModel;
import ru.ralledor.android.mytask.database.tables.UserModel;

public class LoadCityTask
{
    private final FragmentActivity act;
    private final ResponseHandler handler;
    private ProgressDialog progress;

    public LoadCityTask(FragmentActivity act, ResponseHandler handler)
    {
        this.act = act;
        this.handler = handler;
    }

    public void execute()
    {
        progress = Dialogs.showProgressDialog(act, R.string.progressTitleGetCities);
        progress.setCancelable(false);
        progress.show();
        // The ids are read once before any request, so the callbacks compare against the values
        // saved at the start.
        final UserModel user = Database.getInst(act).getUser();
        final String countryId = user.getCountryId();
        final String cityId = user.getCityId();

        REST.inst.getCountries(act, new ResponseHandler<JSONArray>(act)
        {
            @Override
            public void success(JSONArray response)
            {
                // Countries are stored first and then read back as models, so matching and
                // setCountry use the models returned by the database.
                Database.getInst(act).setCountries(response);
                List<CountryModel> c = Database.getInst(act).getCountries();
                for (int i = 0; i < c.size(); i++)
                {
                    final CountryModel country = c.get(i);
                    // Only the first country with a matching id is used. The return stops the
                    // search after its cities request is sent.
                    if (country.getID().equals(countryId))
                    {
                        user.setCountry(country);
                        REST.inst.getCities(act, new ResponseHandler<JSONArray>(act)
                        {
                            @Override
                            public void success(JSONArray response)
                            {
                                new SearchCityTask(new ResponseHandler<CityModel>(act)
                                {
                                    @Override
                                    public void success(CityModel city)
                                    {
                                        // SearchCityTask passes null when no entry matched; the
                                        // base fail shows nothing for a null error, so what the
                                        // user sees depends on the caller's handler.
                                        if (city == null)
                                            handler.fail(null);
                                        else
                                        {
                                            Database.getInst(act).addCity(city);
                                            user.setCity(city);
                                            handler.success(null);
                                        }
                                        // Dismissed only after the caller's handler has run, in
                                        // both branches.
                                        finishTask();
                                    }

                                    @Override
                                    public void fail(REST.Error error)
                                    {
                                        super.fail(error);
                                        finishTask();
                                    }
                                }, response, cityId, country).execute();
                            }

                            @Override
                            public void fail(REST.Error error)
                            {
                                super.fail(error);
                                finishTask();
                            }
                        }, country.getID(), 0, false);
                        return;
                    }
                }
                // No country has the saved id, which the caller hears as a city not found.
                handler.fail(null);
                finishTask();
            }

            @Override
            public void fail(REST.Error error)
            {
                super.fail(error);
                finishTask();
            }
        }, false, true);
    }

    /**
     * Searches the cities JSON in the background and returns to the main thread through
     * onPostExecute with the match or null.
     */
    private class SearchCityTask extends AsyncTask<Void, Void, CityModel>
    {
        private final ResponseHandler handler;
        private final JSONArray cities;
        private final String cityId;
        private final CountryModel country;

        private SearchCityTask(ResponseHandler handler, JSONArray cities, String cityId, CountryModel country)
        {
            this.handler = handler;
            this.cities = cities;
            this.cityId = cityId;
            this.country = country;
        }

        @Override
        protected CityModel doInBackground(Void... params)
        {
            // Returns the first entry whose itemId equals cityId, built with the chosen country;
            // an entry that raises JSONException is logged and skipped so the scan goes on.
            for (int i = 0; i < cities.length(); i++)
            {
                try
                {
                    JSONObject city = cities.getJSONObject(i);
                    String newCityId = JsonHelper.getString(city, "itemId");
                    if (cityId.equals(newCityId))
                    {
                        return CityModel.valueOf(city, country);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(CityModel city)
        {
            handler.success(city);
        }
    }

    /**
     * progress is assigned in execute, so this must only run after execute has started.
     */
    private void finishTask()
    {
        progress.dismiss();
    }
}
