/*
 * Single-choice subtask model that keeps the Answer array it is given as-is, with needDataToUpload
 * fixed to false. Its createAdapter, getCompleteJson and prepareToUpload overrides all return
 * null, so callers get no widget, JSON or upload tasks from it.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import ru.ralledor.android.mytask.asynctasks.UploadFileTask;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public class SubTaskQuestionSingleModel extends SubTaskModel {
	SubTaskAdapterQuestionSingle.Answer[] answers;

	public SubTaskQuestionSingleModel(String taskId, TaskModel taskModel, String title, SubTaskAdapterQuestionSingle.Answer[] answerss) {
		super(taskId, taskModel, title, false);
		answers = answerss;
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
