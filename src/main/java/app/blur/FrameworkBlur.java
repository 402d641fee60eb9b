/*
 * Blurs a bitmap in place with the framework RenderScript Gaussian blur intrinsic and returns that
 * same bitmap. The pixels are copied into an input allocation and blurred into a second allocation
 * of the same type. The result is then copied back over the original bitmap. The finally block
 * releases the context, both allocations and the script for whichever of them were created, even
 * when a step throws.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class FrameworkBlur {

    /**
     * The radius goes straight to setRadius, and the intrinsic accepts only values above 0 and up
     * to 25, so other values make it throw. Element.U8_4 expects four 8-bit channels per pixel.
     */
    public static Bitmap blur(Context context, Bitmap original, int radius) throws RSRuntimeException {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            //初始化Renderscript，该类提供了RenderScript context的创建
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            //创建用于输入的Allocation对象
            // MipmapControl.MIPMAP_NONE图像类型为原图
            input = Allocation.createFromBitmap(rs, original, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            //创建相同类型的Allocation用于输出
            output = Allocation.createTyped(rs, input.getType());
            //创建高斯模糊脚本
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            //输入缓存
            blur.setInput(input);
            //设置模糊的半径
            blur.setRadius(radius);
            blur.forEach(output);
            //将模糊后的结果写回Bitmap对象
            output.copyTo(original);
        } finally {
            //回收资源
            if (rs != null) {
                // From API 23 every RenderScript context of the process is released, not only rs.
                // Older versions destroy just this context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RenderScript.releaseAllContexts();
                } else {
                    rs.destroy();
                }
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }
        // The caller's own bitmap is returned, and its original pixels have been overwritten by
        // the blurred ones.
        return original;
    }
}
