/*
 * Shows the user's profile summary and hosts the change-password, about, edit-profile and logout
 * actions. The text comes from the local user. If the user lacks base data, onCreate first fetches
 * it with getUserData, copies the JSON fields into the user and only then fills the views.
 * fillBaseData runs on create and again from onRestart. It sets name, birthday, phone and email,
 * and loads country and city with LoadCityTask when either is missing before fillAddress shows
 * them.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;

import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;
import ru.ralledor.android.mytask.net.tasks.LoadCityTask;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.utils.Utils;

public class ActivitySettings extends ActivityBase
{
	private TextView textUsername;
	private TextView textBirthday;
	private TextView textEmail;
	private TextView textPhone;
	private TextView textAddress;
	private TextView textPayment;

	private boolean created;

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Refreshes the views when returning to this screen, e.g. after the edit-profile screen
		// saved changes.
		fillData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_settings);

		ImageButton btnEditProfile = (ImageButton)findViewById(R.id.btnEditSettings);
		TextView textDescription = (TextView)findViewById(R.id.textDescription);
		textUsername = (TextView)findViewById(R.id.textUsername);
		textBirthday = (TextView)findViewById(R.id.textBirthdate);
		textEmail = (TextView)findViewById(R.id.textEmail);
		textPhone = (TextView)findViewById(R.id.textPhone);
		textAddress = (TextView)findViewById(R.id.textAdress);
		textPayment = (TextView)findViewById(R.id.textPayment);
		TextView textChangePass = (TextView)findViewById(R.id.btnChangePass);
		TextView textAbout = (TextView)findViewById(R.id.btnAbout);
		View btnLogout = findViewById(R.id.btnLogout);

		textChangePass.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getApplicationContext(), ActivityChangePass.class);
				startActivity(intent);
			}
		});

		textAbout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ActivityLauncher.text(ActivitySettings.this, getApplicationContext(), R.string.aboutMyTaskTitle, R.string.aboutMyTaskText);
			}
		});

		btnEditProfile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The edit screen opens only when checkNetworkAndShowWarn returns true.
				if (Utils.checkNetworkAndShowWarn(ActivitySettings.this)) {
					Intent intent = new Intent(ActivitySettings.this, ActivityEditProfile.class);
					startActivity(intent);
				}
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Logout needs confirmation; the negative answer does nothing.
				DialogSingleQuestion dialog = new DialogSingleQuestion(ActivitySettings.this, getResources()
					.getString(R.string.questionLogOut), new DialogSingleQuestion.QuestionHandler() {
					@Override
					public void positive(DialogSingleQuestion dialog)
					{
						logout();
					}

					@Override
					public void negative(DialogSingleQuestion dialog)
					{

					}
				});

				dialog.show();
			}
		});

		final UserModel user = Database.getInst(this).getUser();
		// With cached base data no request is made; otherwise the views are filled only once the
		// fetch succeeds.
		if (user.hasBaseData())
			fillBaseData();
		else
		{
			REST.inst.getUserData(this, new ResponseHandler<JSONObject>(this)
			{
				@Override
				public void success(JSONObject response)
				{
					if (response != null)
					{
						String email = JsonHelper.getString(response, "email");
						// Extra arguments form a path into nested objects: ("profile", "phone")
						// reads the phone field inside the profile object.
						String phone = JsonHelper.getString(response, "profile", "phone");
						String countryId = JsonHelper.getString(response, "profile", "countryId");
						String pushToken = JsonHelper.getString(response, "profile", "pushToken");
						String zip = JsonHelper.getString(response, "profile", "zip");
						String building = JsonHelper.getString(response, "profile", "building");
						String cityId = JsonHelper.getString(response, "profile", "cityId");
						String street = JsonHelper.getString(response, "profile", "street");
						String birthday = JsonHelper.getString(response, "profile", "birthday");
						String lastname = JsonHelper.getString(response, "profile", "lastname");
						String firstname = JsonHelper.getString(response, "profile", "firstname");
						String vkPage = JsonHelper.getString(response, "profile", "vk");
						String paymentId = JsonHelper.getString(response, "payment", "type");

						user.setFirstName((firstname));
						user.setLastName(lastname);
						user.setEmail(email);
						user.setPhone(phone);
						user.setPushToken(pushToken);
						user.setZip(zip);
						user.setBirthday(birthday);
						user.setStreet(street);
						user.setBuilding(building);
						user.setCountryId(countryId);
						user.setCityId(cityId);
						user.setVKPage(vkPage);

						// Only a payment of type "wm" is copied, with its data taken from
						// payment.fields.webmoney; any other type leaves the stored payment as it
						// was.
						if (!paymentId.equals("") && paymentId.equals("wm")) {
							user.setPaymentId("wm");
							String paymentData = JsonHelper.getString(response, "payment", "fields", "webmoney");
							user.setPaymentData(paymentData);
						}

						fillBaseData();
					}
				}
			}, user.token);
		}

		created = true;
	}

	private void fillBaseData()
	{
		UserModel user = Database.getInst(this).getUser();
		// With both names empty this is a single space, which the check below treats as no name
		// and removes the view.
		String userName = user.getFirstName() + " " +  user.getLastName();
		String birthdayDay = Utils.fromUnix(user.getBirthday(), "dd.MM.yyyy");
		String email = user.getEmail();
		// A leading plus is added for display; a stored "79001234567" shows as "+79001234567".
		String phoneNumber = "+"+user.getPhone();

		if (userName.equals(" "))
			Utils.remove(textUsername);
		else
			textUsername.setText(userName);

		if (birthdayDay.equals(""))
			Utils.remove(textBirthday);
		else
			textBirthday.setText(birthdayDay);

		textPhone.setText(phoneNumber);
		textEmail.setText(email);

		// fillAddress dereferences both country and city, so when either is null it runs only
		// after LoadCityTask succeeds, with a loading text shown meanwhile.
		if (user.getCountry() == null || user.getCity() == null) {
			textAddress.setText(getString(R.string.loading));
			new LoadCityTask(this, new ResponseHandler(this) {
				@Override
				public void success(Object response) {
					fillAddress();
				}
			}).execute();
		} else
			fillAddress();
	}

	/**
	 * Requires both country and city to be non-null, and shows them as "Country, City".
	 */
	private void fillAddress() {
		UserModel user = Database.getInst(this).getUser();
		String countryName = user.getCountry().getName();
		String cityName = user.getCity().getName();
		textAddress.setText(countryName + ", " + cityName);
	}

	private void fillData()
	{
		fillBaseData();
	}

	private void logout()
	{
		REST.inst.logout(ActivitySettings.this, new ResponseHandler(this)
		{
			@Override
			public void success(Object response)
			{
				// Local user data is cleared and the login screen opened only after the server
				// confirms the logout.
				Database.getInst(ActivitySettings.this).clearUserData();
				Intent intent = new Intent(ActivitySettings.this, AuthActivity.class);
				startActivity(intent);
				clearTasksHistoryBroadcast();
			}
		});
	}

}
