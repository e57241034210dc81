/*
 * Sends an email-and-password login as a POST to "/authorization" through RESTTask, with the reply
 * handed to the given ResponseHandler as a JSONObject.
 */
package ru.ralledor.android.mytask.rest.requests;

import android.support.v4.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ralledor.android.mytask.net.tasks.RESTTask;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.rest.RestFields;

/**
 * Аутентификация по паролю.
 */
public class Login extends Request {
    public void call(FragmentActivity act, ResponseHandler h, String email, String password) {
        // Формируем postFields
        JSONObject postFields = new JSONObject();
        try {
            postFields.put(RestFields.User.EMAIL, email);
            postFields.put("password", password);
        } catch (JSONException e) {
            // If building the body fails, only the stack trace is printed and no request is sent,
            // so the handler is never called.
            e.printStackTrace();
            return;
        }

        RESTTask t = new RESTTask(act, JSONObject.class, h, new RESTTask.Params("/authorization", "POST", postFields.toString()));
        t.execute();
    }
}
