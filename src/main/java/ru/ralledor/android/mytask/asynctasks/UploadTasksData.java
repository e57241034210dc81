/*
 * Queues one UploadFileTask per answer file of each photo, video or audio subtask of a task, then
 * runs them one at a time. Each task's result reaches responseTaskHandler. True starts the next
 * upload, and false or fail stops the chain and reports false. An empty queue reports true, so a
 * task with no media reports true as soon as execute is called.
 */
package ru.ralledor.android.mytask.asynctasks;

import android.content.Context;

import java.util.ArrayList;

import ru.ralledor.android.mytask.MediaStorage;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.database.tables.AbstractQuestionModel;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;

public class UploadTasksData {
	
	private final Context context;
	private final ResponseHandler<Boolean> responseTaskHandler;
	private final ResponseHandler<Boolean> completeHandler;
	/**
	 * Pending uploads in subtask and answer order. nextTask removes from the front, so the list
	 * shrinks as uploads start.
	 */
	private final ArrayList<UploadFileTask> tasks;

	public UploadTasksData(final Context c, final TaskModel taskModel, final ResponseHandler<Boolean> completeHandler){
		this.context = c;
		this.completeHandler = completeHandler;
		responseTaskHandler = new ResponseHandler<Boolean>(c){
			@Override
			public void success(Boolean response) {
				if(response){
					nextTask();
				}else{
					completeHandler(false);
				}
			}
			@Override
			public void fail(REST.Error error) {
				completeHandler(false);
			}
		};		
		tasks = new ArrayList<UploadFileTask>();
		final ArrayList<SubQuestionModel> subTasksModels = taskModel.getSubTasks();
		for (int i = 0; i < subTasksModels.size(); i++) {
			final SubQuestionModel st = subTasksModels.get(i);				
			final String[] fileNames = st.getStringAnswers();
			if(st.getType().equals(AbstractQuestionModel.TYPE.PHOTO)||st.getType().equals(AbstractQuestionModel.TYPE.VIDEO )||st.getType().equals(AbstractQuestionModel.TYPE.AUDIO)){
				final int size = st.getSize();
				// fileNames[j] is read for every index below getSize, so getStringAnswers must
				// hold at least that many names.
				for (int j = 0; j < size; j++) {
					final MediaFileModel fileModel = MediaStorage.getModel(fileNames[j], c);
					// The task from uploadFile is only queued here, and nextTask calls execute on
					// it later.
					tasks.add(REST.inst.uploadFile(c, fileModel, responseTaskHandler, false));
				}
			}
		}
	}

	/**
	 * Starts the chain, and every later step is driven by responseTaskHandler rather than the
	 * caller.
	 */
	public void execute(){
		nextTask();
	}

	// uploads run one after another; the next one starts when the previous succeeded
	private void nextTask(){
		if(tasks.isEmpty()){
			completeHandler(true);
		}else{
			final UploadFileTask task = tasks.remove(0);
			task.execute();
		}
	}

	private void completeHandler(boolean value){	
		completeHandler.success(value);
	}

	private String getDialogTitle(){
		// Appends the count still queued, e.g. three pending uploads give the title followed by
		// "(3)".
		return context.getString(R.string.progressTitleUpladingFiles)+"("+tasks.size()+")";
	}
}
