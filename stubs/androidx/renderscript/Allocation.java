// Stand-in for androidx.renderscript (RenderScript support mode, which has no Maven artifact):
// memory that scripts read and write, here a plain ARGB pixel array with its Type.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public enum MipmapControl {
        MIPMAP_NONE
    }

    public static final int USAGE_SCRIPT = 0x0001;

    private final Type type;
    int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.width * type.height];
    }

    /** Copies the bitmap's pixels; only ARGB_8888 bitmaps (U8_4 cells) are supported. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        rs.validate();
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RSRuntimeException("Unsupported bitmap config " + bitmap.getConfig());
        }
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight(), Element.U8_4(rs)));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        rs.validate();
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        if (bitmap.getWidth() != type.width || bitmap.getHeight() != type.height) {
            throw new RSRuntimeException("Bitmap size does not match the allocation");
        }
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    public void destroy() {
        pixels = null;
    }
}
