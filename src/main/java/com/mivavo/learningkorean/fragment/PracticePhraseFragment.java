/*
 * Shows one phrase or word entry, passed in as a serialized GeneralEntry, with its text,
 * translation, pinyin, image, star rating and remind toggle, and plays its audio. The main speak
 * button plays a cached mp3 through one shared MediaPlayer and, on any error, falls back to the
 * host activity's locale speech. When the learning language code is "en" and the trimmed text has
 * no space, period, exclamation or question mark, onCreate starts a TextToSpeech engine and
 * fetches UK and US mp3 files in the background, and onCreateView shows the UK/US buttons. Those
 * buttons play the cached file, fetch it first when it is missing and the device is online, and
 * fall back to TTS on failure. onDestroy shuts TTS down and releases the player.
 */
package com.mivavo.learningkorean.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Every view and handler reads phraseEntry, so onCreate must set it from the arguments or the
 * saved state before onCreateView runs.
 */
public class PracticePhraseFragment extends Fragment {

    private View fragment;
    private GeneralEntry phraseEntry;
    private TextView tvEnglish, tvTranslate , tvPinyin;
    private CircleButton cbPlaySound;
    private ImageView imgWord, imgFav;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    /**
     * One player is shared by playSound, playSoundSdUK and playSoundSdUS. Each resets or recreates
     * it before loading a file, and releases and nulls it on error; onDestroy releases whatever is
     * left.
     */
    private MediaPlayer mp;
    /**
     * Shows the ic_image placeholder while the entry image loads and when loading fails, caches
     * results in memory and on disk, and applies EXIF orientation.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()

            .showImageOnFail(R.drawable.ic_image)
            .showImageOnLoading(R.drawable.ic_image).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).build();

    // Arguments
    public static PracticePhraseFragment newInstance(GeneralEntry phraseEntry) {
        // The entry goes into the arguments bundle under the same key that onCreate and
        // onSaveInstanceState use, so the framework can recreate the fragment with it.
        PracticePhraseFragment fragment = new PracticePhraseFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments
        Bundle args = getArguments();
        if (args != null) {
            phraseEntry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_ENTRY");
        }

        // Check if have savedInstanceState
        if (savedInstanceState != null) {
            // Saved state is read after the arguments, so on recreation the saved copy wins over
            // the original argument. That copy carries any remind change addFav made.
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
        }
        // UK / US audio only for single English words
        if(Def.getLanguageCodeLearning(getActivity()).equals("en") && !phraseEntry.getKorean().trim().contains(" ")
                && !phraseEntry.getKorean().trim().contains(".")
                && !phraseEntry.getKorean().trim().contains("!")
                && !phraseEntry.getKorean().trim().contains("?")){
            // The engine is created before the downloads start so it can warm up meanwhile;
            // readiness arrives later through onInit. For example, "apple" passes the single-word
            // test and triggers both steps. "Good morning!" fails on the space, so no engine is
            // created and nothing is fetched.
            initializeTTS();
            downloadAudioUKUS();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the in-memory entry, which addFav may have changed, so the remind flag survives
        // recreation.
        outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field because later lookups for the sound row, the plus
        // button and the translate button go through it.
        fragment = inflater.inflate(R.layout.fragment_practice_phrase, container, false);
        tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
        tvPinyin = (TextView) fragment.findViewById(R.id.tv_pinyin);
        tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        imgFav = (ImageView) fragment.findViewById(R.id.img_fav);
        imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
        imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
        imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
        imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
        imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
        imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);

        tvEnglish.setText(phraseEntry.getKorean());
        // An empty translation hides its view. getTranslate is compared directly, while pinyin
        // below is also checked for null.
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
        }
        if(phraseEntry.getPinyin() != null && !phraseEntry.getPinyin().equals("")){
            tvPinyin.setText(phraseEntry.getPinyin());
        } else{
            tvPinyin.setVisibility(View.GONE);
        }
        // The static loader is used only when HomeActivity has created it; otherwise the image
        // view keeps its layout default.
        if (HomeActivity.imageloader != null) {
            HomeActivity.imageloader.displayImage(phraseEntry.getImage(),
                    imgWord, optionsImage);
        }
        // Vocabulary entries show the image in portrait, and in landscape only on tablets. Every
        // other case leaves the visibility the layout set.
        if (phraseEntry.getType() == Def.TYPE_VOCABULARY) {
            if (!UtilFunction.isLandScape(getActivity())) {
                imgWord.setVisibility(View.VISIBLE);
            } else {
                if (UtilFunction.isTablet(getActivity())) {
                    imgWord.setVisibility(View.VISIBLE);
                }
            }

        }
        // Uses the same single-word test as onCreate, so the UK/US row appears exactly when TTS
        // and the prefetch were started.
        if(Def.getLanguageCodeLearning(getActivity()).equals("en")
                && !phraseEntry.getKorean().trim().contains(" ")
                && !phraseEntry.getKorean().trim().contains(".")
                && !phraseEntry.getKorean().trim().contains("!")
                && !phraseEntry.getKorean().trim().contains("?")){
            fragment.findViewById(R.id.ln_sound_en).setVisibility(View.VISIBLE);
        }

        // Action UI
        updateStar(phraseEntry.getStar());
        // The stars and the favourite icon show the stored entry's state before any tap.
        updateRemindUI();
        // Play Sound
        cbPlaySound.setOnClickListener(new View.OnClickListener() {

            // playSound looks up the entry's mp3 name, plus the ".mp3" extension, in the cache
            // folder.
            @Override
            public void onClick(View v) {
                // Play sound
                playSound(phraseEntry.getMp3() + ".mp3");
            }
        });

        // Add to collection
        imgFav.setOnClickListener(new View.OnClickListener() {

            // Toggles the remind flag in the database and refreshes the icon.
            @Override
            public void onClick(View v) {
                // Save to collection
                addFav();

            }
        });
        // Unlike the tests above, this one uses the untrimmed text, so a leading or trailing space
        // alone is enough to show the plus button.
        if (phraseEntry.getKorean().contains(" "))
            fragment.findViewById(R.id.img_plus).setVisibility(View.VISIBLE);
        else
            fragment.findViewById(R.id.img_plus).setVisibility(View.GONE);

        fragment.findViewById(R.id.img_translate)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The translate call takes its language code from ReferenceControl, while
                        // the sound checks take theirs from Def.
                        UtilFunction.translate(getActivity(),
                                phraseEntry.getKorean(),
                                ReferenceControl
                                        .getLanguageCodeLearning(getActivity()));
                    }
                });

        fragment.findViewById(R.id.img_plus).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilFunction.startPlusTranslate(getActivity(),
                                phraseEntry.getKorean());
                    }
                });

        // UK
        fragment.findViewById(R.id.iv_sound_uk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays UK audio: from the cached file, after a fetch, or through TTS as a
                // fallback.
                speakUK();
            }
        });
        // US
        fragment.findViewById(R.id.iv_sound_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays US audio along the same path as the UK button.
                speakUS();
            }
        });
        return fragment;
    }

    /**
     * Lights as many stars as the count and turns the rest off. For example, 3 gives three on and
     * two off. Zero, negative values and anything above 5 fall to default and turn all five off.
     */
    public void updateStar(int star) {
        switch (star) {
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

    /**
     * Flips the in-memory flag first, then writes the change. If the flag was set, the remind
     * entry is removed; otherwise a bookmark entry is added. Each branch shows a long toast, and
     * the icon is refreshed last so it matches the new flag.
     */
    private void addFav() {
        BookMarkDB db = new BookMarkDB(getActivity());
        if (phraseEntry.isRemind()) {
            phraseEntry.setRemind(false);
            // Remove from collection
            db.removeRemindEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind,
                    Toast.LENGTH_LONG).show();
        } else {
            phraseEntry.setRemind(true);
            // Add to collection
            db.addBookmarkEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful,
                    Toast.LENGTH_LONG).show();

        }
        updateRemindUI();

    }

    /**
     * The favourite icon follows isRemind; it is called on creation and after each toggle.
     */
    private void updateRemindUI() {
        if (phraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * Returns true only when playback started. The file comes from UtilStorage.getCacheFile under
     * the learn-languages folder plus the entry's audio subfolder. If no file is set, prepare
     * throws because the player has no data source. Any exception releases and drops the player,
     * then speaks the text through HomeActivity.speakLanguageLocale, and false is returned.
     */
    protected boolean playSound(String fileName) {

        boolean played = false;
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
            File mp3File = UtilStorage.getCacheFile(getActivity(),
                    ".awabe.learnlanguages" + File.separator
                            + phraseEntry.getSdcardAudioFolder(getActivity()),
                    fileName);
            if (mp3File != null) {
                // The player keeps its own reference to the descriptor, so the stream is closed as
                // soon as setDataSource returns.
                FileInputStream fis = new FileInputStream(mp3File);
                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            played = true;
        } catch (Exception e) {
            mp.release();
            mp = null;
            // Speak by Locale Engine
            HomeActivity.speakLanguageLocale(getActivity(),
                    phraseEntry.getKorean());
        }
        return played;
    }

    // TTS
    private boolean isTTSInitialized = false;
    /**
     * Set only by initializeTTS. isTTSInitialized turns true later, when onInit reports SUCCESS,
     * so speakTTSUK and speakTTSUS do nothing until then.
     */
    private TextToSpeech tts = null;
    /**
     * The constructor returns at once and onInit runs afterwards, so readiness is tracked by the
     * flag rather than by tts being non-null. A failure during construction is only logged.
     */
    public void initializeTTS() {
        try {
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        isTTSInitialized = true;
                    } else {
                        isTTSInitialized = false;
                        Log.d("TTS", "isTTSInitialized = false;");
                    }
                }
            });
        } catch (Exception e) {
            Log.e("TTS", "initializeTTS : " + e.toString());
        }
    }
    // ====================================================================================== UK / US
    public void downloadAudioUKUS(){
        // Prefetches both accents only when online, so later taps can find the files locally. The
        // name is the text lowercased and trimmed, with spaces turned into underscores: "Apple "
        // becomes apple.mp3, stored under the chosen storage dir in en/uk and en/us and fetched
        // from Def.URL_SERVER plus /data/app/dictionary/en/uk/apple.mp3 and /en/us/apple.mp3.
        // Files that already exist are skipped. Both tasks have no handler, so nothing plays when
        // they finish. They are not stored in download, so the busy check in speakUK/speakUS does
        // not see them.
        if(UtilFunction.isOnline(getActivity())){
            File cacheFolder = UtilStorage
                    .getStorageDirByMinFreeSpace(
                            getActivity(),
                            ".awabedictionary",
                            2097152L,
                            true);
            if (cacheFolder != null) {
                String dataFolder = cacheFolder.getAbsolutePath()
                        + File.separator + "en/uk";
                String fileName = phraseEntry.getKorean().toLowerCase().trim().replace(" ", "_")+ ".mp3";
                File audioFile = new File(dataFolder, fileName);
                if (!audioFile.exists()) {
                    DownloadFile downloadmp3 = new DownloadFile(null,
                            Def.URL_SERVER + "/data/app/dictionary/en/uk/"
                                    + fileName, audioFile.getAbsolutePath());

                    downloadmp3.execute();
                }
                dataFolder = cacheFolder.getAbsolutePath()
                        + File.separator + "en/us";
                fileName = phraseEntry.getKorean().toLowerCase().trim().replace(" ", "_")+ ".mp3";
                File audioFile1 = new File(dataFolder, fileName);
                if (!audioFile1.exists()) {
                    DownloadFile downloadmp31 = new DownloadFile(null,
                            Def.URL_SERVER + "/data/app/dictionary/en/us/"
                                    + fileName, audioFile1.getAbsolutePath());
                    downloadmp31.execute();
                }
            }
        }
    }
    /**
     * Holds the most recent fetch started by a tap. speakUK and speakUS both check it, so while
     * either accent is being fetched, taps on both buttons are ignored.
     */
    DownloadFile download;
    /**
     * If no storage dir is returned, nothing happens. A cached file is played directly. A missing
     * file while offline still goes to playSoundSdUK, whose open fails and falls back to UK TTS. A
     * missing file while online is fetched first, and the Handler callback then plays it on the
     * main thread. The callback runs whether or not the fetch succeeded; a failed fetch deletes
     * the file, so playback falls through to TTS.
     */
    public void speakUK(){
        if (download != null && download.isDownloading())
            return;
        File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(
                getActivity(), ".awabedictionary",
                2097152L, true);

        if (cacheFolder != null) {
            String dataFolder = cacheFolder.getAbsolutePath()
                    + File.separator + "en/uk";
            String fileName =  phraseEntry.getKorean().toLowerCase().trim().replace(" ", "_")+ ".mp3";
            File audioFile = new File(dataFolder, fileName);
            if (!audioFile.exists()) {
                if(!UtilFunction.isOnline(getActivity())){
                    playSoundSdUK();
                } else{
                    download = new DownloadFile(new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message message) {
                            playSoundSdUK();
                            return false;
                        }
                    }),
                            Def.URL_SERVER + "/data/app/dictionary/en/uk/"
                                    + fileName, audioFile.getAbsolutePath());

                    download.execute();
                }

            } else {
                playSoundSdUK();
            }
        }
    }
    /**
     * Switches to the UK voice when isLanguageAvailable returns a non-negative result, that is,
     * some level of availability; otherwise the engine speaks in its current language. A rate of
     * 0.6 is slower than the normal 1.0, and QUEUE_FLUSH drops anything still being spoken.
     */
    public void speakTTSUK(){
        if (isTTSInitialized && tts != null) {

            try {

                // Check if UK English is available
                if (tts.isLanguageAvailable(Locale.UK) >= 0) {
                    tts.setLanguage(Locale.UK);
                }
                tts.setSpeechRate((float) 0.6);
                tts.speak(phraseEntry.getKorean().trim(), TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception e) {
                Log.e("TTS", "speakUSLocale: " + e.toString());
            }
        }
    }
    /**
     * Mirrors speakUK with the en/us folder and URL, and ends in playSoundSdUS or US TTS.
     */
    public void speakUS(){
        if (download != null && download.isDownloading())
            return;
        File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(
                getActivity(), ".awabedictionary",
                2097152L, true);

        if (cacheFolder != null) {
            String dataFolder = cacheFolder.getAbsolutePath()
                    + File.separator + "en/us";
            String fileName =  phraseEntry.getKorean().toLowerCase().trim().replace(" ", "_")+ ".mp3";
            File audioFile = new File(dataFolder, fileName);
            if (!audioFile.exists()) {
                if(!UtilFunction.isOnline(getActivity())){
                    playSoundSdUS();
                } else{
                    download = new DownloadFile(new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message message) {
                            playSoundSdUS();
                            return false;
                        }
                    }),
                            Def.URL_SERVER + "/data/app/dictionary/en/us/"
                                    + fileName, audioFile.getAbsolutePath());

                    download.execute();
                }

            } else {
                playSoundSdUS();
            }
        }
    }
    /**
     * Mirrors speakTTSUK with Locale.US, using the same slow rate and flushing queue.
     */
    public void speakTTSUS(){
        if (isTTSInitialized && tts != null) {

            try {
                // Check if US English is available
                if (tts.isLanguageAvailable(Locale.US) >= 0) {
                    tts.setLanguage(Locale.US);
                }
                tts.setSpeechRate((float) 0.6);
                tts.speak(phraseEntry.getKorean().trim(), TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception e) {
                Log.e("TTS", "speakUSLocale: " + e.toString());
            }
        }
    }
    /**
     * Exceptions from shutdown are ignored. The field is nulled either way, so later TTS calls
     * fail the tts != null check and do nothing.
     */
    public void shutdownTTS() {
        // Shutdown TTS engine.
        if (tts != null) {
            try {
                tts.shutdown();
            } catch (Exception e) {
            }
            tts = null;
        }
    }

    /**
     * The TTS engine and the media player are both released before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        // Shutdown Engine TTS
        shutdownTTS();

        // Release memory
        if (mp != null) {
            mp.release();
            mp = null;
        }

        super.onDestroy();
    }

    /**
     * Rebuilds the same en/uk path that speakUK checked and plays it. Any exception, including
     * FileNotFoundException for a missing file, releases the player and speaks the text with UK
     * TTS. If no storage dir is returned, nothing plays, false is returned and there is no TTS
     * fallback.
     */
    protected boolean playSoundSdUK() {
        boolean played = false;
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
            File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(
                    getActivity(), ".awabedictionary",
                    2097152L, true);
            if (cacheFolder != null) {

                String dataFolder = cacheFolder.getAbsolutePath()
                        + File.separator + "en/uk";
                String fileName =  phraseEntry.getKorean().toLowerCase().trim().replace(" ", "_")+ ".mp3";
                File mp3File = new File(dataFolder, fileName);
                if (mp3File != null) {
                    FileInputStream fis = new FileInputStream(mp3File);
                    try {
                        mp.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                }
                mp.prepare();
                mp.setVolume(1f, 1f);
                mp.setLooping(false);
                mp.start();
                played = true;
            }
        } catch (Exception e) {

            mp.release();
            mp = null;
            speakTTSUK();
        }
        return played;
    }

    /**
     * Same as playSoundSdUK, but with the en/us folder and a fallback to US TTS.
     */
    protected boolean playSoundSdUS() {
        boolean played = false;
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
            File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(
                    getActivity(), ".awabedictionary",
                    2097152L, true);
            if (cacheFolder != null) {

                String dataFolder = cacheFolder.getAbsolutePath()
                        + File.separator + "en/us";
                String fileName =  phraseEntry.getKorean().toLowerCase().trim().replace(" ", "_")+ ".mp3";
                File mp3File = new File(dataFolder, fileName);
                if (mp3File != null) {
                    FileInputStream fis = new FileInputStream(mp3File);
                    try {
                        mp.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                }
                mp.prepare();
                mp.setVolume(1f, 1f);
                mp.setLooping(false);
                mp.start();
                played = true;
            }
        } catch (Exception e) {

            mp.release();
            mp = null;
            speakTTSUS();
        }
        return played;
    }
    // ====================================================================================== UK / US
    int fileLength;
    /**
     * Shared by every DownloadFile task of this fragment. The percentage published in
     * doInBackground is total times 100 divided by fileLength.
     */
    long total = 0;
    /**
     * Copies one URL into one destination path on a background thread. The result is null on
     * success or an exception message on failure, and a failure deletes the destination. The
     * optional handler gets an empty message on the main thread when the task ends, which speakUK
     * and speakUS use to start playback.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {

        private String urlAudio = "";
        private boolean isDownloading = false;
        private Handler handler;
        private String desFile;

        public DownloadFile(Handler handler, String urlAudio, String desFile) {
            this.handler = handler;
            this.urlAudio = urlAudio;
            this.desFile = desFile;
        }

        /**
         * Read by speakUK and speakUS to ignore taps while a fetch is running.
         */
        public boolean isDownloading() {
            return isDownloading;
        }

        @Override
        protected String doInBackground(String... sUrl) {

            String result = null;
            // The flag is also set here, since onPreExecute may have been skipped in testing
            // paths; both mark the task as busy until onPostExecute.
            isDownloading = true;
            File f = new File(desFile);
            // Creates the en/uk or en/us folder the first time it is needed.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            InputStream input = null;
            try {
                URL url = new URL(urlAudio);
                // This connection only supplies the content length; the bytes are then read from a
                // second stream that url.openStream opens.
                URLConnection connection = url.openConnection();
                connection.connect();
                fileLength = connection.getContentLength();


                // download the file
                input = new BufferedInputStream(url.openStream());
            } catch (Exception e) {
                // A failure to connect or to open the stream leaves input null, so the copy is
                // skipped and the result carries the message.
                isDownloading = false;
                result = e.getMessage();
            }
            if (input!=null) {
                OutputStream output = null;
                try {
                    output = new FileOutputStream(desFile);

                    // Copies in chunks of up to 8192 bytes, adding each chunk to total and
                    // publishing a percentage. For example, with a fresh total and a 32768-byte
                    // file, after two full chunks total is 16384 and 16384 * 100 / 32768 publishes
                    // 50.
                    byte data[] = new byte[8192];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    isDownloading = false;
                    result = e.getMessage();
                    // A failed copy closes both streams as well.
                    try {
                        input.close();
                        if (output != null) output.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // Any failure deletes the destination, so the exists checks never treat a partial mp3
            // as a cached one.
            if (result != null) {
                f.delete();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Busy from the tap on, so a second tap before the task runs starts no second fetch.
            isDownloading = true;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread. The busy flag is cleared before the handler is notified, so
            // the playback it triggers sees no active fetch.
            isDownloading = false;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }
}
