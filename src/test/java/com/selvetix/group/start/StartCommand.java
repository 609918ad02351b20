/*
 * JUnit entry point for the start command, run under PushHostApplication. It prints the host's
 * start report, then gives each line of the file named by the script system property to the host
 * and prints that line's report. It stops the host at the end.
 */
package com.selvetix.group.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The start command: `mvn -q -Pstart test -Dscript=<file>` starts the app and plays the script's lines. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushHostApplication.class)
public class StartCommand {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        System.out.print(host.start());
        String script = System.getProperty("script");
        // Without -Dscript the app only starts and stops.
        if (script != null) {
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                System.out.print(host.run(line));
            }
        }
        host.stop();
    }
}
