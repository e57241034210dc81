/*
 * Declares a mapping to MediaFilesTable that carries only the task and subtask column names.
 */
package ru.ralledor.android.mytask.database.tables;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MediaFilesTable")
public class FilesGroupQuestion {

    public static final String COLUMN_TASK_ID = "taskId";
    public static final String COLUMN_SUB_TASK_ID = "subTaskId";

}
