/*
 * Starts the Python device process on a new path inside a fresh temp folder and blocks until the
 * process announces it is ready. Tests open that path as their port and stop the process after
 * their class.
 */
package FendaTor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs stubs/card_device.py on a fresh path under the temp folder, for one test class. */
final class CardDevice {

    final String path;
    private final Process process;

    CardDevice(String... options) throws IOException {
        path = Files.createTempDirectory("card").resolve("tty").toString();
        List<String> command = new ArrayList<>(List.of("python3", "stubs/card_device.py", path));
        command.addAll(List.of(options));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Error output is merged into standard output, so if the script fails, its first message
        // ends up in the exception below.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("ready"))
            throw new IOException("card_device.py did not start: " + line);
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
