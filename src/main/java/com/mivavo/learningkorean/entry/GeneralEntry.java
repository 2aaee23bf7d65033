/*
 * Plain serializable data holder: each field has a getter and setter that store and return it
 * unchanged, plus two values derived from the score and the entry type. Most text fields start as
 * "" so a fresh entry renders empty rather than null, and getTranslate and getPinyin also turn a
 * stored null back into "". The audio folder combines the entry type with the learning language,
 * which is read through Def on each call.
 */
package com.mivavo.learningkorean.entry;

import android.content.Context;

import com.mivavo.learningkorean.common.Def;

import java.io.File;
import java.io.Serializable;

/**
 * One topic (category), phrase or word as read from the databases and the bookmarks; it travels
 * between screens as an intent extra.
 */
public class GeneralEntry implements Serializable {
    /**
     * An explicit version lets Java serialization read back an entry after compatible field
     * changes; fields missing from the stream get Java defaults (null, 0, false), not the
     * initialisers below.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Def.TYPE_COMMUNICATE (0) or Def.TYPE_VOCABULARY (1).
     */
    private int type;
    /**
     * Unlike translate and pinyin, these getters return the stored value as is, so a null passed
     * to setKorean, setTitle or setMp3 comes back null.
     */
    private String korean = "";
    private String translate = "";
    private String pinyin = "";
    private String title = "";
    private String mp3 = "";
    /**
     * These three have no initialiser and stay null until set.
     */
    private String image;
    private String icon;
    private String urlAudio;
    private String numCategory = "";
    private String numCategoryTranslate = "";
    private String numVoice = "";
    private boolean showTranslate = false;
    /**
     * A new entry has no stars, a score of 0 (0 percent) and is not passed.
     */
    private int star = 0;
    private int score = 0;
    private boolean passed = false;
    /**
     * Index of the last phrase learned; a new topic starts before its first phrase.
     */
    private int positionPassed = -1;
    private boolean remind = false;
    private String langCode = "";

    /**
     * The audio folder under Def.SDCARD_FOLDER: one per entry type and learning language, shared by
     * a topic and its phrases, e.g. audio/communicate/tr.
     */
    public String getSdcardAudioFolder(Context context) {
        // Any type value other than Def.TYPE_VOCABULARY falls to the communicate folder. The
        // language part is looked up anew on each call, so switching the learning language moves
        // the audio of both topics and phrases together.
        return Def.SDCARD_AUDIO_FOLDER + File.separator
                + (type == Def.TYPE_VOCABULARY ? Def.SDCARD_AUDIO_VOCABULARY_FOLDER : Def.SDCARD_AUDIO_COMMUNICATE_FOLDER)
                + File.separator + Def.getLanguageCodeLearning(context);
    }

    /**
     * The score as a share of Def.NUMBER_SCORE_MAX, from 0 to 100.
     */
    public int getPercent() {
        // Integer division truncates before clamping; with a maximum of 10, a score of 7 gives 70,
        // a score of 15 gives 150 clamped to 100, and a score of -3 gives -30 clamped to 0.
        return Math.max(0, Math.min(100, score * 100 / Def.NUMBER_SCORE_MAX));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKorean() {
        return korean;
    }

    public void setKorean(String korean) {
        this.korean = korean;
    }

    public String getTranslate() {
        // Null becomes "", so callers can concatenate or compare without a null check.
        return translate == null ? "" : translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getPinyin() {
        return pinyin == null ? "" : pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrlAudio() {
        return urlAudio;
    }

    public void setUrlAudio(String urlAudio) {
        this.urlAudio = urlAudio;
    }

    public String getNumCategory() {
        return numCategory;
    }

    public void setNumCategory(String numCategory) {
        this.numCategory = numCategory;
    }

    public String getNumCategoryTranslate() {
        return numCategoryTranslate;
    }

    public void setNumCategoryTranslate(String numCategoryTranslate) {
        this.numCategoryTranslate = numCategoryTranslate;
    }

    public String getNumVoice() {
        return numVoice;
    }

    public void setNumVoice(String numVoice) {
        this.numVoice = numVoice;
    }

    public boolean isShowTranslate() {
        return showTranslate;
    }

    public void setShowTranslate(boolean showTranslate) {
        this.showTranslate = showTranslate;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public int getPositionPassed() {
        return positionPassed;
    }

    public void setPositionPassed(int positionPassed) {
        this.positionPassed = positionPassed;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    /**
     * Vietnamese text added to the search text; no reader fills it.
     */
    public String getVi_() {
        return "";
    }
}
