/*
 * Binds a list of GeneralEntry categories to rows that show a title, a translation, two count
 * texts, an icon and a five-star rating, and turns taps into navigation or audio. getView inflates
 * item_category_communicate only when no recycled row is given and caches its child views in a
 * ViewHolder. It then rebinds every field and listener for the current position. A row tap either
 * starts TestActivity or plays the category clip and starts ListPharseActivity. The three circle
 * buttons start the practice, listening and recorder screens, each passing the entry under
 * EXTRA_CATEFORY_ENTRY. playSound keeps one MediaPlayer for all rows, so a new clip replaces the
 * one already playing.
 */
package com.mivavo.learningkorean.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class CategoryCommunicateAdapter extends BaseAdapter {

	/**
	 * Backing list. The constructor and setData store the caller's reference rather than building
	 * a new list, so later changes the caller makes are shown after the next notifyDataSetChanged.
	 */
	ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
	Context mContext;
	public Resources res;
    /**
     * Image options for every row: ic_image is shown while loading and on failure, bitmaps are
     * cached in memory and on disk, EXIF orientation is respected, and corners are rounded with a
     * 20 px radius.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_image)
            .showImageOnLoading(R.drawable.ic_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(20))
            .build();

	public CategoryCommunicateAdapter(Context context,
			ArrayList<GeneralEntry> arrayList) {
		mContext = context;
		entries = arrayList;
	}

	public ArrayList<GeneralEntry> getData() {
		return entries;
	}

	/**
	 * Only swaps the list reference; the caller must still call notifyDataSetChanged for the
	 * ListView to redraw.
	 */
	public void setData(ArrayList<GeneralEntry> entries) {
		this.entries = entries;
	}

	public int getCount() {
		return entries.size();
	}

	public Object getItem(int position) {
		return entries.get(position);
	}

	/**
	 * The row id comes from the entry's own id, not from its position.
	 */
	public long getItemId(int position) {
		return entries.get(position).getId();
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View vi = convertView;
		ViewHolder view;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children are looked up once; a recycled row reuses the holder stored in its tag.
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_category_communicate, null);

			view = new ViewHolder();
			view.lnCategory = (LinearLayout) vi.findViewById(R.id.item_general);
			view.tvtitle = (TextView) vi
					.findViewById(com.mivavo.library.R.id.title);
			view.tvNumCategory = (TextView) vi
					.findViewById(R.id.tv_num_category);
			view.tvNumCatTrans = (TextView) vi
					.findViewById(R.id.tv_num_category_trans);
			view.tvTranslate = (TextView) vi
					.findViewById(R.id.tv_translate);
			view.img = (ImageView) vi.findViewById(R.id.img_video);
			view.imgTranslate = (ImageButton) vi.findViewById(R.id.img_translate);

			view.cbSpeaking = (CircleButton) vi.findViewById(R.id.cb_speaking);
			view.cbListening = (CircleButton) vi.findViewById(R.id.cb_listening);
			view.cbRecorder = (CircleButton) vi.findViewById(R.id.cb_recorder);

			view.imgStar1 = (ImageView) vi.findViewById(R.id.img_star1);
			view.imgStar2 = (ImageView) vi.findViewById(R.id.img_star2);
			view.imgStar3 = (ImageView) vi.findViewById(R.id.img_star3);
			view.imgStar4 = (ImageView) vi.findViewById(R.id.img_star4);
			view.imgStar5 = (ImageView) vi.findViewById(R.id.img_star5);

			vi.setTag(view);
		} else {
			view = (ViewHolder) vi.getTag();
		}

		// Everything below runs for both new and recycled rows, so every view property must be set
		// on each call or a recycled row would keep the previous entry's state.
		final GeneralEntry entry = entries.get(position);

		view.tvtitle.setText(entry.getTitle());
		view.tvTranslate.setText(entry.getTranslate());
		view.tvNumCategory.setText(entry.getNumCategory());
		view.tvNumCatTrans.setText(entry.getNumCategoryTranslate());

        // Visibility is set in both branches because a recycled row may have had the button
        // hidden.
        if (entry.isShowTranslate()) {
            view.imgTranslate.setVisibility(View.VISIBLE);
        } else {
            view.imgTranslate.setVisibility(View.GONE);
        }
		// The loader is a static field on HomeActivity; while it is null, no icon is requested for
		// this row.
		if (HomeActivity.imageloader != null) {
            HomeActivity.imageloader.displayImage(entry.getIcon(), view.img, optionsImage);
		}

		// For a rating N from 1 to 5, the first N stars are lit: 3 gives on, on, on, off, off. Any
		// other value, such as 0 or 6, shows all five off. Every case sets all five images so that
		// recycled rows never keep old stars.
		switch (entry.getStar()) {
		case 1:
			view.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 2:
			view.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 3:
			view.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 4:
			view.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 5:
			view.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			view.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			break;

		default:
			view.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			view.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		}

		// Listeners are reattached on each bind. They read entries.get(position) at click time, so
		// they act on whatever entry holds that position when the tap happens.
		view.lnCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Categories not passed yet open the test instead of the phrase list
				Intent intent = new Intent(mContext,
						ListPharseActivity.class);
				if (!entries.get(position).isPassed()) {
					intent = new Intent(mContext,
							TestActivity.class);
				} else {
					// Only passed categories play their clip, named by getMp3 plus .mp3. A failed
					// play just returns false, which is ignored, so the phrase list still opens.
					playSound(entries.get(position).getMp3()+".mp3");
				}
				intent.putExtra("EXTRA_CATEFORY_ENTRY",
						entries.get(position));
				mContext.startActivity(intent);

			}
		});

		// The speaking, listening and recorder buttons differ only in the activity they start;
		// each passes the tapped entry under the same extra key.
		view.cbSpeaking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PracticePhraseActivity.class);
				intent.putExtra("EXTRA_CATEFORY_ENTRY",
						entries.get(position));
				mContext.startActivity(intent);

			}
		});

		view.cbListening.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ListeningTestActivity.class);
				intent.putExtra("EXTRA_CATEFORY_ENTRY",
						entries.get(position));
				mContext.startActivity(intent);

			}
		});

		view.cbRecorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						RecorderActivity.class);
				intent.putExtra("EXTRA_CATEFORY_ENTRY",
						entries.get(position));
				mContext.startActivity(intent);

			}
		});

		// Tapping the count text plays the clip named by getNumVoice plus .mp3 and does not
		// navigate.
		view.tvNumCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(entries.get(position).getNumVoice()+".mp3");
			}
		});

		view.imgTranslate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the entry captured when the row was bound and casts the context to
                // Activity, so this button needs an adapter built with an Activity context.
                UtilFunction
                        .translate((Activity) mContext, entry.getTitle(), ReferenceControl.getLanguageCodeLearning(mContext));

            }
        });
		return vi;
	}

	static class ViewHolder {
		LinearLayout lnCategory;
		TextView tvtitle;
		TextView tvTranslate;
		ImageView img;
		TextView tvNumCategory;
		TextView tvNumCatTrans;
		CircleButton cbSpeaking;
		CircleButton cbListening;
		CircleButton cbRecorder;
		ImageButton imgTranslate;
		ImageView imgStar1;
		ImageView imgStar2;
		ImageView imgStar3;
		ImageView imgStar4;
		ImageView imgStar5;
	}

	/**
	 * Player shared by all rows. playSound resets or recreates it, and it is null after a failed
	 * play.
	 */
	MediaPlayer mp;

	protected boolean playSound(String fileName) {
		// reset returns an existing player to the idle state, which stops any clip, so it can
		// accept a new data source; the first call creates the player instead.
		if (mp != null) {
			mp.reset();

		} else {
			mp = new MediaPlayer();
		}
		try {

			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			// Looks up the file under the .awabe.learnlanguages folder plus the audio folder of
			// the first entry, so every row's clip is taken from that same folder.
			File soundFile = UtilStorage
					.getCacheFile(mContext, ".awabe.learnlanguages" + File.separator + entries.get(0).getSdcardAudioFolder(mContext), fileName);

			if (soundFile != null) {
				// The stream is closed in finally right after setDataSource, whether or not that
				// call succeeds; MediaPlayer allows the descriptor to be closed once the call
				// returns.
				FileInputStream inputStream = new FileInputStream(soundFile);
				try {
					mp.setDataSource(inputStream.getFD());
				} finally {
					inputStream.close();
				}
			}

			// prepare runs synchronously on the calling thread before start. Looping is off, so
			// the clip plays once.
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			return true;
		} catch (Exception e) {
			mp.release();
			mp = null;
			return false;
		}
	}

}
