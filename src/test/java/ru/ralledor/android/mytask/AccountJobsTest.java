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
import ru.ralledor.android.mytask.utils.Utils;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = StubServer.start();
    }

    @After
    public void releaseDatabase() {
        Database.release();
    }

    private UserModel user() {
        return Database.getInst().getUser();
    }

    @Test
    public void logInStoresTheUserAndOpensTheTasks() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Jobs.type(auth, R.id.editLogin, "agent@mytask.example");
        Jobs.type(auth, R.id.editPassword, "agent123");
        auth.findViewById(R.id.btnLogin).performClick();

        assertEquals(ActivityTasks.class.getName(), Jobs.nextStarted(auth).getComponent().getClassName());
        assertNotNull(user().token);
        assertEquals("agent123", user().getPassword());
    }

    @Test
    public void wrongPasswordAndUnknownEmailShowTheInvalidCredentialsDialog() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Jobs.type(auth, R.id.editLogin, "agent@mytask.example");
        Jobs.type(auth, R.id.editPassword, "wrong");
        auth.findViewById(R.id.btnLogin).performClick();
        assertEquals("Ошибка входа: Неверный e-mail или пароль", Jobs.shownDialogText());

        ShadowDialog.reset();
        Jobs.type(auth, R.id.editLogin, "nobody@mytask.example");
        auth.findViewById(R.id.btnLogin).performClick();
        assertEquals("Ошибка входа: Неверный e-mail или пароль", Jobs.shownDialogText());
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertNull(Database.getInst(auth).getUser());
    }

    @Test
    public void offlineLogInShowsTheWarningAndSendsNothing() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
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
        assertEquals("agent123", backend.user("agent@mytask.example").optString("password"));

        ShadowDialog.reset();
        Jobs.type(restore, R.id.editEmail, "agent@mytask.example");
        restore.findViewById(R.id.btnSend).performClick();
        assertEquals("Пароль восстановлен: Новый пароль отправлен на указанный e-mail", Jobs.shownDialogText());
        assertNotEquals("agent123", backend.user("agent@mytask.example").optString("password"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(restore.isFinishing());
    }

    @Test
    public void registerStepOneFetchesCountriesPicksACityConfirmsThePhoneAndRegisters() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.textRegister).performClick();
        ActivityReg1 reg = Jobs.follow(auth, ActivityReg1.class);
        assertEquals(3, Database.getInst().getCountries().size());

        Jobs.type(reg, R.id.editEmail, "new@mytask.example");
        Jobs.type(reg, R.id.editPassword, "pass1");
        Jobs.type(reg, R.id.editRepeatPass, "pass1");
        reg.findViewById(R.id.editLivingCountry).performClick();
        Dialog countries = ShadowDialog.getLatestDialog();
        assertTrue(countries instanceof DialogStringList);
        ((ListView) countries.findViewById(R.id.containerList)).performItemClick(null, 0, 0);
        assertEquals("Россия", ((TextView) reg.findViewById(R.id.editLivingCountry)).getText().toString());
        Jobs.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());

        Jobs.type(reg, R.id.editLivingCity, "москва");
        Jobs.type(reg, R.id.editPhone, "9990001122");
        reg.findViewById(R.id.btnConfirmPhone).performClick();
        assertEquals("SMS отправлено: Введите код из SMS в поле ниже", Jobs.shownDialogText());
        String code = backend.smsCode("79990001122");
        assertNotNull(code);

        Jobs.type(reg, R.id.editSmsCode, code);
        reg.findViewById(R.id.checkBoxRules).performClick();
        reg.findViewById(R.id.btnNext).performClick();
        assertEquals(ActivityReg2.class.getName(), Jobs.nextStarted(reg).getComponent().getClassName());
        assertEquals("new@mytask.example", user().getEmail());
        assertEquals("101", backend.user("new@mytask.example").optString("cityId"));
    }
}
