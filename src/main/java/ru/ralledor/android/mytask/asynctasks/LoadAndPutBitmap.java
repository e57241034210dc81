/*
 * Loads a stored image by file name off the UI thread and scales it to an IMG_PREVIEW_RECT_SIZE
 * square. It then rounds the corners, rotates 90 degrees and sets the result as the view's
 * background on the UI thread. On FileNotFoundException it logs, and the view keeps its
 * background.
 */
package ru.ralledor.android.mytask.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;

import ru.ralledor.android.mytask.Defaults;
import ru.ralledor.android.mytask.MediaStorage;
import ru.ralledor.android.mytask.utils.Utils;

public class LoadAndPutBitmap extends AsyncTask<Void, Void, BitmapDrawable>{

	public static final String TAG = "LoadAndPutBitmap";
	private final String fileName;
	private final Context context;
	private final View container;

	public LoadAndPutBitmap(final Context context, final String fileName, final View container){
		this.context = context;
		this.fileName = fileName;
		this.container = container;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		BitmapDrawable drawable = null;
		try {
			Bitmap bitmap = MediaStorage.getBitmap(fileName, context);
			// Both sides go to the same size, so a non-square image is stretched, and the false
			// flag turns off filtering.
			bitmap = Bitmap.createScaledBitmap(bitmap, Defaults.IMG_PREVIEW_RECT_SIZE, Defaults.IMG_PREVIEW_RECT_SIZE, false);
			bitmap = Utils.rotateBitmap(Utils.getRoundedCornerBitmap(bitmap, Defaults.IMG_PREVIEW_ROUND_CORNER_SIZE, new Rect(0,0,Defaults.IMG_PREVIEW_RECT_SIZE, Defaults.IMG_PREVIEW_RECT_SIZE)), 90);
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if(drawable != null){
			// Utils.is23() picks setBackgroundDrawable, otherwise setBackground, and both get the
			// same drawable.
			if (Utils.is23()){
				container.setBackgroundDrawable(drawable);
			}else{
				container.setBackground(drawable);
			}
		}else{
			Log.e(TAG, "Null BitmapDrawable");
		}
	}

}
