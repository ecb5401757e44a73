/*
 * Holds one ad template and shows it as a dialog. The caller must call setBaseAd and then init
 * before isAdEnable or showInteractionAd; without init, mAdInfo stays null and the ad counts as
 * disabled. The listener set here is passed to the container for its events and is also told when
 * the dialog is dismissed.
 */
package com.kwad.sdk.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.sync.AdOnCloseListener;
import com.kwad.sdk.view.AdContainerBase;
import com.kwad.sdk.view.AdContainerDefine;
import com.kwad.sdk.view.AdContainerFactory;
import com.kwad.sdk.view.InteractionAdContainer;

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
        // A null template leaves the ad disabled instead of failing later in showInteractionAd.
        mAdInfo = mTemplate == null ? null : mTemplate.getDefaultAdInfo();
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Shows the ad in a dialog on the activity, in the container made for the template's type;
     * the dialog follows the activity's orientation. Its close control dismisses the dialog.
     */
    @Override
    public void showInteractionAd(Activity activity, boolean showLandscape) {
        if (!isAdEnable()) {
            return;
        }
        AdContainerBase container = AdContainerFactory.build(activity, mTemplate);
        // With no container, nothing is shown and no callback fires.
        if (container == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container.setExtra(InteractionAdContainer.EXTRA_INTERACTION_LISTENER, mListener);
        // Closing goes through dismiss, so the dismiss listener below sends onPageDismiss whether
        // the close control or anything else ends the dialog.
        container.setOnCloseListener(new AdOnCloseListener() {
            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener != null) {
                    mListener.onPageDismiss();
                }
            }
        });
        dialog.setContentView(container);
        dialog.show();
    }

    @Override
    public boolean isAdEnable() {
        // Both parsed content and a view class registered for the template's type are needed; init
        // must have run first.
        return mAdInfo != null && AdContainerDefine.getClassNameByType(mTemplate.type) != null;
    }
}
