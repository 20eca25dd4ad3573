/*
 * Builds the list of incoming call recordings. It reads the rows from the local database cursor,
 * keeps only those whose state matches the incoming constant, sorts them newest first, and adds
 * date headers plus one custom row view per recording to a vertical container. On devices whose
 * manufacturer string matches one name, it shows a single notice instead. Row callbacks play the
 * audio, toggle the favorite flag, or open a more-info dialog that can call, edit the note, share
 * or delete. Each saved change goes through the same database helper and then asks the parent home
 * fragment to refresh with update(1).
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
import com.zenberex.free.model.Contain;
import com.zenberex.free.model.ItemAudio;
import com.zenberex.free.view.CusView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Must be hosted inside the home fragment, because the save and delete callbacks cast the parent
 * fragment to it.
 */
public class IncomingFragment extends Fragment {
    /**
     * Set from the hosting activity in onViewCreated, and used for the row views and the dialogs
     * they open.
     */
    private Context context;

    private MediaPlayer player;
    /**
     * Vertical container that receives the notice, the date headers and the row views, in the
     * order they are added.
     */
    private LinearLayout llContent;

    /**
     * Rebuilt from the database each time the list is built, then sorted in place before any view
     * is created.
     */
    private ArrayList<ItemAudio> itemAudios;
    /**
     * Created in initListAudio and used later by row callbacks, so it is only valid on the path
     * that builds the list.
     */
    private MyDatabase myDatabase;

    /**
     * Holds whichever more-info dialog was opened last; its own callbacks dismiss it through this
     * field.
     */
    private MoreInfoDialog moreInfoDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frm_call_record_incoming, container, false);
    }

    /**
     * The order matters: the container must be found before initComponents adds to it, and context
     * must be set before rows and dialogs are built.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();

        initViews(view);
        initListeners();
        initComponents();
    }

    private void initViews(View view) {
        llContent = view.findViewById(R.id.ll_content);
    }

    private void initListeners() {

    }

    /**
     * Lower-cases the manufacturer string before the substring check, so any letter case matches.
     */
    private void initComponents() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toLowerCase().contains("xiaomi")) {

            TextView tvInfor = new TextView(App.getContext());
            tvInfor.setText("The device not support");
            tvInfor.setTextColor(Color.parseColor("#000000"));
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins in layout params are raw pixels, so this gap is not scaled for screen
            // density.
            lParams.topMargin = 20;
            lParams.gravity = Gravity.CENTER;

            llContent.addView(tvInfor, lParams);

        } else {
            initListAudio();
        }

    }

    /**
     * Runs only once per view creation; calling it again would add a second set of headers and
     * rows to the container without clearing it.
     */
    private void initListAudio() {
        itemAudios = new ArrayList<>();
        myDatabase = new MyDatabase(App.getContext());
        Cursor cursor = myDatabase.getAllData();

        // moveToFirst returns false on an empty cursor, so the loop body never runs and no rows or
        // headers are shown.
        for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {

            String id = cursor.getString(cursor.getColumnIndex("id"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String des = cursor.getString(cursor.getColumnIndex("des"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String favorite = cursor.getString(cursor.getColumnIndex("favorite"));
            // Only the exact string "true" counts as favorite; any other stored value reads as
            // false.
            boolean isFavorite = false;
            if (favorite.equals("true")) {
                isFavorite = true;
            }

            // Rows of any other state are read but discarded, so this list holds only incoming
            // recordings.
            if (state.equals(Contain.INCOMING)) {
                ItemAudio itemAudio = new ItemAudio(id, state, name, number, time, des, path, isFavorite);
                itemAudios.add(itemAudio);
            }

        }
        // Closed once every row has been copied into item objects, because nothing reads the
        // cursor after this point.
        cursor.close();

        // Sorts newest first: each comparison passes the second item's field first, and the fields
        // are checked year, month, day, hour, minute, second. For example, "10_05_00_03_04_2020"
        // versus "09_59_59_03_04_2020" differs first at the hour, and "09".compareTo("10") is
        // negative, so the 10:05 item comes first. String comparison orders fields correctly only
        // when they have the same width.
        Collections.sort(itemAudios, new Comparator<ItemAudio>() {
            @Override
            public int compare(ItemAudio o1, ItemAudio o2) {
                int result = 0;
                String time1 = o1.getTime();
                String time2 = o2.getTime();
                String[] splitTime1 = time1.split("_");
                String[] splitTime2 = time2.split("_");

                if (!splitTime2[5].equals(splitTime1[5])) {//năm
                    result = splitTime2[5].compareTo(splitTime1[5]);
                } else if (!splitTime2[4].equals(splitTime1[4])) {//tháng
                    result = splitTime2[4].compareTo(splitTime1[4]);
                } else if (!splitTime2[3].equals(splitTime1[3])) {//ngày
                    result = splitTime2[3].compareTo(splitTime1[3]);
                } else if (!splitTime2[0].equals(splitTime1[0])) {//giờ
                    result = splitTime2[0].compareTo(splitTime1[0]);
                } else if (!splitTime2[1].equals(splitTime1[1])) {//phút
                    result = splitTime2[1].compareTo(splitTime1[1]);
                } else if (!splitTime2[2].equals(splitTime1[2])) {//giây
                    result = splitTime2[2].compareTo(splitTime1[2]);
                }
                return result;
            }
        });

        // isToday makes sure at most one "Today" header is added. Since the sort puts today's
        // items first, that header lands at the top.
        boolean isToday = false;
        boolean isNotToday = false;
        String dateOld = "";

        for (int i = 0; i < itemAudios.size(); i++) {
            ItemAudio itemAudio = itemAudios.get(i);

            final String id = itemAudio.getId();
            final String state = itemAudio.getState();
            String name = itemAudio.getName();
            final String number = itemAudio.getNumber();
            String time = itemAudio.getTime();
            // The note is kept in a slot too, so that an edit is what later saves and dialogs see.
            final String[] des = {itemAudio.getDes()};
            final String path = itemAudio.getPath();
            // Kept as text and as a boolean in one-element arrays so the click callbacks can
            // change both and later saves write the current value.
            final String[] favorite = {"" + itemAudio.isFavorite()};
            final boolean[] isFavorite = new boolean[1];
            if (favorite[0].equals("true")) {
                isFavorite[0] = true;
            }

            // Uses the same underscore pattern as the stored times, so index 3, 4 and 5 are day,
            // month and year in both arrays.
            final SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss_dd_MM_yyyy");
            String currentDateAndTime = sdf.format(new Date());
            String[] currentSplit = currentDateAndTime.split("_");
            String[] split = time.split("_");
            // Day/month/year key compared against dateOld to decide when a new header is due.
            String dateNew = split[3] + "/" + split[4] + "/" + split[5];
            // Same day, month and year as the device clock. The time fields are ignored, so any
            // recording made today falls under the single Today header.
            if (split[5].equals(currentSplit[5]) && split[4].equals(currentSplit[4]) && split[3].equals(currentSplit[3])) {
                if (!isToday) {
                    TextView tvDate = new TextView(App.getContext());
                    tvDate.setText("Today");
                    tvDate.setTextSize(17f);
                    tvDate.setTextColor(Color.parseColor("#4CAF50"));
                    tvDate.setGravity(Gravity.LEFT);

                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lParams.topMargin = 5;
                    lParams.leftMargin = 40;
                    llContent.addView(tvDate, lParams);
                    isToday = true;
                }
            } else {
                // dateOld holds the day/month/year of the previous item outside today. A header
                // is added whenever the day differs from it.
                if (!dateNew.equals(dateOld)) {
                    isNotToday = false;
                    if (!isNotToday) {
                        TextView tvDate = new TextView(App.getContext());
                        // date1 is month/day/year so the legacy Date.parse reads it correctly. For
                        // split day "03", month "04", year "2020", it parses as April 3 2020. With
                        // an English default locale the header reads "Fri, 04/03/2020", and with
                        // "vi" it shows day first as "03/04/2020".
                        String date1 = split[4] + "/" + split[3] + "/" + split[5];
                        String date2;
                        if (Locale.getDefault().getLanguage().equals("vi")) {
                            date2 = split[3] + "/" + split[4] + "/" + split[5];
                        } else {
                            date2 = split[4] + "/" + split[3] + "/" + split[5];
                        }

                        // DateFormat.format with "EEE" gives the short weekday name for the parsed
                        // date in the device locale.
                        tvDate.setText(DateFormat.format("EEE", new Date(Date.parse(date1))) + ", " + date2);
                        tvDate.setTextSize(17f);
                        tvDate.setTextColor(Color.parseColor("#4CAF50"));
                        tvDate.setGravity(Gravity.LEFT);

                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lParams.topMargin = 5;
                        lParams.leftMargin = 40;
                        llContent.addView(tvDate, lParams);
                        isNotToday = true;
                    }
                    // Updated only when a header is written, so following items of the same day
                    // add no further headers.
                    dateOld = dateNew;
                } else {
                    isNotToday = false;
                }

            }

            // The row is built from the note and favorite values as they stand now. Later changes
            // update its views directly rather than rebuilding it.
            final CusView cusView = new CusView(context, state, name, number, time, des[0], path, favorite[0]);

            // The action string picks the behaviour: play, open more-info, or toggle favorite in
            // place.
            cusView.setOnClickListenerCusView(new CusView.OnClickCustomView() {
                @Override
                public void OnClickListenerCusView(String action) {
                    switch (action) {
                        case CusView.ONCLICK_AUDIO:
                            // Opens the player dialog for this row's file path. It slides up
                            // through the window animation style set before show.
                            PlayAudioDialog playAudioDialog = new PlayAudioDialog(context, path, state, name, time);
                            playAudioDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                            playAudioDialog.show();
                            break;

                        case CusView.ONCLICK_MORE:
                            // Built with the latest note and favorite values from the shared
                            // slots, so it reflects edits made since the row was created.
                            moreInfoDialog = new MoreInfoDialog(context, id, state, name, number, time, des[0], path, isFavorite[0]);

                            moreInfoDialog.setOnClickMoreInfo(new MoreInfoDialog.OnClickMoreInfo() {
                                @Override
                                public void OnItemMoreInfo(String action, String item) {
                                    switch (action) {
                                        case MoreInfoDialog.ACTION_CALL:
                                            // ACTION_CALL places the call directly rather than
                                            // opening the dialer, so the app needs the call
                                            // permission at run time.
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item));
                                            startActivity(intent);
                                            break;

                                        case MoreInfoDialog.ACTION_EDIT:
                                            // The more-info dialog is closed first, so only the
                                            // note editor is on screen.
                                            moreInfoDialog.dismiss();
                                            final EditNoteDialog editNoteDialog = new EditNoteDialog(context, item);
                                            editNoteDialog.setOnReceiveDataListener(new EditNoteDialog.OnReceiveDataListener() {
                                                @Override
                                                public void onReceiveDataRename(String receiveData) {
                                                    editNoteDialog.dismiss();
                                                    switch (receiveData) {
                                                        case "OK":
                                                            // Reads the edited text from the editor's field
                                                            // after dismissing it; the field still holds what
                                                            // the user typed.
                                                            String editNote = editNoteDialog.getEtRename().getText().toString();
                                                            cusView.getTvDes().setText(editNote);
                                                            des[0] = editNote;
                                                            // An empty note hides the description view so the
                                                            // row keeps no blank line.
                                                            if (editNote.length() == 0) {
                                                                cusView.getTvDes().setVisibility(View.GONE);
                                                            } else {
                                                                cusView.getTvDes().setVisibility(View.VISIBLE);
                                                            }
                                                            // Rewrites the whole row with the new note and the
                                                            // current favorite text, leaving the other fields
                                                            // unchanged.
                                                            myDatabase.updateData(id, state, name, number, time, editNote, path, favorite[0]);
                                                            ((HomeFragment) getParentFragment()).update(1);
                                                            break;
                                                        case "CANCEL":
                                                            break;
                                                    }
                                                }
                                            });
                                            editNoteDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                                            editNoteDialog.show();
                                            break;

                                        // Sets the flag to the dialog's value instead of flipping
                                        // it, so repeated events leave the same state.
                                        case MoreInfoDialog.ACTION_FAVORITE:
                                            if (item.equals("true")) {
                                                isFavorite[0] = true;
                                            } else {
                                                isFavorite[0] = false;
                                            }
                                            cusView.getIvFavorite().setImageResource(isFavorite[0] ? R.drawable.ic_favorite_green_24dp : R.drawable.ic_favorite_border_green_24dp);
                                            // Keeps the text slot in step with the boolean,
                                            // because saves write the text form.
                                            favorite[0] = "" + isFavorite[0];
                                            myDatabase.updateData(id, state, name, number, time, des[0], path, favorite[0]);
                                            ((HomeFragment) getParentFragment()).update(1);
                                            break;

                                        case MoreInfoDialog.ACTION_SHARE:
                                            moreInfoDialog.dismiss();

                                            // Builds a file URI from the raw path and offers it
                                            // through a chooser with the audio MIME type.
                                            Uri filePath = Uri.parse("file://" + item);
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setType("audio/mp3");
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, filePath);
                                            startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
                                            break;

                                        case MoreInfoDialog.ACTION_DELETE:
                                            moreInfoDialog.dismiss();
                                            // Nothing is removed until the user confirms; Cancel
                                            // only closes the dialog.
                                            final AlertDialog alertDialog = new AlertDialog.Builder(context)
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
                                                            // Removes the row view at once and then deletes the
                                                            // record keyed by item; any date header above it
                                                            // stays.
                                                            llContent.removeView(cusView);
                                                            myDatabase.deleteData(item);
                                                            ((HomeFragment) getParentFragment()).update(1);
                                                        }
                                                    })
                                                    .create();
                                            // Window attributes are set after create and before
                                            // show, so the slide-up animation applies when it
                                            // appears.
                                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                                            alertDialog.show();
                                            break;

                                    }
                                }
                            });
                            // Anchors the more-info dialog at the bottom of the screen before
                            // showing it.
                            moreInfoDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
                            moreInfoDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                            moreInfoDialog.show();
                            break;

                        case CusView.ONCLICK_FAVORITE:
                            // Flips the flag locally, updates the icon, and saves, without opening
                            // any dialog.
                            isFavorite[0] = !isFavorite[0];
                            cusView.getIvFavorite().setImageResource(isFavorite[0] ? R.drawable.ic_favorite_green_24dp : R.drawable.ic_favorite_border_green_24dp);
                            favorite[0] = "" + isFavorite[0];
                            myDatabase.updateData(id, state, name, number, time, des[0], path, favorite[0]);
                            ((HomeFragment) getParentFragment()).update(1);
                            break;
                    }
                }
            });
            // Added after any header written for this item, so each row sits under its date.
            llContent.addView(cusView);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
