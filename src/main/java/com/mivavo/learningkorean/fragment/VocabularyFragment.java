/*
 * Fetches the vocabulary topic list in the background and shows it in a grid through a
 * CategoryVocabularyAdapter, with no click handling set here. onCreateView sets the activity
 * toolbar title and starts getData, which hands the request and the handler to
 * ServerDataController on the thread pool executor. The ad view is added after that. The handler
 * stores the reply's GeneralEntry list, applies BookMarkDB to it and sets the adapter, and
 * onResume repeats the BookMarkDB step and redraws once that adapter exists.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.adapter.CategoryVocabularyAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class VocabularyFragment extends Fragment {

    private View fragment;
    GridView gridViewCategory;
    Toolbar toolbar;
    ArrayList<GeneralEntry> lstcategory;
    CategoryVocabularyAdapter adapter;
    GeneralEntry Entry = new GeneralEntry();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Shares the fragment_vocabulary layout with TestVocabularyFragment, so both expect
        // gridview_category and lnAdmob in it.
        fragment = inflater.inflate(R.layout.fragment_vocabulary, container, false);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_vocabulary));
        gridViewCategory = (GridView) fragment.findViewById(R.id.gridview_category);

        // Asynchronous, so the grid stays empty until the handler receives the reply.
        getData();

        ViewGroup adContainner = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMod(getActivity(),adContainner);
        return fragment;
    }



    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            // Fades the grid in on every reply, even null or empty data.
            UtilFunction.fadeInView(gridViewCategory, 400);
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws != null) {
                lstcategory = (ArrayList<GeneralEntry>) ws.getData();
                // Requires a non-empty list and an attached fragment, because BookMarkDB and the
                // adapter are built from the activity Context.
                if (lstcategory != null && lstcategory.size() != 0 && getActivity() !=null && isAdded()) {
                    BookMarkDB db = new BookMarkDB(getActivity());
                    db.setCategoryBookMark(lstcategory);
                    adapter = new CategoryVocabularyAdapter(getActivity(),lstcategory);
                    gridViewCategory.setAdapter(adapter);
                }
            }
            return false;
        }
    });

    private void getData(){
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_LIST_CATEGORY_VOCABULARY);

        ServerDataController controller = new ServerDataController(getActivity(),handler,reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing until a load has succeeded; after that, each resume re-runs the bookmark
        // step on the same list and refreshes the grid.
        if (adapter != null && lstcategory!=null) {
            BookMarkDB db = new BookMarkDB(getActivity());
            db.setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

}
