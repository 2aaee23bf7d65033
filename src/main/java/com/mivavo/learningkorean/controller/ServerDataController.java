/*
 * Runs one local-data request on a background thread and hands the result to a Handler. The
 * request message's id picks the work in doInBackground: loading category or phrase lists from
 * CommunicateDB or VocabularyDB, or installing the database files at startup. The result is
 * wrapped in a new WebserviceMess. onPostExecute sends it as Message.obj, with what set to the
 * request id, and then dismisses the progress dialog. A setProgressBar overload must be called
 * before execute for onPreExecute to show that dialog.
 */
package com.mivavo.learningkorean.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.database.CommunicateDB;
import com.mivavo.learningkorean.database.VocabularyDB;

import mivavo.lib.common.UnZipTask;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;

/**
 * The class library of all other controller processing messages Support processing messages with async. Before the execution process, it will
 * display the loadingscreen. After executing, should return to the message, the browser should listen function "Handle Message" to process after
 * the completion of server return.
 *
 */

public class ServerDataController extends AsyncTask<Void, Void, Object> {
    protected static final String TAG = "ServerDataController";

    /**
     * Receives the result. When it is null, the result is dropped.
     */
    private final Handler handler;
    private final Context context;
    /**
     * Stays null if the ProgressDialog constructor throws, and dismissDialog checks for that.
     */
    private ProgressDialog progress = null;
    /**
     * Its id selects the branch in doInBackground and becomes the reply Message's what. For phrase
     * requests, its data carries the category id.
     */
    private final WebserviceMess reqMessage;

    // params display dialog:
    private Boolean showProgressBar;
    private String progressTitle;
    private String progressContent;

    public ServerDataController(final Context context,
                                final Handler handler, final WebserviceMess requestMessage) {
        this.context = context;
        this.handler = handler;
        reqMessage = requestMessage;
        // The dialog stays hidden unless setProgressBar runs before execute.
        showProgressBar = false;
        System.gc();
    }

    public void setProgressBar(final String progressTile,
                               final String progressContent) {
        showProgressBar = true;
        progressTitle = progressTile;
        this.progressContent = progressContent;
    }

    public void setProgressBar(final String progressTile, int progressContent) {
        showProgressBar = true;
        progressTitle = progressTile;
        // Resolves the content text from a string resource id through the context.
        this.progressContent = context.getString(progressContent);
    }

    @Override
    protected void onPreExecute() {
        try {
            // If this throws, progress stays null, no dialog is shown, and dismissDialog does
            // nothing later.
            progress = new ProgressDialog(context);
        }catch (Exception e){
            return;
        }
        if (showProgressBar) {
            progress.setTitle(progressTitle);
            progress.setMessage(progressContent);
            progress.show();
            // Because the dialog is not cancelable, the back key does not cancel it. The listener
            // below runs only when something calls cancel on the dialog directly.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface dialog) {
                    // A cancelled task skips both the message and the dismissal in onPostExecute,
                    // so the dialog is closed here instead.
                    ServerDataController.this.cancel(true);
                    dismissDialog();
                }
            });
        }

        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(final Object result) {
        super.onPostExecute(result);
        // After cancellation, nothing is sent to the handler and the dialog is left to the cancel
        // listener.
        if (!isCancelled()) {

            if (handler != null) {
                // Using the request id as what lets one handler tell apart replies from several
                // tasks.
                Message lResponseMess = handler.obtainMessage(reqMessage
                        .getMessId());
                lResponseMess.obj = result;
                lResponseMess.sendToTarget();
            }

            dismissDialog();
        }
    }

    private void dismissDialog() {
        if (progress != null) {
            if ((context != null) && (context instanceof Activity)) {
                Activity act = (Activity) context;
                // Dismissal is skipped when the owning Activity is already finishing.
                if (act.isFinishing()) {
                    return;
                }
            }
            // Any exception thrown by dismiss is swallowed.
            try {
                progress.dismiss();
            } catch (Exception e) {
            }

        }
    }

    @Override
    protected Object doInBackground(final Void... params) {
        // Check request message:
        WebserviceMess resMessage = new WebserviceMess();
        // An id with no matching case returns the empty WebserviceMess made above, with no id or
        // data set.
        switch (reqMessage.getMessId()) {
            case Def.MESS_ID_GET_LIST_CATEGORY_COMMUNICATE:
                resMessage = getListCategoryCommunicate();
                break;
            case Def.MESS_ID_GET_LIST_CATEGORY_VOCABULARY:
                resMessage = getListCategoryVocabulary();
                break;
            // For this case and TYPE_VOCABULARY, the request data must be an Integer category id.
            // A null or non-Integer value throws during the cast or unboxing in the helper.
            case Def.TYPE_COMMUNICATE:
                resMessage = getListPhraseCommunicate();
                break;
            case Def.MESS_ID_GET_ALL_LIST_PHRASE:
                resMessage = getAllListPharse();
                break;
            case Def.TYPE_VOCABULARY:
                resMessage = getListPhraseVocab();
                break;
            case Def.MESS_ID_CHECK_DB_ON_START_UP:
                resMessage = homeCopyDB();
                break;
            default:
                break;
        }

        return resMessage;
    }

    private WebserviceMess getAllListPharse() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        CommunicateDB topicDb = new CommunicateDB(context);
        // Loads every communication phrase, with no category filter.
        res.setData(topicDb.getAllListPharse());
        return res;
    }

    private WebserviceMess getListPhraseCommunicate() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        CommunicateDB topicDb = new CommunicateDB(context);
        // The category id from the request selects which phrases are returned.
        final int categoryid = (Integer) reqMessage.getData();
        res.setData(topicDb.getListPharse(categoryid));
        // Response data
        return res;
    }

    private WebserviceMess getListPhraseVocab() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        VocabularyDB topicDb = new VocabularyDB(context);
        final int categoryid = (Integer) reqMessage.getData();
        res.setData(topicDb.getListPharse(categoryid));
        // Response data
        return res;
    }


    private WebserviceMess getListCategoryCommunicate() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        CommunicateDB topicDb = new CommunicateDB(context);
        res.setData(topicDb.getListCategory());
        // Response data
        return res;
    }

    private WebserviceMess getListCategoryVocabulary() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        VocabularyDB topicDb = new VocabularyDB(context);
        res.setData(topicDb.getListCategory());
        // Response data
        return res;
    }

    /**
     * Check file db is exist? when install success we will copy from assets folder into writetable folder.
     */
    private WebserviceMess homeCopyDB() {
        WebserviceMess res = new WebserviceMess();
        // The reply carries the request id, and its error code starts as OK. Only the failure
        // paths below change it.
        res.setMessId(reqMessage.getMessId());
        // 200 means the databases are present or were copied; 300 means no storage folder had the
        // required free space, or the data zip could not be copied there.
        res.setErrorCode(Def.RST_CODE_OK);

        final File dbFile = UtilStorage.getCacheFile(context,
                ".awabe.learnlanguages" + File.separator
                        + "data",
                "communication_v12.db");
        final File dbVocabFile = UtilStorage.getCacheFile(context,
                ".awabe.learnlanguages" + File.separator
                        + "data",
                "vocabulary_v12.db");

        // The install runs when either current database file is missing. When both exist, nothing
        // is copied and OK is returned.
        if (dbFile == null || dbVocabFile == null) {
            // get cache folder if we will copy the data from assets folder into storage:
            final File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(
                    context, ".awabe.learnlanguages",
                    2097152L, true);
            // No storage folder met the free-space requirement, so nothing is copied.
            if (cacheFolder == null) {
                res.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
            } else {
                // Copies the "data" asset folder into the chosen storage folder. The zip is then
                // looked up under the same data subpath.
                UtilStorage.copyFileOrDir(context.getAssets(), context,
                        "data",
                        cacheFolder.getAbsolutePath());
                final File dbZip = UtilStorage.getCacheFile(context,
                        ".awabe.learnlanguages" + File.separator
                                + "data",
                        "data.zip");
                if (dbZip == null) {
                    res.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
                    return res;
                }
                // Unpacks into the data subfolder, where the two database files are later looked
                // up by getCacheFile.
                UnZipTask unzipTask = new UnZipTask(context,
                        dbZip.getAbsolutePath(), cacheFolder.getAbsolutePath()
                        + File.separator + "data");
                unzipTask.doUnzip();
                // The zip is deleted once it is unpacked, and the result of delete is ignored.
                dbZip.delete();
                // Older database files are removed only after a new set has been unpacked.
                deleteDBOld();
            }
        }
        return res;
    }

    /**
     * Deletes the previous communication and vocabulary database files. A file that is not found
     * is skipped, and the results of delete are ignored.
     */
    private void deleteDBOld() {
        final File dbOld = UtilStorage.getCacheFile(context,
                ".awabe.learnlanguages" + File.separator
                        + "data",
                "communication_v11.db");
        final File dbVocabFileOld = UtilStorage.getCacheFile(context,
                ".awabe.learnlanguages" + File.separator
                        + "data",
                "vocabulary_v11.db");
        if (dbOld != null) {
            dbOld.delete();
        }
        if (dbVocabFileOld != null) {
            dbVocabFileOld.delete();
        }
    }
}
