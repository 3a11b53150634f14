/*
 * Loads a list of story sections once per view creation and shows them in a RecyclerView.
 * onCreateView builds the list with an empty adapter and starts a worker thread. The thread
 * fetches the story index over HTTP and parses the JSON into StoryList objects with Gson. It
 * passes the result to MyHandler, which runs on the main thread, hands the list to the adapter and
 * logs each story. A parse failure arrives as null and becomes an empty list, which leaves only
 * the header row.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.StoryList;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.ui.fragment.dummy.DummyContent;
import com.qihoo360.homecamera.mobile.utils.CLog;

import java.util.ArrayList;
import java.util.List;

public class StoryOneFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    MyHandler ham;
    private OnListFragmentInteractionListener mListener;
    private LinearLayoutManager gridLayoutManager;
    SwipeRefreshLayout swipeRefreshLayout;


    @SuppressWarnings("unused")
    public static StoryOneFragment newInstance(int columnCount) {
        StoryOneFragment fragment = new StoryOneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StoryOneFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Missing arguments leave the default of one column.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    private RecyclerView recyclerView;
    StoryOneRecyclerViewAdapter storyOneRecyclerViewAdapter;
    List<StoryList> storyLists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storyone_list, container, false);
        // Created on the main thread, so MyHandler is bound to the main looper and its messages
        // run where views may be changed.
        ham = new MyHandler();
        // Set the adapter
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        storyLists = new ArrayList<>();
        // The adapter starts with an empty list, so it shows only the header row until the fetch
        // finishes.
        storyOneRecyclerViewAdapter = new StoryOneRecyclerViewAdapter(storyLists, mListener, getActivity());
        // Both branches install a single-column LinearLayoutManager, so mColumnCount does not
        // change the layout.
        if (mColumnCount <= 1) {
            gridLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        recyclerView.setAdapter(storyOneRecyclerViewAdapter);

        // The request runs on its own thread because Android forbids network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String allStory = OkHttpUtils.get()
                        .params(null)
                        .isHttps(false)
                        .headers(null)
                        .url("/story/c/voiceHome/t/voiceHome/index.html ")
                        .build()
                        .execute();
                Gson gson = new Gson();
                try {
                    // Gson returns null for an empty body, which takes the same null path as a
                    // syntax error.
                    storyLists = gson.fromJson(allStory, new TypeToken<List<StoryList>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    // A failed request answers an error object, not a list.
                    storyLists = null;
                }
                Message message = new Message();
                // The parsed list, or null on failure, travels in message.obj so the handler reads
                // it on the main thread.
                message.obj = storyLists;
                ham.sendMessage(message);
            }
        }).start();


        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no listener after it leaves its activity.
        mListener = null;
    }


    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //通过msg.obj 取到这个对象，进行ui的更新。
            storyLists = msg.obj != null ? (List<StoryList>) msg.obj : new ArrayList<StoryList>();
            storyOneRecyclerViewAdapter.setData(storyLists);
            for (int i = 0; i < storyLists.size(); i++) {
                // Each StoryList must carry a non-null data list, or this logging loop throws.
                for (int j = 0; j < storyLists.get(i).data.size(); j++) {
                    CLog.d(storyLists.get(i).data.get(j).toJson());
                }

            }
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
