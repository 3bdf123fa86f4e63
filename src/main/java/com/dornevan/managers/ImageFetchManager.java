package com.dornevan.managers;

import android.content.Context;

import com.dornevan.managers.interfaces.IImageFetchManager;

/**
 * IImageFetchManager service. Built by ContextInstantiator, so it needs the public Context
 * constructor.
 */
public class ImageFetchManager implements IImageFetchManager {

    private final Context context;

    public ImageFetchManager(Context context) {
        this.context = context;
    }
}
