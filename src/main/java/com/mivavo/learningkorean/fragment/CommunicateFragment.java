/*
 * Shows communication categories in a ListView and a GridView that share one adapter. onCreateView
 * finds both views, then getData starts a background request whose handler is this fragment's
 * handler. The handler's callback reads a WebserviceMess from the message's obj field, passes its
 * category list to BookMarkDB.setCategoryBookMark, and binds the adapter. onResume repeats the
 * bookmark step and refreshes the adapter, but only once a list has been loaded.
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
import android.widget.ListView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.adapter.CategoryCommunicateAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class CommunicateFragment extends Fragment {

    private View fragment;
    GeneralEntry Entry=new GeneralEntry();
    Toolbar toolbar;
    ArrayList<GeneralEntry> lstcategory;
    ListView listView;
    GridView gridviewCategory;
    CategoryCommunicateAdapter adapter;
    /**
     * The callback expects the message's obj to be a WebserviceMess whose data is an ArrayList of
     * GeneralEntry.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            // Both views fade in before the null check, so they appear even when the response is
            // missing or empty.
            UtilFunction.fadeInView(listView, 400);
            UtilFunction.fadeInView(gridviewCategory, 400);
            WebserviceMess w = (WebserviceMess) ms.obj;
            if (w == null) {
                return false;
            }
            lstcategory = (ArrayList<GeneralEntry>) w.getData();
            // The response can arrive after the fragment has left its activity, so the list is
            // bound only while getActivity is non-null and isAdded is true.
            if (lstcategory != null && lstcategory.size() != 0
                    && getActivity() != null && isAdded()) {
                BookMarkDB db = new BookMarkDB(getActivity());
                db.setCategoryBookMark(lstcategory);
                adapter = new CategoryCommunicateAdapter(getActivity(), lstcategory);
                // The same adapter instance backs both the list and the grid.
                listView.setAdapter(adapter);
                gridviewCategory.setAdapter(adapter);
            }

            return false;
        }
    });

    public CommunicateFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_communicate,
                container, false);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_communicate));

        listView = (ListView) fragment.findViewById(R.id.listcategory);
        gridviewCategory = (GridView) fragment.findViewById(R.id.gridview_category);
        // This must run after listView and gridviewCategory are assigned, because the handler uses
        // both.
        getData();
        ViewGroup ln_admod = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMod(getActivity(), ln_admod);
        return fragment;
    }

    private void getData() {
        WebserviceMess reqData = new WebserviceMess();
        // Request id for the category list
        reqData.setMessId(Def.MESS_ID_GET_LIST_CATEGORY_COMMUNICATE);
        ServerDataController server = new ServerDataController(getActivity(), handler, reqData);
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of waiting
        // on the default serial executor.
        server.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter stays null until the first non-empty response is bound, so a resume before then
        // does nothing.
        if (adapter != null && lstcategory != null) {
            BookMarkDB db = new BookMarkDB(getActivity());
            db.setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

}
