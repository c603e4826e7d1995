/*
 * Fits the display into a 480 by 800 reference layout to get one scale factor, then applies it
 * across a view tree. The constructor stores the factor in a static field, so every instance
 * shares the latest value. The recursive pass multiplies stored sizes in place, so running it
 * twice on one tree scales twice.
 */
package kr.co.priterel.util;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

public class ReSizeView {
	public static float m_fScale = 1;

	public int m_nDefWidth;
	public int m_nDefHeight;

	public ReSizeView(int nOrientation, int nDisplayWidth, int nDisplayHeight) {
		
		m_nDefWidth = 480;
		m_nDefHeight = 800;
		
		// In landscape the reference turns to 800 wide by 480 tall; the smaller ratio wins so the
		// layout fits both ways, e.g. 1280x720 gives min(1.5, 1.6) = 1.5.
		if (nOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			float scaleHeight = (float) nDisplayHeight / m_nDefWidth;
			float scaleWidth = (float) nDisplayWidth / m_nDefHeight;
			m_fScale = (scaleHeight < scaleWidth) ? scaleHeight : scaleWidth;
		} else {
			float scaleHeight = (float) nDisplayHeight / m_nDefHeight;
			float scaleWidth = (float) nDisplayWidth / m_nDefWidth;
			m_fScale = (scaleHeight < scaleWidth) ? scaleHeight : scaleWidth;
		}

		// truncate the scale to one decimal place
		int scale = (int) (m_fScale * 10);
		// For example 1.37 becomes 13, then 1.3.
		m_fScale = (float)scale / 10;
	}
	public float GetScale () {
		return m_fScale;
	}
	public void SetScale(float fScale) {
		m_fScale = fScale;
	}
	public void recursiveReSizeView(View v, View vParent) {
		if (v == null)
			return;
		
		// Children are handled before their parent; the root, passed with a null parent, keeps its
		// layout params but still has padding and text scaled.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				recursiveReSizeView(((ViewGroup) v).getChildAt(i), v);
			}
		}
		if (vParent != null) {
			if (vParent instanceof ViewGroup && v.getLayoutParams() instanceof MarginLayoutParams) {
				// A child whose params carry margins gets them scaled too; one with plain
				// LayoutParams, such as a list row, takes the branch below and keeps its margins.
				MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
				// Only positive sizes change, so MATCH_PARENT, WRAP_CONTENT and zero stay as they
				// are.
				if (mlp.width > 0) {
					mlp.width = (int) (mlp.width * m_fScale);
				}
				if (mlp.height > 0) {
					mlp.height = (int) (mlp.height * m_fScale);
				}
				if (mlp.leftMargin > 0) {
					mlp.leftMargin = (int) (mlp.leftMargin * m_fScale);
				}
				if (mlp.rightMargin > 0) {
					mlp.rightMargin = (int) (mlp.rightMargin * m_fScale);
				}
				if (mlp.topMargin > 0) {
					mlp.topMargin = (int) (mlp.topMargin * m_fScale);
				}
				if (mlp.bottomMargin > 0) {
					mlp.bottomMargin = (int) (mlp.bottomMargin * m_fScale);
				}

				v.setLayoutParams(mlp);
			} else {
				LayoutParams lp = v.getLayoutParams();
				if (lp.width > 0) {
					lp.width = (int) (lp.width * m_fScale);
				}
				if (lp.height > 0) {
					lp.height = (int) (lp.height * m_fScale);
				}
				v.setLayoutParams(lp);
			}
		}
		if (v.getPaddingBottom() > 0 || 
				v.getPaddingLeft() > 0 || 
				v.getPaddingRight() > 0 || 
				v.getPaddingTop() > 0) {
			
			v.setPadding((int) (v.getPaddingLeft() * m_fScale),
					(int) (v.getPaddingTop() * m_fScale),
					(int) (v.getPaddingRight() * m_fScale),
					(int) (v.getPaddingBottom() * m_fScale));
		}
		if (v instanceof TextView) {
			// getTextSize reports pixels, so the scaled value is set back in pixel units to avoid
			// a second density conversion.
			int nTextSize = (int) (((TextView) v).getTextSize() * m_fScale);
			((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, nTextSize);
		}
	}
}
