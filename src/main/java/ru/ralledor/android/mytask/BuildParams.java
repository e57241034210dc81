package ru.ralledor.android.mytask;

public class BuildParams {
    /**
     * These are compile-time constants, so code guarded by them compiles away when they are false.
     */
    public static final boolean DEBUG = false; //флаг режима разработки
    public static final boolean WRITE_LOGS = false;  //вывод логов

    public static final boolean TRACE_REST_REQUESTS = false;  //принтовать информацию о REST-запросах в нотификейшены
    public static final boolean WRITE_REST_REQUESTS = false;  //сохранять информацию о REST-запросах в файл
}
