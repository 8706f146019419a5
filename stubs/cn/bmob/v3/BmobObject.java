/*
 * Stand-in for Bmob's BmobObject: a row saved as a JSON file (see Bmob), one folder per class.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.SaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.UUID;

public class BmobObject {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public void save(Context context) {
        save(context, null);
    }

    public void save(Context context, SaveListener listener) {
        String now = new BmobDate(new Date()).getDate();
        if (objectId == null) {
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            createdAt = now;
        }
        updatedAt = now;
        try {
            // Writes a local JSON file and calls the listener at once on this thread, unlike the
            // SDK, which saves to the Bmob cloud over the network.
            write(context);
            if (listener != null) listener.onSuccess();
        } catch (IOException e) {
            if (listener != null) listener.onFailure(9015, e.toString());
        }
    }

    public void update(Context context) {
        if (objectId != null) {
            save(context, null);
        }
    }

    private void write(Context context) throws IOException {
        File table = new File(Bmob.dir(context), getClass().getSimpleName());
        table.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(table, objectId + ".json")), "UTF-8")) {
            Bmob.GSON.toJson(this, writer);
        }
    }
}
