/*
 * Shows a row of video slots for one subtask. The constructor inflates one slot per answer of the
 * SubQuestionModel and restores each slot whose stored file name MediaStorage resolves to a media
 * model. Tapping a slot records its index, sets waitForData and starts ActivityVideoCamera with
 * that index as the request code. onActivityResult accepts only a matching, successful result; it
 * links the returned file to the subtask, stores the file name as the answer and recomputes
 * isFilled.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralledor.android.mytask.ActivityVideoCamera;
import ru.ralledor.android.mytask.MediaStorage;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.asynctasks.MakeVideoThumbnail;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.utils.Utils;

public class SubTaskAdapterVideo extends SubTaskAdapter {
	private Holder[] holders;
	private int currentImageIndex;
	private boolean waitForData;

	public SubTaskAdapterVideo(Activity activity, ViewGroup root, SubQuestionModel model, int index) {
		super(activity, root, index, R.layout.widget_subtask_videos);
		this.model = model;
		TextView textTitle = (TextView) part.findViewById(R.id.textTitle);
		ViewGroup containerPhotos = (ViewGroup) part.findViewById(R.id.containerVideos);
		ImageView btnInfo = (ImageView) part.findViewById(R.id.btnInfo);
		textTitle.setId(Utils.nextId());
		containerPhotos.setId(Utils.nextId());
		btnInfo.setId(Utils.nextId());

		textTitle.setText(model.getTitle());

		holders = new Holder[model.getSize()];
		String[] fileNames = model.getStringAnswers();
		for (int i = 0; i < model.getSize(); i++) {
			// With a null root nothing is attached here; addView below adds the slot to the
			// container.
			View widgetPhoto = layoutInflater.inflate(R.layout.widget_add_video, null, true);
			widgetPhoto.setId(Utils.nextId());

			Holder holder = new Holder();
			holders[i] = holder;
			holder.view = widgetPhoto;
			widgetPhoto.setOnClickListener(new ClickPhotoListener(i));
			containerPhotos.addView(widgetPhoto);

			// A null model leaves the slot empty, which keeps isFilled false.
			MediaFileModel m = MediaStorage.getModel(fileNames[i], activity);
			if (m != null) {
				setVideoPreview(activity, m.getFileName(), (TextView) holder.view.findViewById(R.id.textVideo));
				holder.fileModel = m;
			}
		}

		updateIsFilled();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the slot index passed to startActivityForResult, so results for other
		// requests or cancelled recordings leave the slots untouched.
		if (waitForData && requestCode == currentImageIndex && resultCode == Activity.RESULT_OK) {
			String fileName = data.getStringExtra("mediaFileName");

			Holder holder = holders[currentImageIndex];
			TextView textPhoto = (TextView) holder.view.findViewById(R.id.textVideo);
			textPhoto.setText("");
			setVideoPreview(activity, fileName, textPhoto);
			MediaFileModel fileModel = MediaStorage.getModel(fileName, activity);

			//Делаем линк присоединения файла к заданиям
			fileModel.linkToSubtask(model.taskId(), model.subTaskId(), currentImageIndex);
			holder.fileModel = fileModel;

			model.setAnswer(currentImageIndex, fileName);
			updateIsFilled();
			answersUpdated();
		}
		// The flag is cleared after every result, so a later result with the same code is ignored
		// until a slot is tapped again.
		waitForData = false;
	}

	@Override
	public String getRestJson() {
		return null;
	}

	@Override
	public void disable() {
		for (Holder holder : holders) {
			holder.view.setOnClickListener(null);
			holder.view.setAlpha(0.5f);
		}
	}

	@Override
	protected void updateIsFilled() {
		// isFilled is true only when every slot holds a file model. With slots 0 and 2 filled and
		// slot 1 empty, the loop stops at 1 and gives false.
		isFilled = true;
		for (int i = 0; i < holders.length; i++)
			if (holders[i].fileModel == null) {
				isFilled = false;
				break;
			}
	}

	private class Holder {
		View view;
		MediaFileModel fileModel;
	}

	/**
	 * Clears the label, then MakeVideoThumbnail runs asynchronously to fill the given TextView.
	 */
	private static void setVideoPreview(Context context, String fileName, TextView container) {
		container.setText("");
		new MakeVideoThumbnail(context, fileName, container).execute();
	}

	private class ClickPhotoListener implements View.OnClickListener {
		private final int viewIndex;

		private ClickPhotoListener(int viewIndex) {
			this.viewIndex = viewIndex;
		}

		@Override
		public void onClick(View v) {
			waitForData = true;
			Intent intent = new Intent(activity, ActivityVideoCamera.class);
			currentImageIndex = viewIndex;
			activity.startActivityForResult(intent, currentImageIndex);
		}
	}
}
