/*
 * Shows one single-choice question. The constructor inflates a row for each predefined answer into
 * the container, restores each radio button from the model's stored booleans, and registers this
 * object as the listener on every button. The buttons sit in separate rows, so onCheckedChanged
 * keeps only one checked by hand. It then writes the selection back with setGroup, refreshes
 * isFilled and notifies through answersUpdated.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.utils.Utils;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;

public class SubTaskAdapterQuestionSingle extends SubTaskAdapter implements CompoundButton.OnCheckedChangeListener {
	private RadioButton[] checkGroup;
	private final SubQuestionModel qm;

	public SubTaskAdapterQuestionSingle(Activity activity, ViewGroup root, SubQuestionModel model, int index) {
		super(activity, root, index, R.layout.widget_subtask_single);
		ViewGroup container = (ViewGroup) part.findViewById(R.id.containerRoot);
		TextView textTitle = (TextView) part.findViewById(R.id.textTitle);
		ImageView btnInfo = (ImageView) part.findViewById(R.id.btnInfo);
		// Per-index offsets give each subtask's title, info button and container distinct ids;
		// index 5 yields 1005, 2005 and 3005.
		textTitle.setId(index + 1000);
		btnInfo.setId(index + 2000);
		container.setId(index + 3000);
		textTitle.setText(model.getTitle());
		qm = model;
		this.model = model;

		// Both arrays are indexed up to getSize() - 1, so each must hold at least that many
		// entries.
		boolean[] databaseAnswers = qm.getBooleanAnswers();
		checkGroup = new RadioButton[qm.getSize()];
		String[] predefinedAnswers = qm.getPredefinedAnswers();
		for (int i = 0; i < model.getSize(); i++) {
			View answer = layoutInflater.inflate(R.layout.widget_radio_answer, container, false);
			container.addView(answer);
			TextView textAnswer = (TextView) answer.findViewById(R.id.textAnswer);
			RadioButton radioButton = (RadioButton) answer.findViewById(R.id.radioAnswer);
			textAnswer.setText(predefinedAnswers[i]);
			// Answer ids are new for each widget, so no two subtasks share one.
			textAnswer.setId(Utils.nextId());
			answer.setId(Utils.nextId());
			radioButton.setId(Utils.nextId());
			radioButton.setChecked(databaseAnswers[i]);
			// The listener is attached after setChecked, so restoring the stored answers does not
			// write them back to the model.
			radioButton.setOnCheckedChangeListener(this);
			checkGroup[i] = radioButton;
		}

		updateIsFilled();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the other buttons below calls this method again with isChecked false, and
		// this guard ignores those calls. With three answers and the second one tapped, checked
		// becomes {false, true, false}.
		if (isChecked) {
			final boolean[] checked = new boolean[checkGroup.length];
			for (int i = 0; i < checkGroup.length; i++) {
				RadioButton rb = checkGroup[i];
				if (!rb.equals(buttonView)) {
					rb.setChecked(false);
					checked[i] = false;
				} else {
					checked[i] = true;
				}
			}
			qm.setGroup(checked);
			updateIsFilled();
			answersUpdated();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public String getRestJson() {
		return null;
	}

	@Override
	public void disable() {
		for (RadioButton button : checkGroup) {
			button.setEnabled(false);
		}
	}

	@Override
	protected void updateIsFilled() {
		for (RadioButton rb : checkGroup) {
			if (rb.isChecked()) {
				isFilled = true;
				return;
			}
		}
	}

	/**
	 * A plain id and text pair, passed in arrays to SubTaskQuestionSingleModel.
	 */
	public static class Answer {
		String id, text;

		public Answer(String id, String text) {
			this.id = id;
			this.text = text;
		}
	}
}
