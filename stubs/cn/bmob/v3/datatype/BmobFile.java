/*
 * Stand-in for Bmob's BmobFile: upload copies the file into the "files" folder beside the rows
 * (see Bmob) and keeps its name and url there.
 */
package cn.bmob.v3.datatype;

import android.content.Context;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BmobFile {
    private transient File file;
    private String filename;
    private String url;

    public BmobFile(File file) {
        this.file = file;
    }

    public void upload(Context context, UploadFileListener listener) {
        File folder = new File(Bmob.dir(context), "files");
        File target = new File(folder, UUID.randomUUID().toString().replace("-", "") + "_" + file.getName());
        folder.mkdirs();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            listener.onFailure(9015, e.toString());
            return;
        }
        filename = file.getName();
        // Here url is a file: URI of a local copy; Bmob's upload sends the file to its cloud and
        // gives a web address.
        url = target.toURI().toString();
        listener.onSuccess();
    }

    public String getFileUrl(Context context) {
        return url;
    }
}
