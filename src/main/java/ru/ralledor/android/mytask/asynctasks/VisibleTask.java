/*
 * Base AsyncTask that shows a progress dialog titled progressTitle before the work and dismisses
 * it after. Subclasses that override onPreExecute or onPostExecute must call super to keep show
 * and dismiss paired. The int constructor resolves its string resource at construction.
 */
package ru.ralledor.android.mytask.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import ru.ralledor.android.mytask.Dialogs;
import ru.ralledor.android.mytask.ProgressDialog;

public class VisibleTask<A, B, C> extends AsyncTask<A, B, C> {

	private final Context c;
	private ProgressDialog progress;
	private final String progressTitle;
	
	public VisibleTask(final Context c, final String progressTitle){
		this.c = c;
		this.progressTitle = progressTitle;
	}
	
	public VisibleTask(final Context c, final int progressTitle){
		this.c = c;
		this.progressTitle = c.getString(progressTitle);
	}
	
	@Override
	protected void onPreExecute() {
		// A null context or title makes no dialog, and onPostExecute then has nothing to dismiss.
		if(c != null && progressTitle != null){
			progress = Dialogs.showProgressDialog(c, progressTitle);
			progress.show();
		}
	}
	
	@Override
	protected C doInBackground(A... params) {
		return null;
	}
	
	@Override
	protected void onPostExecute(C result) {
		if(progress != null){
			progress.dismiss();
		}
	}

	
	
}
