/*
 * Runs the sign-in screen. The login button is enabled only while both fields hold text. Tapping
 * it, if the network check passes, sends Request.login with loginHandler. That handler either
 * shows the invalid-credentials dialog for four server codes, or creates the user from the
 * returned token, saves the typed password on it and opens the task list. The registration link
 * opens the first registration step, fetching and storing the country list first when the database
 * has none. The forgot-password link opens the restore screen.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ralledor.android.mytask.activites.ActivityRestorePass;
import ru.ralledor.android.mytask.activites.tasks.ActivityTasks;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.CountryModel;
import ru.ralledor.android.mytask.database.tables.UserModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.rest.requests.Request;
import ru.ralledor.android.mytask.utils.Utils;

public class AuthActivity extends ActivityBase {

    private static final String TAG = "AuthActivity";

    private ProgressDialog progressDialog;
    /**
     * One handler is created with the activity and reused for every login tap; it reads editPass
     * again when a response arrives.
     */
    private LoginHandler loginHandler = new LoginHandler(this);
    /**
     * Kept as a field rather than a local because LoginHandler needs the password text after the
     * request returns.
     */
    private EditText editPass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_autorization);

        final TextView
                textGreeting = (TextView) findViewById(R.id.textGreeting),
                textToStart = (TextView) findViewById(R.id.textToStart);

        final EditText editLogin = (EditText) findViewById(R.id.editLogin);
        editPass = (EditText) findViewById(R.id.editPassword);

        final TextView textForgetPas = (TextView) findViewById(R.id.textForgotPass);

        final TextView textNoProblem = (TextView) findViewById(R.id.textNoProblem);

        final TextView textRegister = (TextView) findViewById(R.id.textRegister);

        final TextView textOk = (TextView) findViewById(R.id.textOk);

        final Button btnLogin = (Button) findViewById(R.id.btnLogin);

        TextView textRegistration = (TextView) findViewById(R.id.textRegister);
        // The listener also handles the response of the country request it may start, so it passes
        // itself to the REST call.
        textRegistration.setOnClickListener(new RegisterClickListener(this));

        // One watcher serves both fields and rereads both on each edit, so changing either one
        // updates the button. Example: login "a" with an empty password keeps the button disabled;
        // typing one password character enables it.
        final TextWatcher btnLoginValidator = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String
                        login = editLogin.getText().toString(),
                        pass = editPass.getText().toString();

                // Only exact emptiness is rejected; a field holding only spaces counts as filled.
                if (!login.equals("") && !pass.equals(""))
                    btnLogin.setEnabled(true);
                else
                    btnLogin.setEnabled(false);

            }
        };
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check returns false, no request is sent.
                if (Utils.checkNetworkAndShowWarn(AuthActivity.this)) {
                    // Field text is read at tap time, not taken from the watcher.
                    Request.login.call(AuthActivity.this, loginHandler, editLogin.getText().toString(), editPass.getText().toString());
                }
            }
        });
        textForgetPas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthActivity.this, ActivityRestorePass.class);
                startActivity(intent);
            }
        });
        editLogin.addTextChangedListener(btnLoginValidator);
        editPass.addTextChangedListener(btnLoginValidator);
        // Watchers fire only on text changes, so the starting state with both fields empty is set
        // here.
        btnLogin.setEnabled(false);
    }

    private void errorLoginHandler() {

        progressDialog.dismiss();

        final Resources res = getResources();

        final DialogShowText dialogText = new DialogShowText(this,
                res.getString(R.string.error), res.getString(R.string.invalidLoginOrPass));

        dialogText.show();
    }

    /**
     * Shared by the success and failure paths of LoginHandler, so both ways the server can report
     * bad credentials show the same dialog.
     */
    private void faultAuthDialog() {

        final Resources resources = getResources();

        final String title = resources.getString(R.string.titleDialogInvalidEmailOrPass);
        final String body = resources.getString(R.string.bodyDialogInvalidEmailOrPass);

        Dialogs.textDialog(this, title, body);
    }

    private class RegisterClickListener extends ResponseHandler<JSONArray> implements View.OnClickListener {

        protected RegisterClickListener(Context context) {
            super(context);
        }

        @Override
        public void onClick(View v) {

            Database.getInst(AuthActivity.this).getCountryDAO();
            final List<CountryModel> list = Database.getInst(AuthActivity.this).getCountries();

            // A null list and an empty list both mean no countries are stored; registration then
            // waits for the request's success callback.
            if (list == null || list.size() == 0) {

                REST.inst.getCountries(AuthActivity.this, this, true, true);

            } else {
                launchRegActivity();
            }

        }

        @Override
        public void success(JSONArray response) {

            // Countries are stored before launching, so the next tap finds them and skips the
            // request.
            Database.getInst(AuthActivity.this).setCountries(response);
            launchRegActivity();
        }

        private void launchRegActivity() {
            final Intent intent = new Intent(AuthActivity.this, ActivityReg1.class);
            startActivity(intent);
        }

    }

    /**
     * The server can report wrong credentials either inside a successful JSON body or in a
     * failure's message; both routes check the same four codes.
     */
    private class LoginHandler extends ResponseHandler<JSONObject> {

        protected LoginHandler(Context context) {
            super(context);
        }

        @Override
        public void success(JSONObject response) {

            // Any value other than the four codes below takes the default branch and is handled as
            // a successful login.
            int eid = ServerError.valueOf(response);

            // коды 10-13 означают неверные данные для входа
            switch (eid) {
                case ServerError.INVALID_EMAIL_OR_PASS_A:
                case ServerError.INVALID_EMAIL_OR_PASS_B:
                case ServerError.UNDEFINED_USER_A:
                case ServerError.UNDEFINED_USER_B:

                    faultAuthDialog();

                    break;

                default:

                    final String token = JsonHelper.getString(response, "token");
                    JsonHelper.getString(response, "id");

                    // The user record is built from the token, then gets the password currently in
                    // editPass.
                    final UserModel user = Database.getInst(AuthActivity.this).createUser(token);

                    user.setPassword(editPass.getText().toString());

                    Intent intent = new Intent(AuthActivity.this, ActivityTasks.class);
                    startActivity(intent);

                    clearTasksHistoryBroadcast();

                    break;

            }
        }

        @Override
        public void fail(final REST.Error error) {

            // Values below zero skip the switch; they and any code outside the four fall back to
            // ResponseHandler's own fail handling.
            final int eid = ServerError.valueOf(error.msg);

            if (eid > -1) {

                switch (eid) {
                    case ServerError.INVALID_EMAIL_OR_PASS_A:
                    case ServerError.INVALID_EMAIL_OR_PASS_B:
                    case ServerError.UNDEFINED_USER_A:
                    case ServerError.UNDEFINED_USER_B:

                        faultAuthDialog();

                        break;

                    default:
                        super.fail(error);
                }

            } else {
                super.fail(error);
            }

        }

    }
}
