/*
 * Base for question rows that store a title, a type, a slot count, an answer and predefined
 * options, with the list-valued ones kept as JSON text. Each row is tied to a task and a subtask
 * by string ids. Subclasses supply fillDefaults and update, and linkToSubtask stores the ids
 * before calling update. The answers array is not a column: initArray builds it with size slots,
 * while fillArray parses it from the stored answer text.
 */
package ru.ralledor.android.mytask.database.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import ru.ralledor.android.mytask.JsonHelper;

public abstract class AbstractQuestionModel {

    public static final String COLUMN_TASK_ID = "taskId";
    public static final String COLUMN_SUB_TASK_ID = "subTaskId";


    /**
     * The database assigns this id on insert.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_SUB_TASK_ID, dataType = DataType.STRING)
    String subtaskId;

    @DatabaseField(columnName = COLUMN_TASK_ID, dataType = DataType.STRING)
    String taskId;

    @DatabaseField(dataType = DataType.STRING)
    String title;

    /**
     * Number of answer slots. It must be set before initArray, otherwise the array has length 0.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    int size;

    @DatabaseField(dataType = DataType.STRING)
    String predefinedAnswer;

    /**
     * JSON array text written by setPredefinedAnswers, running parallel to predefinedAnswer.
     */
    @DatabaseField(dataType = DataType.STRING)
    String predefinedAnswerIds;

    @DatabaseField(dataType = DataType.STRING)
    String answer;

    /**
     * Stored as the constant's name, so renaming a constant breaks reading rows that were already
     * saved.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    TYPE type;

    protected String[] answers;   //no db - sync field


    public static enum TYPE {
        PHOTO, AUDIO, VIDEO, Q_MULTI, Q_SINGLE, YES_NO, FREE
    }



    public String getAnswer() {
        return answer;
    }

    protected AbstractQuestionModel(String text, TYPE type) {
        this.title = text;
        this.type = type;
    }

    /**
     * No-arg constructor that ORMLite needs to build objects from rows.
     */
    protected AbstractQuestionModel() {
    }

    public TYPE getType() {
        return type;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }



    /**
     * Allocates size slots and then lets the subclass fill in defaults. A negative size throws
     * NegativeArraySizeException.
     */
    protected void initArray(){
        answers = new String[size];
        fillDefaults();
    }

    protected abstract void fillDefaults();

    protected abstract void update();

    /**
     * The ids are assigned before update(), so the subclass's write sees the new values.
     */
    public void linkToSubtask(String taskId, String subtaskId) {
        setTaskId(taskId);
        setSubtaskId(subtaskId);
        update();
    }

    public String taskId() {
        return taskId;
    }

    public String subTaskId() {
        return subtaskId;
    }

    private void setSubtaskId(String questionId) {
        this.subtaskId = questionId;
    }

    private void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Replaces any current answers with the parsed answer column.
     */
    public void fillArray() {
        answers = JsonHelper.toStringArray(answer);
    }

    /**
     * When a is null, both columns become "[]" and ids is ignored. Otherwise each array is encoded
     * separately, and their lengths are not compared. Nothing is written to the database here.
     */
    public void setPredefinedAnswers(String[] a, String[] ids){
        if(a == null) {
            this.predefinedAnswer = "[]";
            this.predefinedAnswerIds = "[]";
        } else {
            this.predefinedAnswer = JsonHelper.fromArrayToString(a);
            this.predefinedAnswerIds = JsonHelper.fromArrayToString(ids);
        }
    }
}
