/*
 * Binds a list of phrase entries to list rows and lets the user filter them, bookmark them, play
 * their audio, translate them and open them in a practice screen. `getView` fills a recycled row
 * from `entries`. It colours the row by comparing its position with `posReminder` and
 * `indexCurrent`, which callers set, and it wires click handlers that call `addFav`, `playSound`
 * and `startSpeaking`. `PhraseFilter` searches `lstfilter`, the list given to the constructor. It
 * then swaps `entries` for the matches, so every position used afterwards refers to the filtered
 * list.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.PracticePhraseActivity;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.interfaceobject.OnClickPhrase;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter implements Filterable {
	public Resources res;
	ArrayList<GeneralEntry> entries;
	OnClickPhrase onclickPhrase;

	Context mContext;
	/**
	 * A value of -1 matches no row, because list positions start at 0; the same holds for
	 * `indexCurrent`.
	 */
	int posReminder = -1;
	int indexCurrent = -1;
	/**
	 * One player is shared by every `playSound` call: it is created on first use, reset for later
	 * calls, and set back to null after a failure.
	 */
	MediaPlayer mp;
	PhraseFilter phrasefilter = new PhraseFilter();
	/**
	 * Stays the list the constructor received, since `setData` and filtering change only
	 * `entries`; every filter pass therefore searches this list.
	 */
	private ArrayList<GeneralEntry> lstfilter;

	public PhraseAdapter(Context con, ArrayList<GeneralEntry> mEntries, OnClickPhrase onclickphrase) {
		this.mContext = con;
		this.entries = mEntries;
		// Both fields start as the same list; only `publishResults` makes them differ, by pointing
		// `entries` at a new list.
		this.lstfilter = this.entries;
		this.onclickPhrase = onclickphrase;

	}

	/**
	 * get arraylist entries
	 */
	public ArrayList<GeneralEntry> getEntries() {
		return entries;
	}

	public ArrayList<GeneralEntry> getData() {
		return this.entries;
	}

	public void setData(ArrayList<GeneralEntry> data) {
		// Does not touch `lstfilter` or call `notifyDataSetChanged`, so the caller must refresh
		// the view, and later filtering still searches the constructor's list.
		this.entries = data;
	}

	public int getPosReminder() {
		return posReminder;
	}

	public void setPosReminder(int posReminder) {
		this.posReminder = posReminder;
	}

	public void setIndexCurrent(int indexCurrent) {
		this.indexCurrent = indexCurrent;
	}

	public int getCount() {
		return this.entries.size();
	}

	public Object getItem(int position) {
		return this.entries.get(position);
	}

	public long getItemId(int position) {
		// Row ids come from the entry itself rather than its position, so an entry keeps its id
		// after filtering.
		return this.entries.get(position).getId();

	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only once; recycled rows reuse the holder
		// stored as the tag.
		if(convertView == null){
			LayoutInflater vi = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_phrase, null);
			
			holder = new ViewHolder();
			holder.tvkorean = (TextView)convertView.findViewById(R.id.tvkorean);
			holder.tvtranslate = (TextView)convertView.findViewById(R.id.tvtranslate);
			holder.tvPinyin = (TextView)convertView.findViewById(R.id.tv_pinyin);
			holder.img = (ImageView)convertView.findViewById(R.id.img_sound);
			holder.img_fav = (ImageView)convertView.findViewById(R.id.img_fav);
			holder.imgTranslate = (ImageButton)convertView.findViewById(R.id.img_translate);
			holder.icspeak = (CircleButton)convertView.findViewById(R.id.ic_speak);
			holder.lnItemPhrase = (LinearLayout)convertView.findViewById(R.id.ln_item_phrase);
			
			holder.lnStar = (LinearLayout)convertView.findViewById(R.id.ln_star);
			holder.imgStar1 = (ImageView)convertView.findViewById(R.id.img_star1);
			holder.imgStar2 = (ImageView)convertView.findViewById(R.id.img_star2);
			holder.imgStar3 = (ImageView)convertView.findViewById(R.id.img_star3);
			holder.imgStar4 = (ImageView)convertView.findViewById(R.id.img_star4);
			holder.imgStar5 = (ImageView)convertView.findViewById(R.id.img_star5);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Declared final so the translate listener below can read it.
		final GeneralEntry entry = entries.get(position);
		holder.tvtranslate.setText(entry.getTranslate());
		holder.tvkorean.setText(entry.getKorean());

		// Pinyin is shown only when it is non-null and not empty; otherwise the view is collapsed
		// with `GONE`.
		if (entry.getPinyin() != null && !entry.getPinyin().equals("")) {
			holder.tvPinyin.setVisibility(View.VISIBLE);
			holder.tvPinyin.setText(entry.getPinyin());
		} else {
			holder.tvPinyin.setVisibility(View.GONE);
		}

		// The reminder colour is checked first, so it wins when `posReminder` and `indexCurrent`
		// are the same position.
		if (position == posReminder)

		{
			holder.tvkorean.setTextColor(mContext.getResources().getColor(com.mivavo.library.R.color.text_red_500_color));
			holder.icspeak.setColor(mContext.getResources().getColor(com.mivavo.library.R.color.background_red_500_color));

		} else if (position == indexCurrent)

		{
			holder.tvkorean.setTextColor(mContext.getResources().getColor(com.mivavo.library.R.color.background_purple_500_color));
			holder.icspeak.setColor(mContext.getResources().getColor(com.mivavo.library.R.color.background_purple_500_color));

		} else {
			holder.tvkorean.setTextColor(mContext.getResources().getColor(com.mivavo.library.R.color.main_awabe));
			holder.icspeak.setColor(mContext.getResources().getColor(com.mivavo.library.R.color.main_awabe));
		}

		// A rating from 1 to 5 lights that many stars, and any other value, such as 0 or 6, lights
		// none. For example, 3 turns stars 1 to 3 on and stars 4 and 5 off. Every case sets all
		// five images because a recycled row still shows its previous rating.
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
		default:
			holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
		}

		// Copied into a final local so the anonymous listener can reach the holder.
		final ViewHolder favHolder = holder;
		holder.img_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addFav(favHolder.img_fav, position);
			}

		});

		// A supplied `OnClickPhrase` callback takes over playback; without one, the entry's mp3
		// name plus ".mp3" is played locally.
		holder.icspeak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onclickPhrase != null) {
					onclickPhrase.playSoundPhrase(position);
				} else
					playSound(entries.get(position).getKorean(),
							entries.get(position).getMp3() + ".mp3");
			}
		});

		holder.lnItemPhrase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSpeaking(position);
			}
		});

		holder.imgTranslate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.translate((Activity) mContext, entry.getKorean(),
						ReferenceControl.getLanguageCodeLearning(mContext));
			}
		});

		// Re-applied on every bind because a recycled row may still show another entry's bookmark
		// icon.
		updateRemindUI(holder.img_fav, position);
		return convertView;
	}
	
	static class ViewHolder{

		TextView tvtranslate, tvPinyin, tvkorean;
		ImageView img, img_fav, imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
		ImageButton imgTranslate;
		CircleButton icspeak;
		LinearLayout lnStar,lnItemPhrase;
	}

	@Override
	public Filter getFilter() {
		return this.phrasefilter;

	}

	private void updateRemindUI(ImageView img_fav, int pos) {
		if (entries.get(pos).isRemind())
			img_fav.setImageResource(R.drawable.ic_favorate_on);
		else
			img_fav.setImageResource(R.drawable.ic_favorate_off);
	}

	/**
	 * Flips the entry's remind flag and saves the change through `BookMarkDB`, removing or adding
	 * the entry to match. It then shows a toast, refreshes the list and updates this row's icon at
	 * once.
	 */
	private void addFav(ImageView img_fav, int position) {
		final BookMarkDB db = new BookMarkDB(this.mContext);
		if (entries.get(position).isRemind()) {
			entries.get(position).setRemind(false);
			db.removeRemindEntry(entries.get(position));
			Toast.makeText(this.mContext, R.string.delete_remind, Toast.LENGTH_LONG)
					.show();
		} else {
			entries.get(position).setRemind(true);
			db.addBookmarkEntry(entries.get(position));
			Toast.makeText(this.mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG)
					.show();
		}

		PhraseAdapter.this.notifyDataSetChanged();
		updateRemindUI(img_fav, position);
	}

	/**
	 * Plays the cached mp3; falls back to text-to-speech when it cannot be played.
	 */
	protected boolean playSound(String textSpeak, String pathfile) {
		// Resetting returns an existing player to the idle state, so a new data source can be set
		// on it.
		if (this.mp != null) {

			this.mp.reset();
		} else {

			this.mp = new MediaPlayer();

		}
		boolean playSound = true;

		try {
			if (this.mp.isPlaying()) {
				this.mp.stop();
				this.mp.release();
				this.mp = new MediaPlayer();
			}

			// Get mp3 file
			File mp3 = UtilStorage.getCacheFile(this.mContext, ".awabe.learnlanguages" + File.separator + this.entries.get(0).getSdcardAudioFolder(this.mContext), pathfile);

			// When no cached file is found, no data source is set, so `prepare` fails and control
			// goes to the text-to-speech fallback.
			if (mp3 != null) {
				FileInputStream fis = new FileInputStream(mp3);
				try {
					mp.setDataSource(fis.getFD());
				} finally {
					// `MediaPlayer` keeps its own copy of the descriptor, so the stream can be
					// closed right after `setDataSource`.
					fis.close();
				}

			}

			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			
		} catch (Exception e) {

			// Any failure releases the player and clears the field so the next call creates a new
			// one. The text is then spoken with `HomeActivity.speakLanguageLocale`, and the method
			// returns false.
			if (this.mp != null) {
				this.mp.release();
				this.mp = null;
			}
			HomeActivity.speakLanguageLocale(mContext, textSpeak);
			playSound = false;
		}
		return playSound;

	}

	/**
	 * start speak
	 */
	protected void startSpeaking(int post) {
		Intent intent = new Intent(this.mContext, PracticePhraseActivity.class);
		// Sends the current list, which may be filtered, so the position passed next indexes into
		// that same list.
		intent.putExtra("EXTRA_PHRASE_LIST_DATA", this.entries);
		intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", post);
		this.mContext.startActivity(intent);
	}

	/**
	 * class filter phrase
	 */
	private class PhraseFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Both the query and the searched text are lower-cased with the default locale, so
			// matching ignores case. An empty query matches every entry, because `contains("")` is
			// always true.
			String inputfilterstring = constraint.toString().toLowerCase(
					Locale.getDefault());

			FilterResults res = new FilterResults();

			ArrayList<GeneralEntry> filterlistresults = new ArrayList<GeneralEntry>();

			for (int i = 0; i < lstfilter.size(); i++) {
				// An entry matches when its Korean text and translation, joined by a space,
				// contain the query. For example, "Thank" becomes "thank" and matches an entry
				// translated as "thank you".
				String filterresults = lstfilter.get(i).getKorean() + " "
						+ lstfilter.get(i).getTranslate();
				// When `UtilLanguage.isVietnamese` is true, the `getVi_` text is searched as well.
				if (UtilLanguage.isVietnamese(mContext)) {
					filterresults += " " + lstfilter.get(i).getVi_();
				}

				if (filterresults.toLowerCase(Locale.getDefault()).contains(
						inputfilterstring)) {
					filterlistresults.add(lstfilter.get(i));
				}
			}
			res.count = filterlistresults.size();
			res.values = filterlistresults;

			return res;

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// From here on, `getCount`, `getItem` and every row position refer to the filtered
			// list.
			entries = (ArrayList<GeneralEntry>) results.values;
			notifyDataSetChanged();

		}
	}
}
