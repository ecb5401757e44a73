package com.kwad.sdk.ad;

import android.app.Activity;

import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

/**
 * An interaction ad made from one template: init picks the ad content it will show.
 */
public class InteractionAd implements IInteractionAd {
    private AdTemplateSsp mTemplate;
    private AdInfo mAdInfo;
    private AdInteractionListener mListener;

    public void setBaseAd(AdTemplateSsp template) {
        mTemplate = template;
    }

    public void init() {
        mAdInfo = mTemplate == null ? null : mTemplate.getDefaultAdInfo();
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void showInteractionAd(Activity activity, boolean showLandscape) {
    }

    @Override
    public boolean isAdEnable() {
        return mAdInfo != null;
    }
}
