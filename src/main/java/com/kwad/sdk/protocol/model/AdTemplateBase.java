package com.kwad.sdk.protocol.model;

/**
 * One ad as the server returned it: its template type and position, plus which one-time reports
 * were already sent for it.
 */
public abstract class AdTemplateBase implements IJsonParse {
    public int type;
    public int posId;
    /**
     * Set once the view report has been sent, so it is sent only once.
     */
    public boolean mPvReported;
    public boolean mDownloadFinishReported;
}
