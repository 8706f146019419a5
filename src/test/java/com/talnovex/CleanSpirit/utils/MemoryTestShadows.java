/*
 * Robolectric shadows and helpers that let memory tests fix which processes run and how much
 * memory each uses. Tests add entries to the shared PROCESSES list with process or run. The
 * Processes shadow gives ProcessManager.getRunningApps a copy of that list. The Memory shadow
 * answers ActivityManager.getProcessMemoryInfo by putting each pid into dalvikPss. The shadows
 * take effect only in tests that list them in Robolectric's shadows configuration, and setUp must
 * run before each test to clear the list and move Rx work onto the calling thread.
 */
package com.talnovex.CleanSpirit.utils;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/** Running processes and their memory as the tests set them; a process's pid is its PSS in KB. */
public class MemoryTestShadows {

    /**
     * Static, so it is shared by every test in the same JVM; setUp clears it.
     */
    public static final List<ProcessManager.Process> PROCESSES = new ArrayList<>();

    @Implements(ProcessManager.class)
    public static class Processes {
        @Implementation
        public static List<ProcessManager.Process> getRunningApps() {
            // Returns a copy, so callers that change the result leave PROCESSES unchanged.
            return new ArrayList<>(PROCESSES);
        }
    }

    @Implements(ActivityManager.class)
    public static class Memory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Only dalvikPss is set, from the pid, so a pid of 2048 reads as 2048 KB; the
                // other fields keep their defaults.
                infos[i].dalvikPss = pids[i];
            }
            return infos;
        }
    }

    /** The device has 4 GB of memory. */
    @Implements(CommonUtils.class)
    public static class Total {
        @Implementation
        public static long getmem_TOLAL() {
            // 4 * 1024 * 1024 = 4194304, which is 4 GB when counted in KB.
            return 4 * 1024 * 1024;
        }
    }

    public static void process(String name, int kb) {
        PROCESSES.add(new ProcessManager.Process(name, kb));
    }

    /** Installs the package and runs a process of it using the given KB of memory. */
    public static void run(String pkg, String label, int kb, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Passing system = true marks the package with FLAG_SYSTEM; otherwise no flags are set.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        process(pkg, kb);
    }

    /** Background and main-thread work runs at once on the calling thread. */
    public static void setUp() {
        PROCESSES.clear();
        // Every new-thread scheduler is swapped for the immediate one.
        RxJavaHooks.setOnNewThreadScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        // RxAndroid throws if a second schedulers hook is registered, so any hook from an earlier
        // test is cleared first.
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        // AndroidSchedulers caches its main-thread scheduler; the reset makes it ask the new hook.
        AndroidSchedulers.reset();
    }
}
