/*
 * Builds the text subtask widget: it sets the title, gives the title, info and reply views
 * per-index ids, and wires the reply button to open a DialogShowText filled from two string
 * resources. The remaining overrides are empty, so this widget saves no state, builds no JSON and
 * never changes isFilled.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralledor.android.mytask.DialogShowText;
import ru.ralledor.android.mytask.R;

public class SubTaskAdapterText extends SubTaskAdapter {
	public SubTaskAdapterText(final Activity act, ViewGroup root, SubTaskTextModel model, int index) {
		super(act, root, index, R.layout.widget_subtask_text);
		TextView textTitle = (TextView) part.findViewById(R.id.textTitle);
		ImageView btnInfo = (ImageView) part.findViewById(R.id.btnInfo);
		Button btnAddReply = (Button) part.findViewById(R.id.btnReply);
		textTitle.setId(index + 1000);
		btnInfo.setId(index + 3000);
		btnAddReply.setId(index + 4000);

		textTitle.setText(model.getTitle());

		// The dialog is rebuilt on every click from the activity's current resources.
		btnAddReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources res = act.getResources();
				DialogShowText dialog = new DialogShowText(act, res.getString(R.string.annotation), res.getString(R.string.loremIpsumShort));
				dialog.show();
			}//onClick
		});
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
	}

	@Override
	protected void updateIsFilled() {
	}
}
