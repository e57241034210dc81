/*
 * A RESTTask that sends a password restore request for an email as PUT /users with the body
 * {"type":"restorePassword","params":{"email":...}}, showing progress with the requestStartTask
 * string.
 */
package ru.ralledor.android.mytask.net.tasks;

import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

import ru.ralledor.android.mytask.JsonHelper;
import ru.ralledor.android.mytask.R;

public class RestorePassTask extends RESTTask
{
    public RestorePassTask(FragmentActivity act, ResponseHandler responseHandler, String email)
    {
        super(act, null, responseHandler, R.string.requestStartTask);
        JSONObject postData = new JSONObject();
        JSONObject params = new JSONObject();
        JsonHelper.put(params, "email", email);
        JsonHelper.put(postData, "type", "restorePassword");
        JsonHelper.put(postData, "params", params);
        // Set here because the progress-message constructor leaves params null.
        super.setParams(new RESTTask.Params("/users","PUT", postData.toString()));
    }
}
