/*
 * Lets the signed-in user edit their stored profile and send the edits to the server. onCreate
 * reads the user from the database, fills every field, sets up the phone-confirmation, location,
 * gender and payment helpers, and attaches one text watcher to all inputs, so any edit reruns
 * changedDataHandler. The Ready button is enabled only when some value differs from a baseline and
 * the email and city are acceptable. The baseline is held in user, currentCity, currentCountry,
 * initPhoneCode and initPhoneWitoutCode. After a successful save, completeEditHandler's callback
 * replaces that baseline with the saved values, so the button stays disabled until the next edit.
 */
package ru.ralledor.android.mytask;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import ru.ralledor.android.mytask.activites.adapters.GenderAdapter;
import ru.ralledor.android.mytask.adapters.ConfirmPhoneAdapter;
import ru.ralledor.android.mytask.adapters.SelectCityAndCountryAdapter;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.CityModel;
import ru.ralledor.android.mytask.database.tables.CountryModel;
import ru.ralledor.android.mytask.database.tables.UserModel;
import ru.ralledor.android.mytask.enums.PaymentAdapter;
import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.utils.StringUtils;
import ru.ralledor.android.mytask.utils.Utils;

public class ActivityEditProfile extends ActivityBase {
    private Button btnConfirmPhone, btnPhoneRegion, btnReady;
    private EditText editLastName, editFirstName, editEmail, editCountry,
            editCity, editVkPage, editPhone, editBirthday;

    private GenderAdapter genderAdapter;

    private SelectCityAndCountryAdapter selectCityAndCountryAdapter;
    private UserModel user;
    private CityModel currentCity;
    private CountryModel currentCountry;
    private PaymentSelector paymentSelector;

    /**
     * initPhoneCode is the country code shown on the region button, and initPhoneWitoutCode is the
     * stored phone with that code's digits removed. changedDataHandler compares the current fields
     * against both.
     */
    private String initPhoneCode;
    private String initPhoneWitoutCode;
    private int selectedPhoneRegion;

    /**
     * Returns the widget's current text as a String. It is typed as TextView so that it works for
     * both the edit fields and the region button.
     */
    private static String getS(TextView txtView) {
        return txtView.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_profile);
        // A user record must exist here, because its city, country and phone are read below
        // without null checks.
        user = Database.getInst(this).getUser();

        btnPhoneRegion = (Button) findViewById(R.id.btnPhoneRegion);
        btnReady = (Button) findViewById(R.id.btnReady);

        editEmail = (EditText) findViewById(R.id.editEmail);
        editCountry = (EditText) findViewById(R.id.editLivingCountry);
        editCity = (EditText) findViewById(R.id.editCity);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editFirstName = (EditText) findViewById(R.id.editFirstName);
        editLastName = (EditText) findViewById(R.id.editLastName);
        editBirthday = (EditText) findViewById(R.id.editBirthday);
        editVkPage = (EditText) findViewById(R.id.editVkPage);

        btnConfirmPhone = (Button) findViewById(R.id.btnConfirmPhone);
        RadioButton rButtonMale = (RadioButton) findViewById(R.id.radioMale);
        RadioButton radioFemale = (RadioButton) findViewById(R.id.radioFemale);

        paymentSelector = new PaymentSelector(this);
        paymentSelector.fillData();

        btnReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeEditHandler();
            }
        });

        // The button starts disabled because the fields are about to be filled with exactly the
        // baseline values, so nothing differs yet.
        btnReady.setEnabled(false);

        String phone = user.getPhone();
        currentCity = user.getCity();
        currentCountry = user.getCountry();
        // The country's code becomes the initial phone region on the button.
        initPhoneCode = currentCountry.code;

        btnPhoneRegion.setText(initPhoneCode);
        editEmail.setText(user.getEmail());

        editCity.setText(currentCity.getName());
        editCountry.setText(currentCountry.getName());

        // For example, with code "+7" and stored phone "79161234567", codeWithoutPlus is "7" and
        // replaceFirst leaves "9161234567" in the phone field.
        String codeWithoutPlus = initPhoneCode.replaceFirst("\\+", "");
        initPhoneWitoutCode = phone.replaceFirst(codeWithoutPlus, "");

        editPhone.setText(initPhoneWitoutCode);
        editFirstName.setText(user.getFirstName());
        editLastName.setText(user.getLastName());
        editBirthday.setText(Utils.fromUnix(user.getBirthday(), "dd.MM.yyyy"));
        editVkPage.setText(user.getVkPage());

        new ConfirmPhoneAdapter(this, btnPhoneRegion, editPhone, btnConfirmPhone);
        selectCityAndCountryAdapter = new SelectCityAndCountryAdapter(this, editCountry, editCity);
        // Seeds the selector with the stored location, which completeEditHandler later reads back
        // through getSelectedCity and getSelectedCountry.
        selectCityAndCountryAdapter.setSelectedLocation(currentCountry, currentCity);

        // Radio buttons fire no text watcher, so gender changes rerun the same check through this
        // callback.
        genderAdapter = new GenderAdapter(rButtonMale, radioFemale, user.getGender(), new EventHandler() {
            @Override
            public void handle(int eventId, Object eventData) {
                changedDataHandler();
            }
        });

        Snippets.birthdayDialog(editBirthday, this);

        // Only afterTextChanged does any work: once the text has settled, it reruns the change
        // check.
        TextWatcher changeDataWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changedDataHandler();
            }
        };

        editEmail.addTextChangedListener(changeDataWatcher);
        editCity.addTextChangedListener(changeDataWatcher);
        editCountry.addTextChangedListener(changeDataWatcher);
        editPhone.addTextChangedListener(changeDataWatcher);
        // The region button is watched as well, so picking a different phone code counts as a
        // change even if the number stays the same.
        btnPhoneRegion.addTextChangedListener(changeDataWatcher);
        editFirstName.addTextChangedListener(changeDataWatcher);
        editLastName.addTextChangedListener(changeDataWatcher);
        editBirthday.addTextChangedListener(changeDataWatcher);
        editVkPage.addTextChangedListener(changeDataWatcher);

        paymentSelector.addTextChangedListener(changeDataWatcher);
    }

    /**
     * Enables Ready only if at least one value differs from the baseline, the email is valid and
     * the city is not empty. For example, changing only the last name with a valid email enables
     * it, while clearing the city disables it whatever else changed.
     */
    private void changedDataHandler() {
        boolean isCityNotEmpty = !TextUtils.isEmpty(getS(editCity));

        boolean isEmailValid = StringUtils.validateEmail(getS(editEmail));
        boolean sameEmail = editEmail.getText().toString().equals(user.getEmail());

        // The city comparison ignores case, so "moscow" against a stored "Moscow" is not a change.
        // The country comparison is case-sensitive.
        boolean sameCity = editCity.getText().toString().toLowerCase().equals(currentCity.getName().toLowerCase());

        boolean sameCountry = editCountry.getText().toString().equals(currentCountry.getName());
        boolean samePhone = editPhone.getText().toString().equals(initPhoneWitoutCode);
        boolean samePhoneRegion = btnPhoneRegion.getText().toString().equals(initPhoneCode);

        boolean sameFirstName = editFirstName.getText().toString().equals(user.getFirstName());
        boolean sameLastName = editLastName.getText().toString().equals(user.getLastName());
        // The birthday is compared as "dd.MM.yyyy" text, the same format used to fill the field in
        // onCreate.
        boolean sameBirthday = editBirthday.getText().toString().equals(Utils.fromUnix(user.getBirthday(), "dd.MM.yyyy"));
        boolean sameVkPage = editVkPage.getText().toString().equals(user.getVkPage());
        boolean samePayment = (!paymentSelector.isChanged());

        boolean isGenderChanged = genderAdapter.isChanged();

        if ((sameEmail && sameCity && sameCountry && samePhone && samePhoneRegion
                && sameFirstName && sameLastName && sameBirthday && sameVkPage && samePayment && !isGenderChanged)
                || !isEmailValid || !isCityNotEmpty) {

            btnReady.setEnabled(false);
        } else {
            btnReady.setEnabled(true);
        }
    }

    /**
     * Every field is sent on each save, not only the changed ones. Payment data is added only when
     * the selector reports a selection.
     */
    private void completeEditHandler() {
        HashMap<String, Object> updatedFields = new HashMap<>();

        updatedFields.put("email", editEmail.getText().toString());
        updatedFields.put("firstname", getS(editFirstName));
        updatedFields.put("lastname", getS(editLastName));

        /// обрезаем + из кода региона и добавляем к номеру телефона
        String phone = (getS(btnPhoneRegion).replaceFirst("\\+", "")) + getS(editPhone);
        updatedFields.put("phone", phone);

        // Turns the "dd.MM.yyyy" text back into a timestamp, reversing the formatting done in
        // onCreate.
        updatedFields.put("birthday", Utils.stringToTimestamp(getS(editBirthday), "dd.MM.yyyy"));
        updatedFields.put("vk", getS(editVkPage));
        // The ids come from the selector's chosen models, not from the text typed into the city
        // and country fields.
        updatedFields.put("cityId", selectCityAndCountryAdapter.getSelectedCity().getID());
        updatedFields.put("countryId", selectCityAndCountryAdapter.getSelectedCountry().getID());
        if (paymentSelector.isSelected()) {
            updatedFields.put("payments", paymentSelector.getRawData());
        }

        REST.inst.updateProfile(this, new ResponseHandler(this) {
            @Override
            public void success(Object response) {
                // Only a null response is treated as a completed update. Any other response leaves
                // the baseline and the button as they were.
                if (response == null) {
                    // The saved record becomes the one that later edits are compared with.
                    user = Database.getInst(ActivityEditProfile.this).getUser();
                    currentCity = selectCityAndCountryAdapter.getSelectedCity();
                    currentCountry = selectCityAndCountryAdapter.getSelectedCountry();
                    initPhoneCode = getS(btnPhoneRegion);
                    initPhoneWitoutCode = getS(editPhone);
                    // The phone is rebuilt the same way as in the request, so the stored value
                    // matches what was sent.
                    String phone = (getS(btnPhoneRegion).replaceFirst("\\+", "")) + getS(editPhone);

                    user.setEmail(getS(editEmail));
                    user.setPhone(phone);
                    user.setFirstName(getS(editFirstName));
                    user.setLastName(getS(editLastName));
                    user.setBirthday(Utils.stringToTimestamp(getS(editBirthday), "dd.MM.yyyy"));
                    user.setVKPage(getS(editVkPage));
                    user.setCity(selectCityAndCountryAdapter.getSelectedCity());
                    user.setCountry(selectCityAndCountryAdapter.getSelectedCountry());
                    // Gender goes only to the local record, as in registration.
                    if (genderAdapter.getGender() != null)
                        user.setGender(genderAdapter.getGender());

                    if (paymentSelector.isSelected()) {
                        PaymentAdapter selected = paymentSelector.getSelected();
                        user.setPaymentId(selected.getDatabaseId());
                        user.setPaymentData(selected.getData());
                    }

                    // After the baseline update every field equals it again, so Ready is disabled
                    // until the next edit.
                    btnReady.setEnabled(false);
                    Toast.makeText(ActivityEditProfile.this, R.string.toastProfileUpdated, Toast.LENGTH_SHORT).show();
                }
            }
        }, true, updatedFields);
    }

}
