/*
 * Maps StartedTasksTable to a class with no fields, only a no-arg constructor.
 */
package ru.ralledor.android.mytask.database.tables;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "StartedTasksTable")
public class StartedTaskModel {

    public StartedTaskModel() {
    }
}
