package mivavo.lib.materialdesign.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Menu icon of three lines that turns into a back arrow as the drawer opens (BURGER_ARROW offset
 * 0 to 1, and back to a burger at 2, rotating half a turn per step). X and CHECK are drawn as
 * still states.
 */
public class MaterialMenuDrawable extends Drawable {

	public enum IconState {
		BURGER, ARROW, X, CHECK
	}

	public enum AnimationState {
		BURGER_ARROW
	}

	public enum Stroke {
		/**
		 * Only one stroke exists; its dp width is scaled by density in the constructor.
		 */
		THIN(2);

		/** Line width in dp. */
		private final int width;

		Stroke(int width) {
			this.width = width;
		}
	}

	/** Icon box side in dp; line ends below are in units of a 24-unit box around its centre. */
	private static final int SIZE = 24;
	/**
	 * Each line is {x1, y1, x2, y2}. BURGER and ARROW are blended line by line, so both must keep
	 * three lines in the same order.
	 */
	private static final float[][] BURGER = { { -9, -6, 9, -6 }, { -9, 0, 9, 0 }, { -9, 6, 9, 6 } };
	/** Points right; the half-turn rotation at offset 1 makes it point left. */
	private static final float[][] ARROW = { { 1, -7, 8, 0 }, { -8, 0, 8, 0 }, { 1, 7, 8, 0 } };
	/**
	 * X and CHECK are drawn as they are, with no blending, so their line count is free.
	 */
	private static final float[][] X = { { -7, -7, 7, 7 }, { -7, 7, 7, -7 } };
	private static final float[][] CHECK = { { -8, 1, -3, 6 }, { -3, 6, 8, -5 } };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private IconState iconState = IconState.BURGER;
	private float offset;

	public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
		float density = context.getResources().getDisplayMetrics().density;
		// Intrinsic size in pixels: 24 dp at density 2 gives 48.
		size = (int) (SIZE * density);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(stroke.width * density);
	}

	public void setIconState(IconState state) {
		iconState = state;
		// ARROW is offset 1 on the burger-to-arrow path; X and CHECK ignore the offset.
		offset = state == IconState.ARROW ? 1 : 0;
		invalidateSelf();
	}

	public void setTransformationOffset(AnimationState animationState, float value) {
		// Any offset switches back to the burger/arrow drawing, ending an X or CHECK state.
		iconState = IconState.BURGER;
		offset = value;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// Scales to the smaller side, so the icon stays square and centred in any bounds; a
		// 48-pixel box gives 2 pixels per unit.
		float unit = Math.min(b.width(), b.height()) / (float) SIZE;
		canvas.save();
		canvas.translate(b.exactCenterX(), b.exactCenterY());
		if (iconState == IconState.X || iconState == IconState.CHECK) {
			for (float[] l : iconState == IconState.X ? X : CHECK) {
				canvas.drawLine(l[0] * unit, l[1] * unit, l[2] * unit, l[3] * unit, paint);
			}
		} else {
			// Shape goes burger to arrow and back as the offset runs 0 to 1 to 2.
			float t = offset <= 1 ? offset : 2 - offset;
			// At offset 0.5 the icon is turned 90 degrees mid-change; at 2 the full turn shows the
			// burger upright again.
			canvas.rotate(offset * 180);
			for (int i = 0; i < 3; i++) {
				float[] p = new float[4];
				for (int j = 0; j < 4; j++) {
					p[j] = (BURGER[i][j] + (ARROW[i][j] - BURGER[i][j]) * t) * unit;
				}
				canvas.drawLine(p[0], p[1], p[2], p[3], paint);
			}
		}
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// The strokes leave transparent gaps, so the drawable is never opaque.
		return PixelFormat.TRANSLUCENT;
	}
}
