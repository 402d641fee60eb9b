package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * "Loading" label whose trailing dots count up (0 to 3) every 500 ms from start() until end() or
 * until it is no longer shown.
 */
public class LoadingText extends TextView {

    private static final long STEP_MS = 500;
    private CharSequence baseText;
    private int dots = 0;
    private boolean running = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Stops by itself once hidden; whoever shows it again calls start().
            if (!isShown()) {
                running = false;
                return;
            }
            dots = (dots + 1) % 4;
            showDots();
            postDelayed(this, STEP_MS);
        }
    };

    public LoadingText(Context context) {
        super(context);
    }

    public LoadingText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        if (baseText == null) {
            baseText = getText();
        }
        dots = 0;
        showDots();
        postDelayed(step, STEP_MS);
    }

    public void end() {
        running = false;
        removeCallbacks(step);
        if (baseText != null) {
            setText(baseText);
        }
    }

    private void showDots() {
        StringBuilder text = new StringBuilder(baseText);
        for (int i = 0; i < dots; i++) {
            text.append('.');
        }
        setText(text);
    }
}
