/*
 * Robolectric test that seeds the status database and contact table for the logged-in user u1,
 * opens the home activity and checks the status tab: the own-status row, the recent, viewed and
 * muted lists, the search menu, and how server events change the stored statuses. The test object
 * subscribes itself to the default EventBus and keeps every SendMessageEvent in sent, which is how
 * it sees what the screen asks of the server. setUp seeds data and registers before building the
 * activity, so the screen's first load and its first outgoing request are both caught.
 */
package com.chat.android.status.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.android.R;
import com.chat.android.Waits;
import com.chat.android.app.activity.NewHomeScreenActivty;
import com.chat.android.app.utils.WhatsappStatusCircle;
import com.chat.android.core.CoreController;
import com.chat.android.core.database.StatusDB;
import com.chat.android.core.model.ReceviceMessageEvent;
import com.chat.android.core.model.SendMessageEvent;
import com.chat.android.status.model.StatusModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatusHomeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onSend on the posting thread; serverEventRules clears it so that only acks sent
     * after that point are counted.
     */
    private final List<SendMessageEvent> sent = new ArrayList<>();
    private ActivityController<NewHomeScreenActivty> home;
    private StatusDB db;

    @Subscribe
    public void onSend(SendMessageEvent event) {
        sent.add(event);
    }

    /**
     * Builds a stored, uploaded status dated a minute ago whose doc id joins user and id, so
     * status("u2", "3", false) has doc id "u2-3", the id the deletion events name.
     */
    private static StatusModel status(String userId, String id, boolean text) {
        StatusModel status = new StatusModel();
        status.setUserId(userId);
        status.setId(id);
        status.setDocId(userId + "-" + id);
        status.setTimeUploaded(System.currentTimeMillis() - 60000);
        status.setTextstatus(text);
        status.setTextstatus_color_code("#FF5722");
        status.setTextstatus_caption("Hi " + userId);
        status.setUploaded(true);
        return status;
    }

    @Before
    public void setUp() {
        Waits.logIn("u1");
        db = CoreController.getStatusDB(app);
        // u1 gets two text statuses of its own; u2, u3 and u4 get one media status each.
        db.insertNewStatus(List.of(status("u1", "1", true), status("u1", "2", true), status("u2", "3", false),
                status("u3", "4", false), status("u4", "5", false)), "u1");
        // Viewing u3's only status and muting u4 sorts those contacts into the viewed and muted
        // lists, leaving u2 alone in recent.
        db.setViewed("u3-4");
        db.setMuted("u4", true);
        // These names are what the lists show; u5 is the only contact with blocked '1', has no
        // status, and serverEventRules expects its incoming status not to be stored.
        CoreController.getContactSqliteDBintstance(app).getWritableDatabase().execSQL("INSERT INTO contact (id, name, blocked)"
                + " VALUES ('u2', 'Bela', '0'), ('u3', 'Chen', '0'), ('u4', 'Dev', '0'), ('u5', 'Eve', '1')");
        // Registered before the activity is built so the request the screen sends while opening
        // lands in sent.
        EventBus.getDefault().register(this);
        home = Robolectric.buildActivity(NewHomeScreenActivty.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        // serverEventRules already destroys the activity, so it is only taken down here if still
        // alive.
        if (!home.get().isDestroyed()) home.pause().stop().destroy();
        // Unregistering keeps this instance from collecting events in later tests.
        EventBus.getDefault().unregister(this);
    }

    private View view(int id) {
        return home.get().findViewById(id);
    }

    /**
     * Returns the status_name text of each row the list has laid out, in order; a list that is not
     * VISIBLE gives an empty list.
     */
    private List<String> names(int listId) {
        RecyclerView list = (RecyclerView) view(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.status_name)).getText().toString());
        }
        return names;
    }

    /**
     * Posts an event the way the app receives one from the server, with the JSON as its only
     * argument, then runs three seconds of main-looper time so delayed handling and redraws finish
     * before the caller checks.
     */
    private void receive(String event, String json) throws Exception {
        EventBus.getDefault().post(new ReceviceMessageEvent(event, new Object[]{new JSONObject(json)}));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.get().findViewById(R.id.rv_status_recent).measure(0, 0);
    }

    @Test
    public void statusTabShowsOwnRowAndLists() throws Exception {
        // The own row shows the caption of u1's text status.
        assertEquals("Hi u1", ((TextView) view(R.id.text_status_caption)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.status_text_layout).getVisibility());
        // WhatsappStatusCircle's total field is read by reflection; 2 matches the two statuses u1
        // was given.
        Field total = WhatsappStatusCircle.class.getDeclaredField("total");
        total.setAccessible(true);
        assertEquals(2, total.getInt(view(R.id.circular_status_view)));
        // Bela is unviewed and unmuted, Chen's status was viewed and Dev is muted; Eve has no
        // status and appears nowhere.
        assertEquals(List.of("Bela"), names(R.id.rv_status_recent));
        assertEquals(List.of("Chen"), names(R.id.rv_status_viewed));
        assertEquals(List.of("Dev"), names(R.id.rv_status_mute));
        // Opening the screen asks for statuses deleted while offline, sent from the logged-in
        // user; if that event never went out, get() throws and the test fails.
        assertEquals("u1", ((JSONObject) sent.stream().filter(e -> e.getEventName().equals("sc_get_offline_deleted_status"))
                .findFirst().get().getMessageObject()).getString("from"));
    }

    @Test
    public void searchWithoutMatchSaysSoAndClosesBackToPrivacyItem() throws Exception {
        Menu menu = shadowOf(home.get()).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.search_icon).getActionView();
        tapShown("Search");
        // Opening search hides the privacy item.
        assertFalse(menu.findItem(R.id.status_privacy).isVisible());
        search.setQuery("zzz", false);
        Waits.until("filtered", () -> view(R.id.search_empty_msg).getVisibility() == View.VISIBLE);
        assertEquals("No search results found for 'zzz'", ((TextView) view(R.id.search_empty_msg)).getText().toString());
        // With the query already empty, SearchView's clear button closes the search instead of
        // only clearing text, which brings the privacy item back.
        search.setQuery("", false);
        tapShown("Clear query");
        assertTrue(menu.findItem(R.id.status_privacy).isVisible());
    }

    /** Taps the shown view that the user knows by this label, as it stands in the action bar. */
    private void tapShown(String label) {
        ArrayList<View> shown = new ArrayList<>();
        // Matches by content description, which is how the action bar's icon buttons are labelled.
        home.get().getWindow().getDecorView().findViewsWithText(shown, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match is required so the tap cannot land on the wrong view; the label names
        // the failing lookup.
        assertEquals(label, 1, shown.size());
        shown.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverEventRules() throws Exception {
        // An err of 1 leaves u2-3 stored; err given as the string "0" is accepted, and both listed
        // doc ids are then deleted.
        receive("sc_get_offline_deleted_status", "{\"err\":1,\"status\":[{\"doc_id\":\"u2-3\"}]}");
        assertEquals(1, db.getStatusCountByDocId("u2-3"));
        receive("sc_get_offline_deleted_status", "{\"err\":\"0\",\"status\":[{\"doc_id\":\"u2-3\"},{\"doc_id\":\"u3-4\"}]}");
        assertEquals(0, db.getStatusCountByDocId("u2-3") + db.getStatusCountByDocId("u3-4"));

        // A status from u5, the blocked contact, is not stored.
        receive("sc_media_status", "{\"id\":\"9\",\"from\":\"u5\",\"time_uploaded\":" + System.currentTimeMillis() + "}");
        assertEquals(0, db.getStatusCount("u5"));

        sent.clear();
        String repeated = "{\"id\":\"8\",\"from\":\"u6\",\"doc_id\":\"u6-8\",\"time_uploaded\":" + System.currentTimeMillis() + "}";
        // The same status arriving twice is stored once and acknowledged once.
        receive("sc_media_status", repeated);
        receive("sc_media_status", repeated);
        assertEquals(1, db.getStatusCount("u6"));
        assertEquals(1, sent.stream().filter(e -> e.getEventName().equals("sc_media_status_ack")).count());

        // removed just before the user leaves: the delayed redraw goes with the screen
        EventBus.getDefault().post(new ReceviceMessageEvent("sc_remove_media_status", new Object[]{new JSONObject("{\"doc_id\":\"u6-8\"}")}));
        // Destroyed before idling, so the removal's delayed work runs after the screen is gone;
        // tearDown then skips its own destroy.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The removal still reaches the database.
        assertEquals(0, db.getStatusCount("u6"));
    }
}
