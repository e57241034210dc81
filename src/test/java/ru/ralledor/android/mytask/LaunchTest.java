/*
 * Checks the app's first two screens. The logo screen hands over to the log-in screen and
 * finishes, and the log-in button is enabled only while both the login and password fields hold
 * text. Database.release runs after the test whether it passes or not.
 */
package ru.ralledor.android.mytask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ralledor.android.mytask.database.Database;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void releaseDatabase() {
        Database.release();
    }

    @Test
    public void logoLeadsToLogInWhoseButtonNeedsBothFields() {
        ActivityLogo logo = Robolectric.buildActivity(ActivityLogo.class).setup().get();
        AuthActivity auth = Jobs.follow(logo, AuthActivity.class);
        // follow has already consumed the hand-over intent; the logo may finish later, so that is
        // waited for.
        Jobs.waitUntil(logo::isFinishing);

        Button btnLogin = auth.findViewById(R.id.btnLogin);
        assertFalse(btnLogin.isEnabled());
        ((EditText) auth.findViewById(R.id.editLogin)).setText("agent@example.com");
        // The login field alone is not enough, and clearing it after both were set disables the
        // button again.
        assertFalse(btnLogin.isEnabled());
        ((EditText) auth.findViewById(R.id.editPassword)).setText("secret");
        assertTrue(btnLogin.isEnabled());
        ((EditText) auth.findViewById(R.id.editLogin)).setText("");
        assertFalse(btnLogin.isEnabled());
    }
}
