package com.zalnotra.tools;

import android.content.Context;
import android.util.Log;

/**
 * Becomes the default handler of uncaught exceptions: logs the crash under the enterprise prefix
 * set in FunctionSetManage, then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second CrashHandler takes over the first one's predecessor instead of chaining on it.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e("CrashHandler", FunctionSetManage.getInstance().getCarshEnterprise() + " "
                + context.getPackageName() + " crashed in " + thread.getName(), error);
        if (previous != null) previous.uncaughtException(thread, error);
    }
}
