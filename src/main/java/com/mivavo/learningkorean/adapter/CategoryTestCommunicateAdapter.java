/*
 * Binds a list of GeneralEntry categories to test-result rows built from
 * item_category_test_communicate. Each row shows a title, a translation, the two count texts, an
 * icon, and a NumberProgressBar filled from getPercent. getView inflates a row only when no
 * recycled view is given, caching its children in a ViewHolder, then rebinds every field for the
 * current position. No click listeners are attached here, so taps are left to the enclosing list.
 */
package com.mivavo.learningkorean.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CategoryTestCommunicateAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's own list. setData swaps it without notifying, so notifyDataSetChanged is
	 * needed afterwards.
	 */
	ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
	Context mContext;
	public Resources res;
	/**
	 * ic_image is shown while loading and on failure, bitmaps are cached in memory and on disk,
	 * and corners are rounded with a 20 px radius.
	 */
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.ic_image)
        .showImageOnLoading(R.drawable.ic_image)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(20))
        .build();
	
	public CategoryTestCommunicateAdapter(Context context, ArrayList<GeneralEntry> arrayList){
		mContext = context;
		entries = arrayList;
	}
	
	public ArrayList<GeneralEntry> getData(){
		return entries;
	}
	
	public void setData(ArrayList<GeneralEntry> entries){
		this.entries = entries;
	}
	
	public int getCount() {
		return entries.size();
	}

	public Object getItem(int position) {
		return entries.get(position);
	}

	/**
	 * The row id is the entry's id, not its position.
	 */
	public long getItemId(int position) {
		return entries.get(position).getId();
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View vi = convertView;
		ViewHolder view;
		// Inflation and the findViewById lookups happen only for new rows; recycled rows get their
		// holder back from the tag.
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_category_test_communicate, null);
			
			view = new ViewHolder();
			view.tvtitle = (TextView) vi
					.findViewById(com.mivavo.library.R.id.title); 
			view.tvTranslate = (TextView) vi
					.findViewById(R.id.tv_translate); 
			view.tvNumCategory = (TextView) vi
					.findViewById(R.id.tv_num_category); 
			view.tvNumCatTrans = (TextView) vi
					.findViewById(R.id.tv_num_category_trans);
			view.img = (ImageView) vi.findViewById(R.id.img_video);
			view.numberBar = (NumberProgressBar)vi.findViewById(R.id.numberbar);
			vi.setTag(view);
		} else {
			view = (ViewHolder) vi.getTag();
		}
		
		// Every field is set on each bind so that a recycled row shows only the current entry's
		// values.
		GeneralEntry entry = entries.get(position);
		
		view.tvtitle.setText(entry.getTitle());
		view.tvTranslate.setText(entry.getTranslate());
		view.tvNumCategory.setText(entry.getNumCategory());
		view.tvNumCatTrans.setText(entry.getNumCategoryTranslate());
		// The percent from the entry is passed to the bar unchanged.
		view.numberBar.setProgress(entry.getPercent());
		// Icons load only once HomeActivity's static loader exists.
		if(HomeActivity.imageloader != null){
            HomeActivity.imageloader.displayImage(entry.getIcon(), view.img, optionsImage);
		}

		
		return vi;
	}
	
	static class ViewHolder {
		TextView tvtitle;
		ImageView img;
		TextView tvTranslate;
		TextView tvNumCategory;
		TextView tvNumCatTrans;
		NumberProgressBar numberBar;
	}
	
}
