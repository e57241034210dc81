package ru.ralledor.android.mytask.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ralledor.android.mytask.Dialogs;
import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.Snippets;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.CityModel;
import ru.ralledor.android.mytask.database.tables.CountryModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

/**
 * Keeps the chosen country and the cities loaded for it, so a typed city name can be matched
 * against that list.
 */
public class SelectCityAndCountryAdapter {

	private List<CityModel> citiesOfCountry = new ArrayList<CityModel>();
	private CityModel selectedCity;
	private CountryModel selectedCountry;
	
	private final EditText editCity;
	
	
	public SelectCityAndCountryAdapter(final Context c, final EditText editCountry, final EditText editCity){
		this.editCity = editCity;
		Snippets.selectCountryNameDialog(editCountry, c, new Snippets.IndexHandler() {
			
			@Override
			public void handle(int index) {
				final List<CountryModel> countryModels = Database.getInst(c).getCountries();
				final CountryModel newCountry = countryModels.get(index);
				// This is a reference comparison, so cities are requested only when the picked
				// object differs from the current one.
				if(selectedCountry != newCountry) {
					selectedCountry = newCountry;
					REST.inst.getCities((FragmentActivity)c, new ResponseHandler<JSONArray>(c) {
						@Override
						public void success(JSONArray response) {
							// An empty city list clears both fields and the selected country, so a
							// country without cities never stays selected.
							if(response.length() == 0) {
								editCountry.setText("");
								editCity.setText("");
								selectedCountry = null;
								citiesOfCountry.clear();
								Dialogs.textDialog(c,
								"Ошибка",
								"К сожалению, в выбраной стране нет ни одного города.");
							}
							else {
								// A fresh list replaces the previous country's cities. Entries
								// that fail to parse are skipped.
								citiesOfCountry = new ArrayList<CityModel>();
								for (int i = 0; i < response.length(); i++) {
									try {
										citiesOfCountry.add(CityModel.valueOf(response.getJSONObject(i), selectedCountry));
									} catch (JSONException e) {
										e.printStackTrace();

									}
								}
							}
						}
					}, selectedCountry.getID(), 0, true);
				}
			}
		});	

	}
	
	/**
	 * Sets the selection without loading cities, so the city list stays whatever the last country
	 * pick loaded, or empty.
	 */
	public void setSelectedLocation(final CountryModel country, final CityModel city){
		selectedCity = city;
		selectedCountry = country;
	}

	public CountryModel getSelectedCountry() {
		return selectedCountry;
	}

	public CityModel getSelectedCity() {
		return selectedCity;
	}

	/**
	 * Matches against the city list of the last country pick, empty before one. A non-empty name
	 * clears selectedCity first, so a failed match also drops an earlier city. Matching is
	 * case-insensitive and exact ("moscow" matches "Moscow"). Empty text returns false and keeps
	 * selectedCity.
	 */
	public boolean isCityValidDB(){
		final String city = editCity.getText().toString();
		if(!city.equals("")){
			selectedCity = null;
			for (int i = 0; i < citiesOfCountry.size(); i++) {
				final CityModel c = citiesOfCountry.get(i);
				if(c.getName().toLowerCase().equals(city.toLowerCase())){
					selectedCity = c;
					break;
				}
			}
			return selectedCity != null;
		} else {
			return false;
		}
	}
}
