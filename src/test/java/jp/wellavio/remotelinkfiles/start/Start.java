package jp.wellavio.remotelinkfiles.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): runs the app's launcher activity under Robolectric, as its host, with the
 * stand-in servers, driven by StartRun from standard input. Arguments: [--nas FOLDER SETTINGS]
 * [--activity CLASS] [--commands FILE] [--scanner FOLDER]; the pom's exec:exec@start passes the test JVM's system properties.
 */
public final class Start {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        StringBuilder a = new StringBuilder();
        for (String s : args) {
            if (!s.startsWith("${")) { // -Dstart.args not given
                a.append(s).append('\n');
            }
        }
        System.setProperty("start.args", a.toString());
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
