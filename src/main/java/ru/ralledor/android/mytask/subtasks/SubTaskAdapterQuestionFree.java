/*
 * Shows a question title and one text field whose content is kept as answer 0 of the
 * SubQuestionModel. Each edit writes the full text back, recomputes isFilled and notifies the
 * handler. The field counts as filled whenever it is not empty.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.utils.Utils;

public class SubTaskAdapterQuestionFree extends SubTaskAdapter {

    private EditText editText;

    public SubTaskAdapterQuestionFree(Activity act, ViewGroup root, final SubQuestionModel model, int validateClauseID) {
        super(act, root, validateClauseID, R.layout.widget_subtask_free);
        this.model = model;

        ViewGroup containerRoot = (ViewGroup) part.findViewById(R.id.containerRoot);
        TextView textTitle = (TextView) part.findViewById(R.id.textTitle);
        ImageView btnInfo = ((ImageView) part.findViewById(R.id.btnInfo));
        editText = (EditText) part.findViewById(R.id.editFreeAnswer);

        // Назначить видам новые id
        textTitle.setId(Utils.nextId());
        // Fresh ids from Utils.nextId() keep these views from being found again by the next widget
        // inflated into the same parent.
        btnInfo.setId(Utils.nextId());
        containerRoot.setId(Utils.nextId());
        editText.setId(Utils.nextId());

        textTitle.setText(model.getTitle());
        String answer = model.getStringAnswers()[0];
        // A stored answer of null or the text "null" shows as an empty field.
        if (answer == null || answer.equals("null")) answer = "";
        editText.setText(answer);
        // The listener is added after setText, so filling in the saved answer does not fire
        // answersUpdated().
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                model.setAnswer(0, editText.getText().toString());
                updateIsFilled();
                answersUpdated();
            }
        });

        updateIsFilled();
    }

    @Override
    public String getRestJson() {
        return null;
    }

    @Override
    public void disable() {
        editText.setEnabled(false);
    }

    @Override
    public void onPause() {

    }

    @Override
    protected void updateIsFilled() {
        // Any character counts, so a single space marks the answer as filled.
        isFilled = !editText.getText().toString().equals("");
    }
}
