/*
 * Loads ads for a scene. requestAd runs a RequestTask whose request is an AdSceneRequest. It
 * parses the response body into a result code, a message and an AdTemplateSsp list, and passes
 * them to an AdListener either directly or posted to the main thread. loadAd uses the main-thread
 * path. loadInteractionAd takes the direct path, wraps each template in an InteractionAd, and then
 * posts the converted list to its own listener on the main thread.
 */
package com.kwad.sdk.protocol.request;

import android.os.Handler;
import android.os.Looper;

import com.kwad.sdk.ad.InteractionAd;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.export.network.ResponseBase;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.model.AdTemplateFactory;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.request.task.AdSceneRequest;
import com.kwad.sdk.protocol.request.task.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestManager implements IAdRequestManager {
    /**
     * Shared by all instances; Runnables posted here run on the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private void requestAd(final AdScene sceneData, final AdListener listener, final boolean callBackInMain) {
        new RequestTask(new RequestTask.RequestCreater() {
            @Override
            public AdRequestBase createRequest() {
                // The task builds the request through this factory instead of receiving one up
                // front.
                return new AdSceneRequest(sceneData, null);
            }
        }, new RequestTask.ResponseCallback() {
            @Override
            public void onResponse(AdRequestBase request, ResponseBase response) {
                if (listener != null) {
                    // These defaults reach the listener when there is no response or its body
                    // cannot be parsed: code 0 and an empty message.
                    int result = 0;
                    String msg = "";
                    List<AdTemplateSsp> templateList = null;

                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response.body);
                            result = object.optInt("result");
                            msg = object.optString("msg");
                            templateList = AdTemplateFactory.buildTemplate(object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (callBackInMain) {
                        // Final copies let the posted Runnable capture the values.
                        final int finalCode = result;
                        final String finalMsg = msg;
                        final List<AdTemplateSsp> finalTemplates = templateList;
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdLoad(finalCode, finalMsg, finalTemplates);
                            }
                        });

                    } else {
                        listener.onAdLoad(result, msg, templateList);
                    }
                }
            }
        }, false).request();
    }

    @Override
    public void loadAd(AdScene sceneData, AdListener listener) {
        requestAd(sceneData, listener, true);
    }


    @Override
    public void loadInteractionAd(AdScene sceneData, final InteractionAdListener listener) {
        // false makes this wrapper run on the thread that delivers the response, so the
        // InteractionAd objects are built there and only the finished list is posted.
        requestAd(sceneData, new AdListener() {
            @Override
            public void onAdLoad(final int code, final String msg, List<AdTemplateSsp> templates) {
                // No response, or a body that is not JSON, reaches the listener as a null list.
                final List<IInteractionAd> result = templates == null ? null : new ArrayList<>();
                if (templates != null) {
                    // Each template yields exactly one InteractionAd, so the result keeps the
                    // templates' order and count.
                    for (AdTemplateSsp tpl : templates) {
                        InteractionAd ad = new InteractionAd();
                        ad.setBaseAd(tpl);
                        ad.init();
                        result.add(ad);
                    }
                }

                if (listener != null) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInteractionAdLoad(code, msg, result);
                        }
                    });
                }
            }
        }, false);
    }

}
