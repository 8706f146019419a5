package com.talnovex.CleanSpirit.module;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real media files on the app's storage, the storage index the scans read, and waiting for background work. */
public final class MediaTestSupport {
    private MediaTestSupport() {
    }

    public static File sd(String relative) {
        File f = new File(Environment.getExternalStorageDirectory(), relative);
        f.getParentFile().mkdirs();
        return f;
    }

    /** Where saving to the gallery puts a copy. */
    public static File camera(String name) {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        f.getParentFile().mkdirs();
        return f;
    }

    /** A noisy JPEG of side x side pixels, so its size grows with the side. */
    public static File jpeg(String relative, int side, long lastModified) throws Exception {
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(side);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                img.setRGB(x, y, r.nextInt());
        File f = sd(relative);
        ImageIO.write(img, "jpg", f);
        f.setLastModified(lastModified);
        return f;
    }

    public static void index(File... files) {
        List<FileBean> list = new ArrayList<>();
        for (File f : files) list.add(new FileBean(f.length() / 1024, f.getPath()));
        ScanSD.getSizePahts().clear();
        ScanSD.getSizePahts().put(0, list);
    }

    public static void runScan(IntentService service) throws Exception {
        Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, new Intent());
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Waits, running no frame, until background work has changed a list that it notifies of only later. */
    public static void settle(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) Thread.sleep(10);
        assertTrue("timed out", condition.call());
    }
}
