/*
 * Performs the same in-place Gaussian blur through the androidx RenderScript support library. This
 * lets the blur use the support runtime instead of the platform classes. The input, output and
 * script objects are created in order, the result is copied back into the given bitmap, and the
 * finally block destroys each object that was actually created.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

public class SupportBlur {

    /**
     * The radius is passed unchanged to setRadius, whose accepted range is above 0 and up to 25.
     * The bitmap must use four 8-bit channels to match Element.U8_4.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {

        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blurScript = null;
        try {
            //初始化Renderscript，该类提供了RenderScript context的创建
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            // 初始化用于输入的Allocation对象
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            //创建相同类型的Allocation用于输出
            output = Allocation.createTyped(rs, input.getType());
            //创建基于高斯模糊的实现，设置模糊算子
            blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            //输入缓存
            blurScript.setInput(input);
            //设置模糊的半径
            blurScript.setRadius(radius);
            //脚本处理后的数据传入output中
            blurScript.forEach(output);
            //将模糊后的结果写回Bitmap对象
            output.copyTo(bitmap);
        } finally {
            //回收资源
            if (rs != null) {
                // On API 23 and later releaseAllContexts ends every context in the process, not
                // only the one made here.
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
            if (blurScript != null) {
                blurScript.destroy();
            }
        }
        //返回模糊后的bitmap
        return bitmap;
    }
}
