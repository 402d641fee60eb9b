// Stand-in for androidx.renderscript (RenderScript support mode, which has no Maven artifact):
// the error the RenderScript calls throw.
package androidx.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
