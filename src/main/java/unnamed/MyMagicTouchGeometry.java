/*
 * Returns the largest whole percentage that fits a w×h page inside a vw×vh viewport; 1280×720 into
 * 1920×1080 gives 150, and any non-positive size gives 0.
 */
package unnamed;

public final class MyMagicTouchGeometry {
    public static int scale(int w, int h, int vw, int vh) {
        if (w <= 0 || h <= 0 || vw <= 0 || vh <= 0) return 0;
        return Math.max(0, (int) Math.floor(Math.min(vw * 100. / w, vh * 100. / h)));
    }
}
