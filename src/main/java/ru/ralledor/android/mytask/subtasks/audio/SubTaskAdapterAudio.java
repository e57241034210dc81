/*
 * Shows a subtask made of several audio answers, with one AudioWidgetAdapter for each stored
 * answer string. It receives every widget's events and keeps the slots consistent: while one slot
 * records the others are disabled, after it finishes they are enabled again, and a save recomputes
 * whether every slot holds a file before reporting the answers as updated.
 */
package ru.ralledor.android.mytask.subtasks.audio;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;
import ru.ralledor.android.mytask.subtasks.SubTaskAdapter;
import ru.ralledor.android.mytask.utils.Utils;

public class SubTaskAdapterAudio extends SubTaskAdapter implements EventHandler<AudioWidgetAdapter> {

    public static final String TAG = "SubTaskAdapterAudio";


    private final AudioWidgetAdapter[] widgets;

    public SubTaskAdapterAudio(Activity activity, ViewGroup parent, SubQuestionModel model, int index) {
        super(activity, parent, index, R.layout.widget_subtask_audio);
        this.model = model;
        String[] answers = model.getStringAnswers();
        // The number of answers fixes the number of slots; each answer is passed to its widget as
        // the stored audio name.
        widgets = new AudioWidgetAdapter[answers.length];
        ViewGroup widget;
        ViewGroup containerAudios = (ViewGroup) part.findViewById(R.id.containerAudios);
        TextView textTitle = (TextView) part.findViewById(R.id.textTitle);
        ImageView btnInfo = (ImageView) part.findViewById(R.id.btnInfo);
        textTitle.setId(Utils.nextId());
        btnInfo.setId(Utils.nextId());

        textTitle.setText(model.getTitle());

        for (int i = 0; i < answers.length; i++) {
            // Each layout is inflated without a parent and then added, in answer order, so slot i
            // matches answer i and model index i.
            widget = (ViewGroup) layoutInflater.inflate(R.layout.widget_record_and_play_audio, null, false);
            widgets[i] = initWidget(answers[i], widget, i);
            containerAudios.addView(widget);
        }
        // Slots that loaded a stored file already count, so the filled state is correct before any
        // event arrives.
        updateIsFilled();
    }

    private AudioWidgetAdapter initWidget(String audioName, ViewGroup widget, int subID) {
        widget.setId(Utils.nextId());

        return new AudioWidgetAdapter(activity, subID, model, audioName, widget, this);
    }

    @Override
    public String getRestJson() {
        return null;
    }

    @Override
    public void disable() {
        for (AudioWidgetAdapter aWidgets : widgets) {
            aWidgets.disable();
        }
    }

    @Override
    protected void updateIsFilled() {
        // True only when every slot has a final file; with no answers the loop does nothing and
        // the value stays true.
        isFilled = true;
        for (AudioWidgetAdapter aWidgets : widgets) {
            if (!aWidgets.hasFinalFile()) {
                isFilled = false;
                break;
            }
        }
    }

    @Override
    public void onPause() {
        // Each slot stops its own recording or playback.
        for (AudioWidgetAdapter aWidgets : widgets) {
            aWidgets.onPause();
        }
    }

    @Override
    public void handle(int eventId, AudioWidgetAdapter eventTarget) {
        if (eventId == AudioWidgetAdapter.EVENT_AUDIO_SAVED) {
            // A save refreshes the filled state and then calls answersUpdated.
            updateIsFilled();
            answersUpdated();
        } else if (eventId == AudioWidgetAdapter.EVENT_START_RECORDING) {
            for (AudioWidgetAdapter widget : widgets) {
                // AudioWidgetAdapter does not override equals, so this compares identity and skips
                // only the sender.
                if (!widget.equals(eventTarget)) {
                    widget.disable();
                }
            }
        } else if (eventId == AudioWidgetAdapter.EVENT_FINISH_RECORDING) {
            for (AudioWidgetAdapter widget : widgets) {
                if (!widget.equals(eventTarget)) {
                    widget.enable();
                }
            }
        }
    }
}
