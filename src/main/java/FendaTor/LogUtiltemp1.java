package FendaTor;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Log helper of K720_Serial. Every line goes to android.util.Log at info level; once init has been
 * given a context and true, it is also appended to log.txt in that context's files folder.
 */
public class LogUtiltemp1 {

    private static File logFile = null;

    public static void init(Context context, boolean toFile, int level) {
        // A null context or false clears logFile, so a later call can turn file logging off again.
        logFile = (context != null && toFile) ? new File(context.getFilesDir(), "log.txt") : null;
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        if (logFile == null)
            return;
        // The file is opened in append mode and closed for each line, so every line is on disk
        // when i returns; a failed write only prints a trace.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(tag + ": " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
