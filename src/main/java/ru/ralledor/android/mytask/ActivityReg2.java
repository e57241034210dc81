/*
 * Second registration step, collecting first and last name, birthday, VK page and gender. Both
 * buttons go through saveDataAndProceed, which sends the profile fields to
 * REST.inst.updateProfile. Only on success does it copy the same values into the local user and
 * start the chosen screen: ActivityRegStep3 for Next, ActivityTasks for Skip.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;

import ru.ralledor.android.mytask.activites.adapters.GenderAdapter;
import ru.ralledor.android.mytask.activites.tasks.ActivityTasks;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.utils.Utils;

public class ActivityReg2 extends ActivityBase
{
	private EditText editName;
	private EditText editLastname;
	private EditText editBirthday;
	private EditText editVkPage;

	/**
	 * Read in saveDataAndProceed; its getGender result may be null, and the success callback then
	 * leaves the stored gender unchanged.
	 */
	private GenderAdapter genderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_reg_2);

		TextView textDescription = (TextView)findViewById(R.id.textDescription);
		editName = (EditText)findViewById(R.id.editName);
		editLastname = (EditText)findViewById(R.id.editLastname);
		editBirthday = (EditText)findViewById(R.id.editBirthday);
		editVkPage = (EditText)findViewById(R.id.editVkPage);

		RadioButton rButtonMale = (RadioButton)findViewById(R.id.radioMale);
		RadioButton rButtonFemale = (RadioButton)findViewById(R.id.radioFemale);
		Button btnNext = (Button)findViewById(R.id.btnNext);
		Button btnSkip = (Button)findViewById(R.id.btnSkip);

		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveDataAndProceed(ActivityRegStep3.class);
			}
		});

		btnSkip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Skip still sends and saves whatever was entered, and unlike Next it also calls
				// clearTasksHistoryBroadcast.
				saveDataAndProceed(ActivityTasks.class);
				clearTasksHistoryBroadcast();
			}
		});

		genderAdapter = new GenderAdapter(rButtonMale, rButtonFemale);

		Snippets.birthdayDialog(editBirthday, this);
	}


	/**
	 * All values are copied into finals before the request, so the success callback stores exactly
	 * what was sent even if fields change meanwhile.
	 */
	private void saveDataAndProceed(final Class nextActivity)
	{
		final String birthday = editBirthday.getText().toString();
		final String firstName = editName.getText().toString();
		final String lastName = editLastname.getText().toString();
		final String vkPage = editVkPage.getText().toString();
		// The birthday is typed as dd.MM.yyyy, e.g. "05.03.1990", and converted to a timestamp
		// string that is both sent and stored.
		final String timestamp = Utils.stringToTimestamp(birthday, "dd.MM.yyyy");
		final UserModel.GENDER gender = genderAdapter.getGender();

		// Gender is not in the request parameters; it is only saved locally.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("birthday", timestamp);
		params.put("firstname", firstName);
		params.put("lastname", lastName);
		params.put("vk", vkPage);

		REST.inst.updateProfile(this, new ResponseHandler(this)
		{
			@Override
			public void success(Object response)
			{
				UserModel user = Database.getInst(ActivityReg2.this).getUser();
				user.setBirthday(timestamp);
				user.setFirstName(firstName);
				user.setLastName(lastName);
				user.setVKPage(vkPage);
				if (gender != null)
					user.setGender(gender);

				Intent intent = new Intent(ActivityReg2.this, nextActivity);
				startActivity(intent);
			}
		}, true, params);
	}
}
