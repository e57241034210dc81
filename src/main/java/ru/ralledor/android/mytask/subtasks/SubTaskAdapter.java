/*
 * Base for the subtask widgets: it inflates a layout into a shared parent, keeps the
 * SubQuestionModel the subclass sets, and tracks whether the answers are complete. Subclasses
 * recompute isFilled in updateIsFilled() and then call answersUpdated(), which reports to the
 * handler from setEventHandler.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.interfaces.EventHandler;

public abstract class SubTaskAdapter {
    protected final Activity activity;
    protected final View part;
    protected final LayoutInflater layoutInflater;
    protected SubQuestionModel model;

    public SubQuestionModel getModel() {
        return model;
    }

    public SubTaskAdapter(Activity act, ViewGroup root, int validateClauseID, int resource) {
        this.activity = act;
        layoutInflater = act.getLayoutInflater();

        // With attachToRoot true, inflate returns root itself, so part is the whole shared parent;
        // subclasses therefore change the ids of the views they find, so the next widget added to
        // the same parent finds its own views.
        part = layoutInflater.inflate(resource, root, true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected EventHandler<SubTaskAdapter> eventHandler;

    /**
     * @param eventHandler - следит за полнотой заполнения полей
     */
    public void setEventHandler(EventHandler<SubTaskAdapter> eventHandler) {
        this.eventHandler = eventHandler;
    }

    protected boolean isFilled;

    public boolean isFilled() {
        return isFilled;
    }

    public abstract void onPause();
    public abstract void disable();

    public abstract String getRestJson();

    protected abstract void updateIsFilled();
    public static final int EVENT_ANSWERS_UPDATED = 1;
    /**
     * Needs setEventHandler to have been called before the first answer change.
     */
    protected void answersUpdated() {
        eventHandler.handle(EVENT_ANSWERS_UPDATED, this);
    }
}
