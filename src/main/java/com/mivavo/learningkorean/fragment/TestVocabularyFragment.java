/*
 * Fetches the vocabulary test topic list in the background and shows it in one grid through a
 * CategoryTestVocabularyAdapter. onCreateView sets the activity toolbar title, wires the click
 * listener and the ad, then getData passes the request and the handler to ServerDataController on
 * the thread pool executor. The handler stores the reply's GeneralEntry list in lstcategory, runs
 * it through BookMarkDB and sets the adapter. onResume redoes the BookMarkDB step and redraws once
 * that adapter exists, and a tapped topic opens TestActivity depending on the previous topic's
 * score.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.adapter.CategoryTestVocabularyAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class TestVocabularyFragment extends Fragment {

    private View fragment;
    GridView gridView;
    Toolbar toolbar;
    ArrayList<GeneralEntry> lstcategory;
    CategoryTestVocabularyAdapter adapter;
    GeneralEntry Entry = new GeneralEntry();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_vocabulary, container, false);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_test_vocabulary));
        gridView = (GridView) fragment.findViewById(R.id.gridview_category);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A topic opens only once the previous topic has reached a score of 500
                if (position > 0) {
                    // Position n checks entry n-1: for example, tapping 1 needs lstcategory.get(0)
                    // to score at least Def.NUMBER_SCORE_MAX, and a lower score shows a toast
                    // instead.
                    if (lstcategory.get(position - 1).getScore() < Def.NUMBER_SCORE_MAX) {
                        Toast.makeText(getActivity(), getString(R.string.not_complete_topic), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(getActivity(), TestActivity.class);
                        // The extra key must match what TestActivity reads, misspelling included.
                        intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(position));
                        startActivity(intent);
                    }
                } else {
                    // The first topic has no predecessor and always opens.
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(position));
                    startActivity(intent);
                }
            }
        });
        // Asynchronous, so the grid stays empty and lstcategory stays null until the handler
        // receives the reply.
        getData();
        ViewGroup adContainner = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMod(getActivity(), adContainner);
        return fragment;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            // Fades the grid in on every reply, including null or empty data.
            UtilFunction.fadeInView(gridView, 400);
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws != null) {
                lstcategory = (ArrayList<GeneralEntry>) ws.getData();
                // Skips the UI work when the reply is empty or the fragment was detached
                // meanwhile, since BookMarkDB and the adapter need the activity as Context.
                if (lstcategory != null && lstcategory.size() != 0 && getActivity() != null && isAdded()) {
                    BookMarkDB db = new BookMarkDB(getActivity());
                    db.setCategoryBookMark(lstcategory);
                    adapter = new CategoryTestVocabularyAdapter(getActivity(), lstcategory);
                    gridView.setAdapter(adapter);
                }
            }
            return false;
        }
    });

    private void getData() {
        WebserviceMess reqMessage = new WebserviceMess();
        // Requests the same list id as VocabularyFragment, so both screens show the same topics
        // through different adapters.
        reqMessage.setMessId(Def.MESS_ID_GET_LIST_CATEGORY_VOCABULARY);

        ServerDataController controller = new ServerDataController(getActivity(), handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is non-null only after a successful load, so a resume before the reply arrives
        // does nothing.
        if (adapter != null && lstcategory != null) {
            BookMarkDB db = new BookMarkDB(getActivity());
            db.setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }
}
