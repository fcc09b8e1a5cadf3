/*
 * Copies a database file bundled under the assets folder "data/" into the app's databases
 * directory, but only when no file of that name exists there yet, so a successful copy happens
 * once. The bytes stream through a 1 KB buffer. Each step has its own try block that logs and
 * continues, so later steps such as flush and close still run after an earlier one fails.
 */
package com.fentalor.database2;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseCopier {

    /**
     * The same name is used for the asset path and for the installed file, so both change
     * together.
     */
    private static final String DB_FILE_NAME = "mangotsenior_1100_data_j330_v1.1.db";

    // asset의 DB 파일 복사
    public void copyDatabase(Activity activity)
    {
        File rawFile;
        FileOutputStream output = null;
        InputStream input = null;
        int count;
        byte[] buffer = new byte[1024];

        // 설치된 DB가 없는 경우에만 asset의 DB를 복사해 줌
        rawFile = new File("/data/data/com.fentalor.seniormusic1100j330/databases/mangotsenior_1100_data_j330_v1.1.db");
        // An existing file is never overwritten, so a changed bundled database is not picked up by
        // an install that already holds this file name.
        if (!rawFile.exists()) {
            new File("/data/data/com.fentalor.seniormusic1100j330/databases/").mkdirs();
            try {
                // append=false truncates any leftover file before writing.
                output = new FileOutputStream("/data/data/com.fentalor.seniormusic1100j330/databases/" + DB_FILE_NAME, false);
            } catch(FileNotFoundException e) {
                Log.e("copyDB", "FileOutputStream Failed");
                e.printStackTrace();
            }
            try {
                input = activity.getAssets().open("data/" + DB_FILE_NAME);
            } catch(IOException e) {
                Log.e("copyDB", "getAssets Failed");
                e.printStackTrace();
            }

            try {
                // read returns -1 at end of stream, which ends the loop.
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }
            } catch(IOException e) {
                Log.e("copyDB", "Write Failed");
                e.printStackTrace();
                // A part copy is not kept, so the next start copies the DB again.
                rawFile.delete();
            }
            try {
                input.close();
            } catch(IOException e) {
                Log.e("copyDB", "Input flush Failed");
                e.printStackTrace();
            }
            try {
                output.flush();
            } catch(IOException e) {
                Log.e("copyDB", "Output flush Failed");
                e.printStackTrace();
            }
            try {
                output.close();
            } catch(IOException e) {
                Log.e("copyDB", "Output close Failed");
                e.printStackTrace();
            }
        }
    }
}
