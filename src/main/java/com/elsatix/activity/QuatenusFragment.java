/*
 * Base fragment that ties Android lifecycle events to hooks that subclasses implement. onResume
 * calls updateResultsInUi, onPause calls saveFragmentData, and onActivityCreated marks the
 * instance retained before it calls initializeFragment. The view is inflated through data binding
 * from getLayoutId. refresh defers work with a Handler post, then runs fragmentChanged followed by
 * updateResultsInUi on the activity's UI thread. The interface defaults accept everything or
 * return null, and fragmentWillChange is left to subclasses.
 */
package com.elsatix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.jaredrummler.cyanea.app.CyaneaFragment;

public abstract class QuatenusFragment extends CyaneaFragment implements QuatenusFragmentInterface {

    /**
     * Sets the firstTime flag in refresh: zero gives true, any other value gives false.
     */
    private int runs = 0;

    @Override
    public void onResume() {

        super.onResume();
        updateResultsInUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveFragmentData();

    }

    protected abstract void updateResultsInUi();

    protected abstract void saveFragmentData();

    @Override
    public boolean save() {
        return true;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        initializeFragment();
    }

    public void  initializeFragment(){

    }


    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public boolean fillData() {
        return true;
    }

    @Nullable
    @Override
    public Dialog getMenuDialog(int id) {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself; passing true would attach it twice.
        return DataBindingUtil.inflate(inflater, getLayoutId(), container, false).getRoot();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void refresh() {

        // new Handler() binds to the calling thread's Looper, so refresh must be called on a
        // thread that has one. The post defers the update until the current message has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                // When getLifecycleActivity() returns null, nothing runs and neither hook is
                // called.
                if( getLifecycleActivity()!=null){
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            boolean firstTime = true;
                            if(runs!=0){
                                firstTime=false;
                            }
                            fragmentChanged(firstTime);

                            // fragmentChanged runs first so the UI update sees the state it sets
                            // up.
                            updateResultsInUi();
                        }
                    });

                }

            }
        });

    }


    @Override
    public abstract void fragmentChanged(boolean firstTime);

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        setUserVisibleHint(true);
        super.onSaveInstanceState(outState);
    }

    @LayoutRes
    public abstract int getLayoutId();
}
