/*
 * Builds the interaction ad's view tree in code and binds one template to it. onCreateView, which
 * runs from the super constructor, creates a white vertical card of video, title and progress
 * button, with a close control over its corner. onBindView then fills them from the template's
 * first AdInfo and refreshes the button's download state. The listener set through setExtra hears
 * video start, video end and clicks, while close goes to mCloseListener from the base class.
 */
package com.kwad.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.utils.DensityUtil;
import com.kwad.sdk.widget.TextProgressBar;

/**
 * The SDK's interaction ad view: the ad's video, its title and action button, and a close control.
 * A click on the ad or its button is handled by AdContainerBaseSsp and told to the listener given
 * through setExtra(EXTRA_INTERACTION_LISTENER, listener).
 */
public class InteractionAdContainer extends AdContainerBaseSsp {
    /** The template type this container shows. */
    public static final int TEMPLATE_TYPE = 1;
    /**
     * setExtra acts only on this key and ignores any other.
     */
    public static final String EXTRA_INTERACTION_LISTENER = "interactionListener";

    // Assigned in onCreateView, which runs inside the super constructor: no initialisers here.
    private VideoView mVideoView;
    private TextView mTitle;
    private TextProgressBar mActionBar;
    private IInteractionAd.AdInteractionListener mListener;

    public InteractionAdContainer(Context context, AdTemplateBase template) {
        super(context, template);
    }

    @Override
    public View onCreateView(AdTemplateSsp template) {
        Context context = getContext();
        int pad = DensityUtil.dip2px(context, 8);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(pad, pad, pad, pad);

        mVideoView = new VideoView(context);
        // Playback starts as soon as the video is prepared, so setting the path in onBindView is
        // enough to autoplay; the listener hears the start only if setExtra ran before preparation
        // ended.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
                if (mListener != null) {
                    mListener.onVideoPlayStart();
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onVideoPlayEnd();
                }
            }
        });
        // The video takes the full width and a fixed height of 180dp.
        content.addView(mVideoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 180)));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setPadding(0, pad, 0, pad);
        content.addView(mTitle);

        mActionBar = new TextProgressBar(context);
        content.addView(mActionBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40)));

        // One listener serves both the card and the button, so either tells the app first and then
        // lets the base class handle the click.
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked();
                }
                handleAdClickAll();
            }
        };
        content.setOnClickListener(click);
        mActionBar.setOnClickListener(click);
        addView(content);

        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        // A half-transparent black background keeps the white glyph readable over the video.
        close.setBackgroundColor(Color.parseColor("#80000000"));
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseListener != null) {
                    mCloseListener.onClose();
                }
            }
        });
        int size = DensityUtil.dip2px(context, 24);
        // A 24dp square pinned to the top end corner; it is added after the content so it draws on
        // top of it.
        addView(close, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // The container itself is the view, now holding the content and close control as children.
        return this;
    }

    @Override
    public void onBindView(AdTemplateSsp template) {
        mTemplate = template;
        mAdInfo = template.getDefaultAdInfo();
        // This assumes the template holds at least one AdInfo: with none, getDefaultAdInfo gives
        // null and this line throws.
        mTitle.setText(mAdInfo.adBaseInfo.adDescription);
        mVideoView.setVideoPath(mAdInfo.adBaseInfo.videoUrl);
        updateDownloadStatus();
    }

    @Override
    public void setExtra(String key, Object... value) {
        if (EXTRA_INTERACTION_LISTENER.equals(key)) {
            // Only the first value is used; a value of another type throws ClassCastException.
            mListener = (IInteractionAd.AdInteractionListener) value[0];
        }
    }

    @Override
    public void updateDownloadStatus() {
        // The action button shows the ad's download state through the base class's
        // updateDownloadProgress.
        updateDownloadProgress(mActionBar);
    }
}
