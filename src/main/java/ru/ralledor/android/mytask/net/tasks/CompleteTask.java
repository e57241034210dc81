/*
 * Completes a task in two network steps while a non-cancelable progress dialog is shown: the
 * constructor starts uploading the task's data, and only a successful upload leads to posting the
 * sub-question answers and comment. The outcome reaches eventHandler as handle(0, true) after a
 * posted answer, or handle(0, false) after a failed upload. Each of these paths dismisses the
 * dialog before calling eventHandler.
 */
package ru.ralledor.android.mytask.net.tasks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ralledor.android.mytask.Dialogs;
import ru.ralledor.android.mytask.JsonHelper;
import ru.ralledor.android.mytask.ProgressDialog;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.REST;
import ru.ralledor.android.mytask.asynctasks.UploadTasksData;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;

public class CompleteTask
{

    private final Context c;
    private final TaskModel tModel;
    private final EventHandler<Boolean> eventHandler;
    private ProgressDialog progress;

    /**
     * Creating the object starts the work, so no separate call is needed; c must be a
     * FragmentActivity because postTasksRequest casts it.
     */
    public CompleteTask(Context c, TaskModel tModel, EventHandler<Boolean> eventHandler)
    {
        this.c = c;
        this.tModel = tModel;
        this.eventHandler = eventHandler;
        progress = new ProgressDialog(c, R.string.progressTaskUploading);
        progress.setCancelable(false);
        progress.show();
        uploadMedia();
    }

    private void uploadMedia()
    {
        new UploadTasksData(c, tModel, new ResponseHandler<Boolean>(c)
        {
            @Override
            public void success(Boolean success)
            {
                if (success)
                    postTasksRequest();
                else
                {
                    Dialogs.Errors.filedFilesUploading(c);
                    postExecute();
                    completeHandler(false);
                }
            }
        }).execute();
    }

    private void postTasksRequest()
    {
        ArrayList<SubQuestionModel> subTasksModels = tModel.getSubTasks();
        JSONArray answers = new JSONArray();
        // Sub-questions whose getCompleteJson returns null are left out of the questions array.
        for (SubQuestionModel subTasksModel : subTasksModels)
        {
            JSONObject j = subTasksModel.getCompleteJson();
            if (j != null)
                answers.put(j);
        }
        JSONObject jObj = new JSONObject();
        JsonHelper.put(jObj, "itemId", tModel.getId());
        JsonHelper.put(jObj, "questions", answers);
        JsonHelper.put(jObj, "comment", tModel.getComment());
        String token = Database.getInst(c).getUser().token;
        // The user token travels in the query string, e.g. task id 42 gives "/tasks/42/?token=..."
        // with the JSON body sent as text.
        RESTTask.Params params = new RESTTask.Params("/tasks/" + tModel.getId() + "/?token=" + token, "POST", jObj.toString());
        // Passing true with no message makes RESTTask show its own progress dialog as well; a
        // failed POST shows the default error UI and does not call eventHandler.
        new RESTTask(((FragmentActivity) c), null, new ResponseHandler(c)
        {

            @Override
            public void success(Object response)
            {
                postExecute();
                eventHandler.handle(0, true);
            }

            @Override
            public void fail(REST.Error error)
            {
                postExecute();
                super.fail(error);
            }
        }, true, params).execute();
    }

    private void completeHandler(boolean success)
    {
        eventHandler.handle(0, success);
    }

    private void postExecute()
    {
        progress.dismiss();
    }
}
