/*
 * Binds GeneralEntry vocabulary items to test rows built from item_category_test_vocabulary. Each
 * row shows a title, pinyin, a translation, an image, and a progress bar filled from getPercent.
 * getView inflates a row and caches its child views in a ViewHolder only when no recycled view is
 * supplied, then rebinds every field for the position. Unlike the category adapters, it loads
 * getImage rather than getIcon and hides the pinyin line when there is none.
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

public class CategoryTestVocabularyAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's own list. The constructor and setData replace the reference, and setData
	 * does not trigger a redraw.
	 */
	ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
	Context mContext;
	public Resources res;
	/**
	 * ic_image is shown while loading and on failure, with memory and disk caching and 20 px
	 * rounded corners.
	 */
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
	        .showImageOnFail(R.drawable.ic_image)
	        .showImageOnLoading(R.drawable.ic_image)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .displayer(new RoundedBitmapDisplayer(20))
	        .build();
	
	
	public CategoryTestVocabularyAdapter(Context context, ArrayList<GeneralEntry> arrayList){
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

	public long getItemId(int position) {
		// The row id is the entry's id rather than the position.
		return entries.get(position).getId();
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View vi = convertView;
		ViewHolder view;
		// New rows are inflated and their children cached once; recycled rows reuse the holder
		// from their tag.
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_category_test_vocabulary, null);
			
			view = new ViewHolder();
			view.tvtitle = (TextView) vi
					.findViewById(com.mivavo.library.R.id.title); 
			view.tvPinyin = (TextView) vi
					.findViewById(R.id.tv_pinyin); 
			view.tvTranslate = (TextView) vi
					.findViewById(R.id.tv_translate); 
	
			view.img = (ImageView) vi.findViewById(R.id.img_video);
			view.numberBar = (NumberProgressBar)vi.findViewById(R.id.numberbar);
			vi.setTag(view);
		} else {
			view = (ViewHolder) vi.getTag();
		}
		
		GeneralEntry entry = entries.get(position);
		
		view.tvtitle.setText(entry.getTitle());
		view.tvPinyin.setText(entry.getPinyin());
		view.tvTranslate.setText(entry.getTranslate());
		view.numberBar.setProgress(entry.getPercent());
		// Null or empty pinyin sets the line to GONE so no blank gap remains. The VISIBLE branch
		// is still needed because a recycled row may have been hidden, for example a row used for
		// an entry without pinyin and then reused for one with it.
		if(entry.getPinyin() == null || entry.getPinyin().equals("")){
			view.tvPinyin.setVisibility(View.GONE);
		}else{
			view.tvPinyin.setVisibility(View.VISIBLE);
		}

		// The image loads only once HomeActivity's static loader has been created; otherwise none
		// is requested.
		if (HomeActivity.imageloader != null) {
            HomeActivity.imageloader.displayImage(entry.getImage(), view.img, optionsImage);
		}
		return vi;
	}
	
	static class ViewHolder {
		TextView tvtitle;
		ImageView img;
		TextView tvPinyin;
		TextView tvTranslate;
		NumberProgressBar numberBar;
	}
	
}
