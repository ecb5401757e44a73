/*
 * Contract for an ad view driven by a template T: building and binding the view, key-value extras,
 * a close listener and access to the bound template.
 */
package com.kwad.sdk.view;

import android.view.View;

import com.kwad.sdk.sync.AdOnCloseListener;

public interface AdBaseInterface<T> {
    public View onCreateView(T template);
    public void bind(T template);
    public void onBindView(T template);
    public void setExtra(String key, Object... value);
    public Object getExtra(String key);
    public void setOnCloseListener(AdOnCloseListener listener);
    T getTemplate();
}
