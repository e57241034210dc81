/*
 * Shows a task the user has taken and drives one action button through the task's status. ASSIGNED
 * starts the task over REST, STARTED completes it through CompleteTask and a confirmation dialog,
 * and WAITING locks the whole form. The task comes from Cache by the "taskId" extra. When its data
 * is not full it is fetched first, and only then are the sub-task adapters built into the
 * container. Each adapter reports answer changes back through handle, which re-checks whether
 * every answer is filled so the complete button can be enabled.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.net.tasks.CompleteTask;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.subtasks.SubTaskAdapter;
import ru.ralledor.android.mytask.utils.Utils;

/**
 * Implements EventHandler<SubTaskAdapter> so that each sub-task adapter can report answer changes
 * to this screen.
 */
public class ActivityTaskAssignedDescription extends ActivityBase implements EventHandler<SubTaskAdapter>
{
    public static final String TAG = "ActivityTaskAssignedDescription";
    private LinearLayout containerTaskParts;
    private TextView editComment;
    private TaskModel taskModel;
    /**
     * One slot per sub-question, at the same index as in the model's list. A slot stays null when
     * its adapter could not be created. The whole array is null until fillFullData runs, which may
     * happen after an asynchronous fetch.
     */
    private SubTaskAdapter[] subTasks;
    private Button btnComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_task_started);
        // Keeps the display awake while the user works through the sub-tasks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView textFinishDate = (TextView) findViewById(R.id.textFinishDate);
        TextView textAddress = (TextView) findViewById(R.id.textAddress);
        TextView textTaskName = (TextView) findViewById(R.id.textTaskName);
        editComment = (TextView) findViewById(R.id.editComment);
        btnComplete = (Button) findViewById(R.id.btnComplete);

        // The "taskId" extra is required, since getExtras is used without a null check.
        String taskId = getIntent().getExtras().getString("taskId");
        taskModel = Cache.inst.getTask(taskId);

        textAddress.setText(Html.fromHtml("<u>" + taskModel.getPlace() + "</u>"));
        textFinishDate.setText("Срок исполнения: " + Utils.fromUnix(taskModel.getFinishTime(), "dd.MM.yyyy"));
        textTaskName.setText(taskModel.getTitle());
        containerTaskParts = (LinearLayout) findViewById(R.id.containerTaskParts);

        textAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(getApplicationContext(), ActivityMap.class);
                i.putExtra("taskId", taskModel.getId());
                startActivity(i);
            }
        });
        // With full data the form is built at once. Otherwise it is built only in the success
        // callback below.
        if (taskModel.isDataFull())
        {
            fillFullData(taskModel);
            updateViewByStatus();
        }
        else
        {
            // The fail handler is empty, so on failure only the header fields are shown and
            // updateViewByStatus never runs.
            REST.inst.getTaskDescription(this, taskModel, new ResponseHandler<TaskModel>(this)
            {
                @Override
                public void success(TaskModel response)
                {
                    fillFullData(taskModel);
                    updateViewByStatus();
                }

                @Override
                public void fail(REST.Error error)
                {
                }
            });
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Checked for null because the screen can pause before the asynchronous fetch has built
        // the adapters.
        if (subTasks != null)
        {
            for (SubTaskAdapter subTask : subTasks)
                if (subTask != null) subTask.onPause();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Creates one adapter per sub-question, each given the container and its index, so it can add
     * its own views. A separator is inflated between items. The saved comment is then loaded and
     * the button's initial enabled state is set.
     */
    private void fillFullData(final TaskModel taskModel)
    {
        ArrayList<SubQuestionModel> subTasksModels = taskModel.getSubTasks();
        subTasks = new SubTaskAdapter[subTasksModels.size()];
        for (int i = 0; i < subTasksModels.size(); i++)
        {
            try
            {
                subTasks[i] = subTasksModels.get(i).createAdapter(this, containerTaskParts, i);
                // Registers this activity so the adapter's answer updates reach handle.
                subTasks[i].setEventHandler(this);
            }
            catch (NoSuchFieldException e)
            {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
                // A failed item also skips its separator. With three items and a failure at index
                // 1, only the separator after index 0 is added.
                continue;
            }
            // No separator follows the last item. With three items, separators come after indices
            // 0 and 1.
            if (i != subTasksModels.size() - 1) insertSeparator(containerTaskParts);
        }

        editComment.setText(taskModel.getComment());
        // The watcher is attached after setText, so loading the saved comment does not write it
        // back to the model.
        editComment.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
                // Each keystroke copies the whole current text into the model.
                taskModel.updateComment(editComment.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });
        checkIfIsAllFilled();
    }

    private void insertSeparator(LinearLayout containerTaskParts)
    {
        // Passing the container as root attaches the inflated separator to it directly.
        getLayoutInflater().inflate(R.layout.separator_task_parts, containerTaskParts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every non-null adapter gets every result. No routing by requestCode happens here.
        for (int i = 0; i < subTasks.length; i++)
        {
            SubTaskAdapter subTask = subTasks[i];
            if (subTask != null) subTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handle(int eventId, SubTaskAdapter data)
    {
        // Other event ids are ignored.
        if (eventId == SubTaskAdapter.EVENT_ANSWERS_UPDATED)
        {
            checkIfIsAllFilled();
        }
    }

    /**
     * The button is enabled only when every existing adapter reports filled. An empty array counts
     * as filled.
     */
    private void checkIfIsAllFilled()
    {
        boolean isFilled = true;
        for (SubTaskAdapter subTask : subTasks)
        {
            // A slot left empty by fillFullData has nothing to fill.
            if (subTask != null && !subTask.isFilled())
            {
                isFilled = false;
                break;
            }
        }
        // Changed only while STARTED, so the disabled state set for WAITING is never overwritten.
        if (taskModel.getTaskStatus().equals(TaskStatus.STARTED)) btnComplete.setEnabled(isFilled);
    }

    /**
     * Re-applies the button, comment field and adapters for the current status. Any status other
     * than these three leaves the button as the layout made it.
     */
    private void updateViewByStatus()
    {
        if (taskModel.getTaskStatus().equals(TaskStatus.STARTED))
        {
            btnComplete.setText(R.string.btnComplete);
            btnComplete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // When CompleteTask reports false, nothing changes and the button stays usable
                    // for another try.
                    new CompleteTask(ActivityTaskAssignedDescription.this, taskModel, new EventHandler<Boolean>()
                    {
                        @Override
                        public void handle(int eventId, Boolean success)
                        {
                            if (success)
                            {
                                // Status becomes WAITING only when the dialog is confirmed with
                                // EVENT_OK. Any other dialog outcome leaves it STARTED locally.
                                Dialogs.textDialog(ActivityTaskAssignedDescription.this, R.string.titleTaskDataSent, R.string.bodyWaitForCheck, new EventHandler<DialogShowText>()
                                {
                                    @Override
                                    public void handle(int eventId, DialogShowText data)
                                    {
                                        if (eventId == DialogShowText.EVENT_OK)
                                        {
                                            taskModel.setStatus(TaskStatus.WAITING);
                                            // Re-running with WAITING takes the branch below and
                                            // locks the form.
                                            updateViewByStatus();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
        else if (taskModel.getTaskStatus().equals(TaskStatus.WAITING))
        {
            // In WAITING no input is accepted: the button, the comment and every adapter are
            // disabled.
            btnComplete.setEnabled(false);
            btnComplete.setText(R.string.btnWaitForCheck);
            editComment.setEnabled(false);
            if (subTasks != null)
            {
                for (SubTaskAdapter subTask : subTasks)
                {
                    if (subTask != null) subTask.disable();
                }
            }
        }
        else if (taskModel.getTaskStatus().equals(TaskStatus.ASSIGNED))
        {
            btnComplete.setText(R.string.btnWantToStart);
            btnComplete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final ActivityTaskAssignedDescription activity = ActivityTaskAssignedDescription.this;
                    // The start request is sent with the same cached model. On success it becomes
                    // STARTED locally.
                    REST.inst.startTask(activity, taskModel, new ResponseHandler<Boolean>(ActivityTaskAssignedDescription.this)
                    {
                        @Override
                        public void success(Boolean response)
                        {
                            taskModel.setStatus(TaskStatus.STARTED);
                            updateViewByStatus();
                            // Needed because the STARTED branch only relabels the button and sets
                            // its listener. Its enabled state still depends on the answers.
                            checkIfIsAllFilled();
                        }
                    });
                }
            });
        }
    }
}
