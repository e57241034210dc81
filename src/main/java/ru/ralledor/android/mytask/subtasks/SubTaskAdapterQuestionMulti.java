/*
 * Shows a title and one checkbox per predefined answer of the SubQuestionModel, each checked from
 * its boolean answer. Toggling a box writes "true" to that answer index or unsets it, recomputes
 * isFilled and notifies the handler. The question is filled once at least one box is checked.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.utils.Utils;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;

public class SubTaskAdapterQuestionMulti extends SubTaskAdapter {
    private CheckBox[] checkboxes;
    public SubTaskAdapterQuestionMulti(Activity act, ViewGroup root, SubQuestionModel model, int validateClauseID) {
        super(act, root, validateClauseID, R.layout.widget_subtask_multi);
        this.model = model;

        ViewGroup containerRoot = (ViewGroup) part.findViewById(R.id.containerRoot);
        TextView textTitle = (TextView) part.findViewById(R.id.textTitle);
        ImageView btnInfo = ((ImageView) part.findViewById(R.id.btnInfo));

        // Назначить видам новые id
        textTitle.setId(1000 + validateClauseID);
        btnInfo.setId(2000 + validateClauseID);
        // For validateClauseID 7 the ids become 1007, 2007 and 3007, which differ for each clause
        // number.
        containerRoot.setId(3000 + validateClauseID);

        textTitle.setText(model.getTitle());
        // values and answers are read with the same index as the checkboxes, so both must hold at
        // least getSize() entries.
        boolean[] values = model.getBooleanAnswers();
        String[] answers = model.getPredefinedAnswers();
        checkboxes = new CheckBox[model.getSize()];
        for (int i=0; i<model.getSize(); i++) {
            // Inflating with the container as parent but without attaching gives the row the
            // container's layout params; the next line adds it.
            View row = layoutInflater.inflate(R.layout.widget_check_answer, containerRoot, false);
            containerRoot.addView(row);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkAnswer);
            TextView text = (TextView) row.findViewById(R.id.textAnswer);
            // Заполнить ответы
            text.setText(answers[i]);
            // Назначить идентификаторы ответам
            text.setId(Utils.nextId());
            // Answer ids are new for each widget, so no two subtasks share one.
            row.setId(Utils.nextId());
            checkBox.setId(Utils.nextId());

            // Выбрать имеющиеся ответы
            checkBox.setChecked(values[i]);
            // Запомнить свойства для назначения обработчика
            Holder h = new Holder();
            // The holder and listener are set up only after setChecked, so restoring saved answers
            // neither writes the model nor calls answersUpdated().
            h.qModel = model;
            h.checkBox = checkBox;
            h.index = i;
            // Назанчить обработчик на checkbox
            checkBox.setOnCheckedChangeListener(new ChangeBoxListener(h, this));
            checkboxes[i] = checkBox;
        }

        updateIsFilled();
    }

    /**
     * Holds the model and the box's index, so a toggle updates only that answer; for example,
     * unchecking box 1 calls unsetAnswer(1).
     */
    private static class ChangeBoxListener implements CompoundButton.OnCheckedChangeListener {
        private final Holder h;
        private final SubTaskAdapterQuestionMulti adapter;

        private ChangeBoxListener(Holder h, SubTaskAdapterQuestionMulti adapter) {
            this.h = h;
            this.adapter = adapter;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Обновить модель
            if (isChecked) {
                h.qModel.setAnswer(h.index, "true");
            } else {
                h.qModel.unsetAnswer(h.index);
            }

            adapter.updateIsFilled();
            adapter.answersUpdated();
        }
    }

    private static class Holder {
        SubQuestionModel qModel;
        CheckBox checkBox;
        int index;
    }

    @Override
    public String getRestJson() {
        return null;
    }

    @Override
    public void disable() {
        for (CheckBox cb : checkboxes) {
            cb.setEnabled(false);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    protected void updateIsFilled() {
        boolean oneSelected = false;
        // Stops at the first checked box; with no boxes, or none checked, the question is not
        // filled.
        for (int i=0; i<checkboxes.length; i++) {
            if (checkboxes[i].isChecked()) {
                oneSelected = true;
                break;
            }
        }
        isFilled = oneSelected;
    }
}
