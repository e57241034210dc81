/*
 * Task statuses with the lower-case names used in REST calls; value maps such a name back to a
 * constant and falls back to UNSPECIFIED.
 */
package ru.ralledor.android.mytask;

public enum TaskStatus
{
    AVAILABLE, WAITING, ASSIGNED, UNSPECIFIED, STARTED;

    public String restName()
    {
        String s = "unspecified";
        switch(this)
        {
            case AVAILABLE: s = "available"; break;
            case WAITING: s = "waiting"; break;
            case ASSIGNED: s = "assigned"; break;
            case STARTED: s = "started"; break;
            default: s = "unspecified";
        }

        return s;
    }
    
    /**
     * Compares the name with restName of each constant in declaration order. An unknown or null
     * string returns UNSPECIFIED.
     */
    public static TaskStatus value(String s)
    {
        for(int i = 0; i < TaskStatus.values().length; i++)
        {
            TaskStatus val = TaskStatus.values()[i];
            if(val.restName().equals(s))
                return val;
        }
        return UNSPECIFIED;
    }
}
