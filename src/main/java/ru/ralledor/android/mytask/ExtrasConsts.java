/*
 * Shared key strings; MediaStorage also uses two of them as column names.
 */
package ru.ralledor.android.mytask;

public class ExtrasConsts {

    public static final String MEDIA_FILE_NAME = "mediaFileName";
    public static final String TASK_ID = "taskId";
    public static final String SUBTASK_ID = "subTaskId";

}
