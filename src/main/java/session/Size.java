/*
 * Width and height pair fixed at construction; the constructor takes width first.
 */
package session;

public class Size {
    public final int height;
    public final int width;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
