/*
 * Base for subtask descriptions: each keeps the parent task id, its TaskModel, a title and a fixed
 * flag saying whether it has data to upload. Subclasses create the matching SubTaskAdapter and the
 * completion JSON. prepareToUpload returns null unless a subclass overrides it.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import ru.ralledor.android.mytask.asynctasks.UploadFileTask;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public abstract class SubTaskModel {
	private final boolean needDataToUpload;
	String taskId;
	TaskModel taskModel;
	private String title;

	public SubTaskModel(String taskId, TaskModel taskModel, String title, boolean needDataToUpload) {
		this.taskId = taskId;
		this.taskModel = taskModel;
		this.title = title;
		this.needDataToUpload = needDataToUpload;
	}

	public abstract SubTaskAdapter createAdapter(Activity act, ViewGroup root, int index);

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the parent task's id, not an id of its own.
	 */
	public String getId() {
		return taskId;
	}

	public TaskModel getTaskModel() {
		return taskModel;
	}

	public abstract JSONObject getCompleteJson();

	public UploadFileTask[] prepareToUpload(ResponseHandler<Boolean> responseHandler, Context context) {
		return null;
	}

	public boolean isNeedDataToUpload() {
		return needDataToUpload;
	}
}//SubTaskModel
