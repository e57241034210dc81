/*
 * Runs the first registration screen, which collects country, city, email, two password entries,
 * phone and SMS code. A focus listener and a text watcher colour each field red or normal as the
 * user types in it or leaves it, using the shared helpers and the saved default hint color. On
 * Next, checkAndRegister runs every check. It either shows one dialog listing all failures or
 * calls registerUser. registerUser posts the form to REST.inst.register and, on success, stores
 * the returned token and credentials in a new local user, then opens ActivityReg2.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import ru.ralledor.android.mytask.adapters.ConfirmPhoneAdapter;
import ru.ralledor.android.mytask.adapters.SelectCityAndCountryAdapter;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.utils.StringUtils;

public class ActivityReg1 extends ActivityBase
{
	private EditText editCountry;
	private EditText editCity;
	private EditText editEmail;
	private EditText editPass;
	private EditText editRepeatPass;
	private EditText editPhone;
	private EditText editSmsCode;
	private Button btnConfirmPhone;
	private CheckBox boxRules;
	private Button btnNext;
	private SelectCityAndCountryAdapter selectCityAndCountryAdapter;
	private Button btnPhoneRegion;

	/**
	 * Original hint color; validEditText restores hints to it, so it must be read before any field
	 * is marked invalid.
	 */
	private int hintTextColor;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_reg_1);

		TextView textRulesAccepting = (TextView)findViewById(R.id.textIAcceptRules);
		editCountry = (EditText)findViewById(R.id.editLivingCountry);
		editCity = (EditText)findViewById(R.id.editLivingCity);
		editEmail = (EditText)findViewById(R.id.editEmail);
		editPass = (EditText)findViewById(R.id.editPassword);
		editRepeatPass = (EditText)findViewById(R.id.editRepeatPass);
		editPhone = (EditText)findViewById(R.id.editPhone);
		editSmsCode = (EditText)findViewById(R.id.editSmsCode);
		btnPhoneRegion = (Button)findViewById(R.id.btnPhoneRegion);
		btnConfirmPhone = (Button)findViewById(R.id.btnConfirmPhone);
		boxRules = (CheckBox)findViewById(R.id.checkBoxRules);
		btnNext = (Button)findViewById(R.id.btnNext);

		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkAndRegister();
			}
		});

		// Read here, before any listener is attached, so it holds the layout's own hint color
		// rather than the red one.
		hintTextColor = editEmail.getCurrentHintTextColor();

		// The adapter is not stored; it only wires itself onto the region button, the phone field
		// and the confirm button.
		new ConfirmPhoneAdapter(this, btnPhoneRegion, editPhone, btnConfirmPhone);
		// Kept because checkAndRegister asks it whether the city is valid and registerUser reads
		// the selected country and city IDs from it.
		selectCityAndCountryAdapter = new SelectCityAndCountryAdapter(this, editCountry, editCity);

		textRulesAccepting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityLauncher.text(ActivityReg1.this, ActivityReg1.this,
					R.string.rules, R.string.loremIpsum);
			}
		});

		// One watcher serves all six fields. Its callbacks don't say which field changed, so it
		// acts on whichever view has focus.
		TextWatcher fieldsWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{
				// Clears red marking on the focused field as soon as the user starts editing it.
				EditText currentFocus = (EditText)getCurrentFocus();
				if (currentFocus != null)
					validEditText(currentFocus);
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				EditText currentFocus = (EditText)getCurrentFocus();

				// Passwords are re-checked on every keystroke only while the repeat field has
				// focus, so both stay red until they match: "abc"/"ab" is red, "abc"/"abc" is
				// normal.
				if (currentFocus == editRepeatPass) {
					if (isValidPass()) {
						validEditText(editPass);
						validEditText(editRepeatPass);
					} else {
						invalidEditText(editPass);
						invalidEditText(editRepeatPass);
					}
				} else
				if (currentFocus == editPhone) {
					// The confirm button is enabled only while the phone field is non-empty.
					if (isPhoneValid()) {
						btnConfirmPhone.setEnabled(true);
					} else
						btnConfirmPhone.setEnabled(false);
				}
			}
		};

		// Shared by six fields; every branch judges a field only when it loses focus and returns
		// early on gaining it.
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (view == editEmail) {
					if (!hasFocus) {
						if (isEmailValid()) {
							validEditText(editEmail);
						} else {
							invalidEditText(editEmail);
						}
					}
				} else
				if (view == editPass) {
					// The password field is marked red only when it loses focus while empty; a
					// mismatch is left to the repeat-field check.
					if (!(isEmptyText(editPass)) || hasFocus)
						return;
					invalidEditText(editPass);
				} else
				if (view == editRepeatPass) {
					if (hasFocus) return;
					if (isValidPass()) {
						validEditText(editPass);
						validEditText(editRepeatPass);
					} else {
						invalidEditText(editPass);
						invalidEditText(editRepeatPass);
					}
				} else
				if (view == editCity) {
					if (hasFocus)
						return;
					// On blur this only checks for non-empty text; checkAndRegister runs the
					// stricter adapter check.
					if (isCityValidShort()) {
						validEditText(editCity);
					} else {
						invalidEditText(editCity);
					}
				} else
				if (view == editPhone) {
					if (hasFocus)
						return;
					if (isPhoneValid()) {
						validEditText(editPhone);
					} else {
						invalidEditText(editPhone);
					}
				} else
				if (view == editSmsCode) {
					if (hasFocus)
						return;
					if (isPhoneCodeValid()) {
						validEditText(editSmsCode);
					} else {
						invalidEditText(editSmsCode);
					}
				}
			}
		};

		editEmail.setOnFocusChangeListener(focusListener);
		editCity.setOnFocusChangeListener(focusListener);
		editPass.setOnFocusChangeListener(focusListener);
		editRepeatPass.setOnFocusChangeListener(focusListener);
		editPhone.setOnFocusChangeListener(focusListener);
		editSmsCode.setOnFocusChangeListener(focusListener);

		editCity.addTextChangedListener(fieldsWatcher);
		editEmail.addTextChangedListener(fieldsWatcher);
		editPass.addTextChangedListener(fieldsWatcher);
		editRepeatPass.addTextChangedListener(fieldsWatcher);
		editPhone.addTextChangedListener(fieldsWatcher);
		editSmsCode.addTextChangedListener(fieldsWatcher);
	}

	/**
	 * Evaluates every check before reporting, so the dialog lists all failures at once rather than
	 * only the first.
	 */
	private void checkAndRegister()
	{
		boolean isEmailValid = isEmailValid();
		boolean isValidPass = isValidPass();
		// Unlike isCityValidShort, this asks the adapter whether the city is valid, not just
		// whether text was typed.
		boolean isLiveValid = selectCityAndCountryAdapter.isCityValidDB();
		boolean isPhoneValid = isPhoneValid();
		boolean isPhoneCodeValid = isPhoneCodeValid();
		boolean isRulesAccepted = isRulesAccepted();

		if (!isEmailValid || !isValidPass || !isLiveValid || !isPhoneValid || !isPhoneCodeValid || !isRulesAccepted)
		{
			String msgText = "";
			Resources res = getResources();

			// Each failure appends " - message\n" and marks its field; the rules checkbox adds a
			// line but has no field to colour.
			if (!isEmailValid) {
				msgText += " - " + res.getString(R.string.invalidEmail) + "\n";
				invalidEditText(editEmail);
			}

			if (!isValidPass) {
				msgText += " - " + res.getString(R.string.invalidPass) + "\n";
				invalidEditText(editRepeatPass);
				invalidEditText(editPass);
			}

			if (!isLiveValid) {
				msgText += " - " + res.getString(R.string.invalidCity) + "\n";
				invalidEditText(editCity);
			}

			if (!isPhoneValid) {
				msgText += " - " + res.getString(R.string.invalidPhone) + "\n";
				invalidEditText(editPhone);
			}

			if (!isPhoneCodeValid) {
				msgText += " - " + res.getString(R.string.invalidSMSCode) + "\n";
				invalidEditText(editSmsCode);
			}

			if (!isRulesAccepted) {
				msgText += " - " + res.getString(R.string.invalidRules) + "\n";
			}

			// Drops the final newline. This branch runs only when at least one check failed, so
			// msgText has at least one line and is never empty here.
			msgText = msgText.substring(0, msgText.length() - 1);
			DialogShowText dialog = new DialogShowText(this, res.getString(R.string.errorField), msgText);
			dialog.show();
		} else {
			registerUser();
		}
	}

	private boolean isEmailValid()
	{
		String email = editEmail.getText().toString();
		return StringUtils.validateEmail(email);
	}

	private boolean isValidPass()
	{
		String pass = editPass.getText().toString();
		String rePass = editRepeatPass.getText().toString();
		// Both entries must be non-empty and equal: "a"/"a" passes, while ""/"" and "a"/"b" fail.
		return !(pass.equals("") || rePass.equals("")) && pass.equals(rePass);
	}

	private boolean isCityValidShort() {
		return !editCity.getText().toString().equals("");
	}

	private boolean isPhoneValid()
	{
		String phone = editPhone.getText().toString();
		// Only rejects an empty field; no format is checked.
		return !phone.equals("");
	}

	private boolean isPhoneCodeValid()
	{
		String phoneCode = editSmsCode.getText().toString();
		return !phoneCode.equals("");
	}

	private boolean isRulesAccepted()
	{
		return boxRules.isChecked();
	}

	/**
	 * Red text #dc0000, and a hint in the same red with alpha 0x64 (100 of 255, about 39%
	 * opacity).
	 */
	private void invalidEditText(EditText editText)
	{
		editText.setTextColor(Color.parseColor("#dc0000"));
		editText.setHintTextColor(Color.parseColor("#64dc0000"));
	}

	/**
	 * Undoes invalidEditText: black text and the hint color saved in onCreate.
	 */
	private void validEditText(EditText editText)
	{
		editText.setTextColor(Color.parseColor("#000000"));
		editText.setHintTextColor(hintTextColor);
	}

	private boolean isEmptyText(EditText edittext)
	{
		return (edittext.getText().toString().equals(""));
	}

	/**
	 * Sends email, both password entries, the adapter's country and city IDs, the SMS code and the
	 * full phone number, which is the region button's text followed by the phone field; e.g. "7"
	 * and "9001234567" give "79001234567".
	 */
	private void registerUser()
	{
		REST.inst.register(ActivityReg1.this, new ResponseHandler<JSONObject>(this)
		{
			@Override
			public void success(JSONObject response)
			{
				// Field values are read again when the response arrives, not captured when the
				// request was sent.
				String email = editEmail.getText().toString();
				String pass = editPass.getText().toString();
				String phone = editPhone.getText().toString();
				String token = JsonHelper.getString(response, "token");

				// The local user is created from the server token, and the credentials are then
				// set on it.
				UserModel user = Database.getInst(ActivityReg1.this).createUser(token);
				user.setEmail(email);
				user.setPassword(pass);
				user.setPhone(phone);

				Intent intent = new Intent(ActivityReg1.this, ActivityReg2.class);
				startActivity(intent);

				clearTasksHistoryBroadcast();
			}

			@Override
			public void fail(REST.Error error)
			{
				// Server error id 20 with a non-empty message gets a fixed dialog about the phone
				// number; every other error goes to the base handler.
				if (error.msg != null && !error.msg.equals("") && error.serverErrorId == 20)
				{
					Dialogs.textDialog(ActivityReg1.this, "Ошибка", "Телефонный номер уже используется");
				} else {
					super.fail(error);
				}
			}
		},
		editEmail.getText().toString(),
		editPass.getText().toString(),
		editRepeatPass.getText().toString(),
		selectCityAndCountryAdapter.getSelectedCountry().getID(),
		selectCityAndCountryAdapter.getSelectedCity().getID(),
		editSmsCode.getText().toString(),
		btnPhoneRegion.getText() + editPhone.getText().toString());
	}
}
