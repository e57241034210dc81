/*
 * Video subtask model that stores the requested number of videos in amount and fixes
 * needDataToUpload to false. Its prepareToUpload, createAdapter and getCompleteJson all return
 * null; SubTaskAdapterVideo is built from a SubQuestionModel rather than from this class.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import ru.ralledor.android.mytask.asynctasks.UploadFileTask;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public class SubTaskVideoModel extends SubTaskModel {
	public final int amount;

	public SubTaskVideoModel(String taskId, TaskModel taskModel, String title, int videosNum) {
		super(taskId, taskModel, title, false);
		amount = videosNum;
	}

	@Override
	public UploadFileTask[] prepareToUpload(ResponseHandler<Boolean> responseHandler, Context context) {
		return null;
	}

	@Override
	public SubTaskAdapter createAdapter(Activity act, ViewGroup root, int index) {
		return null;
	}

	@Override
	public JSONObject getCompleteJson() {
		return null;
	}
}
