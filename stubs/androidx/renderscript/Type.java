// Stand-in for androidx.renderscript (RenderScript support mode, which has no Maven artifact):
// the shape of an allocation: width, height and cell element.
package androidx.renderscript;

public class Type {

    final int width;
    final int height;
    final Element element;

    Type(int width, int height, Element element) {
        this.width = width;
        this.height = height;
        this.element = element;
    }
}
