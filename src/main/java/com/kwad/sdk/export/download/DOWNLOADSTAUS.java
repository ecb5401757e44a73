package com.kwad.sdk.export.download;

/**
 * Download and install state of an ad's app.
 */
public enum DOWNLOADSTAUS {
    /**
     * UNKNOWN is AdInfo's starting state, before any download event.
     */
    UNKNOWN,
    START,
    DOWNLOADING,
    PROGRESS,
    PAUSED,
    CANCELLED,
    DELETED,
    FAILED,
    FINISHED,
    INSTALL,
    INSTALLING,
    INSTALL_FAILED,
    INSTALL_FINSHED
}
