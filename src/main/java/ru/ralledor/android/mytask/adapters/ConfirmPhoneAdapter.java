/*
 * Wires a phone-confirmation form. The region button opens a country picker, and the choice
 * rewrites the button text as "+code". The confirm button sends an SMS request for that button
 * text followed by the typed number. getPhoneRegion reads the region back from the same button
 * text, so the button is the only holder of the selected region. Server errors 22 and 20 get their
 * own dialogs, and other failures go to the handler's default fail.
 */
package ru.ralledor.android.mytask.adapters;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import ru.ralledor.android.mytask.AbstractDialog;
import ru.ralledor.android.mytask.DialogNumberPicker;
import ru.ralledor.android.mytask.Dialogs;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.ServerError;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.CountryModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public class ConfirmPhoneAdapter {

	private final Button btnCode;
	private final EditText editPhone;
	private final FragmentActivity activity;



	public ConfirmPhoneAdapter(final FragmentActivity activity, final Button btnPhoneRegion, final EditText editPhone, Button btnConfirmPhone){
		this.activity = activity;
		this.btnCode = btnPhoneRegion;
		this.editPhone = editPhone;
		btnConfirmPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});
		final AbstractDialog.SelectedDataHandler selectedRegionHandler = new AbstractDialog.SelectedDataHandler() {

			@Override
			public void selected(AbstractDialog dialog) {
				DialogNumberPicker d = (DialogNumberPicker)dialog;
				final List<CountryModel> countryModels = Database.getInst(activity).getCountries();
				int index = d.getValue(0);
				// The picker's index goes straight into the country list, so the picker must list
				// countries in getCountries order. The stored code loses its "+", is parsed and is
				// prefixed again, e.g. "+7" becomes 7 and the button shows "+7". Any other
				// non-digit character throws NumberFormatException.
				final int selectedPhoneRegion = Integer.parseInt(countryModels.get(index).code.replace("+", ""));
				btnPhoneRegion.setText("+" + String.valueOf(selectedPhoneRegion));
			}
		};
		btnPhoneRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialogs.showPhoneRegionPicker(activity, selectedRegionHandler);
			}


		});
	}
	
	public int getPhoneRegion(){
		// Only the first "+" is dropped before parsing. Before any pick the button holds its
		// layout text, and non-numeric text throws NumberFormatException.
		return Integer.parseInt(btnCode.getText().toString().replaceFirst("\\+", ""));
	}

	private void sendRequest() {
		// The number sent is plain concatenation with no trimming or checking, e.g. "+7" and
		// "9001234567" give "+79001234567".
		REST.inst.sendSMS(activity, new ResponseHandler(activity) {
			@Override
			public void success(Object response) {
				// Only a null response shows the "SMS sent" dialog, and a non-null one shows
				// nothing.
				if(response == null) {
					Resources r = activity.getResources();
					Dialogs.textDialog(activity,
							r.getString(R.string.dialogTitleSmsSent),
							r.getString(R.string.dialogBodySmsSent));
				}
			}
			@Override
			public void fail(REST.Error error) {
				// Code 22 is read through ServerError.getErrorID and code 20 from the
				// serverErrorId field, and the first match wins.
				if(ServerError.getErrorID(error) == 22) {
					Dialogs.textDialog(activity, "Ошибка", "Смс уже выслано");
				} else if(error.serverErrorId == 20) {
					Dialogs.Errors.phoneAlreadyConfirmed(activity);
				} else {
					super.fail(error);
				}
			}
		}, btnCode.getText().toString()+editPhone.getText().toString());
	}
}
