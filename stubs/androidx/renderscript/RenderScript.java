// Stand-in for androidx.renderscript (RenderScript support mode, which has no Maven artifact):
// a RenderScript context. The stand-in runs its scripts in Java on the calling thread, so a
// context holds no native state.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    /** Receives messages that scripts send back; the stand-in's blur sends none. */
    public static class RSMessageHandler {
    }

    private boolean destroyed;
    private RSMessageHandler messageHandler;

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void setMessageHandler(RSMessageHandler handler) {
        messageHandler = handler;
    }

    public static void releaseAllContexts() {
    }

    public void destroy() {
        destroyed = true;
    }

    void validate() {
        if (destroyed) throw new RSRuntimeException("RenderScript context was destroyed");
    }
}
