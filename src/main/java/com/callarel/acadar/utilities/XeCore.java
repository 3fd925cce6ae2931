package com.callarel.acadar.utilities;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs the checking engine as a child process. Its command line is read from the acadar.engine
 * system property or, without it, from the ACADAR_ENGINE environment variable; when neither
 * names one, no engine is started.
 */
public class XeCore {

    private static Process engine = null;

    /** Stops the engine started here, if any, and starts it again. */
    public static synchronized void restartService() {
        kill();
        String command = System.getProperty("acadar.engine", System.getenv("ACADAR_ENGINE"));
        if (command == null || command.trim().isEmpty()) {
            return;
        }
        try {
            engine = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            System.out.println("e engine = " + e);
        }
    }

    public static synchronized void kill() {
        if (engine != null) {
            engine.destroy();
            try {
                engine.waitFor();
            } catch (InterruptedException e) {}
            engine = null;
        }
    }

    /** Reads away what the engine has printed, so that a full pipe never blocks it. */
    public static synchronized void emptyStreams() {
        if (engine != null) {
            skipAvailable(engine.getInputStream());
            skipAvailable(engine.getErrorStream());
        }
    }

    private static void skipAvailable(InputStream in) {
        try {
            in.skip(in.available());
        } catch (IOException e) {}
    }
}
