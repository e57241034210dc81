/*
 * Builds a preview for a stored video off the UI thread. It takes a MINI_KIND frame from
 * ThumbnailUtils, squares it to IMG_PREVIEW_RECT_SIZE, rounds the corners and rotates it 90
 * degrees. The result becomes the view's background on the UI thread. A missing file, a null frame
 * or FileNotFoundException leaves drawable null, and onPostExecute then only logs.
 */
package ru.ralledor.android.mytask.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import ru.ralledor.android.mytask.Defaults;
import ru.ralledor.android.mytask.MediaStorage;
import ru.ralledor.android.mytask.utils.Utils;

public class MakeVideoThumbnail extends AsyncTask<Void, Void, BitmapDrawable>{

	public static final String TAG = "LoadAndPutBitmap";
	private final String fileName;
	private final Context context;
	private final View container;

	public MakeVideoThumbnail (final Context context, final String fileName, final View container){
		this.context=context;
		this.fileName = fileName;
		this.container = container;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		BitmapDrawable drawable = null;
		try {				
			File videoFile = MediaStorage.getFile(fileName, context);				
			// A null or missing file returns null at once, before any thumbnail work.
			if (null == videoFile || !videoFile.exists()) {
				return drawable;
			}				
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
			// createVideoThumbnail gives null when no frame can be taken, and then no preview is
			// built.
			if(thumb != null){
				// Width and height both become IMG_PREVIEW_RECT_SIZE, so a wide frame is squeezed
				// into the square.
				thumb = Bitmap.createScaledBitmap(thumb, Defaults.IMG_PREVIEW_RECT_SIZE, Defaults.IMG_PREVIEW_RECT_SIZE, false);
				thumb =	Utils.rotateBitmap(Utils.getRoundedCornerBitmap(thumb, Defaults.IMG_PREVIEW_ROUND_CORNER_SIZE, new Rect(0,0,Defaults.IMG_PREVIEW_RECT_SIZE, Defaults.IMG_PREVIEW_RECT_SIZE)), 90);
				drawable = new BitmapDrawable(context.getResources(), thumb);
			}						
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if(drawable != null){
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
