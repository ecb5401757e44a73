/*
 * Exercises the interstitial ad views on Robolectric: ads are loaded from the test server, then
 * either shown in a dialog or built straight into the activity, and the test drives the views'
 * video, button and close children by hand. It checks the listener calls recorded in events and
 * the report counts checked through assertReports. One test covers the factory that maps a
 * template's type to a container class and a view type. Another shows that ads which cannot show
 * open no dialog, while a later download still finishes and starts an activity for the APK type.
 */
package com.kwad.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.kwad.sdk.ad.InteractionAd;
import com.kwad.sdk.export.download.DOWNLOADSTAUS;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.widget.TextProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

public class ShowAdTest extends AdViewTestBase {

    @Test
    public void interactionAdShowsInDialogPlaysVideoReportsPvOnceAndCloses() throws Exception {
        Events events = new Events();
        InteractionAdContainer container = show((IInteractionAd) load(true).get(0), events);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The container's children only exist after layout, so the looper is idled until it has a
        // height before the test reaches into them.
        idleUntil(() -> container.getHeight() > 0);
        // Child 0 of the container holds the content in a fixed order of video, title text and
        // install button, and child 1 is the close control.
        ViewGroup content = (ViewGroup) container.getChildAt(0);
        ShadowVideoView video = shadowOf((VideoView) content.getChildAt(0));
        assertEquals(server.baseUrl() + "/files/samplegame.mp4", video.getVideoPath());
        assertEquals("Sample Game: clear the board", ((TextView) content.getChildAt(1)).getText().toString());
        assertEquals("Install Sample Game", ((TextProgressBar) content.getChildAt(2)).getProgressText());
        // The shadow keeps the listeners the view registered, and calling them by hand stands for
        // the player preparing and then finishing, which yields the start and end calls.
        video.getOnPreparedListener().onPrepared(null);
        video.getOnCompletionListener().onCompletion(null);

        // The dismiss arrives through the looper, so the test waits for it before checking the
        // dialog.
        container.getChildAt(1).performClick();
        idleUntil(() -> events.calls.contains("dismiss"));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("start", "end", "dismiss"), events.calls);
        // The same helper gives 1, 1, 1 when a container is bound again before it is shown, so
        // here only the first count stays at 0.
        assertReports(0, 1, 1);
    }

    @Test
    public void adBoundAgainBeforeItIsShownReportsItsPvAndDropsTheScrollListener() throws Exception {
        List<Object> ads = load(false);
        // The container is built for the first template and bound to the second before it is
        // attached, so its template changes before it was ever shown.
        InteractionAdContainer container = build((AdTemplateSsp) ads.get(0));
        container.bind((AdTemplateSsp) ads.get(1));
        activity.setContentView(container);
        idleUntil(() -> container.getHeight() > 0);
        assertReports(1, 1, 1);
        // The field is private to AdContainerBase, so reflection reads it, and null means the
        // rebind dropped the scroll listener.
        Field listener = AdContainerBase.class.getDeclaredField("mOnScrollListenerPv");
        listener.setAccessible(true);
        assertNull(listener.get(container));
    }

    @Test
    public void factoryBuildsRegisteredTypesOnly() throws Exception {
        AdTemplateSsp shown = template(0);
        AdTemplateSsp unknown = template(1);
        // Type 7 has no registered container class, unlike the type that template(0) carries.
        unknown.type = 7;
        AdContainerBase container = AdContainerFactory.build(activity, shown);
        assertSame(shown, container.getTemplate());
        assertTrue(container instanceof InteractionAdContainer);
        assertNull(AdContainerFactory.build(activity, unknown));

        List<AdTemplateBase> list = new ArrayList<>(Arrays.asList(shown, unknown));
        // correctCheck edits the list in place and drops the template whose type has no container,
        // so only shown is left.
        AdContainerFactory.correctCheck(list);
        assertEquals(Arrays.asList(shown), list);
        // One type is registered at this point.
        assertEquals(1, AdContainerFactory.getTypeCount());
        // a second registered type has the next view type; an unknown one falls back to 0
        AdContainerDefine.loadContainerType(8, InteractionAdContainer.class.getName());
        shown.type = 8;
        assertEquals(1, AdContainerFactory.getViewType(shown));
        assertEquals(0, AdContainerFactory.getViewType(unknown));
    }

    @Test
    public void adsThatCannotShowAreNotEnabledAndLeaveLaterDownloadsWorking() throws Exception {
        // made as loadInteractionAd makes them: from a template of a type with no view, and one without an ad
        AdTemplateSsp noView = template(0);
        // Type 9 is never registered, so init finds no view for the template.
        noView.type = 9;
        // The second template is made from JSON holding only a type, so it carries no ad.
        for (AdTemplateSsp template : Arrays.asList(noView, AdTemplateSsp.create(new JSONObject().put("type", 1)))) {
            InteractionAd ad = new InteractionAd();
            ad.setBaseAd(template);
            ad.init();
            assertFalse(ad.isAdEnable());
            // Showing a disabled ad must neither throw nor open a dialog, as the null check after
            // the loop confirms.
            ad.showInteractionAd(activity, false);
        }
        assertNull(ShadowDialog.getLatestDialog());

        AdTemplateSsp game = template(0);
        later();
        ((ViewGroup) build(game).getChildAt(0)).getChildAt(2).performClick();
        // The status is kept on the default ad info, so the test polls it instead of a listener.
        idleUntil(() -> game.getDefaultAdInfo().status == DOWNLOADSTAUS.FINISHED);
        // A finished download starts an activity whose type is the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }
}
