/*
 * Checks the call recording screens on MainActivity against a database seeded with six recordings:
 * two dated today and four spread over three days in February 2020, each pointing at an empty temp
 * file. Every MediaPlayer the app creates is captured in players and reports a fixed length, so
 * row durations and playback states can be asserted. Helpers find a tab fragment inside
 * HomeFragment, read its list as header text and row names, open a row's more-info dialog and read
 * columns straight from tbl_audio. Each test can then compare what is on screen with what is
 * stored after favouriting, editing, deleting, sharing or calling.
 */
package com.zenberex.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberex.free.fragment.HomeFragment;
import com.zenberex.free.fragment.callrecord.AllFragment;
import com.zenberex.free.fragment.callrecord.FavoriteFragment;
import com.zenberex.free.fragment.callrecord.IncomingFragment;
import com.zenberex.free.fragment.callrecord.OutgoingFragment;
import com.zenberex.free.manager.MyDatabase;
import com.zenberex.free.view.CusView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * Matches the day part of stored times, which are written as
     * hour_minute_second_day_month_year, so rows built with it land under the Today header.
     */
    private static final String TODAY = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
    private final List<MediaPlayer> players = new ArrayList<>();
    private MyDatabase db;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // The device's decoder: every recording is 65 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Every player created is appended here, including the ones that only read a row's length.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // setUp only seeds the database. Tests that need screens call start, so a test can change
        // the device first.
        db = new MyDatabase(App.getContext());
        insert("incoming", "Ann", "10_00_00_" + TODAY, "met at 10", "true");
        insert("outgoing", "Bob", "11_30_00_" + TODAY, "", "false");
        // Cy, Dee, Eve and Fay fall on 1 to 3 February 2020. Dee and Eve share a day at 08:00 and
        // 18:00, which tests ordering within a header.
        insert("outgoing", "Cy", "09_05_00_03_02_2020", "", "false");
        insert("incoming", "Dee", "08_00_00_01_02_2020", "", "true");
        insert("outgoing", "Eve", "18_00_00_01_02_2020", "", "false");
        insert("incoming", "Fay", "12_00_00_02_02_2020", "", "false");
    }

    private void insert(String state, String name, String time, String des, String favorite) throws IOException {
        // Each row gets its own empty file. The number is 0 followed by the name's length, so Dee
        // is stored as 03.
        File file = File.createTempFile(name + "_rec", ".mp3");
        db.insertData(state, name, "0" + name.length(), time, des, file.getPath(), favorite);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // Assumes HomeFragment is the activity's first fragment; the tab is found among its
        // children by class.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static ViewGroup content(Fragment fragment) {
        return (ViewGroup) fragment.getView().findViewById(R.id.ll_content);
    }

    /** Headers as their text, rows as their name. */
    private static List<String> shown(Fragment fragment) {
        List<String> texts = new ArrayList<>();
        ViewGroup content = content(fragment);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // A CusView is a recording row and contributes its name; any other child is cast to
            // TextView as a day header.
            texts.add(child instanceof CusView ? ((TextView) child.findViewById(R.id.tv_name)).getText().toString()
                    : ((TextView) child).getText().toString());
        }
        return texts;
    }

    private static CusView row(Fragment fragment, String name) {
        ViewGroup content = content(fragment);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof CusView && ((TextView) child.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                return (CusView) child;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private static View moreInfo(Fragment fragment, String name) {
        click(row(fragment, name), R.id.iv_more);
        // The latest dialog is the one the more button just opened, since click idles the looper
        // first.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private String stored(String name, String column) {
        // Names are unique in the seed data, so the first match is the row. Null means no such
        // row, which is how deletion is checked.
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT " + column + " FROM tbl_audio WHERE name=?", new String[]{name})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsListTheirRowsNewestFirstUnderDayHeaders() {
        start();
        // Headers show the stored day_month_year as weekday and month/day/year, so 03_02_2020
        // becomes Mon, 02/03/2020. Rows within a day go newest first: Eve at 18:00 before Dee at
        // 08:00.
        assertEquals(Arrays.asList("Today", "Bob", "Ann", "Mon, 02/03/2020", "Cy", "Sun, 02/02/2020", "Fay", "Sat, 02/01/2020", "Eve", "Dee"), shown(tab(AllFragment.class)));
        assertEquals(Arrays.asList("Today", "Ann", "Sun, 02/02/2020", "Fay", "Sat, 02/01/2020", "Dee"), shown(tab(IncomingFragment.class)));
        assertEquals(Arrays.asList("Today", "Bob", "Mon, 02/03/2020", "Cy", "Sat, 02/01/2020", "Eve"), shown(tab(OutgoingFragment.class)));
        // Favorite lists only the rows stored with favorite true, which are Ann and Dee.
        assertEquals(Arrays.asList("Today", "Ann", "Sat, 02/01/2020", "Dee"), shown(tab(FavoriteFragment.class)));
    }

    @Test
    public void xiaomiDevicesShowOnlyTheNotice() {
        // The manufacturer is changed before the activity is built, so the tabs see it when they
        // load.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        start();
        for (Class<? extends Fragment> type : Arrays.asList(AllFragment.class, IncomingFragment.class, OutgoingFragment.class, FavoriteFragment.class)) {
            assertEquals(Arrays.asList("The device not support"), shown(tab(type)));
        }
    }

    @Test
    public void rowShowsTheRecording() {
        // Built directly from stored fields with no activity; the path is Ann's temp file from
        // setUp.
        CusView incoming = new CusView(App.getContext(), "incoming", "Ann", "0123", "14_05_33_01_02_2020", "a note", stored("Ann", "path"), "true");
        assertEquals("Ann", ((TextView) incoming.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("0123", ((TextView) incoming.findViewById(R.id.tv_number)).getText().toString());
        // Only the hour and minute of 14_05_33 are shown.
        assertEquals("14:05", ((TextView) incoming.findViewById(R.id.tv_time)).getText().toString());
        // 65000 ms is 65 s, shown as minutes and seconds: 01:05.
        assertEquals("01:05", ((TextView) incoming.findViewById(R.id.tv_total_time)).getText().toString());
        assertEquals(View.VISIBLE, incoming.getTvDes().getVisibility());
        assertEquals(R.drawable.incoming, drawable((ImageView) incoming.findViewById(R.id.iv_icon)));
        assertEquals(Color.parseColor("#f23d42"), shadowOf((GradientDrawable) incoming.findViewById(R.id.iv_avatar).getBackground()).getLastSetColor());
        assertEquals(R.drawable.ic_favorite_green_24dp, drawable(incoming.getIvFavorite()));
        // The player that read the length is released; a row without a recording still builds.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        new CusView(App.getContext());

        // 3725000 ms is 3725 s, which is one hour, two minutes and five seconds, so the format
        // gains an hours field: 01:02:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
        CusView outgoing = new CusView(App.getContext(), "outgoing", "Bob", "", "09_00_00_01_02_2020", "", stored("Bob", "path"), "false");
        assertEquals("01:02:05", ((TextView) outgoing.findViewById(R.id.tv_total_time)).getText().toString());
        assertEquals(View.GONE, outgoing.getTvDes().getVisibility());
        assertEquals(R.drawable.outgoing, drawable((ImageView) outgoing.findViewById(R.id.iv_icon)));
        assertEquals(Color.parseColor("#2196F3"), shadowOf((GradientDrawable) outgoing.findViewById(R.id.iv_avatar).getBackground()).getLastSetColor());
        assertEquals(R.drawable.ic_favorite_border_green_24dp, drawable(outgoing.getIvFavorite()));
    }

    @Test
    public void quickFavouriteSavesAndReloadsTheOtherTabs() {
        start();
        CusView bob = row(tab(AllFragment.class), "Bob");
        // A quick tap saves the flag at once and refreshes the Favorite tab, where Bob now leads
        // Today as the later call.
        click(bob, R.id.iv_favorite);
        assertEquals("true", stored("Bob", "favorite"));
        assertEquals(R.drawable.ic_favorite_green_24dp, drawable(bob.getIvFavorite()));
        assertEquals(Arrays.asList("Today", "Bob", "Ann", "Sat, 02/01/2020", "Dee"), shown(tab(FavoriteFragment.class)));

        click(row(tab(FavoriteFragment.class), "Ann"), R.id.iv_favorite);
        assertEquals("false", stored("Ann", "favorite"));
        // Unfavouriting from the Favorite tab also updates the same recording's row in the All
        // tab.
        assertEquals(R.drawable.ic_favorite_border_green_24dp, drawable(row(tab(AllFragment.class), "Ann").getIvFavorite()));
    }

    @Test
    public void tapPlaysTheRowsFile() {
        start();
        // Drops the players made while rows read their lengths, so index 0 is the playback player
        // opened by the tap.
        players.clear();
        click(row(tab(IncomingFragment.class), "Ann"), R.id.ll_audio);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("10:00", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        MediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(stored("Ann", "path")), shadowOf(player).getDataSource());

        // The play button pauses playback and relabels itself Play; dismissing the dialog
        // afterwards releases the player.
        click(dialog, R.id.btn_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertEquals("Play", ((TextView) dialog.findViewById(R.id.btn_play)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void moreInfoFavouriteSavesAndTheStarFollows() {
        start();
        CusView cy = row(tab(AllFragment.class), "Cy");
        View dialog = moreInfo(tab(AllFragment.class), "Cy");
        assertEquals("09:05", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        // More info uses a blue star of its own while the row shows green, and both change from
        // the one tap.
        click(dialog, R.id.ll_favorite);
        assertEquals(R.drawable.ic_favorite_blue_24dp, drawable((ImageView) dialog.findViewById(R.id.iv_favorite)));
        assertEquals(R.drawable.ic_favorite_green_24dp, drawable(cy.getIvFavorite()));
        assertEquals("true", stored("Cy", "favorite"));
        assertTrue(shown(tab(FavoriteFragment.class)).contains("Cy"));

        // A quick tap after more info shows and saves the flag more info left.
        click(cy, R.id.iv_favorite);
        assertEquals(R.drawable.ic_favorite_border_green_24dp, drawable(cy.getIvFavorite()));
        assertEquals("false", stored("Cy", "favorite"));
        CusView fay = row(tab(IncomingFragment.class), "Fay");
        // The same sequence runs on an incoming row opened from another tab.
        click(moreInfo(tab(IncomingFragment.class), "Fay"), R.id.ll_favorite);
        assertEquals(R.drawable.ic_favorite_green_24dp, drawable(fay.getIvFavorite()));
        click(fay, R.id.iv_favorite);
        assertEquals(R.drawable.ic_favorite_border_green_24dp, drawable(fay.getIvFavorite()));
        assertEquals("false", stored("Fay", "favorite"));
    }

    @Test
    public void editedNoteIsShownSavedAndKeptByLaterSaves() {
        start();
        List<Class<? extends Fragment>> tabs = Arrays.asList(AllFragment.class, IncomingFragment.class, OutgoingFragment.class, FavoriteFragment.class);
        // One name per tab, so note editing is checked from each of the four lists; Ann is a
        // stored favourite, so she appears under Favorite.
        String[] names = {"Bob", "Dee", "Eve", "Ann"};
        for (int i = 0; i < tabs.size(); i++) {
            String name = names[i];
            // Edit note opens a second dialog whose et_rename field holds the note.
            click(moreInfo(tab(tabs.get(i)), name), R.id.ll_edit_note);
            View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) editor.findViewById(R.id.et_rename)).setText("new " + name);
            click(editor, R.id.btn_ok);
            CusView row = row(tab(tabs.get(i)), name);
            assertEquals("new " + name, row.getTvDes().getText().toString());
            assertEquals(View.VISIBLE, row.getTvDes().getVisibility());
            assertEquals("new " + name, stored(name, "des"));

            // A later save writes the edited note, and more info offers it.
            click(row, R.id.iv_favorite);
            assertEquals("new " + name, stored(name, "des"));
            click(moreInfo(tab(tabs.get(i)), name), R.id.ll_edit_note);
            editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // More info reads the edited note, not the note the row was built with.
            assertEquals("new " + name, ((EditText) editor.findViewById(R.id.et_rename)).getText().toString());
            ((EditText) editor.findViewById(R.id.et_rename)).setText("dropped");
            // Cancel drops the typed text and leaves both the row and the database unchanged.
            click(editor, R.id.btn_cancel);
            assertEquals("new " + name, row.getTvDes().getText().toString());
            assertEquals("new " + name, stored(name, "des"));
        }
    }

    @Test
    public void deleteRemovesRowsLoneHeadersAndRecords() {
        start();
        AllFragment all = tab(AllFragment.class);
        // Deleting Cy empties Mon, 02/03/2020, and deleting Eve and Dee empties Sat, 02/01/2020,
        // so both headers go. Deleting Ann leaves Bob alone under Today.
        for (String name : new String[]{"Cy", "Eve", "Dee", "Ann"}) {
            click(moreInfo(all, name), R.id.ll_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(null, stored(name, "id"));
        }
        assertEquals(Arrays.asList("Today", "Bob", "Sun, 02/02/2020", "Fay"), shown(all));
        // The delete also reaches the Outgoing tab.
        assertFalse(shown(tab(OutgoingFragment.class)).contains("Eve"));

        click(moreInfo(all, "Bob"), R.id.ll_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Today", "Bob", "Sun, 02/02/2020", "Fay"), shown(all));
        assertEquals("Bob", stored("Bob", "name"));
    }

    @Test
    public void shareSendsTheFileAndCallDialsTheNumber() {
        start();
        click(moreInfo(tab(OutgoingFragment.class), "Cy"), R.id.ll_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a file URI built from the stored path.
        assertEquals(Uri.parse("file://" + stored("Cy", "path")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(moreInfo(tab(FavoriteFragment.class), "Dee"), R.id.iv_call);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Dee's number is 03 from insert, and it is dialled directly with ACTION_CALL.
        assertEquals(Uri.parse("tel:03"), call.getData());
    }

    @Test
    public void databaseInsertsUpdatesDeletesAndReadsRows() {
        String id = stored("Bob", "id");
        // Update and delete are addressed by the row id read from tbl_audio.
        assertTrue(db.updateData(id, "outgoing", "Bob", "02", "11_30_00_" + TODAY, "call back", "/x.mp3", "true"));
        assertEquals("call back", stored("Bob", "des"));
        assertEquals("true", stored("Bob", "favorite"));
        assertTrue(db.deleteData(id));
        assertEquals(null, stored("Bob", "id"));
        try (Cursor cursor = db.getAllData()) {
            // The six seeded rows minus Bob leave five.
            assertEquals(5, cursor.getCount());
        }
    }
}
