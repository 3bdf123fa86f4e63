package com.dornevan.lifecycle;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData whose value is set by the repository that owns it, while callers only see it as a
 * read-only LiveData.
 */
public class ProxyLiveData<T> extends MutableLiveData<T> {

    public ProxyLiveData() {
        super();
    }
}
