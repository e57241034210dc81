/*
 * Holds one MediaFileModel slot per requested photo and always reports needDataToUpload as true.
 * Slots are filled through setMediaModel. prepareToUpload then asks REST for one upload task per
 * slot, all sharing the same response handler.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.asynctasks.UploadFileTask;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public class SubTaskPhotoModel extends SubTaskModel {
	public final int amount;
	private MediaFileModel[] mediaModels;

	public SubTaskPhotoModel(String taskId, TaskModel taskModel, String title, int photoAmount) {
		super(taskId, taskModel, title, true);
		this.amount = photoAmount;
		// A negative amount throws NegativeArraySizeException here.
		mediaModels = new MediaFileModel[amount];
	}

	@Override
	public UploadFileTask[] prepareToUpload(ResponseHandler<Boolean> responseHandler, Context context) {
		UploadFileTask[] tasks = new UploadFileTask[amount];
		for (int i = 0; i < mediaModels.length; i++)
			tasks[i] = REST.inst.uploadFile(context, mediaModels[i], responseHandler, false);
		return tasks;
	}

	@Override
	public SubTaskAdapter createAdapter(Activity act, ViewGroup root, int index) {
		return null;
	}

	public void setMediaModel(int index, MediaFileModel fileModel) {
		mediaModels[index] = fileModel;
	}

	@Override
	public JSONObject getCompleteJson() {
		return null;
	}
}
