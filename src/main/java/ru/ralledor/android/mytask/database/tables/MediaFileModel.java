/*
 * One media file record (photo, audio or video) in MediaFilesTable, identified by a unique file
 * name. It can optionally be tied to a task, a subtask slot and a server-side id. linkToSubtask
 * and setServerId change their fields and then write the whole row at once through the shared
 * Database's media DAO. For that write to work, the record must already have been created and
 * Database.getInst(Context) must have run. Update failures are only printed.
 */
package ru.ralledor.android.mytask.database.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import ru.ralledor.android.mytask.database.Database;

@DatabaseTable(tableName = "MediaFilesTable")
public class MediaFileModel {

    public static final String TAG = "MediaFileModel";

    public static final String COLUMN_FILE_NAME = "fileName";
    public static final String COLUMN_INDEX = "index";


    public static final String COLUMN_TASK_ID = "taskId";
    public static final String COLUMN_SUB_TASK_ID = "subTaskId";

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_SUB_TASK_ID, dataType = DataType.STRING)
    String subtaskId;

    @DatabaseField(columnName = COLUMN_TASK_ID, dataType = DataType.STRING)
    String taskId;

    /**
     * Not null and unique, so inserting a second record with the same file name fails.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_FILE_NAME, dataType = DataType.STRING, unique = true)
    String fileName;

    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    TYPE type;

    /**
     * Position within the subtask; set by linkToSubtask.
     */
    @DatabaseField(columnName = COLUMN_INDEX, dataType = DataType.INTEGER)
    int index;

    /**
     * Null until setServerId is called.
     */
    @DatabaseField(dataType = DataType.STRING)
    String serverId;

    public String getServerId() {
        return serverId;
    }

    public static enum TYPE{
        PHOTO, AUDIO, VIDEO
    }

    public MediaFileModel(String fileName, TYPE type) {
        this.fileName = fileName;
        this.type = type;
    }

    /**
     * No-arg constructor that ORMLite needs when reading rows.
     */
    public MediaFileModel() {

    }

    public String taskId() {
        return taskId;
    }

    public String subTaskId() {
        return subtaskId;
    }

    public TYPE getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * All three fields are assigned before a single update, so the row is written once.
     */
    public void linkToSubtask(String taskId, String subtaskId, int index) {
        this.setIndex(index);
        this.setSubtaskId(subtaskId);
        this.setTaskId(taskId);
        this.update();
    }

    private void setIndex(int index) {
        this.index = index;
    }

    private void setSubtaskId(String questionId) {
        this.subtaskId = questionId;
    }

    private void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

    /**
     * Persists at once instead of waiting for a later save.
     */
    public void setServerId(String serverId){
        this.serverId = serverId;
        update();
    }

    /**
     * The update finds the row by its generated id, so it only reaches a record that was created
     * earlier.
     */
    private void update(){
        try {
            Database.getInst().getMediaFileDAO().update(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
