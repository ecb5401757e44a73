package com.kwad.sdk.sync;

/**
 * Told when the user closes an ad view through its close control.
 */
public interface AdOnCloseListener {
    /**
     * Called on the main thread, from the close control's click handler.
     */
    void onClose();
}
