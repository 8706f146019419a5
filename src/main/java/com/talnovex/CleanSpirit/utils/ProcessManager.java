/*
 * Lists running app processes by scanning the numeric directories under /proc and reading each
 * one's cmdline. Only names that look like package names are kept, each paired with its pid.
 * getPackageName then strips a ':' process suffix.
 */
package com.talnovex.CleanSpirit.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 /proc 得到正在运行的应用进程
 */
public class ProcessManager {

    public static class Process {
        public String name;
        public int pid;

        Process(String name, int pid) {
            this.name = name;
            this.pid = pid;
        }

        /**
         * "com.a.b:remote" gives "com.a.b"; a name without ':' is returned whole.
         */
        public String getPackageName() {
            int i = name.indexOf(':');
            return i < 0 ? name : name.substring(0, i);
        }
    }

    public static List<Process> getRunningApps() {
        List<Process> list = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        // listFiles gives null when /proc cannot be listed, which yields an empty list.
        if (files == null)
            return list;
        for (File file : files) {
            // Non-numeric entries such as self are skipped, which also makes the parseInt below
            // safe to call.
            if (!file.isDirectory() || !file.getName().matches("\\d+"))
                continue;
            String name = readCmdline(new File(file, "cmdline"));
            // 应用进程名为包名，形如 com.xxx.yyy[:remote]
            if (name != null && name.contains(".") && !name.startsWith("/"))
                list.add(new Process(name, Integer.parseInt(file.getName())));
        }
        return list;
    }

    private static String readCmdline(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line = reader.readLine();
                // cmdline separates arguments with NUL bytes, so only the first argument is kept.
                // An empty cmdline makes readLine return null, and that process is skipped.
                return line == null ? null : line.split("\0")[0].trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
