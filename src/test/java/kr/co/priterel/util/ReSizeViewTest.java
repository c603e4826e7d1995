/*
 * Checks the scale ReSizeView computes for screens in both orientations, and that
 * recursiveReSizeView multiplies a view tree's sizes, margins, padding and text size by it while
 * leaving MATCH_PARENT alone.
 */
package kr.co.priterel.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReSizeViewTest {

    @Test
    public void scaleFitsTheTurnedLayoutAndIsTruncated() {
        // Delta 0, so each scale must be exactly this one-decimal float; the 1080x1257 screen,
        // wider in proportion than 720x1280, still gets the same 1.5.
        assertEquals(1.5f, new ReSizeView(Configuration.ORIENTATION_PORTRAIT, 720, 1280).GetScale(), 0);
        assertEquals(2.2f, new ReSizeView(Configuration.ORIENTATION_LANDSCAPE, 1920, 1080).GetScale(), 0);
        assertEquals(1.5f, new ReSizeView(Configuration.ORIENTATION_PORTRAIT, 1080, 1257).GetScale(), 0);
    }

    @Test
    public void recursiveReSizeScalesSizesMarginsPaddingAndTextButNotMatchParent() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        root.setPadding(2, 2, 2, 2);
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 20, 0, 4);
        text.setLayoutParams(lp);
        text.setPadding(4, 0, 0, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        root.addView(text);
        // The AbsoluteLayout child has plain ViewGroup.LayoutParams without margins, so the resize
        // must handle those too.
        AbsoluteLayout rows = new AbsoluteLayout(RuntimeEnvironment.getApplication());
        View row = new View(RuntimeEnvironment.getApplication());
        rows.addView(row, new ViewGroup.LayoutParams(40, 20));
        root.addView(rows);

        new ReSizeView(Configuration.ORIENTATION_PORTRAIT, 720, 1280).recursiveReSizeView(root, null);

        // At scale 1.5 width 100 gives 150, margins 10, 20 and 4 give 15, 30 and 6, padding 4
        // gives 6, the root's 2 gives 3, text 20 px gives 30 px and the row's 40 gives 60;
        // MATCH_PARENT, a negative constant, must not be scaled.
        assertEquals(150, lp.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
        assertEquals(15, lp.leftMargin);
        assertEquals(30, lp.topMargin);
        assertEquals(6, lp.bottomMargin);
        assertEquals(6, text.getPaddingLeft());
        assertEquals(30f, text.getTextSize(), 0);
        assertEquals(3, root.getPaddingTop());
        assertEquals(60, row.getLayoutParams().width);
    }
}
