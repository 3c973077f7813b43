// Stand-in for the bytedance applog SDK's log callback (com.bytedance.applog.ILogger).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
