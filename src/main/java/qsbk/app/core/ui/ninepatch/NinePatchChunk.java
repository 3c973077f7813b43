/*
 * Builds the binary chunk that Android's NinePatchDrawable reads, for a bitmap that has no
 * nine-patch border of its own. Callers add stretch ranges and padding through
 * NinePatchChunkBuilder, build() freezes copies of them, and toBytes() lays them out with a 4-byte
 * header, seven ints, the div pairs and one colour hint per region.
 */
package qsbk.app.core.ui.ninepatch;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The chunk a NinePatchDrawable needs for a plain bitmap, laid out as the platform's
 * Res_png_9patch: a header, the x and y stretch ranges and one colour hint per region.
 */
public class NinePatchChunk {
    /** The region is not a solid colour. */
    private static final int NO_COLOR = 0x00000001;

    public final List<Div> xDivs;
    public final List<Div> yDivs;
    public final Rect padding;

    private NinePatchChunk(List<Div> xDivs, List<Div> yDivs, Rect padding) {
        this.xDivs = xDivs;
        this.yDivs = yDivs;
        this.padding = padding;
    }

    /**
     * Each Div gives two ints, so the counts double. With one x div and one y div there are 2 and
     * 2 values, (2+1)*(2+1) = 9 regions, and 4 + 28 + 4*(2+2+9) = 84 bytes. Each count is written
     * as a single byte.
     */
    public byte[] toBytes() {
        int numXDivs = xDivs.size() * 2;
        int numYDivs = yDivs.size() * 2;
        int numColors = (numXDivs + 1) * (numYDivs + 1);
        int size = 4 + 4 * 7 + 4 * (numXDivs + numYDivs + numColors);
        // Native order, because the platform reads the ints straight from memory.
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) numXDivs);
        buffer.put((byte) numYDivs);
        buffer.put((byte) numColors);
        // xDivsOffset, yDivsOffset: filled in by the platform
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        // colorsOffset
        buffer.putInt(0);
        for (Div div : xDivs) {
            buffer.putInt(div.start);
            buffer.putInt(div.stop);
        }
        for (Div div : yDivs) {
            buffer.putInt(div.start);
            buffer.putInt(div.stop);
        }
        for (int i = 0; i < numColors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }

    public static class NinePatchChunkBuilder {
        private final List<Div> mXDivs = new ArrayList<>();
        private final List<Div> mYDivs = new ArrayList<>();
        private final Rect mPadding = new Rect();

        public NinePatchChunkBuilder xDiv(Div div) {
            mXDivs.add(div);
            return this;
        }

        public NinePatchChunkBuilder yDiv(Div div) {
            mYDivs.add(div);
            return this;
        }

        public NinePatchChunkBuilder padding(Rect padding) {
            mPadding.set(padding);
            return this;
        }

        public NinePatchChunk build() {
            // Copies the lists and rect, so later builder calls don't change a chunk already
            // built.
            return new NinePatchChunk(new ArrayList<>(mXDivs), new ArrayList<>(mYDivs), new Rect(mPadding));
        }
    }
}
