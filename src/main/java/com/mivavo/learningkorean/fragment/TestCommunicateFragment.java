/*
 * Fetches the communication test topic list in the background and shows it in both a list view and
 * a grid view, which share one adapter. onCreateView wires the views, the click listeners and the
 * ad, then getData hands the request and the handler to ServerDataController on the thread pool
 * executor. The handler reads the reply as a WebserviceMess, stores its GeneralEntry list in
 * lstcategory, runs it through BookMarkDB and builds the adapter. A tapped topic opens
 * TestActivity only if it is first or its predecessor scored at least Def.NUMBER_SCORE_MAX, and
 * onResume refreshes the loaded list.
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
import android.widget.ListView;
import android.widget.Toast;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.adapter.CategoryTestCommunicateAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class TestCommunicateFragment extends Fragment {

    private View fragment;
    ListView listView;
    Toolbar toolbar;
    ArrayList<GeneralEntry> lstcategory;
    CategoryTestCommunicateAdapter adapter;
    GeneralEntry Entry = new GeneralEntry();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_communicate, container, false);
        // The toolbar belongs to the host activity's layout, not this fragment's view, so the
        // activity must already hold an R.id.toolbar view.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_test_communicate));
        listView = (ListView) fragment.findViewById(R.id.listcategory);
        gridviewCategory = (GridView) fragment.findViewById(R.id.gridview_category);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A topic opens only once the previous topic has reached a score of 500
                if(position>0){
                    // Example: tapping position 3 checks lstcategory.get(2); a score below
                    // Def.NUMBER_SCORE_MAX only shows the not_complete_topic toast, while an equal
                    // or higher score opens topic 3.
                    if(lstcategory.get(position-1).getScore()<Def.NUMBER_SCORE_MAX){
                        Toast.makeText(getActivity(),getString(R.string.not_complete_topic),Toast.LENGTH_LONG).show();
                    }else{
                        Intent intent = new Intent(getActivity(), TestActivity.class);
                        // TestActivity must read the entry under this exact key, spelling
                        // included, and GeneralEntry must be Serializable or Parcelable to go into
                        // the intent.
                        intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(position));
                        startActivity(intent);
                    }
                }else{
                    // Position 0 has no predecessor, so the first topic always opens.
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(position));
                    startActivity(intent);
                }
            }
        });
        // Repeats the list's unlock rule, so change both listeners together to keep the two views
        // consistent.
        gridviewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>0) {
                    if (lstcategory.get(position - 1).getScore() < Def.NUMBER_SCORE_MAX) {
                        Toast.makeText(getActivity(), getString(R.string.not_complete_topic), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(getActivity(), TestActivity.class);
                        intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(position));
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(position));
                    startActivity(intent);
                }
            }
        });
        // The request is asynchronous, so lstcategory and adapter stay null and the views stay
        // empty until the handler runs.
        getData();
        ViewGroup adContainner = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMod(getActivity(), adContainner);
        return fragment;
    }

    /**
     * Created when the fragment object is constructed, so it is bound to the looper of the
     * constructing thread.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            // Both views fade in on every reply, even a null or empty one.
            UtilFunction.fadeInView(listView, 400);
            UtilFunction.fadeInView(gridviewCategory, 400);
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws != null) {
                lstcategory = (ArrayList<GeneralEntry>) ws.getData();
                // Skips the UI update when the fragment was detached before the reply arrived,
                // since BookMarkDB and the adapter need the activity as Context.
                if (lstcategory != null && lstcategory.size() != 0 && getActivity() !=null && isAdded()) {
                    BookMarkDB db = new BookMarkDB(getActivity());
                    db.setCategoryBookMark(lstcategory);

                    // One adapter instance backs both views, so notifyDataSetChanged in onResume
                    // redraws the list and the grid together.
                    adapter = new CategoryTestCommunicateAdapter(getActivity(), lstcategory);
                    listView.setAdapter(adapter);
                    gridviewCategory.setAdapter(adapter);
                }
            }
            return false;
        }
    });

    private void getData() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_LIST_CATEGORY_COMMUNICATE);

        ServerDataController controller = new ServerDataController(getActivity(), handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    GridView gridviewCategory;

    @Override
    public void onResume() {
        super.onResume();
        // If the fetch has not finished yet, adapter is null and nothing happens; later resumes,
        // such as returning from TestActivity, re-run the bookmark step and redraw.
        if (adapter != null && lstcategory!=null) {
            BookMarkDB db = new BookMarkDB(getActivity());
            db.setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }
}
