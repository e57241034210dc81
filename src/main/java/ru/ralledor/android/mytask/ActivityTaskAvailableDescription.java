/*
 * Shows a task the user has not taken yet: place, title, type, deadline, cost and counts of
 * questions and media files. One button's role depends on the status and on isSimpleAssign. It
 * either requests approval, starts the task, or shows that a request was already sent. An approval
 * request for a simple-assign task is decided by the server's answer at once, and the user is then
 * offered to start. Other tasks go to WAITING. Starting opens the assigned-task screen and closes
 * this one.
 */
package ru.ralledor.android.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.ralledor.android.mytask.database.tables.TaskModel;
import ru.ralledor.android.mytask.net.tasks.ResponseHandler;
import ru.ralledor.android.mytask.utils.Utils;

public class ActivityTaskAvailableDescription extends ActivityBase
{
    private TaskModel model;
    private Button btnRequestTask;
    private TextView textQuestionsAmount;
    private TextView textMediaFilesAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_task_unstarted);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // Without extras, the fixed id "id01" is looked up instead.
        if(extras != null)
        {
            final String taskId = extras.getString("taskId");
            model = Cache.inst.getTask(taskId);
        }
        else
        {
            model = Cache.inst.getTask("id01");
        }

        TextView textAddress = (TextView) findViewById(R.id.textAddress);
        TextView textTaskName = (TextView) findViewById(R.id.textTaskName);
        TextView textTaskType = (TextView) findViewById(R.id.textTaskType);
        TextView textFinishDate = (TextView) findViewById(R.id.textFinishDate);
        TextView textCost = (TextView) findViewById(R.id.textCost);
        textQuestionsAmount = (TextView) findViewById(R.id.textQuestionsAmount);
        textMediaFilesAmount = (TextView) findViewById(R.id.textMediaFilesAmount);
        View btnTaskDescription = findViewById(R.id.btnTaskDescription);
        btnRequestTask = (Button) findViewById(R.id.btnRequestTask);

        textAddress.setText(Html.fromHtml("<u>" + model.getPlace() + "</u>"));
        textTaskName.setText(model.getTitle());
        textTaskType.setText(getResources().getString(model.getTaskType().stringDescription()));
        textFinishDate.setText(Utils.fromUnix(model.getFinishTime(), "dd.MM.yyyy"));
        // The cost is followed by the ruble sign constant.
        textCost.setText(model.getCost() + Consts.RUBLE);
        // These counts are shown from the cached model now and written again after the full data
        // loads.
        textQuestionsAmount.setText(String.valueOf(model.getQuestionsAmount()));
        textMediaFilesAmount.setText(String.valueOf(model.getMediaFilesAmount()));

        textAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(getApplicationContext(), ActivityMap.class);
                i.putExtra("taskId", model.getId());
                startActivity(i);
            }
        });

        btnTaskDescription.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the text screen with the task title and description.
                ActivityLauncher.text(ActivityTaskAvailableDescription.this, getApplicationContext(), model.getTitle(), model.getDescription());
            }
        });
        setActiveButtonState();
        // Only the two counters depend on the full data. The button state above is already set
        // from the cached status.
        if(model.isDataFull())
        {
            fillFullData();
        }
        else
        {
            // получить с сервера полную информацию и заполнить
            REST.inst.getTaskDescription(ActivityTaskAvailableDescription.this, model, new ResponseHandler<TaskModel>(this)
            {
                @Override
                public void success(TaskModel model)
                {
                    fillFullData();
                }
            });
        }
    }

    /**
     * The case table: WAITING or ASSIGNED with simple-assign gets a start button. WAITING without
     * simple-assign gets a disabled "request sent" button. Every other combination, including
     * ASSIGNED without simple-assign, gets the approval request button.
     */
    private void setActiveButtonState()
    {
        // An approved simple-assign task is ASSIGNED here and gets the start button too.
        if (model.getTaskStatus().equals(TaskStatus.WAITING) || (model.isSimpleAssign() && model.getTaskStatus().equals(TaskStatus.ASSIGNED)))
        {
            if(model.isSimpleAssign())
            {
                btnRequestTask.setText(R.string.btnStartTask);
                btnRequestTask.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startTask();
                    }
                });
            }
            else
            {
                // Nothing here enables the button again, so a later call for another status keeps
                // it disabled.
                btnRequestTask.setEnabled(false);
                btnRequestTask.setText(R.string.btnApprovementRequestWasSent);
            }
        }
        else
        {
            btnRequestTask.setText(R.string.btnRequestTaskApprovement);
            btnRequestTask.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    requsetApprove();
                }
            });
        }
    }

    /**
     * Refreshes only the two counters, which may be incomplete before the full description
     * arrives.
     */
    private void fillFullData()
    {
        textQuestionsAmount.setText(String.valueOf(model.getQuestionsAmount()));
        textMediaFilesAmount.setText(String.valueOf(model.getMediaFilesAmount()));
    }

    /**
     * On a true answer the task becomes STARTED. The assigned-task screen opens with its id and
     * this screen finishes. A false answer leaves everything unchanged.
     */
    private void startTask()
    {
        REST.inst.startTask(this, model, new ResponseHandler<Boolean>(this)
        {
            @Override
            public void success(Boolean success)
            {
                if (success)
                {
                    model.setStatus(TaskStatus.STARTED);
                    ActivityLauncher.taskDescriptionAssigned(ActivityTaskAvailableDescription.this, ActivityTaskAvailableDescription.this, model.getId());
                    finish();
                }
            }
        });
    }

    /**
     * On success, a simple-assign task is assigned or rejected by isApproved. Any other task
     * becomes WAITING. setActiveButtonState then re-applies the button for the new status.
     */
    private void requsetApprove()
    {
        final ActivityTaskAvailableDescription description = ActivityTaskAvailableDescription.this;
        REST.inst.requstTaskApprove(this, model, new ResponseHandler<Boolean>(this)
        {
            @Override
            public void success(Boolean isApproved)
            {
                if (model.isSimpleAssign())
                {
                    if (isApproved)
                    {
                        // Status and approval are set before the dialog, so the
                        // setActiveButtonState call below already takes the start branch.
                        model.setStatus(TaskStatus.ASSIGNED);
                        model.setApproved();
                        Dialogs.requestStartApproved(description, new DialogSingleQuestion.QuestionHandler()
                        {
                            @Override
                            public void positive(DialogSingleQuestion dialog)
                            {
                                startTask();
                            }

                            @Override
                            public void negative(DialogSingleQuestion dialog)
                            {
                                super.negative(dialog);
                                // Declining keeps the task assigned, but relabels the button so it
                                // can still be started later from here.
                                btnRequestTask.setText(R.string.btnWantToStart);
                                btnRequestTask.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        startTask();
                                    }
                                });
                            }
                        });
                        // The model moves to the assigned list whether or not the user starts now.
                        Cache.inst.moveFromAvailableToAssigned(model);
                    }
                    else
                    {
                        // The status stays unchanged, so setActiveButtonState shows the approval
                        // request button again.
                        Dialogs.taskNotApproved(description);
                    }
                }
                else
                {
                    Dialogs.requestSentwaitForApprove(ActivityTaskAvailableDescription.this);
                    // WAITING makes the following setActiveButtonState call disable the button
                    // with the "request sent" label.
                    model.setStatus(TaskStatus.WAITING);
                    Cache.inst.moveFromAvailableToAssigned(model);
                }
                setActiveButtonState();
            }

            @Override
            public void fail(REST.Error error)
            {
                // 34: approval has already been requested
                if (error.serverErrorId == 34)
                {
                    // For a simple-assign task this error shows nothing and the button keeps its
                    // state.
                    if (!model.isSimpleAssign())
                    {
                        Dialogs.requestAlreadySentwaitForApprove(description);
                    }
                }
                else
                {
                    // All other errors go to the base handler.
                    super.fail(error);
                }
            }
        });
    }
}
