package cn.jzvd;

import com.dramenia.base.config.SharedConfigKt;

import java.util.Locale;

public class JZUtils {

    private static final String PROGRESS_PREFIX = "JZ_PROGRESS_";

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Stores the play position of a url within a course.
     */
    public static void saveProgress(String courseId, Object url, long progress) {
        SharedConfigKt.setLong(PROGRESS_PREFIX + courseId + "_" + url, progress);
    }

    public static long getSavedProgress(String courseId, Object url) {
        return SharedConfigKt.getLong(PROGRESS_PREFIX + courseId + "_" + url);
    }
}
