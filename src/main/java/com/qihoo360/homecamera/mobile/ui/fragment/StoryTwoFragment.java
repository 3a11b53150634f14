/*
 * Shows a list of stories loaded from the network in a RecyclerView. onViewCreated sets up the
 * list and its adapter, then starts a background thread that sends a GET request to a fixed
 * relative path. Gson parses the response body into a List of StoryList. The list is posted
 * through MyHandler, which hands it to the adapter on the main thread. Two optional string
 * arguments travel through the fragment's argument Bundle.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.adapter.PushStoryOutsideAdapter;
import com.qihoo360.homecamera.mobile.entity.StoryList;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryTwoFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    MyHandler ham;
    private OnFragmentInteractionListener mListener;
    private RecyclerView list;
    private List<StoryList> storyLists;
    private PushStoryOutsideAdapter storyTwoAdapter;

    /**
     * The framework recreates fragments through this no-argument constructor, so any values must
     * travel through setArguments rather than constructor parameters.
     */
    public StoryTwoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StoryTwoFragment.
     */
    public static StoryTwoFragment newInstance(String param1, String param2) {
        StoryTwoFragment fragment = new StoryTwoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_story_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storyLists = new ArrayList<>();
        // A Handler binds to the Looper of the thread that creates it, here the main thread, so
        // handleMessage may touch views.
        ham = new MyHandler();
        list = (RecyclerView) view.findViewById(R.id.list);
        storyTwoAdapter = new PushStoryOutsideAdapter(getActivity());
        list.setAdapter(storyTwoAdapter);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Android refuses network calls on the main thread, so the request runs on a plain worker
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A GET with no query params, no extra headers and HTTPS off; execute blocks this
                // worker thread until the response body returns as a String.
                String s = OkHttpUtils.get().params(null)
                        .isHttps(false)
                        .headers(null)
                        .url("/story/c/pushHome/t/pushHome/index.html")
                        .build()
                        .execute();
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<StoryList>, so Gson
                // builds StoryList elements rather than generic maps; for a null or empty body
                // Gson returns null.
                storyLists = gson.fromJson(s, new TypeToken<List<StoryList>>() {
                }.getType());
                // The parsed list rides in message.obj back to the handler thread.
                Message message = new Message();
                message.obj = storyLists;
                ham.sendMessage(message);
            }
        }).start();
    }


    /**
     * Forwards the Uri only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interactions coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast back to the list type the loader thread put there.
            storyTwoAdapter.setData((List<StoryList>) msg.obj);
        }
    }
}
