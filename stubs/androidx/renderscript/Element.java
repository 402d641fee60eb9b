// Stand-in for androidx.renderscript (RenderScript support mode, which has no Maven artifact):
// the type of one cell of an allocation. Only U8_4 (four unsigned bytes: one ARGB_8888 pixel)
// is used.
package androidx.renderscript;

public class Element {

    private Element() {
    }

    private static final Element U8_4 = new Element();

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
