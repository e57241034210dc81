/*
 * Asks for a new password by email. The Send button validates the typed address and, if it is
 * valid, runs RestorePassTask with it. A bad address only shows an error dialog. A successful
 * reply shows a confirmation dialog, and that dialog's button closes both the dialog and this
 * screen.
 */
package ru.ralledor.android.mytask.activites;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ru.ralledor.android.mytask.ActivityBase;
import ru.ralledor.android.mytask.DialogShowText;
import ru.ralledor.android.mytask.Dialogs;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.net.tasks.RestorePassTask;
import ru.ralledor.android.mytask.utils.StringUtils;

/**
 * Asks the server to send a new password to the typed email; closes once it is sent.
 */
public class ActivityRestorePass extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_restore_pass);

        // Final so the click listener can read the field's text as it stands at each press.
        final EditText editEmail = (EditText) findViewById(R.id.editEmail);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editEmail.getText().toString();
                if (!StringUtils.validateEmail(email)) {
                    Dialogs.textDialog(ActivityRestorePass.this, R.string.titleErrorEntering, R.string.invalidEmail);
                    // Returning before the task is built means a rejected address never reaches
                    // the server.
                    return;
                }
                // Only success is overridden; other replies are left to ResponseHandler, which is
                // given this activity.
                new RestorePassTask(ActivityRestorePass.this, new ResponseHandler(ActivityRestorePass.this) {
                    @Override
                    public void success(Object response) {
                        Dialogs.textDialog(ActivityRestorePass.this, R.string.titlePassRestored, R.string.writeEmail,
                                new EventHandler<DialogShowText>() {
                                    @Override
                                    public void handle(int eventId, DialogShowText dialog) {
                                        dialog.dismiss();
                                        // The screen only closes from the dialog's button, so the
                                        // confirmation stays visible until the user acknowledges
                                        // it.
                                        finish();
                                    }
                                });
                    }
                }, email).execute();
            }
        });
    }
}
