/*
 * Base callback for the request code: subclasses implement success, and the shared fail shows a
 * try-later dialog for TIMEOUT, a short toast when the network is disconnected, and a server error
 * dialog for other types; a null error shows nothing.
 */
package ru.ralledor.android.mytask.net.tasks;

import android.content.Context;
import android.widget.Toast;

import ru.ralledor.android.mytask.Dialogs;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.REST;

public abstract class ResponseHandler<T>
{
    private final Context context;

    public ResponseHandler(Context context)
    {
        this.context = context;
    }

    public abstract void success(T response);

    public void fail(REST.Error error)
    {
        if (error != null)
        {
            if (error.type.equals(REST.ERROR_TYPES.TIMEOUT))
                Dialogs.Errors.requestErrorTryLater(context);
            else if (error.type.equals(REST.ERROR_TYPES.NETWORK_IS_DISCONNECTED))
                Toast.makeText(context, R.string.bodyInternetIsUnavailable, Toast.LENGTH_SHORT).show();
            else
               Dialogs.errorServerResponse(context, error);
        }
    }
}
