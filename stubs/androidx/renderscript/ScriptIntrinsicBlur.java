// Stand-in for androidx.renderscript (RenderScript support mode, which has no Maven artifact):
// the Gaussian blur script, computed here in Java: a separable Gaussian (sigma = radius / 2,
// taps up to the radius, edges clamped) over each ARGB channel of the input, written to the
// output allocation.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        rs.validate();
        // Only U8_4 passes here; androidx.renderscript also accepts U8 elements, which this stub's
        // Element cannot produce.
        if (element != Element.U8_4(rs)) throw new RSRuntimeException("Unsupported element");
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** The radius must lie in (0, 25]. */
    public void setRadius(float radius) {
        // Out of range, this stub throws RSRuntimeException itself, while androidx.renderscript
        // throws its subclass RSIllegalArgumentException with the same message.
        if (radius <= 0 || radius > 25) {
            throw new RSRuntimeException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void forEach(Allocation output) {
        if (input == null) throw new RSRuntimeException("No input allocation");
        Type type = input.getType();
        if (output.getType().width != type.width || output.getType().height != type.height) {
            throw new RSRuntimeException("Output size does not match the input");
        }
        int w = type.width;
        int h = type.height;
        float[] kernel = kernel(radius);
        int r = kernel.length / 2;
        int[] tmp = new int[w * h];
        // Horizontal pass into tmp, vertical pass into the output.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                tmp[y * w + x] = sample(input.pixels, kernel, r, x, y, w, h, true);
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                output.pixels[y * w + x] = sample(tmp, kernel, r, x, y, w, h, false);
            }
        }
    }

    public void destroy() {
        input = null;
    }

    private static float[] kernel(float radius) {
        int r = (int) Math.ceil(radius);
        float sigma = radius / 2f;
        float[] k = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) k[i] /= sum;
        return k;
    }

    private static int sample(int[] src, float[] kernel, int r, int x, int y, int w, int h, boolean horizontal) {
        float a = 0, red = 0, g = 0, b = 0;
        for (int i = -r; i <= r; i++) {
            int sx = horizontal ? Math.min(w - 1, Math.max(0, x + i)) : x;
            int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + i));
            int c = src[sy * w + sx];
            float k = kernel[i + r];
            a += k * (c >>> 24);
            red += k * ((c >> 16) & 0xff);
            g += k * ((c >> 8) & 0xff);
            b += k * (c & 0xff);
        }
        return (clamp(a) << 24) | (clamp(red) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float v) {
        return Math.min(255, Math.max(0, Math.round(v)));
    }
}
