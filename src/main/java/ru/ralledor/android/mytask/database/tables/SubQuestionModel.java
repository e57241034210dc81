/*
 * Stores one subtask of a task (photo, audio, video or question) as a row of answer slots, and
 * builds both its view adapter and its completion JSON. find, create and createIfNotFound locate a
 * row by taskId and subTaskId through the shared Database DAO. A loaded model runs initArray then
 * fillArray, and a new one runs initArray, before its slots are used. Each slot change rebuilds
 * the answer column in update() and writes the row straight away. Choice questions keep "true" or
 * "false" per option slot, and getCompleteJson maps the selected slots to option ids by index.
 */
package ru.ralledor.android.mytask.database.tables;

import android.app.Activity;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ralledor.android.mytask.JsonHelper;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.subtasks.SubTaskAdapter;
import ru.ralledor.android.mytask.subtasks.SubTaskAdapterPhotos;
import ru.ralledor.android.mytask.subtasks.SubTaskAdapterQuestionFree;
import ru.ralledor.android.mytask.subtasks.SubTaskAdapterQuestionMulti;
import ru.ralledor.android.mytask.subtasks.SubTaskAdapterQuestionSingle;
import ru.ralledor.android.mytask.subtasks.SubTaskAdapterVideo;
import ru.ralledor.android.mytask.subtasks.audio.SubTaskAdapterAudio;

@DatabaseTable(tableName = "MultiQuestionTable")
public class SubQuestionModel extends AbstractQuestionModel {
    public SubQuestionModel(String answer, TYPE type) {
        super(answer, type);
    }

    public SubQuestionModel() {
    }

    /**
     * position must lie inside the slot array, or ArrayIndexOutOfBoundsException is thrown before
     * anything is written. Every call persists the whole row.
     */
    public void setAnswer(int position, String answer) {
        answers[position] = answer;
        update();
    }

    /**
     * The loop runs over this model's slot count, so the argument must be at least that long, and
     * extra entries are ignored. For example, {true,false} over two slots stores "true","false".
     */
    public void setGroup(boolean[] answers) {
        for (int i = 0; i < this.answers.length; i++) {
            this.answers[i] = String.valueOf(answers[i]);
        }
        update();
    }

    /**
     * A null slot reads as false in getBooleanAnswers and is stored as a JSON null.
     */
    public void unsetAnswer(int position) {
        answers[position] = null;
        update();
    }

    /**
     * Returns a copy, so editing the result never changes the slots and never skips update().
     */
    public String[] getStringAnswers() {
        return Arrays.copyOf(answers, answers.length);
    }

    /**
     * Both option fields hold JSON text that JsonHelper turns into arrays. An option's index
     * matches its answer slot index, which getCompleteJson relies on.
     */
    public String[] getPredefinedAnswers() {
        return JsonHelper.toStringArray(predefinedAnswer);
    }
    public String[] getPredefinedAnswersIds() {
        return JsonHelper.toStringArray(predefinedAnswerIds);
    }

    /**
     * Only the exact string "true" counts as selected; null or any other text reads false. For
     * example, {"true", null, "false"} gives {true,false,false}.
     */
    public boolean[] getBooleanAnswers() {
        boolean[] answers = new boolean[this.answers.length];
        for (int i = 0;i<this.answers.length;i++) {
            String s = this.answers[i];
            if (s == null) {
                answers[i] = false;
            } else {
                answers[i] = s.equals(String.valueOf(true));
            }
        }
        return answers;
    }

    @Override
    protected void fillDefaults() {
        Arrays.fill(answers, null);
    }

    @Override
    protected void update() {
        // Every change rewrites the whole column as a JSON array, the form fillArray reads back.
        // For example, slots {"true", null, "false"} are stored as ["true",null,"false"].
        answer = JsonHelper.fromArrayToString(answers);
        // A failed write is printed and swallowed, so memory keeps the new value even when the row
        // was not updated.
        try {
            Database.getInst().getSubTaskModelDAO().update(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row matches or the query fails. When several rows match, only the first
     * is used.
     */
    public static SubQuestionModel find(String taskId, String subTaskId) {
        SubQuestionModel model = null;
        Dao<SubQuestionModel, Integer> d;
        try {
            d = Database.getInst().getSubTaskModelDAO();
            List<SubQuestionModel> list = d.queryBuilder().where().eq("taskId", taskId).and().eq("subTaskId", subTaskId).query();
            if (list!= null && !list.isEmpty()) {
                model = list.get(0);
                model.initArray();
                model.fillArray();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * q reaches the constructor's answer parameter. setSize runs before initArray, and the options
     * and task link are set before the insert. On an SQLException the method returns null.
     */
    public static SubQuestionModel create(TYPE type,
                                          String taskId, String subTaskId,
                                          String q,
                                          String[] a, String[] aId,
                                          int size) {
        Dao<SubQuestionModel, Integer> d;
        SubQuestionModel m = null;
        try {
            d = Database.getInst().getSubTaskModelDAO();
            m = new SubQuestionModel(q, type);
            m.setSize(size);
            m.initArray();
            m.setPredefinedAnswers(a, aId);
            m.linkToSubtask(taskId, subTaskId);
            d.createIfNotExists(m);
        } catch (SQLException e) {
            e.printStackTrace();
            m = null;
        }
        return m;
    }

    public static SubQuestionModel createIfNotFound(TYPE type,
                                                    String taskId, String subTaskId,
                                                    String q,
                                                    String[] a, String[] aId,
                                                    int size) {
        // An existing row wins, and the passed question, options and size are ignored.
        SubQuestionModel sq = find(taskId, subTaskId);
        if (sq == null) {
            sq = create(type, taskId, subTaskId, q, a, aId, size);
        }

        return sq;
    }

    /**
     * Same as the overload above, but it passes null for both option arrays, as for media or
     * free-text subtasks.
     */
    public static SubQuestionModel createIfNotFound(TYPE type,
                                                    String taskId, String subTaskId,
                                                    String q,
                                                    int size) {
        SubQuestionModel sq = find(taskId, subTaskId);
        if (sq == null) {
            sq = create(type, taskId, subTaskId, q, null, null, size);
        }

        return sq;
    }

    /**
     * Chooses the adapter class by type. Any type other than the six listed throws
     * NoSuchFieldException, with the type appended to the message.
     */
    public SubTaskAdapter createAdapter(Activity activity, ViewGroup container, int number) throws NoSuchFieldException {
        SubTaskAdapter adapter;
        if (type.equals(TYPE.PHOTO)) {
            adapter = new SubTaskAdapterPhotos(activity, container, this, number);
        } else if (type.equals(TYPE.AUDIO)) {
            adapter = new SubTaskAdapterAudio(activity, container, this, number);
        } else if (type.equals(TYPE.VIDEO)) {
            adapter = new SubTaskAdapterVideo(activity, container, this, number);
        } else if (type.equals(TYPE.Q_SINGLE)) {
            adapter = new SubTaskAdapterQuestionSingle(activity, container, this, number);
        } else if (type.equals(TYPE.Q_MULTI)) {
            adapter = new SubTaskAdapterQuestionMulti(activity, container, this, number);
        } else if (type.equals(TYPE.FREE)) {
            adapter = new SubTaskAdapterQuestionFree(activity, container, this, number);
        }
        else {
            throw new NoSuchFieldException("Undefined type of sub task" + type);
        }
        return adapter;
    }

    /**
     * Returns null for PHOTO, AUDIO, VIDEO and any other type not handled here. Only the three
     * question types produce an answer object.
     */
    public JSONObject getCompleteJson() {
        JSONObject subtaskAnswer = null;
        if (type.equals(TYPE.FREE)) {
            subtaskAnswer = new JSONObject();
            // A free question keeps its single answer in slot 0, which may be null if it was never
            // set.
            String answer = getStringAnswers()[0];
            JsonHelper.put(subtaskAnswer, "itemId", subTaskId());
            JsonHelper.put(subtaskAnswer, "values", answer);
        }
        else if (type.equals(TYPE.Q_SINGLE)) {
            subtaskAnswer = new JSONObject();
            boolean[] answers = getBooleanAnswers();
            String[] idAnswers = getPredefinedAnswersIds();
            JsonHelper.put(subtaskAnswer, "itemId", subTaskId());
            // Only the first selected slot counts. With {false,true,true} and ids {"a","b","c"},
            // values becomes "b". When nothing is selected, no values key is put.
            for(int i=0;i<answers.length;i++){
                boolean selected = answers[i];
                if(selected){
                    JsonHelper.put(subtaskAnswer, "values", idAnswers[i]);
                    break;
                }
            }
        }
        else if (type.equals(TYPE.Q_MULTI)) {
            subtaskAnswer = new JSONObject();
            JSONArray jArray = new JSONArray();
            boolean[] answers = getBooleanAnswers();
            String[] idAnswers = getPredefinedAnswersIds();
            JsonHelper.put(subtaskAnswer, "itemId", subTaskId());
            // Every selected id is added in slot order. {true,false,true} with ids {"a","b","c"}
            // gives ["a","c"], and nothing selected gives an empty array.
            for(int i=0;i<answers.length;i++){
                if(answers[i]){
                    jArray.put(idAnswers[i]);
                }
            }
            JsonHelper.put(subtaskAnswer, "values", jArray);
        }

        return subtaskAnswer;
    }

    public void setAnswer(String s) {
        // The one answer of a free question goes to slot 0, which update() writes to the column.
        setAnswer(0, s);
    }
}
