/*
 * Stand-in for the CircleButton widget of the at.markushi:circlebutton library (not available to
 * this build): a filled circle in its colour (darker while pressed) with its icon on top.
 */
package at.markushi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.awabe.turkishvocabulary.R;

public class CircleButton extends ImageView {

	private static final int DEFAULT_COLOR = 0xFF607D8B;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color;
	private int pressedColor;

	public CircleButton(Context context) {
		this(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
		setColor(a.getColor(R.styleable.CircleButton_cb_color, DEFAULT_COLOR));
		a.recycle();
	}

	public void setColor(int color) {
		this.color = color;
		pressedColor = Color.argb(Color.alpha(color), Color.red(color) * 3 / 4,
				Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int cx = getPaddingLeft() + w / 2;
		int cy = getPaddingTop() + h / 2;
		float radius = Math.min(w, h) / 2f;
		paint.setColor(isPressed() ? pressedColor : color);
		canvas.drawCircle(cx, cy, radius, paint);
		// The icon fills a square inside the circle, whatever the scale type.
		Drawable icon = getDrawable();
		if (icon != null) {
			int half = (int) (radius * 0.6f);
			icon.setBounds(cx - half, cy - half, cx + half, cy + half);
			icon.draw(canvas);
		}
	}
}
