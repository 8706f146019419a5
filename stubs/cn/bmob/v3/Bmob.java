/*
 * Stand-in for the Bmob cloud database SDK (not served by a registry): rows are JSON files under
 * <folder>/<class name>/<objectId>.json. The folder is the system property "bmob.dir", by default
 * "bmob" in the app's files dir.
 */
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;

public class Bmob {
    static final Gson GSON = new Gson();

    public static void initialize(Context context, String applicationId) {
        dir(context).mkdirs();
    }

    public static File dir(Context context) {
        return new File(System.getProperty("bmob.dir",
                new File(context.getApplicationContext().getFilesDir(), "bmob").getPath()));
    }
}
