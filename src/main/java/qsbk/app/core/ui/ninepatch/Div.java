package qsbk.app.core.ui.ninepatch;

/**
 * One stretchable range of a nine-patch, from start (inclusive) to stop (exclusive), in pixels.
 */
public class Div {
    public final int start;
    public final int stop;

    public Div(int start, int stop) {
        this.start = start;
        this.stop = stop;
    }
}
