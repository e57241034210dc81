/*
 * Stores media files in the app's private internal storage and tracks each one as a MediaFileModel
 * row in the database. saveFile writes the bytes first and records the row only after the write
 * succeeds. generateFileName builds names from a timestamp, the type and the current row count.
 * The getModel lookups read rows back by file name, or by subtask, task and index, and return null
 * instead of throwing when nothing matches.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import ru.ralledor.android.mytask.database.Database;
import ru.ralledor.android.mytask.database.tables.MediaFileModel;
import ru.ralledor.android.mytask.subtasks.SubTaskModel;
import ru.ralledor.android.mytask.utils.Utils;

public class MediaStorage {


    /**
     * Opens the file from the app's private files directory and decodes it; BitmapFactory returns
     * null for data it cannot decode. The stream is closed in finally even if decoding throws.
     */
    public static Bitmap getBitmap(String fileName, Context context) throws FileNotFoundException {
        FileInputStream fis = context.openFileInput(fileName);
        try {
            return BitmapFactory.decodeStream(fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteFile(String fileName, Context context){
        context.deleteFile(fileName);
    }

    /**
     * MODE_PRIVATE replaces any existing file with the same name. If writing fails, the exception
     * propagates and no database row is created. createIfNotExists avoids a duplicate row for an
     * identical model.
     */
    public static MediaFileModel saveFile(
            String fileName,
            byte[] byteArray,
            MediaFileModel.TYPE type,
            Context context) throws IOException, SQLException {
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            fos.write(byteArray);
        } finally {
            fos.close();
        }
        MediaFileModel m = new MediaFileModel(fileName, type);
        Database.getInst(context).getMediaFileDAO().createIfNotExists(m);
        return m;
    }

    /**
     * The result is <timestamp>_<type>_<n>, where n is the number of media rows already stored;
     * with 3 rows the suffix is _3. If the count query fails, n falls back to 0.
     */
    public static String generateFileName(MediaFileModel.TYPE type){
        int mCount = 0;
        try {
            List<MediaFileModel> models = Database.getInst().getMediaFileDAO().queryForAll();
            mCount = models.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Utils.getTimestamp()+"_"+type+"_"+ mCount;
    }

    /**
     * Only builds the path under getFilesDir; nothing is read or checked on disk.
     */
    public static File getFile(String fileName, Context context) throws FileNotFoundException {
        return new File(context.getFilesDir(), fileName);
    }

    /**
     * Matches subtask id, task id and index, and returns the first row. When nothing matches,
     * get(0) throws IndexOutOfBoundsException, which is caught so the method returns null.
     */
    public static MediaFileModel getModel(SubTaskModel subModel, int index, Context context){
        MediaFileModel mfm = null;
        try {
            mfm = Database.getInst(context).getMediaFileDAO().queryBuilder().where()
                    .eq(ExtrasConsts.SUBTASK_ID, subModel.getId())
                    .and().eq(ExtrasConsts.TASK_ID, subModel.getTaskModel().getId())
                    .and().eq("index", index)
                    .query().get(0);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("MediaFileModel", e.getMessage());
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
            Log.e("MediaFileModel", e.getMessage());
        }
        return mfm;
    }

    /**
     * Same first-match rule as above, keyed on the fileName column alone.
     */
    public static MediaFileModel getModel(String fileName, Context context){
        MediaFileModel model = null;
        try {
            model = Database.getInst(context).getMediaFileDAO()
                        .queryBuilder()
                        .where()
                        .eq("fileName", fileName)
                        .query().get(0);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("MediaFileModel", e.getMessage());
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
            Log.e("MediaFileModel", e.getMessage());
        }
        return model;
    }
}
