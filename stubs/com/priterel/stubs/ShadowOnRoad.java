package com.priterel.stubs;

import com.priterel.onRoadlib.OnRoad;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for OnRoadLibrary, the lane library's native code, which can't be had. It takes
 * OnRoad's native calls and looks for one lane marking in the strip it is handed: paint much
 * brighter than the road on both sides of it, lined up through the strip's rows.
 */
@Implements(OnRoad.class)
public class ShadowOnRoad {
    /** How much brighter than the road beside it (0..255) a marking's pixel must be. */
    private static final int CONTRAST = 40;
    /** How far to each side (px) the road is looked at. */
    private static final int SIDE = 16;
    /** How far (px) from the line a marking's centre may lie in a row. */
    private static final float TOLERANCE = 3;

    private int width;
    private int height;
    private int[] pixels;
    private float[] result = new float[4];

    @Implementation
    protected int InitializeFromJni() {
        result = new float[4];
        return 0;
    }

    /** The app hands the strip's width and height first. */
    @Implementation
    protected void SetEnvFromJni(int width, int height, int nCameraMileageCm,
            int nCameraHorizontalAngleDegree, int nCameraPriAxisAngleDegree, int nProcessingImageWidth) {
        this.width = width;
        this.height = height;
    }

    /** The pixels as ARGB ints, with their length in bytes and the bytes a pixel. */
    @Implementation
    protected int SetImgArrayFromJni2(int[] imgBuffer, int nLengthBytes, int nBytesPerPixel) {
        pixels = imgBuffer;
        return 0;
    }

    /**
     * Takes the centre of each bright run in each row, then the line through two of them that the
     * most centres lie on. The result: [0] the columns the line moves a row, [1] the rows it is
     * seen in, [2] 1 when a marking was found (else 0), [3] minus its column in the first row.
     */
    @Implementation
    protected int FindLaneFromJni() {
        List<float[]> centres = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            int start = -1;
            for (int x = 0; x <= width; x++) {
                boolean bright = x < width && isMarking(x, y);
                if (bright && start < 0) {
                    start = x;
                } else if (!bright && start >= 0) {
                    centres.add(new float[] {y, (start + x - 1) / 2f});
                    start = -1;
                }
            }
        }
        List<float[]> best = new ArrayList<>();
        for (float[] a : centres) {
            for (float[] b : centres) {
                if (b[0] > a[0]) {
                    List<float[]> on = near(centres, a[1], (b[1] - a[1]) / (b[0] - a[0]), a[0]);
                    if (on.size() > best.size()) {
                        best = on;
                    }
                }
            }
        }
        result = new float[4];
        if (best.size() * 2 < height) {
            return 0;
        }
        double sy = 0, sx = 0, syy = 0, sxy = 0;
        for (float[] p : best) {
            sy += p[0];
            sx += p[1];
            syy += p[0] * p[0];
            sxy += p[0] * p[1];
        }
        int n = best.size();
        float slope = (float) ((n * sxy - sy * sx) / (n * syy - sy * sy));
        float column = (float) ((sx - slope * sy) / n);
        result = new float[] {slope, n, 1, -column};
        return 1;
    }

    @Implementation
    protected float[] GetResultFromJni() {
        return result;
    }

    private boolean isMarking(int x, int y) {
        int road = Math.max(luma(Math.max(x - SIDE, 0), y), luma(Math.min(x + SIDE, width - 1), y));
        return luma(x, y) - road > CONTRAST;
    }

    private int luma(int x, int y) {
        int p = pixels[y * width + x];
        return (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
    }

    /** The centres within TOLERANCE of the line through column at row y0 with the given slope. */
    private static List<float[]> near(List<float[]> centres, float column, float slope, float y0) {
        List<float[]> on = new ArrayList<>();
        for (float[] c : centres) {
            if (Math.abs(column + slope * (c[0] - y0) - c[1]) <= TOLERANCE) {
                on.add(c);
            }
        }
        return on;
    }
}
