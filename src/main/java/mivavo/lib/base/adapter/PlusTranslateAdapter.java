package mivavo.lib.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One grid cell per word of a phrase; the activity translates the tapped word.
 */
public class PlusTranslateAdapter extends BaseAdapter {

	private Context mContext;
	private String[] words;

	/**
	 * The array is kept as given, and it must not be null. Changes to it need
	 * notifyDataSetChanged.
	 */
	public PlusTranslateAdapter(Context context, String[] words) {
		this.mContext = context;
		this.words = words;
	}

	@Override
	public int getCount() {
		return words.length;
	}

	@Override
	public Object getItem(int position) {
		return words[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids hold only while the array is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is already styled, so only its text is set again.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					mContext.getResources().getDisplayMetrics());
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// Dark text on its own light cell, readable on any dialog theme.
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(0xFFEEEEEE);
		}
		tv.setText(words[position]);
		return tv;
	}
}
