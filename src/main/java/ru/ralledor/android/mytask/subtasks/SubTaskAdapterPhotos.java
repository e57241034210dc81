/*
 * Shows a titled row of photo slots, one per answer in the SubQuestionModel, and each slot opens
 * ActivityPhotoCamera when tapped. The tapped slot's index is sent as the request code.
 * onActivityResult uses it to find the slot, show a preview, link the returned media file to the
 * subtask and store its name as that answer. Slots that already hold a file are filled from
 * MediaStorage on construction, and isFilled becomes true only once every slot has a file.
 */
package ru.ralledor.android.mytask.subtasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.ralledor.android.mytask.ActivityPhotoCamera;
import ru.ralledor.android.mytask.MediaStorage;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.asynctasks.LoadAndPutBitmap;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.database.tables.SubQuestionModel;
import ru.ralledor.android.mytask.utils.Utils;

/**
 * Класс адаптера для подзадачи - Фотографии
 */
public class SubTaskAdapterPhotos extends SubTaskAdapter {
    public static final String TAG = "SubTaskAdapterPhotos";

    private final Activity activity;
    private Holder[] holders;

    private int currentImageIndex;

    public SubTaskAdapterPhotos(Activity act, ViewGroup root, SubQuestionModel model, int validateClauseID) {
        super(act, root, validateClauseID, R.layout.widget_subtask_photos);

        this.activity = act;
        this.model = model; // Для хранения массива ссылок на файлы
        // holder @+id/textTitle
        final TextView textTitle = (TextView) part.findViewById(R.id.textTitle);
        final ViewGroup containerPhotos = (ViewGroup) part.findViewById(R.id.containerPhotos);

        // Идентификаторы должны быть уникальны
        textTitle.setId(1000 + validateClauseID);
        // For validateClauseID 4 the title becomes 1004 and the container 2004.
        containerPhotos.setId(2000 + validateClauseID);

        textTitle.setText(model.getTitle());
        holders = new Holder[model.getSize()];

        String[] fileNames = model.getStringAnswers();
        // fileNames is indexed with the same i, so it must hold at least getSize() entries.
        for(int i=0; i<model.getSize(); i++) {
            View w = layoutInflater.inflate(R.layout.widget_add_photo, null, false);
            // Slot ids are new for each slot, so no two subtasks share one.
            w.setId(Utils.nextId());

            Holder holder = new Holder();
            holders[i] = holder;
            holder.view = w;

            w.setOnClickListener(new ClickPhotoListener(i));
            containerPhotos.addView(w);

            // Если файл уже выбран
            MediaFileModel m = MediaStorage.getModel(fileNames[i], activity);
            // A null model means no stored file for that answer, so the slot stays empty and
            // counts as unfilled.
            if (m != null) {
                // вставляем превью
                setPhotoPreview(activity, m.getFileName(), (TextView) holder.view.findViewById(R.id.textPhoto));
                holder.fileModel = m;
            }
        }

        // Runs after all slots are built, since it reads every holder.
        updateIsFilled();
    }

    private boolean waitForData;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result whose request code matches the last tapped slot is taken, for example 2
        // after tapping the third slot; the flag is cleared after any call, so one tap accepts at
        // most one result.
        if (waitForData && requestCode == currentImageIndex) {
            if (resultCode == Activity.RESULT_OK) {
                String fileName = data.getStringExtra("mediaFileName");

                if (fileName != null) {
                    Holder holder = holders[currentImageIndex];
                    TextView textPhoto = ((TextView) holder.view.findViewById(R.id.textPhoto));
                    textPhoto.setText("");
                    setPhotoPreview(activity, fileName, textPhoto);
                    // Прикрепить файл
                    MediaFileModel m = MediaStorage.getModel(fileName, activity);
                    // Linking uses the slot index, so each file is tied to task, subtask and
                    // position before the answer is written to the model.
                    m.linkToSubtask(model.taskId(), model.subTaskId(), currentImageIndex);
                    holder.fileModel = m;
                    model.setAnswer(currentImageIndex, fileName);
                    updateIsFilled();
                    answersUpdated();
                } else {
                    Log.e(TAG, "Invalid saved filename");
                }
            }
        }
        waitForData = false;
    }

    @Override
    protected void updateIsFilled() {
        // With zero slots the loop does not run, and the subtask counts as filled.
        isFilled = true;
        for (int i=0; i< holders.length; i++) {
            if (holders[i].fileModel == null) {
                isFilled = false;
                break;
            }
        }
    }

    @Override
    public String getRestJson() {
        return null;
    }

    @Override
    public void disable() {
        // Removing the click listeners stops new camera launches; the half-opacity dimming applies
        // only when Utils.is23() is false.
        for (Holder holder : holders) {
            holder.view.setOnClickListener(null);
            if (!Utils.is23()) {
                holder.view.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * Clears the slot's label text and hands the path and the label to LoadAndPutBitmap.
     */
    private static void setPhotoPreview(Context c, String path, final TextView textPhoto) {
        textPhoto.setText("");
        new LoadAndPutBitmap(c, path, textPhoto).execute();
    }

    private class Holder {
        MediaFileModel fileModel;
        View view;
    }

    private class ClickPhotoListener implements View.OnClickListener {
        private final int viewIndex;

        private ClickPhotoListener(int i) {
            this.viewIndex = i;
        }

        @Override
        public void onClick(View v) {
            waitForData = true;
            // Индекс снимка передается как requestCode
            Intent myIntent = new Intent(activity, ActivityPhotoCamera.class);

            // The index is stored before the launch so onActivityResult can compare it with the
            // returned request code.
            currentImageIndex = viewIndex;
            activity.startActivityForResult(myIntent, currentImageIndex);
        }
    }
}
