/*
 * Runs under VisibleTask's progress dialog. doInBackground first resets the result file, then
 * builds File objects from paths and reads each part with MovieCreator. It merges their first
 * tracks with AppendTrack and writes the container with DefaultMp4Builder. onPostExecute passes
 * the outcome to the handler with event code 0.
 */
package ru.ralledor.android.mytask.asynctasks;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.ralledor.android.mytask.interfaces.EventHandler;

/**
 * Appends the first track of each MP4 part into one file at pathToResultFile and deletes the
 * parts. The handler gets that file, or null when the result file can't be made or on IOException.
 */
public class JoinFilesTask extends VisibleTask<Void, Void, File> {

	/**
	 * Filled by initFilesArray at the start of doInBackground, and null before that.
	 */
	private File[] files;
	private String[] paths;
	private final String pathToResultFile;
	private final EventHandler<File> resultFileHandler;

	public JoinFilesTask(final Context c, final String progressTitle, final String[] paths, final String pathToResultFile, final EventHandler<File> resultFileHandler) {
		super(c, progressTitle);
		this.paths = paths;
		this.pathToResultFile = pathToResultFile;
		this.resultFileHandler = resultFileHandler;
	}

	@Override
	protected File doInBackground(Void... params) {
		final File resultFile = initNewFile();
		if (resultFile == null)
			return null;
		initFilesArray();

		// One slot per part, and only track 0 of each part goes in, so any further tracks in a
		// part are dropped.
		Track[] tracks = new Track[files.length];
		File partFile;
		final Movie result = new Movie();

		try {
			// first track of every part is appended into one track
			for (int i = 0; i < files.length; i++) {
				partFile = files[i];
				final Movie movie = MovieCreator.build(partFile.getAbsolutePath());
				tracks[i] = (movie.getTracks().get(0));
			}
			// AppendTrack joins the samples in array order, so the result plays the parts in the
			// order of paths.
			result.addTrack(new AppendTrack(tracks));
			Container out = new DefaultMp4Builder().build(result);
			FileOutputStream fos = new FileOutputStream(resultFile);
			// The stream is closed even when writing fails. The IOException still reaches the
			// outer catch, which returns null and leaves the parts undeleted.
			try {
				out.writeContainer(fos.getChannel());
			} finally {
				fos.close();
			}
			// Parts are deleted only after a successful write, and each delete result is ignored.
			for (File file: files){
				file.delete();
			}
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
		}
		return resultFile;
	}

	@Override
	protected void onPostExecute(File file) {
		super.onPostExecute(file);
		resultFileHandler.handle(0, file);
	}

	private void initFilesArray(){
		files = new File[paths.length];
		for (int i = 0; i < paths.length; i++) {
			files[i] =  new File(paths[i]);
		}
	}

	/**
	 * An existing file is deleted so the result starts empty. If deleting or createNewFile fails
	 * this returns null, and doInBackground then returns before reading any part.
	 */
	private File initNewFile(){
		File newFile = new File(pathToResultFile);
		if(newFile.exists()){
			boolean wasDeleted = newFile.delete();
			if(!wasDeleted)
				return null;
		}
		try {
			boolean wasCreated = newFile.createNewFile();
			if(!wasCreated)
				newFile = null;
		} catch (final IOException e) {
			e.printStackTrace();
			newFile = null;
		}
		return newFile;
	}
}
