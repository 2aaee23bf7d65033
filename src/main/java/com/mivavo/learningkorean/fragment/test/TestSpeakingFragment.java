/*
 * Shows a single entry for a speaking question: its Korean text, its translation and pinyin when
 * those are not empty, and its image through the shared image loader. A row of five stars is set
 * from outside through updateStar. A skip link asks the hosting TestActivity to move past the
 * question. The entry arrives in the arguments bundle and is kept across recreation through saved
 * state under the same key.
 */
package com.mivavo.learningkorean.fragment.test;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilFunction;

public class TestSpeakingFragment extends Fragment {

	private GeneralEntry phraseEntry;

	private TextView tvEnglish;
	private TextView tvTranslate;
	private TextView tvPinyin;
	private ImageView imgWord;
	private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;

	private View fragment;
	/**
	 * The placeholder icon appears both while the image loads and when loading fails. Loaded
	 * images are cached in memory and on disk, and EXIF data such as orientation is taken into
	 * account.
	 */
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image).showImageOnLoading(R.drawable.ic_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	public static TestSpeakingFragment newInstance(GeneralEntry phraseEntry) {
		TestSpeakingFragment fragment = new TestSpeakingFragment();
		Bundle b = new Bundle();
		// This key must match the one read in onCreate and written in onSaveInstanceState.
		b.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		fragment.setArguments(b);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			phraseEntry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_ENTRY");
		}
		// Saved state is read after the arguments, so a restored entry takes precedence.
		if (savedInstanceState != null) {
			phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		fragment = inflater.inflate(R.layout.fragment_test_speaking, container, false);
		
		tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
		tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
		tvPinyin = (TextView) fragment.findViewById(R.id.tv_pinyin);
		imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
		imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
		imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
		imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
		imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
		imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);

		// The view named tvEnglish receives the entry's Korean text.
		tvEnglish.setText(phraseEntry.getKorean());
		// Only an exactly empty string hides the view; text made of whitespace is still shown.
		if (phraseEntry.getTranslate().equals("")) {
			tvTranslate.setVisibility(View.GONE);
		} else {
			tvTranslate.setText(phraseEntry.getTranslate());
		}

		if (phraseEntry.getPinyin().equals("")) {
			tvPinyin.setVisibility(View.GONE);
		} else {
			tvPinyin.setText(phraseEntry.getPinyin());
		}

		// The loader is a static field on HomeActivity; while it is null no image is requested and
		// the view keeps whatever the layout gives it.
		if (HomeActivity.imageloader != null) {
			HomeActivity.imageloader.displayImage(phraseEntry.getImage(), imgWord, optionsImage);
		}
		
		// The image is made visible only for vocabulary entries, and then only in portrait or on a
		// tablet. In every other case, such as a landscape phone, visibility stays as the layout
		// sets it.
		if (phraseEntry.getType() == Def.TYPE_VOCABULARY) {
			if (!UtilFunction.isLandScape(getActivity())) {
				imgWord.setVisibility(View.VISIBLE);
			} else if (UtilFunction.isTablet(getActivity())) {
				imgWord.setVisibility(View.VISIBLE);
			}
		}

		fragment.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The isAdded check keeps a late tap after detach from calling into a missing
				// activity.
				if (isAdded()) ((TestActivity)getActivity()).skipQuestion();
			}
		});

		return fragment;
	}

	/**
	 * Turns on the first star views, as many as the argument says, and turns off the rest; for
	 * example, 3 lights stars one to three and clears four and five. Any value outside 1 to 5,
	 * including 0 and negative numbers, clears all five. This must be called after onCreateView,
	 * since the star fields are only assigned there.
	 */
	public void updateStar(int star) 
	{
		switch (star) 
		{
		case 1:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 2:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 3:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 4:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 5:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			break;
		default:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		}
	}
}
