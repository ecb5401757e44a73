package com.kwad.sdk.export.i;

import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

import java.util.List;

/**
 * Asks the ad server for ads; answers come on the main thread.
 */
public interface IAdRequestManager {
    void loadAd(AdScene sceneData, AdListener listener);

    void loadInteractionAd(AdScene sceneData, InteractionAdListener listener);

    interface AdListener {
        /** code and msg are the server's result and msg; templates is null when it gave no answer. */
        void onAdLoad(int code, String msg, List<AdTemplateSsp> templates);
    }

    interface InteractionAdListener {
        void onInteractionAdLoad(int code, String msg, List<IInteractionAd> ads);
    }
}
