/*
 * Runs one REST request as an AsyncTask and reports the result to a ResponseHandler and, if set,
 * to an AsyncChain. onPreExecute checks the network and may show a progress dialog, doInBackground
 * calls REST.request with the stored Params, and onPostExecute sends a REST.Error to fail and
 * anything else to success. It then stops or advances the chain. Params must be set, by a
 * constructor or setParams, before execute.
 */
package ru.ralledor.android.mytask.net.tasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import ru.ralledor.android.mytask.ProgressDialog;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.utils.Utils;

public class RESTTask extends AsyncTask<Void, Void, Object> implements ChainableTask
{
    private final FragmentActivity act;
    private final Class resultTypeObj;
    private final ResponseHandler responseHandler;
    private boolean showProgress = false;
    private ProgressDialog progressDialog;
    private String progressMessage;
    private Params params;
    private AsyncChain chain;

    public RESTTask(FragmentActivity act, Class resultTypeObj, ResponseHandler responseHandler, boolean showProgress, String progressMessage, Params params)
    {
        this.act = act;
        this.resultTypeObj = resultTypeObj;
        this.responseHandler = responseHandler;
        this.showProgress = showProgress;
        this.progressMessage = progressMessage;
        this.params = params;
    }

    public RESTTask(FragmentActivity act, Class resultTypeObj, ResponseHandler responseHandler, boolean showProgress, Params params)
    {
        this.act = act;
        this.resultTypeObj = resultTypeObj;
        this.responseHandler = responseHandler;
        this.showProgress = showProgress;
        this.params = params;
    }

    public RESTTask(FragmentActivity act, Class resultTypeObj, ResponseHandler responseHandler, Params params)
    {
        this.act = act;
        this.resultTypeObj = resultTypeObj;
        this.responseHandler = responseHandler;
        this.showProgress = true;
        this.progressMessage = act.getString(R.string.loading);
        this.params = params;
    }

    /**
     * Leaves params null, so setParams is required before execute or doInBackground throws.
     */
    public RESTTask(FragmentActivity act, Class resultTypeObj, ResponseHandler responseHandler, int progressMessage)
    {
        this.act = act;
        this.resultTypeObj = resultTypeObj;
        this.responseHandler = responseHandler;
        this.showProgress = true;
        this.progressMessage = act.getString(progressMessage);
    }

    public void setParams(Params params)
    {
        this.params = params;
    }

    @Override
    protected void onPreExecute()
    {
        // Without a network the error is delivered by calling onPostExecute directly; cancel(true)
        // then stops the background work, and AsyncTask reports a cancelled task through
        // onCancelled, not onPostExecute, so the handlers hear the failure once.
        if (!Utils.checkNetworkConnection(act))
        {
            onPostExecute(new REST.Error(null, REST.ERROR_TYPES.NETWORK_IS_DISCONNECTED, 0));
            cancel(true);
        } else if (showProgress)
        {
            progressDialog = new ProgressDialog(act, progressMessage);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        if (this.params == null)
            throw new IllegalArgumentException("Invalid rest params(restParams == null)");
        return REST.request(this.params.path, this.params.requestMethod, this.params.data, resultTypeObj);
    }

    @Override
    protected void onPostExecute(Object response)
    {
        if (responseHandler != null)
        {
            // Only an object of exactly class REST.Error counts as failure; null and any other
            // value go to success.
            if (response != null && response.getClass().equals(REST.Error.class))
            {
                responseHandler.fail((REST.Error) response);
                // On failure the chain reports the error and runs no later tasks; on success it
                // starts the next one.
                if (chain != null)
                    chain.fail((REST.Error) response);
            }
            else
            {
                responseHandler.success(response);
                if (chain != null)
                    chain.execute();
            }
        }

        // Dismissed after the handlers run; it is null when showProgress was false or the network
        // check failed.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void setChain(AsyncChain chain)
    {
        this.chain = chain;
    }

    public static class Params
    {
        private final String path;
        private final String requestMethod;
        private final String data;

        public Params(String path, String requestMethod, String data)
        {
            this.path = path;
            this.requestMethod = requestMethod;
            this.data = data;
        }
    }
}
