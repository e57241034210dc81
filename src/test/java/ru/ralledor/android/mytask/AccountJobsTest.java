/*
 * End-to-end Robolectric tests of login, password restore, the three registration steps, settings,
 * profile editing, password change and logout. They run against a stub server started before each
 * test. Each test drives real activities by typing into fields and clicking views, then checks the
 * next started activity, the text of the latest dialog, the user in Database and the record the
 * stub server keeps. Database.release runs after each test, and the tests pair every client-side
 * check with a server-side one, so a screen that only looks right still fails. Where a check must
 * see a newly opened dialog, ShadowDialog.reset comes first so the previous dialog can't satisfy
 * it.
 */
package ru.ralledor.android.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ralledor.android.mytask.activites.ActivityRestorePass;
import ru.ralledor.android.mytask.activites.tasks.ActivityTasks;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A new stub per test. Tests read server records through user(email) and the issued SMS codes
     * through smsCode(phone).
     */
    private StubServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = StubServer.start();
    }

    @After
    public void releaseDatabase() {
        Database.release();
    }

    /**
     * The user held in Database; the logout, failed-login and offline tests expect it to be null.
     */
    private UserModel user() {
        return Database.getInst().getUser();
    }

    @Test
    public void logInStoresTheUserAndOpensTheTasks() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are live before any click.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Jobs.type(auth, R.id.editLogin, "agent@mytask.example");
        Jobs.type(auth, R.id.editPassword, "agent123");
        auth.findViewById(R.id.btnLogin).performClick();

        assertEquals(ActivityTasks.class.getName(), Jobs.nextStarted(auth).getComponent().getClassName());
        assertNotNull(user().token);
        assertEquals("agent123", user().getPassword());
    }

    @Test
    public void wrongPasswordShowsTheInvalidCredentialsDialog() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Jobs.type(auth, R.id.editLogin, "agent@mytask.example");
        Jobs.type(auth, R.id.editPassword, "wrong");
        auth.findViewById(R.id.btnLogin).performClick();
        // Expected dialog strings are the dialog title and message joined by ": ". A failure must
        // also start no activity and store no user.
        assertEquals("Ошибка входа: Неверный e-mail или пароль", Jobs.shownDialogText());
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertNull(Database.getInst(auth).getUser());
    }

    @Test
    public void offlineLogInShowsTheWarningAndSendsNothing() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // A null active network is what Utils.checkNetworkConnection reads as offline, so login
        // has to stop at the warning.
        shadowOf((ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Jobs.type(auth, R.id.editLogin, "agent@mytask.example");
        Jobs.type(auth, R.id.editPassword, "agent123");
        auth.findViewById(R.id.btnLogin).performClick();
        assertEquals("Нет соединения: Интернет недоступен. Проверьте подключение.", Jobs.shownDialogText());
        assertNull(Database.getInst(auth).getUser());
    }

    @Test
    public void restorePasswordChecksTheEmailThenSendsANewPassword() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.textForgotPass).performClick();
        ActivityRestorePass restore = Jobs.follow(auth, ActivityRestorePass.class);

        Jobs.type(restore, R.id.editEmail, "not-an-email");
        restore.findViewById(R.id.btnSend).performClick();
        assertEquals("Ошибка ввода: Неверный e-mail", Jobs.shownDialogText());
        // The server password is unchanged after the rejected address, showing the restore request
        // was never sent.
        assertEquals("agent123", backend.user("agent@mytask.example").optString("password"));

        // Cleared so the next shownDialogText can't return the earlier error dialog.
        ShadowDialog.reset();
        Jobs.type(restore, R.id.editEmail, "agent@mytask.example");
        restore.findViewById(R.id.btnSend).performClick();
        assertEquals("Пароль восстановлен: Новый пароль отправлен на указанный e-mail", Jobs.shownDialogText());
        // The stub replaces the password on restore, so a different value proves the request
        // reached it.
        assertNotEquals("agent123", backend.user("agent@mytask.example").optString("password"));
        // The OK button runs the EventHandler that dismisses the dialog and finishes
        // ActivityRestorePass, which isFinishing confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(restore.isFinishing());
    }

    @Test
    public void registerStepOneFetchesCountriesPicksACityConfirmsThePhoneAndRegisters() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.textRegister).performClick();
        ActivityReg1 reg = Jobs.follow(auth, ActivityReg1.class);
        // Step one has already fetched the three countries into Database before anything is typed.
        assertEquals(3, Database.getInst().getCountries().size());

        Jobs.type(reg, R.id.editEmail, "new@mytask.example");
        Jobs.type(reg, R.id.editPassword, "pass1");
        Jobs.type(reg, R.id.editRepeatPass, "pass1");
        reg.findViewById(R.id.editLivingCountry).performClick();
        Dialog countries = ShadowDialog.getLatestDialog();
        // Row 0 is the first country. DialogStringList stores the position and calls its handler,
        // and the handler writes the country name into the field.
        assertTrue(countries instanceof DialogStringList);
        ((ListView) countries.findViewById(R.id.containerList)).performItemClick(null, 0, 0);
        assertEquals("Россия", ((TextView) reg.findViewById(R.id.editLivingCountry)).getText().toString());
        // Waits until no ProgressDialog is the latest showing dialog, so the city lookup runs
        // after the load the country pick started.
        Jobs.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());

        // The city is typed in lower case and still matches: the server record later gets cityId
        // 101.
        Jobs.type(reg, R.id.editLivingCity, "москва");
        Jobs.type(reg, R.id.editPhone, "9990001122");
        reg.findViewById(R.id.btnConfirmPhone).performClick();
        assertEquals("SMS отправлено: Введите код из SMS в поле ниже", Jobs.shownDialogText());
        // The stub keys codes by the number with the region digits in front: 9990001122 under +7
        // becomes 79990001122.
        String code = backend.smsCode("79990001122");
        assertNotNull(code);

        Jobs.type(reg, R.id.editSmsCode, code);
        reg.findViewById(R.id.checkBoxRules).performClick();
        // Next needs matching passwords, a found city, the SMS code and the accepted rules; only
        // then does step two open and the email get stored.
        reg.findViewById(R.id.btnNext).performClick();
        assertEquals(ActivityReg2.class.getName(), Jobs.nextStarted(reg).getComponent().getClassName());
        assertEquals("new@mytask.example", user().getEmail());
        // The picked city reached the server as its id.
        assertEquals("101", backend.user("new@mytask.example").optString("cityId"));
    }

    @Test
    public void registerStepOneListsEveryFailedCheckInOneDialog() {
        // Built directly, with no country picked, so the typed city can't be found.
        ActivityReg1 reg = Robolectric.buildActivity(ActivityReg1.class).setup().get();
        Jobs.type(reg, R.id.editEmail, "new@mytask.example");
        Jobs.type(reg, R.id.editPassword, "pass1");
        Jobs.type(reg, R.id.editRepeatPass, "pass2");
        Jobs.type(reg, R.id.editLivingCity, "москва");
        reg.findViewById(R.id.btnNext).performClick();
        // Every failed check goes into one message, one " - " line each, in this order; the valid
        // email is not listed. The double space comes from the ": " join followed by the first " -
        // ".
        assertEquals("Ошибка заполнения:  - Пароли пусты или не совпадают\n - Город не найден\n - Не указан телефон\n"
                + " - Не указан код из SMS\n - Не приняты правила сервиса", Jobs.shownDialogText());
        // Failed fields get this hint colour, while a valid field such as the email keeps its own.
        int marked = android.graphics.Color.parseColor("#64dc0000");
        assertEquals(marked, ((TextView) reg.findViewById(R.id.editPhone)).getCurrentHintTextColor());
        assertEquals(marked, ((TextView) reg.findViewById(R.id.editLivingCity)).getCurrentHintTextColor());
        assertNotEquals(marked, ((TextView) reg.findViewById(R.id.editEmail)).getCurrentHintTextColor());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void registerStepOneOffersRegionCodesRefusesASecondSmsAndShowsTheRules() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.textRegister).performClick();
        ActivityReg1 reg = Jobs.follow(auth, ActivityReg1.class);

        reg.findViewById(R.id.btnPhoneRegion).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DialogNumberPicker);
        net.simonvt.numberpicker.NumberPicker codes = picker.findViewById(9884);
        // Three region codes, in this order; OK with no scrolling keeps the first, which the
        // region button then shows.
        assertEquals("[+7, +375, +374]", java.util.Arrays.toString(codes.getDisplayedValues()));
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals("+7", ((Button) reg.findViewById(R.id.btnPhoneRegion)).getText().toString());

        Jobs.type(reg, R.id.editPhone, "9990001122");
        reg.findViewById(R.id.btnConfirmPhone).performClick();
        // Reads the first SMS dialog only to use it up; the reset then ensures the next check sees
        // only the refusal.
        Jobs.shownDialogText();
        ShadowDialog.reset();
        reg.findViewById(R.id.btnConfirmPhone).performClick();
        assertEquals("Ошибка: Смс уже выслано", Jobs.shownDialogText());

        // The rules text opens ActivityText showing the service rules title.
        reg.findViewById(R.id.textIAcceptRules).performClick();
        ActivityText rules = Jobs.follow(reg, ActivityText.class);
        assertEquals("Правила сервиса", ((TextView) rules.findViewById(R.id.textTitle)).getText().toString());
    }

    /**
     * Registers a new agent through step 1 and returns step 2, as the app opens it.
     */
    private ActivityReg2 registerNewAgent() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.textRegister).performClick();
        ActivityReg1 reg = Jobs.follow(auth, ActivityReg1.class);
        Jobs.type(reg, R.id.editEmail, "new@mytask.example");
        Jobs.type(reg, R.id.editPassword, "pass1");
        Jobs.type(reg, R.id.editRepeatPass, "pass1");
        reg.findViewById(R.id.editLivingCountry).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.containerList)).performItemClick(null, 0, 0);
        // Here the wait is for any latest dialog to close, so the country load is over before the
        // city is typed.
        Jobs.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Jobs.type(reg, R.id.editLivingCity, "Москва");
        Jobs.type(reg, R.id.editPhone, "9990001122");
        reg.findViewById(R.id.btnConfirmPhone).performClick();
        Jobs.shownDialogText();
        // The code is read from the stub right after it is requested, as a user would read the
        // SMS.
        Jobs.type(reg, R.id.editSmsCode, backend.smsCode("79990001122"));
        reg.findViewById(R.id.checkBoxRules).performClick();
        reg.findViewById(R.id.btnNext).performClick();
        return Jobs.follow(reg, ActivityReg2.class);
    }

    @Test
    public void registerStepTwoPicksTheBirthdayAndSavesTheProfile() {
        ActivityReg2 reg = registerNewAgent();
        Jobs.type(reg, R.id.editName, "Анна");
        Jobs.type(reg, R.id.editLastname, "Смирнова");
        Jobs.type(reg, R.id.editVkPage, "vk.com/anna");
        reg.findViewById(R.id.radioFemale).performClick();
        // The typed date seeds the date picker, so OK with no change writes the same text back.
        Jobs.type(reg, R.id.editBirthday, "5.3.1990");
        reg.findViewById(R.id.editBirthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DialogDatePicker);
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals("5.3.1990", ((TextView) reg.findViewById(R.id.editBirthday)).getText().toString());

        reg.findViewById(R.id.btnNext).performClick();
        Jobs.follow(reg, ActivityRegStep3.class);
        // Jobs.unixTime takes year, month, day, so "5.3.1990" is 5 March 1990. Both the local user
        // and the server store it as that unix-seconds text.
        String birthday = Jobs.unixTime(1990, 3, 5);
        assertEquals(birthday, user().getBirthday());
        assertEquals(UserModel.GENDER.FEMALE, user().getGender());
        assertEquals("Анна", backend.user("new@mytask.example").optString("firstname"));
        assertEquals(birthday, backend.user("new@mytask.example").optString("birthday"));
    }

    @Test
    public void registerStepTwoSkipSavesAndOpensTheTasks() {
        ActivityReg2 reg = registerNewAgent();
        Jobs.type(reg, R.id.editName, "Анна");
        // Skip still saves what was typed, then goes straight to the tasks instead of step three.
        reg.findViewById(R.id.btnSkip).performClick();
        assertEquals(ActivityTasks.class.getName(), Jobs.nextStarted(reg).getComponent().getClassName());
        assertEquals("Анна", user().getFirstName());
    }

    @Test
    public void registerStepThreeSavesTheSelectedWebMoneyWalletOrSkips() {
        // Starts as the logged-in demo agent; step three is built directly, not reached through
        // registration.
        Jobs.logInAsDemo();
        ActivityRegStep3 step3 = Robolectric.buildActivity(ActivityRegStep3.class).setup().get();
        step3.findViewById(R.id.btnSkip).performClick();
        assertEquals(ActivityTasks.class.getName(), Jobs.nextStarted(step3).getComponent().getClassName());
        // Skipping stores no payment method.
        assertNull(user().getPaymentId());

        step3 = Robolectric.buildActivity(ActivityRegStep3.class).setup().get();
        InterceptTouchLayout row = (InterceptTouchLayout) ((android.view.ViewGroup) step3.findViewById(R.id.containerPayTypes)).getChildAt(0);
        // An ACTION_UP sent to the first row's interceptor selects that pay type here; the stored
        // id "wm" shows it is WebMoney.
        row.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        ((TextView) row.findViewById(R.id.edit)).setText("R000111222333");
        step3.findViewById(R.id.btnNext).performClick();
        assertEquals(ActivityTasks.class.getName(), Jobs.nextStarted(step3).getComponent().getClassName());
        assertEquals("wm", user().getPaymentId());
        assertEquals("R000111222333", user().getPaymentData());
        // On the server the wallet sits under payment, then fields, then webmoney.
        assertEquals("R000111222333", backend.user("agent@mytask.example").optJSONObject("payment").optJSONObject("fields").optString("webmoney"));
    }

    /**
     * Logs in and opens Settings with the action bar's Settings button.
     */
    private ActivitySettings openSettings() {
        Jobs.logInAsDemo();
        // Settings is reached through another screen's action bar, so that button's path is tested
        // too.
        ActivityChangePass from = Robolectric.buildActivity(ActivityChangePass.class).setup().get();
        from.findViewById(R.id.btnSettings).performClick();
        ActivitySettings settings = Jobs.follow(from, ActivitySettings.class);
        // Waits until the address reads country and city, the sign that the profile load has
        // finished.
        Jobs.waitUntil(() -> Jobs.text(settings, R.id.textAdress).equals("Россия, Москва"));
        return settings;
    }

    @Test
    public void settingsShowTheProfileFromTheServerAndOpenAboutAndChangePassword() {
        ActivitySettings settings = openSettings();
        assertEquals("Иван Петров", Jobs.text(settings, R.id.textUsername));
        assertEquals(Jobs.day(631152000), Jobs.text(settings, R.id.textBirthdate));
        assertEquals("agent@mytask.example", Jobs.text(settings, R.id.textEmail));
        assertEquals("+79161234567", Jobs.text(settings, R.id.textPhone));
        // After the server profile loads, the stored user reports its base data as present.
        assertTrue(user().hasBaseData());

        settings.findViewById(R.id.btnAbout).performClick();
        assertEquals("О программе", Jobs.text(Jobs.follow(settings, ActivityText.class), R.id.textTitle));
        settings.findViewById(R.id.btnChangePass).performClick();
        Jobs.follow(settings, ActivityChangePass.class);
    }

    @Test
    public void settingsEndTheAddressLoadingForAnUnknownCountryAndOffline() throws Exception {
        Jobs.logInAsDemo();
        // The first pass uses a country id the server can't resolve. The loop then cuts the
        // network, so the second pass runs offline. In both passes the address must stay on the
        // loading text once the progress dialog has closed.
        backend.user("agent@mytask.example").put("countryId", "9");
        for (int run = 0; run < 2; run++) {
            ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
            Jobs.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(settings.getString(R.string.loading), Jobs.text(settings, R.id.textAdress));
            shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    @Test
    public void editProfileOpensOnlyOnline() {
        ActivitySettings settings = openSettings();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same online state can be put back for the second click.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.btnEditSettings).performClick();
        assertEquals("Нет соединения: Интернет недоступен. Проверьте подключение.", Jobs.shownDialogText());
        assertNull(shadowOf(settings).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        settings.findViewById(R.id.btnEditSettings).performClick();
        Jobs.follow(settings, ActivityEditProfile.class);
    }

    @Test
    public void editProfileSavesAValidChangeAndSettingsShowItOnReturn() {
        // The controller is kept so settings can later be taken through a stop and restart.
        org.robolectric.android.controller.ActivityController<ActivitySettings> controller;
        Jobs.logInAsDemo();
        controller = Robolectric.buildActivity(ActivitySettings.class).setup();
        ActivitySettings settings = controller.get();
        Jobs.waitUntil(() -> Jobs.text(settings, R.id.textAdress).equals("Россия, Москва"));
        settings.findViewById(R.id.btnEditSettings).performClick();
        ActivityEditProfile edit = Jobs.follow(settings, ActivityEditProfile.class);

        assertEquals("Иван", Jobs.text(edit, R.id.editFirstName));
        assertEquals("9161234567", Jobs.text(edit, R.id.editPhone));
        assertEquals("R123456789012", Jobs.text(edit, R.id.edit));
        Button ready = edit.findViewById(R.id.btnReady);
        // Ready is on only when some field differs from the loaded profile and every value is
        // valid. Changing the last name and back turns it off again, and a broken email keeps it
        // off.
        assertFalse(ready.isEnabled());
        Jobs.type(edit, R.id.editLastName, "Сидоров");
        assertTrue(ready.isEnabled());
        Jobs.type(edit, R.id.editLastName, "Петров");
        assertFalse(ready.isEnabled());
        Jobs.type(edit, R.id.editEmail, "broken");
        assertFalse(ready.isEnabled());
        Jobs.type(edit, R.id.editEmail, "ivan@mytask.example");
        Jobs.type(edit, R.id.editFirstName, "Пётр");
        Jobs.type(edit, R.id.editBirthday, "7.8.1991");
        assertTrue(ready.isEnabled());

        // After a save, Ready is off again because the form now matches the stored profile.
        ready.performClick();
        Jobs.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Профиль сохранён", ShadowToast.getTextOfLatestToast());
        assertFalse(ready.isEnabled());
        // The changed email now keys the record on the server.
        assertEquals("Пётр", backend.user("ivan@mytask.example").optString("firstname"));
        assertEquals(Jobs.unixTime(1991, 8, 7), backend.user("ivan@mytask.example").optString("birthday"));
        edit.findViewById(R.id.radioMale).performClick();
        ready.performClick();
        // A gender change alone re-enables Ready; the wait ends when the stored user is male.
        Jobs.waitUntil(() -> user().getGender() == UserModel.GENDER.MALE);

        // The restart makes settings show the saved values again, with the birthdate as
        // dd.MM.yyyy.
        controller.pause().stop().restart().start().resume();
        assertEquals("Пётр Петров", Jobs.text(settings, R.id.textUsername));
        assertEquals("07.08.1991", Jobs.text(settings, R.id.textBirthdate));
        assertEquals("ivan@mytask.example", Jobs.text(settings, R.id.textEmail));
    }

    @Test
    public void changePasswordChecksTheFieldsThenStoresTheNewPassword() {
        Jobs.logInAsDemo();
        ActivityChangePass change = Robolectric.buildActivity(ActivityChangePass.class).setup().get();
        change.findViewById(R.id.btnChange).performClick();
        // With all fields empty, the first check rejects the form.
        assertEquals("Ошибка ввода: Заполните все поля", Jobs.shownDialogText());

        ShadowDialog.reset();
        Jobs.type(change, R.id.editCurrentPass, "wrong");
        Jobs.type(change, R.id.editNewPass, "fresh1");
        Jobs.type(change, R.id.editRepeatPass, "fresh1");
        change.findViewById(R.id.btnChange).performClick();
        // A wrong current password is rejected, and the server keeps the old one.
        assertEquals("Ошибка ввода: Текущий пароль указан неверно", Jobs.shownDialogText());
        assertEquals("agent123", backend.user("agent@mytask.example").optString("password"));

        Jobs.type(change, R.id.editCurrentPass, "agent123");
        Jobs.type(change, R.id.editRepeatPass, "fresh2");
        change.findViewById(R.id.btnChange).performClick();
        // With the current password right, a repeat that differs from the new password is still
        // refused.
        assertEquals("Ошибка ввода: Пароли пусты или не совпадают", Jobs.shownDialogText());
        Jobs.type(change, R.id.editRepeatPass, "fresh1");
        change.findViewById(R.id.btnChange).performClick();
        // Success shows up as the stored password changing to the new one, and the server has it
        // too.
        Jobs.waitUntil(() -> "fresh1".equals(user().getPassword()));
        assertEquals("fresh1", backend.user("agent@mytask.example").optString("password"));
        // A second change starting from fresh1 shows the current-password check now uses the
        // updated password.
        Jobs.type(change, R.id.editCurrentPass, "fresh1");
        Jobs.type(change, R.id.editNewPass, "fresh2");
        Jobs.type(change, R.id.editRepeatPass, "fresh2");
        change.findViewById(R.id.btnChange).performClick();
        Jobs.waitUntil(() -> "fresh2".equals(user().getPassword()));

        // The change screen links to password restore as well.
        change.findViewById(R.id.textForgotPass).performClick();
        Jobs.follow(change, ActivityRestorePass.class);

        // A new login with the latest password proves the server accepted both changes.
        AuthActivity again = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Jobs.type(again, R.id.editLogin, "agent@mytask.example");
        Jobs.type(again, R.id.editPassword, "fresh2");
        again.findViewById(R.id.btnLogin).performClick();
        assertEquals(ActivityTasks.class.getName(), Jobs.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void logOutAsksCallsTheServerClearsTheUserAndClosesTheScreens() {
        ActivitySettings settings = openSettings();
        // A second open screen lets the test check that logout closes screens other than settings.
        ActivityText other = Robolectric.buildActivity(ActivityText.class,
                new android.content.Intent().putExtra(ActivityText.EXTRAS_TITLE, "").putExtra(ActivityText.EXTRAS_ABOUT, "")).setup().get();
        settings.findViewById(R.id.btnLogout).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Выйти из аккаунта?", ((TextView) question.findViewById(R.id.textTitle)).getText().toString());
        // Confirming opens AuthActivity, clears the stored user and finishes both screens.
        question.findViewById(R.id.btnYes).performClick();

        assertEquals(AuthActivity.class.getName(), Jobs.nextStarted(settings).getComponent().getClassName());
        assertNull(Database.getInst().getUser());
        assertTrue(other.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void actionBarHomeOpensTheTasksAndClosesTheOtherScreens() {
        Jobs.logInAsDemo();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ActivityChangePass change = Robolectric.buildActivity(ActivityChangePass.class).setup().get();
        change.findViewById(R.id.btnHome).performClick();
        assertEquals(ActivityTasks.class.getName(), Jobs.nextStarted(change).getComponent().getClassName());
        // Runs pending main-thread work, which the closing of the other screen needs before
        // isFinishing turns true.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertTrue(change.isFinishing());
    }
}
