/*
 * Password change screen. It reads three fields, checks them against the user loaded from the
 * database, and sends the new password to the server through REST. The new password is written
 * into that user object only on success. A link opens the restore-password screen instead.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.ralledor.android.mytask.activites.ActivityRestorePass;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.UserModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public class ActivityChangePass extends ActivityBase {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.act_changepass);

        TextView textDescription = (TextView) findViewById(R.id.textDescription);
        TextView textForgotPass = (TextView) findViewById(R.id.textForgotPass);
        final EditText editCurrentPass = (EditText) findViewById(R.id.editCurrentPass);
        final EditText editNewPass = (EditText) findViewById(R.id.editNewPass);
        final EditText editRepeatPass = (EditText) findViewById(R.id.editRepeatPass);
        Button btnChange = (Button) findViewById(R.id.btnChange);

        Fonts.setFont(this, textDescription, "fonts/PT_Sans-Web-Regular.ttf");
        Fonts.setFont(this, textForgotPass, "fonts/PT_Sans-Web-Regular.ttf");
        Fonts.setFont(this, editCurrentPass, "fonts/PT_Sans-Web-Regular.ttf");
        Fonts.setFont(this, editNewPass, "fonts/PT_Sans-Web-Regular.ttf");
        Fonts.setFont(this, editRepeatPass, "fonts/PT_Sans-Web-Regular.ttf");
        Fonts.setFont(this, btnChange, "fonts/PT_Sans-Web-Bold.ttf");

        textForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityRestorePass.class);
                startActivity(intent);
            }
        });

        // The stored password is read from this user at each attempt, so a change made here counts.
        final UserModel user = Database.getInst(this).getUser();



        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read without trimming, so spaces count as characters and a field of
                // only spaces is not empty.
                String edCurrentPass = editCurrentPass.getText().toString();
                final String edNewPass = editNewPass.getText().toString();
                String edNewPassRepeat = editRepeatPass.getText().toString();


                ActivityChangePass act = ActivityChangePass.this;

                // Checks run in order: first any empty field, then a current password that differs
                // from the stored one, then a new password that differs from its repeat. Only the
                // first failure is shown. Example: stored "a", current "a", new "b", repeat "c"
                // passes the first two checks and fails on the repeat.
                if (edCurrentPass.equals("") || edNewPass.equals("") || edNewPassRepeat.equals("")) {
                    Dialogs.textDialog(act, getString(R.string.titleErrorEntering), getString(R.string.bodyNotAllFieldsFilled));
                } else {

                    if(!edCurrentPass.equals(user.getPassword())){

                        Dialogs.textDialog(act, getString(R.string.titleErrorEntering), getString(R.string.bodyInvalidNewPass));
                    }else if(!edNewPass.equals(edNewPassRepeat)){

                        Dialogs.textDialog(act, getString(R.string.titleErrorEntering), getString(R.string.invalidPass));
                    }else{

                        // The current password is sent as user.getPassword() rather than the typed
                        // text; the two are equal here because the earlier check passed.
                        REST.inst.changePass(act, edNewPass, user.getPassword(), new ResponseHandler(ActivityChangePass.this) {
                            @Override
                            public void success(Object response) {
                                // This runs only on success, so after a failed request the old
                                // password is still the one typed input is compared with.
                                user.setPassword(edNewPass);
                            }

                            @Override
                            public void fail(REST.Error error) {
                                // Failure handling is left to ResponseHandler's own fail method.
                                super.fail(error);
                            }
                        });
                    }


                }


            }
        });


    }

    private static class CustomTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
