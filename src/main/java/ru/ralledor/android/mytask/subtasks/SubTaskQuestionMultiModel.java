/*
 * Multi-choice subtask model that passes the upload flag straight to the base; both createAdapter
 * and getCompleteJson return null here.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.view.ViewGroup;

import org.json.JSONObject;

import ru.ralledor.android.mytask.database.tables.TaskModel;

public class SubTaskQuestionMultiModel extends SubTaskModel {
	public SubTaskQuestionMultiModel(String taskId, TaskModel taskModel, String title, boolean needDataToUpload) {
		super(taskId, taskModel, title, needDataToUpload);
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
