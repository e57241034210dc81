/*
 * Text subtask model with needDataToUpload fixed to false, and with no upload tasks or completion
 * JSON. Unlike the photo, video and question models beside it, its createAdapter returns a real
 * adapter: a SubTaskAdapterText bound to itself and the given index.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import ru.ralledor.android.mytask.asynctasks.UploadFileTask;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public class SubTaskTextModel extends SubTaskModel {
	public SubTaskTextModel(String taskId, TaskModel taskModel, String title) {
		super(taskId, taskModel, title, false);
	}

	@Override
	public UploadFileTask[] prepareToUpload(ResponseHandler<Boolean> responseHandler, Context context) {
		return null;
	}

	@Override
	public SubTaskAdapter createAdapter(Activity act, ViewGroup root, int index) {
		return new SubTaskAdapterText(act, root, this, index);
	}

	@Override
	public JSONObject getCompleteJson() {
		return null;
	}
}
