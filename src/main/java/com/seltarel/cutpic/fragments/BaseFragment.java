/*
 * Base fragment that ties the fragment lifecycle to three hooks. onAttach stores the context in
 * mContext, onCreate builds api from onApiCreate, onCreateView inflates getLayoutId, and
 * onViewCreated passes the view on to viewCreated. By the time viewCreated runs, mContext and api
 * are both set and the layout is inflated.
 */
package com.seltarel.cutpic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.seltarel.cutpic.net.Api;

/**
 * Java on purpose: its unannotated parameters are platform types, so Kotlin subclasses may
 * override viewCreated with either View or View?.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected Api api;

    protected abstract int getLayoutId();

    protected abstract Api onApiCreate();

    protected abstract void viewCreated(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = onApiCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated(view, savedInstanceState);
    }
}
