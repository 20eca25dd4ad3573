/*
 * Shows the recordings marked as favorite, grouped under date headers, and lets the user play,
 * share, call, annotate, unfavorite or delete each one. When the view is created, initViews binds
 * the container. initComponents then either shows a not-supported message for one device maker or
 * builds the list. initListAudio reads every row from MyDatabase, keeps the favorites, sorts them
 * newest first, and adds one CusView per recording, with a header above each new day. Each row's
 * listeners share per-row array slots for the note and flag, write changes with updateData or
 * deleteData, and then call update(3) on the parent HomeFragment.
 */
package com.zenberex.free.fragment.callrecord;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberex.free.App;
import com.zenberex.free.R;
import com.zenberex.free.adapter.EditNoteDialog;
import com.zenberex.free.adapter.MoreInfoDialog;
import com.zenberex.free.adapter.PlayAudioDialog;
import com.zenberex.free.fragment.HomeFragment;
import com.zenberex.free.manager.MyDatabase;
import com.zenberex.free.model.ItemAudio;
import com.zenberex.free.view.CusView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Lists favorite recordings inside llContent. It needs a HomeFragment as its parent, since every
 * change casts getParentFragment to that type.
 */
public class FavoriteFragment extends Fragment {

    /**
     * Receives the headers and rows in display order; all of its children are added in code.
     */
    private LinearLayout llContent;
    /**
     * Filled in initListAudio with favorite rows only, then sorted in place before any views are
     * built.
     */
    private ArrayList<ItemAudio> itemAudios;
    private Context context;
    /**
     * Stopped and released in onDestroy when it is not null.
     */
    private MediaPlayer player;
    /**
     * Holds the more-info dialog opened last; the nested action listener dismisses through this
     * field, so opening another dialog replaces it.
     */
    private MoreInfoDialog moreInfoDialog;
    /**
     * Created once in initListAudio; every row listener writes and deletes through this same
     * instance.
     */
    private MyDatabase myDatabase;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned root itself.
        return inflater.inflate(R.layout.frm_call_record_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity is kept as the context for dialogs and row views and must be set before
        // initComponents builds rows.
        context = getActivity();
        // Views must be bound before initComponents, which adds children to llContent.
        initViews(view);
        initListeners();
        initComponents();
    }

    private void initViews(View view) {
        llContent = view.findViewById(R.id.ll_content);
    }

    private void initListeners() {

    }

    private void initComponents() {
        // The manufacturer is lowercased before the check, so the match ignores case. A match
        // shows a message instead of reading the database, so no rows or listeners exist on those
        // devices.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toLowerCase().contains("xiaomi")) {
            // The message view uses the application context, while rows and dialogs use the
            // activity.
            TextView textView = new TextView(App.getContext());
            textView.setText("The device not support");
            textView.setTextColor(Color.parseColor("#000000"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Layout margins are raw pixels, not dp.
            layoutParams.topMargin = 20;
            layoutParams.gravity = Gravity.CENTER;
            llContent.addView(textView, layoutParams);
        } else {
            initListAudio();
        }
    }

    private void initListAudio() {
        itemAudios = new ArrayList<>();
        myDatabase = new MyDatabase(App.getContext());
        Cursor cursor = myDatabase.getAllData();
        // moveToFirst returns false on an empty cursor, so no rows are read and the list stays
        // empty; moveToNext ends the loop after the last row.
        for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String des = cursor.getString(cursor.getColumnIndex("des"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String favorite = cursor.getString(cursor.getColumnIndex("favorite"));
            // Only rows whose favorite text is exactly "true" are kept and anything else, such as
            // "false", is skipped, so the last constructor argument is always true.
            if (favorite.equals("true")) {
                ItemAudio itemAudio = new ItemAudio(id, state, name, number, time, des, path, true);
                itemAudios.add(itemAudio);
            }
        }
        // Closed before sorting; all later work uses the ItemAudio objects built from it.
        cursor.close();
        // Times are "HH_mm_ss_dd_MM_yyyy"; sort newest first by year, month, day, then time
        Collections.sort(itemAudios, new Comparator<ItemAudio>() {
            @Override
            public int compare(ItemAudio o1, ItemAudio o2) {
                String time1 = o1.getTime();
                String time2 = o2.getTime();

                // Splitting gives index 0 hour, 1 minute, 2 second, 3 day, 4 month and 5 year.
                String[] time1Split = time1.split("_");
                String[] time2Split = time2.split("_");

                int result = 0;
                // Each field compares o2 against o1, so the larger value sorts first. Fields
                // compare as strings, which follows numeric order for the zero-padded fields of
                // this pattern: months "10" in o1 and "09" in o2 give "09".compareTo("10") < 0, so
                // o1 sorts first.
                if (!time2Split[5].equals(time1Split[5])) {
                    result = time2Split[5].compareTo(time1Split[5]);
                } else if (!time2Split[4].equals(time1Split[4])) {
                    result = time2Split[4].compareTo(time1Split[4]);
                } else if (!time2Split[3].equals(time1Split[3])) {
                    result = time2Split[3].compareTo(time1Split[3]);
                } else if (!time2Split[0].equals(time1Split[0])) {
                    result = time2Split[0].compareTo(time1Split[0]);
                } else if (!time2Split[1].equals(time1Split[1])) {
                    result = time2Split[1].compareTo(time1Split[1]);
                } else if (!time2Split[2].equals(time1Split[2])) {
                    result = time2Split[2].compareTo(time1Split[2]);
                }
                // Zero when all six fields match; Collections.sort is stable, so such ties keep
                // the cursor's order.
                return result;
            }
        });

        // isToday lets only one Today header be added. dateTimeOld holds the last day key that got
        // a header, so a header is added only when the day changes. Because the list is sorted
        // newest first, rows of one day are consecutive.
        boolean isToday = false;
        boolean isNotToday = false;
        String dateTimeOld = "";
        for (int i = 0; i < itemAudios.size(); i++) {
            ItemAudio itemAudio = itemAudios.get(i);
            // One-element arrays let the anonymous listeners below change per-row values, since
            // captured locals must be effectively final; each row gets its own arrays.
            final boolean[] isFavorite = {false};
            final String id = itemAudio.getId();
            final String state = itemAudio.getState();
            final String name = itemAudio.getName();
            String number = itemAudio.getNumber();
            String time = itemAudio.getTime();
            // The note is kept in a slot too, so that an edit is what later saves and dialogs see.
            final String[] des = {itemAudio.getDes()};
            String path = itemAudio.getPath();
            // Holds "true" or "false" as text, the form that CusView and updateData receive.
            final String[] favorite = {itemAudio.isFavorite() + ""};
            if (favorite[0].equals("true")) {
                isFavorite[0] = true;
            }
            // Now is formatted with the same pattern as stored times, so the fields can be
            // compared by index; it is recomputed for each row.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH_mm_ss_dd_MM_yyyy");
            String currentDateandTime = simpleDateFormat.format(new Date());
            String[] dateTimeNew = time.split("_");
            String[] dateTimeNow = currentDateandTime.split("_");

            // Day key as dd/MM/yyyy, used only to spot a change of day between consecutive rows.
            String dateTimeNewSort = dateTimeNew[3] + "/" + dateTimeNew[4] + "/" + dateTimeNew[5];
            // Year, month and day must all equal today's for the row to fall under Today; the time
            // of day is ignored.
            if (dateTimeNew[5].equals(dateTimeNow[5]) && dateTimeNew[4].equals(dateTimeNow[4]) && dateTimeNew[3].equals(dateTimeNow[3])) {
                if (!isToday) {
                    TextView tv = new TextView(App.getContext());
                    tv.setText("Today");
                    tv.setTextSize(17f);
                    tv.setGravity(Gravity.LEFT);
                    tv.setTextColor(Color.parseColor("#4CAF50"));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 5;
                    layoutParams.leftMargin = 40;
                    llContent.addView(tv, layoutParams);
                    isToday = true;
                }
            } else {
                if (!dateTimeNewSort.equals(dateTimeOld)) {
                    isNotToday = false;
                    if (!isNotToday) {
                        TextView tv = new TextView(App.getContext());

                        // Date.parse reads this string month first, so the weekday comes from the
                        // right day; EEE prints its short name, giving text such as "Mon, " before
                        // the shown date.
                        String dateToParse = dateTimeNew[4] + "/" + dateTimeNew[3] + "/" + dateTimeNew[5];
                        String dateShown;
                        // Only the Vietnamese locale shows the day first; every other language
                        // shows the month first.
                        if (Locale.getDefault().getLanguage().equals("vi")) {
                            dateShown = dateTimeNew[3] + "/" + dateTimeNew[4] + "/" + dateTimeNew[5];
                        } else {
                            dateShown = dateTimeNew[4] + "/" + dateTimeNew[3] + "/" + dateTimeNew[5];
                        }
                        String day = DateFormat.format("EEE", Date.parse(dateToParse)) + ", ";
                        tv.setText(day + "" + dateShown);
                        tv.setTextSize(17f);
                        tv.setGravity(Gravity.LEFT);
                        tv.setTextColor(Color.parseColor("#4CAF50"));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = 5;
                        layoutParams.leftMargin = 40;
                        llContent.addView(tv, layoutParams);
                        isNotToday = true;
                    }
                    // Remembered so that later rows of the same day add no further header.
                    dateTimeOld = dateTimeNewSort;
                } else {
                    isNotToday = false;
                }
            }

            // The row view starts with the note and flag read from the database; later edits
            // change its widgets directly.
            final CusView cusView = new CusView(context, state, name, number, time, des[0], path, favorite[0]);
            cusView.setOnClickListenerCusView(new CusView.OnClickCustomView() {
                @Override
                public void OnClickListenerCusView(String data) {
                    switch (data) {
                        case CusView.ONCLICK_FAVORITE:
                            // Toggles the row's flag, swaps the icon and stores the flag as text
                            // for the write below.
                            isFavorite[0] = !isFavorite[0];
                            cusView.getIvFavorite().setImageResource(isFavorite[0] ? R.drawable.ic_favorite_green_24dp : R.drawable.ic_favorite_border_green_24dp);
                            favorite[0] = isFavorite[0] + "";
                            // Writes the whole row back with its current note and flag, then asks
                            // the parent to refresh. The cast requires the parent
                            // fragment to be a HomeFragment.
                            myDatabase.updateData(id, state, name, number, time, des[0], path, favorite[0]);
                            ((HomeFragment) getParentFragment()).update(3);
                            break;
                        case CusView.ONCLICK_AUDIO:
                            // Plays from the stored path, building a new dialog on each tap; the
                            // window animation is set before show.
                            PlayAudioDialog playAudioDialog = new PlayAudioDialog(context, path,
                                    state, name, time);
                            playAudioDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                            playAudioDialog.show();
                            break;
                        case CusView.ONCLICK_MORE:
                            // Opened with the current note and flag, so changes made earlier in
                            // this row are shown.
                            moreInfoDialog = new MoreInfoDialog(context, id, state, name, number,
                                    time, des[0], path, isFavorite[0]);
                            moreInfoDialog.setOnClickMoreInfo(new MoreInfoDialog.OnClickMoreInfo() {
                                @Override
                                public void OnItemMoreInfo(String action, final String info) {
                                    switch (action) {
                                        case MoreInfoDialog.ACTION_CALL:
                                            // info is used as the phone number. ACTION_CALL dials
                                            // at once and needs the call permission at runtime.
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info));
                                            startActivity(intent);
                                            break;
                                        case MoreInfoDialog.ACTION_SHARE:
                                            moreInfoDialog.dismiss();
                                            // info is treated as a file path and shared as a file
                                            // URI of type audio/mp3 through a chooser.
                                            Uri uri = Uri.parse("file://" + info);
                                            Intent share = new Intent(Intent.ACTION_SEND);
                                            share.setType("audio/mp3");
                                            share.putExtra(Intent.EXTRA_STREAM, uri);
                                            startActivity(Intent.createChooser(share, "Share Sound File"));
                                            break;
                                        case MoreInfoDialog.ACTION_EDIT:
                                            moreInfoDialog.dismiss();
                                            // The dialog starts with info as its text. On OK the
                                            // typed note replaces des[0], so later favorite writes
                                            // keep it.
                                            final EditNoteDialog editNoteDialog = new EditNoteDialog(context, info);
                                            editNoteDialog.setOnReceiveDataListener(new EditNoteDialog.OnReceiveDataListener() {
                                                @Override
                                                public void onReceiveDataRename(String key) {
                                                    editNoteDialog.dismiss();
                                                    switch (key) {
                                                        case "OK":
                                                            String note = editNoteDialog.getEtRename().getText().toString();
                                                            cusView.getTvDes().setText(note);
                                                            des[0] = note;
                                                            // An empty note hides the text view, and any other
                                                            // note shows it.
                                                            if (note.length() == 0) {
                                                                cusView.getTvDes().setVisibility(View.GONE);
                                                            } else {
                                                                cusView.getTvDes().setVisibility(View.VISIBLE);
                                                            }
                                                            // updateData takes every column, so the current flag
                                                            // is passed along with the new note.
                                                            myDatabase.updateData(id, state, name, number, time, note, path, favorite[0]);
                                                            ((HomeFragment) getParentFragment()).update(3);
                                                            break;
                                                        // Cancel leaves the note and the database unchanged;
                                                        // the dialog was already dismissed above for both
                                                        // keys.
                                                        case "CANCEL":
                                                            break;
                                                    }
                                                }
                                            });
                                            editNoteDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                                            editNoteDialog.show();
                                            break;
                                        case MoreInfoDialog.ACTION_FAVORITE:
                                            // Any info other than "true" clears the flag; the same
                                            // icon change, write and parent update as a direct tap
                                            // follow.
                                            if (info.equals("true")) {
                                                isFavorite[0] = true;
                                            } else {
                                                isFavorite[0] = false;
                                            }
                                            cusView.getIvFavorite().setImageResource(isFavorite[0] ? R.drawable.ic_favorite_green_24dp : R.drawable.ic_favorite_border_green_24dp);
                                            favorite[0] = isFavorite[0] + "";
                                            myDatabase.updateData(id, state, name, number, time, des[0], path, favorite[0]);
                                            ((HomeFragment) getParentFragment()).update(3);
                                            break;
                                        case MoreInfoDialog.ACTION_DELETE:
                                            moreInfoDialog.dismiss();
                                            // Deletion happens only on OK; Cancel does nothing.
                                            AlertDialog alertDialog = new AlertDialog.Builder(context)
                                                    .setTitle("Delete")
                                                    .setMessage("You want delete file record?")
                                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The row view is removed first, then info is passed
                                                            // to deleteData and the parent is told to update.
                                                            // Any day header above the row stays in place.
                                                            llContent.removeView(cusView);
                                                            myDatabase.deleteData(info);
                                                            ((HomeFragment) getParentFragment()).update(3);
                                                        }
                                                    }).create();
                                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                                            alertDialog.show();
                                            break;
                                    }
                                }
                            });
                            // Gravity and animation are set on the window attributes before show,
                            // placing the dialog at the bottom of the screen.
                            moreInfoDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
                            moreInfoDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                            moreInfoDialog.show();
                            break;
                    }
                }
            });
            // Each row is appended after any header that was added for it above.
            llContent.addView(cusView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player only when one is held.
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
