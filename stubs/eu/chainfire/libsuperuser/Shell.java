/*
 * Stand-in for libsuperuser's Shell (not served by a registry): SH.run runs the command in a plain
 * (non-root) shell and returns its standard output lines, or null when the shell can't be run.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    public static class SH {
        public static List<String> run(String command) {
            try {
                Process process = new ProcessBuilder("sh", "-c", command)
                        .redirectError(new File("/dev/null")).start();
                List<String> lines = new ArrayList<>();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
                process.waitFor();
                return lines;
            } catch (IOException | InterruptedException e) {
                return null;
            }
        }
    }
}
