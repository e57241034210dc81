/*
 * Stores media bytes under a name generated for the type while VisibleTask's progress dialog is
 * shown. One constructor takes bytes already in memory, and the other takes a file that is read in
 * the background. The resulting model, or null on an I/O or SQL failure, goes to the handler with
 * COMPLETE.
 */
package ru.ralledor.android.mytask.asynctasks;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

import ru.ralledor.android.mytask.MediaStorage;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.utils.FileUtils;

public class SaveMediaTask extends VisibleTask<Void, Void, MediaFileModel>{

	private final Context context;
	/**
	 * Not final because doInBackground fills it from file when the file constructor was used.
	 */
	private byte[] byteArray;
	private final MediaFileModel.TYPE type;
	/**
	 * Set only by the file constructor, and read only when byteArray is null.
	 */
	private File file;
	private final EventHandler<MediaFileModel> handler;

	public SaveMediaTask(final Context context, final byte [] byteArray, final MediaFileModel.TYPE type, final EventHandler<MediaFileModel> handler){
		super(context, R.string.progressMediaSaving);
		this.context = context;
		this.byteArray = byteArray;
		this.type = type;
		this.handler = handler;
	}

	public SaveMediaTask(final Context context, final File file, final MediaFileModel.TYPE type, final EventHandler<MediaFileModel> handler){
		super(context, R.string.progressMediaSaving);
		this.context = context;
		this.file = file;
		this.type = type;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected MediaFileModel doInBackground(Void... params) {
		// The name is generated before any read, so it is made even when reading the file later
		// fails.
		final String fileName = MediaStorage.generateFileName(type);
		MediaFileModel model = null;
		try {
			byteArray = (byteArray == null) ? FileUtils.fileToByteArray(file) : byteArray;
			model = MediaStorage.saveFile(fileName, byteArray, type, context);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final SQLException e) {
			e.printStackTrace();
		}
		return model;
	}

	@Override
	protected void onPostExecute(MediaFileModel mfm) {
		super.onPostExecute(mfm);
		// mfm is null when saving failed.
		handler.handle(EventHandler.COMPLETE, mfm);
	}
}
