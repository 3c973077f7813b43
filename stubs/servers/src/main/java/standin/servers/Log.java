package standin.servers;

import java.time.LocalTime;

/** One line a event on stdout, which start.sh sends to the servers' log file. */
final class Log {
    private Log() {
    }

    static synchronized void i(String tag, String msg) {
        System.out.println(LocalTime.now() + " [" + tag + "] " + msg);
    }

    static synchronized void e(String tag, String msg, Throwable t) {
        System.out.println(LocalTime.now() + " [" + tag + "] ERROR " + msg + ": " + t);
        t.printStackTrace(System.out);
    }
}
