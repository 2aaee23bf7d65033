/*
 * Shows a list of vocabulary categories, one row per GeneralEntry, and turns taps on a row into
 * activity launches. getView reuses row views through ViewHolder, fills in the title, pinyin,
 * translation, image and a one-to-five star rating, and rebinds four click listeners every time a
 * row is shown. Each listener passes the tapped entry to the next activity as the
 * "EXTRA_CATEFORY_ENTRY" extra. playSound shares one MediaPlayer across all rows so that only one
 * clip is loaded at a time.
 */
package com.mivavo.learningkorean.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.ListPharseActivity;
import com.mivavo.learningkorean.ListeningTestActivity;
import com.mivavo.learningkorean.PracticePhraseActivity;
import com.mivavo.learningkorean.RecorderActivity;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Adapter whose rows read from the entries list at bind time and again when a row is clicked.
 */
public class CategoryVocabularyAdapter extends BaseAdapter {
	/**
	 * Backing list; the constructor and setData replace it with the caller's list instead of
	 * copying it.
	 */
	ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
	Context mContext;
	public Resources res;
	/**
	 * Shows the ic_image placeholder while loading and on failure, caches in memory and on disk,
	 * applies EXIF orientation and rounds the corners with radius 20.
	 */
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
												.showImageOnFail(R.drawable.ic_image)
												.showImageOnLoading(R.drawable.ic_image)
												.cacheInMemory(true) 
												.cacheOnDisk(true) 
												.considerExifParams(true) 
												.displayer(new RoundedBitmapDisplayer(20)) 
												.build();
	
	/**
	 * Player shared by every row; it is created lazily and set back to null after a playback
	 * error.
	 */
	MediaPlayer mp;
	public CategoryVocabularyAdapter(Context ctx, ArrayList<GeneralEntry> list) {
		mContext = ctx;
		entries = list;
	}

	public ArrayList<GeneralEntry> getData() {
		return entries;
	}

	/**
	 * Swapping the list does not notify the ListView, so rows only refresh after
	 * notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<GeneralEntry> contact) {
		this.entries = contact;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int index) {
		return entries.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is the entry's own id rather than its position.
		return entries.get(index).getId();
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child views are looked up once and stored in the tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// With a null parent, the layout params on the XML root are not applied, which is why
			// the InflateParams lint check is suppressed.
			view = inflater.inflate(R.layout.item_category_vocabulary, null);

			holder = new ViewHolder();
			holder.lnCategory = (LinearLayout) view.findViewById(R.id.item_general);
			holder.tvtitle = (TextView) view.findViewById(com.mivavo.library.R.id.title);
			holder.tvPinyin = (TextView) view.findViewById(R.id.tv_pinyin);
			holder.tvTranslate = (TextView) view.findViewById(R.id.tv_translate);
			holder.img = (ImageView) view.findViewById(R.id.img_video);
			holder.cbSpeaking = (CircleButton) view.findViewById(R.id.cb_speaking);
			holder.cbListening = (CircleButton) view.findViewById(R.id.cb_listening);
			holder.cbRecorder = (CircleButton) view.findViewById(R.id.cb_recorder);
			holder.imgStar1 = (ImageView)view.findViewById(R.id.img_star1);
			holder.imgStar2 = (ImageView)view.findViewById(R.id.img_star2);
			holder.imgStar3 = (ImageView)view.findViewById(R.id.img_star3);
			holder.imgStar4 = (ImageView)view.findViewById(R.id.img_star4);
			holder.imgStar5 = (ImageView)view.findViewById(R.id.img_star5);
			
			view.setTag(holder);
		} else {
			// A recycled row keeps all values from its previous entry, so every field below must
			// be set again.
			holder = (ViewHolder) view.getTag();
		}
		
		final GeneralEntry entry = entries.get(position);
		
		holder.tvtitle.setText(entry.getTitle());
		holder.tvPinyin.setText(entry.getPinyin());
		holder.tvTranslate.setText(entry.getTranslate());
		// An entry with null or empty pinyin collapses that line with GONE instead of leaving an
		// empty gap.
		if(entry.getPinyin() != null && !entry.getPinyin().equals("")){
			holder.tvPinyin.setVisibility(View.VISIBLE);
		}else{
			holder.tvPinyin.setVisibility(View.GONE);
		}

		// If the shared loader is null, the image is left untouched, so a recycled row keeps
		// showing the previous entry's picture.
		if (HomeActivity.imageloader != null) {
			HomeActivity.imageloader.displayImage(entry.getImage(),
					holder.img, optionsImage);
		}
		// Lights the first N stars for a rating N from 1 to 5; for example, 3 gives on, on, on,
		// off, off.
		switch (entry.getStar()) {
		case 1:
			holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 2:
			holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 3:
			holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 4:
			holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 5:
			holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			break;
		// A rating of 0, a negative value or anything above 5 shows all five stars off.
		default:
			holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		}
		// Listeners are replaced on each bind so that a recycled row points at its current
		// position, and entries.get(position) is read at click time.
		holder.lnCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Categories not yet passed open the test instead of the phrase list
				Intent intent = new Intent(mContext, ListPharseActivity.class);
				if(!entries.get(position).isPassed()){
					intent = new Intent(mContext, TestActivity.class);
				}else{
					// Passed categories play their clip, named by getMp3 plus ".mp3", before
					// opening the phrase list.
					playSound(entries.get(position).getMp3() + ".mp3");
				}
				intent.putExtra("EXTRA_CATEFORY_ENTRY", entries.get(position));
				mContext.startActivity(intent);
			}
		});

		// The three round buttons open practice, listening and recording screens for the same
		// entry, whether or not it has been passed.
		holder.cbSpeaking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PracticePhraseActivity.class);
				intent.putExtra("EXTRA_CATEFORY_ENTRY", entries.get(position));
				mContext.startActivity(intent);
			}
		});
		holder.cbListening.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ListeningTestActivity.class);
				intent.putExtra("EXTRA_CATEFORY_ENTRY", entries.get(position));
				mContext.startActivity(intent);
			}
		});
		holder.cbRecorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RecorderActivity.class);
				intent.putExtra("EXTRA_CATEFORY_ENTRY", entries.get(position));
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Returns true when playback starts and false when any step throws; a false result leaves mp
	 * null, so the next call builds a new player.
	 */
	protected boolean playSound(String fileName) {
		// reset puts a reused player back into its idle state so that it can take a new data
		// source.
		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}
		boolean result = true;
		try {
			if(mp.isPlaying()){
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			// The audio folder comes from the first entry in the list and is used for every row,
			// under the ".awabe.learnlanguages" cache directory.
			File f = UtilStorage
					.getCacheFile(mContext, ".awabe.learnlanguages" + File.separator + entries.get(0).getSdcardAudioFolder(mContext),
							fileName);
			// When no file is found, no data source is set and prepare throws, which leads to the
			// false result below.
			if (f != null) {
				FileInputStream fis = new FileInputStream(f);
				try {
					// The player takes the file descriptor before the finally block closes the
					// input stream.
					mp.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
			}
			// prepare is synchronous, so it blocks until the local file is ready to play.
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
		} catch (Exception e) {
			// Releasing and clearing the player here keeps a player in an error state from being
			// reset and reused.
			mp.release();
			mp = null;
			result = false;
		}
		return result;
	}
	/**
	 * Holds the views found in one inflated row so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tvtitle;
		TextView tvPinyin;
		TextView tvTranslate;
		ImageView img;
		CircleButton cbSpeaking;
		CircleButton cbListening;
		CircleButton cbRecorder;
		LinearLayout lnCategory;
		ImageView imgStar1;
		ImageView imgStar2;
		ImageView imgStar3;
		ImageView imgStar4;
		ImageView imgStar5;
	}
}
