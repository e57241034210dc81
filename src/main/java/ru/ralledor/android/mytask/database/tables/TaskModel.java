/*
 * Maps a task to a TasksTable row keyed by a unique taskId string, and adds in-memory state that
 * is never persisted: status, subtasks, counters and flags. getModel returns the stored row for an
 * id, or inserts a new one only when none exists. addSubTask keeps questionsAmount and
 * mediaFilesAmount in step with the subtask list. updateComment is the one method here that writes
 * to the database; setPosition, setIsSimpleAssign, setStatus and the flag setters change memory
 * only.
 */
package ru.ralledor.android.mytask.database.tables;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.ralledor.android.mytask.TaskStatus;
import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.enums.TaskType;

@DatabaseTable(tableName = "TasksTable")
public class TaskModel {
    @DatabaseField(dataType = DataType.STRING)
    private String title;

    /**
     * The generated integer key is the one the DAO's Integer id type refers to. taskId is the
     * external identifier.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * The unique constraint makes a second insert with the same taskId fail, which is why getModel
     * queries first.
     */
    @DatabaseField(columnName = COLUMN_TASK_ID, dataType = DataType.STRING, unique = true)
    private String taskId;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    private TaskType taskType;

    @DatabaseField(dataType = DataType.STRING)
    private String place;

    @DatabaseField(dataType = DataType.STRING)
    private String finishTime;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean isUrgent;

    @DatabaseField(dataType = DataType.STRING)
    private String description;

    @DatabaseField(dataType = DataType.STRING)
    private String cost;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean isSimpleAssign;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double lat;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double lon;

    @DatabaseField(dataType = DataType.STRING)
    private String comment;

    @DatabaseField(dataType = DataType.INTEGER)
    private int iconResId;

    private TaskStatus taskStatus;
    private String finishDateString;
    private ArrayList<SubQuestionModel> subTasks = new ArrayList<>();
    private int mediaFilesAmount;
    private int questionsAmount;
    private boolean isDataFull;
    private boolean isApproved;

    /**
     * ORMLite needs this no-argument constructor to build rows from query results.
     */
    public TaskModel(){

    }

    public TaskModel(String id, String title, String place, String date, String cost, int iconResId, TaskType type, boolean urgencyFlag, String description, boolean isSimpleAssign, double lat, double lon) {
        this.taskId = id;
        this.title = title;
        this.place = place;
        this.finishTime = date;
        this.cost = cost;
        this.iconResId = iconResId;
        this.isUrgent = urgencyFlag;
        this.taskType = type;
        this.description = description;
        this.isSimpleAssign = isSimpleAssign;
        this.lat = lat;
        this.lon = lon;
        // comment starts as an empty string rather than null.
        this.comment = "";
    }

    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
    public void updateComment(String comment) {
        this.comment = comment;
        update();
    }

    public String getComment(){
        return comment;
    }

    public double getLat(){
        return lat;
    }
    public double getLon(){
        return lon;
    }

    public String getId(){
        return taskId;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    public String getTitle(){
        return title;
    }

    public String getPlace() {
        return place;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getCost() {
        return cost;
    }

    public int getIconResId() {
        return iconResId;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    /**
     * Returns the live list. Adding to it directly bypasses the counters that addSubTask keeps.
     */
    public ArrayList<SubQuestionModel> getSubTasks() {
        return subTasks;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public int getQuestionsAmount(){
        return questionsAmount;
    }

    public int getMediaFilesAmount() {
        return mediaFilesAmount;
    }

    public String getDescription() {
        return description;
    }
    public void setIsSimpleAssign(boolean value) {
        isSimpleAssign = value;
    }

    public void fullData() {
        isDataFull = true;
    }
    public boolean isDataFull() {
        return isDataFull;
    }

    /**
     * PHOTO and VIDEO add their size, AUDIO adds one, Q_SINGLE and Q_MULTI add one question, and
     * FREE adds to neither counter. For example, photo size 3, video size 2, one audio and one
     * Q_SINGLE give media 6 and questions 1. No method here lowers either counter.
     */
    public void addSubTask(SubQuestionModel m) {
        subTasks.add(m);

        AbstractQuestionModel.TYPE type = m.getType();
        if (type.equals(AbstractQuestionModel.TYPE.Q_MULTI) || type.equals(AbstractQuestionModel.TYPE.Q_SINGLE)) {
            questionsAmount++;
        }
        else {
            if (type.equals(AbstractQuestionModel.TYPE.PHOTO)) {
                mediaFilesAmount += m.getSize();
            }
            else if (type.equals(AbstractQuestionModel.TYPE.VIDEO)) {
                mediaFilesAmount += m.getSize();
            }
            else if (type.equals(AbstractQuestionModel.TYPE.AUDIO)) {
                mediaFilesAmount += 1;
            }
        }
    }

    public void setApproved() {
        isApproved = true;
    }
    public boolean isApproved() {
        return isApproved;
    }

    public boolean isSimpleAssign() {
        return isSimpleAssign;
    }

    public void setStatus(TaskStatus value) {
        taskStatus = value;
    }

    /**
     * The same constant names the column in the annotation and in getModel's query, so the two
     * stay in step.
     */
    private static final String COLUMN_TASK_ID = "taskId";

    /**
     * Writes every persisted field of the row. An SQLException is printed and swallowed.
     */
    private void update(){
        Dao<TaskModel, Integer> d;
        try {
            d = Database.getInst().getTaskModelDAO();
            d.update(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes context to Database.getInst, unlike update(). When a row for id exists, the other
     * arguments are ignored and the stored values are returned. On an SQLException the result is
     * null.
     */
    public static TaskModel getModel(String id, String title, String place, String date, String cost, int iconResId, TaskType taskType, boolean urgencyFlag, String description, boolean isSimpleAssign, double lat, double lon, Context context) {
        Dao<TaskModel, Integer> d;
        TaskModel result = null;
        try {
            d = Database.getInst(context).getTaskModelDAO();
            List<TaskModel> m = d.queryBuilder().where().eq(COLUMN_TASK_ID, id).query();
            if (m.isEmpty()) {
                result = new TaskModel(id, title, place, date, cost, iconResId, taskType, urgencyFlag, description, isSimpleAssign, lat, lon);
                d.create(result);
            }
            else {
                result = m.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }


}
