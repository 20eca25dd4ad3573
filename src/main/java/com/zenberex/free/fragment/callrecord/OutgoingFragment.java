/*
 * Builds a list of outgoing call recordings. It reads every row from MyDatabase, keeps those whose
 * state equals Contain.OUTGOING, sorts them newest first and adds each one to llContent as a
 * CusView, with a green date header before each new day. Row callbacks open playback or a details
 * dialog, or toggle the favorite flag. Favorite changes, note edits and deletes go back through
 * the same myDatabase instance and are then reported to the parent HomeFragment with update(2). On
 * devices whose manufacturer string matches one value, a single notice replaces the list.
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
 * Must be hosted inside a HomeFragment, because the row listeners cast getParentFragment() to that
 * type, which throws ClassCastException otherwise.
 */
public class OutgoingFragment extends Fragment {

    /**
     * Holds the host activity, set in onViewCreated and used to build rows and dialogs.
     */
    private Context context;

    /**
     * Holds the date headers and rows, in the order they are added.
     */
    private LinearLayout llContent;
    /**
     * Holds only outgoing rows, sorted newest first before any view is built.
     */
    private ArrayList<ItemAudio> itemAudios;

    /**
     * Released in onDestroy when non-null.
     */
    private MediaPlayer player;
    /**
     * Created in initListAudio, so it stays null on the notice path, where no row listeners exist
     * to use it.
     */
    private MyDatabase myDatabase;

    /**
     * Holds the details dialog from the latest more-click, so the edit, share and delete actions
     * dismiss the dialog that raised them.
     */
    private MoreInfoDialog moreInfoDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frm_call_record_outgoing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captured before initComponents, because the rows and dialogs it builds need this
        // context.
        context = getActivity();

        // llContent must be bound before initComponents adds views to it.
        initViews(view);
        initListeners();
        initComponents();
    }

    private void initViews(View view) {
        llContent = view.findViewById(R.id.ll_content);
    }

    private void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initComponents() {

        String manufacturer = Build.MANUFACTURER;
        // Lower-casing makes the match case-insensitive; matching devices never open the database.
        if (manufacturer.toLowerCase().contains("xiaomi")) {
            TextView textView = new TextView(App.getContext());
            textView.setText("The device not support");
            textView.setTextColor(Color.parseColor("#000000"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margin is in pixels, not dp.
            lp.topMargin = 20;
            lp.gravity = Gravity.CENTER;
            llContent.addView(textView, lp);
        } else {
            initListAudio();
        }
    }

    private void initListAudio() {

        itemAudios = new ArrayList<>();

        myDatabase = new MyDatabase(App.getContext());
        // An empty cursor makes moveToFirst return false, so the loop is skipped and no header or
        // row is shown.
        Cursor cursor = myDatabase.getAllData();
        boolean isOk = cursor.moveToFirst();
        while (isOk) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String des = cursor.getString(cursor.getColumnIndex("des"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String favorite = cursor.getString(cursor.getColumnIndex("favorite"));

            boolean isFavorite = false;
            // Only the exact string "true" counts as a favorite; any other stored value means not
            // favorite.
            if (favorite.equals("true")) isFavorite = true;

            // Rows in other states are read but dropped here.
            if (state.equals(Contain.OUTGOING)) {
                ItemAudio itemAudio = new ItemAudio(id, state, name, number, time, des, path, isFavorite);
                itemAudios.add(itemAudio);
            }

            isOk = cursor.moveToNext();
        }
        // Closed only after every row has been copied into ItemAudio objects.
        cursor.close();

        // Newest first: time is "HH_mm_ss_dd_MM_yyyy", compared by year, month, day, then hour, minute, second
        Collections.sort(itemAudios, new Comparator<ItemAudio>() {
            // The time splits on "_" into six fields: index 0 hour, 1 minute, 2 second, 3 day, 4
            // month, 5 year. Comparing time2 to time1 reverses the order, so newer rows sort
            // first. Comparison is by String, which matches numeric order only when both fields
            // have the same width, as the zero-padded output of SimpleDateFormat has. For example,
            // years "2023" and "2024" give a positive result, which puts the 2024 row first.
            @Override
            public int compare(ItemAudio o1, ItemAudio o2) {
                String time1 = o1.getTime();
                String time2 = o2.getTime();

                String[] time1Split = time1.split("_");
                String[] time2Split = time2.split("_");

                int result = 0;

                if (!time2Split[5].equals(time1Split[5])) {
                    result = time2Split[5].compareTo(time1Split[5]);
                    return result;

                } else {
                    if (!time2Split[4].equals(time1Split[4])) {
                        result = time2Split[4].compareTo(time1Split[4]);
                        return result;
                    } else {

                        if (!time2Split[3].equals(time1Split[3])) {
                            result = time2Split[3].compareTo(time1Split[3]);
                            return result;
                        } else {

                            if (!time2Split[0].equals(time1Split[0])) {
                                result = time2Split[0].compareTo(time1Split[0]);
                                return result;
                            } else {
                                if (!time2Split[1].equals(time1Split[1])) {
                                    result = time2Split[1].compareTo(time1Split[1]);
                                    return result;
                                } else {
                                    if (!time2Split[2].equals(time1Split[2])) {
                                        result = time2Split[2].compareTo(time1Split[2]);
                                        return result;
                                    }
                                }
                            }

                        }
                    }
                }
                // Reached with 0 only when all six fields are equal; Collections.sort is stable,
                // so such rows keep their cursor order.
                return result;
            }
        });

        // isToday makes the "Today" header appear at most once. dateOld holds the last non-today
        // date that got a header.
        boolean isToday = false;
        boolean isNotToday = false;
        String dateOld = "";

        for (int i = 0; i < itemAudios.size(); i++) {
            ItemAudio itemAudio = itemAudios.get(i);

            // One-element arrays serve as mutable slots, because anonymous listeners may capture
            // only effectively final locals. Each iteration makes new slots, so every row keeps
            // its own favorite state.
            final boolean[] isFavorite = {false};

            final String id = itemAudio.getId();
            final String state = itemAudio.getState();
            final String name = itemAudio.getName();
            final String number = itemAudio.getNumber();
            final String time = itemAudio.getTime();
            // The note is kept in a slot too, so that an edit is what later saves and dialogs see.
            final String[] des = {itemAudio.getDes()};
            final String path = itemAudio.getPath();
            final String[] favorite = {itemAudio.isFavorite() + ""};

            if (favorite[0].equals("true")) isFavorite[0] = true;

            // Formats the current time with the stored pattern so its fields line up with
            // timeSplit by index.
            SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss_dd_MM_yyyy");
            String currentDateandTime = sdf.format(new Date());

            String[] timeSplit = time.split("_");
            String[] currentSplit = currentDateandTime.split("_");

            // Built as day/month/year and used only to compare against dateOld.
            String dateNew = timeSplit[3] + "/" + timeSplit[4] + "/" + timeSplit[5];

            CusView cusView;

            // A row counts as today when its day, month and year all match the current ones.
            if (timeSplit[5].equals(currentSplit[5]) && timeSplit[4].equals(currentSplit[4]) && timeSplit[3].equals(currentSplit[3])) {

                if (!isToday) {
                    TextView textView = new TextView(App.getContext());
                    textView.setText("Today");
                    textView.setTextSize(17);
                    textView.setTextColor(Color.parseColor("#4CAF50"));
                    textView.setGravity(Gravity.LEFT);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = 5;
                    lp.leftMargin = 40;
                    llContent.addView(textView, lp);

                    isToday = true;
                }

            } else {
                // Because the list is sorted newest first, rows with the same date are adjacent,
                // so each date gets one header, before its first row.
                if (dateNew.equals(dateOld)) {
                    isNotToday = false;
                } else {
                    isNotToday = false;
                    if (!isNotToday) {

                        TextView textView = new TextView(App.getContext());

                        // The deprecated Date.parse reads a slash date as month/day/year, so the
                        // fields are reordered. For example, day 07 and month 03 give
                        // "03/07/yyyy", which parses as March 7, and "EEE" then gives its short
                        // weekday name.
                        String date = timeSplit[4] + "/" + timeSplit[3] + "/" + timeSplit[5];

                        String date1;

                        // The visible date is day first when the default language code is "vi",
                        // and month first otherwise.
                        if (Locale.getDefault().getLanguage().equals("vi")) {
                            date1 = timeSplit[3] + "/" + timeSplit[4] + "/" + timeSplit[5];
                        } else {
                            date1 = timeSplit[4] + "/" + timeSplit[3] + "/" + timeSplit[5];
                        }

                        textView.setText(DateFormat.format("EEE", Date.parse(date))
                                + ", " + date1);

                        textView.setTextSize(17);
                        textView.setTextColor(Color.parseColor("#4CAF50"));
                        textView.setGravity(Gravity.LEFT);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.topMargin = 5;
                        lp.leftMargin = 40;

                        llContent.addView(textView, lp);

                        isNotToday = true;
                    }

                    // Set only in this branch, so rows dated today never change dateOld.
                    dateOld = dateNew;
                }

            }

            // The favorite flag is passed as its string form, "true" or "false".
            cusView = new CusView(context, state, name, number, time, des[0], path, favorite[0]);

            cusView.setOnClickListenerCusView(new CusView.OnClickCustomView() {
                @Override
                public void OnClickListenerCusView(String data) {
                    switch (data) {
                        case CusView.ONCLICK_AUDIO:
                            PlayAudioDialog playAudioDialog = new PlayAudioDialog(context, path, state, name, time);
                            playAudioDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                            playAudioDialog.show();
                            break;
                        case CusView.ONCLICK_MORE:
                            // A new dialog is made on each click from the current slot values, so
                            // an earlier note edit or favorite change shows in it.
                            moreInfoDialog = new MoreInfoDialog(context, id, state, name, number, time, des[0], path, isFavorite[0]);

                            moreInfoDialog.setOnClickMoreInfo(new MoreInfoDialog.OnClickMoreInfo() {
                                @Override
                                public void OnItemMoreInfo(String action, final String info) {

                                    switch (action) {
                                        case MoreInfoDialog.ACTION_CALL:
                                            // ACTION_CALL dials at once, with no confirmation, and
                                            // on Android it needs the CALL_PHONE permission.
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info));
                                            startActivity(intent);
                                            break;
                                        case MoreInfoDialog.ACTION_FAVORITE:
                                            // Sets the flag from info instead of toggling it, then
                                            // updates the icon, the slot and the stored row with
                                            // the current note.
                                            if (info.equals("true")) {
                                                isFavorite[0] = true;
                                            } else {
                                                isFavorite[0] = false;
                                            }
                                            cusView.getIvFavorite().setImageResource(isFavorite[0] ? R.drawable.ic_favorite_green_24dp : R.drawable.ic_favorite_border_green_24dp);
                                            favorite[0] = isFavorite[0] + "";
                                            // Writes the whole row, so the note slot must already
                                            // hold the latest edit.
                                            myDatabase.updateData(id, state, name, number, time, des[0], path, favorite[0]);
                                            ((HomeFragment) getParentFragment()).update(2);
                                            break;
                                        case MoreInfoDialog.ACTION_EDIT:
                                            // The details dialog is closed before the editor
                                            // opens, so only one dialog shows at a time.
                                            moreInfoDialog.dismiss();

                                            EditNoteDialog editNoteDialog = new EditNoteDialog(context, info);
                                            editNoteDialog.setOnReceiveDataListener(new EditNoteDialog.OnReceiveDataListener() {
                                                @Override
                                                public void onReceiveDataRename(String key) {

                                                    editNoteDialog.dismiss();

                                                    switch (key) {
                                                        case "OK":
                                                            // The text is read from the editor's field after
                                                            // dismiss, and the field keeps what was typed.
                                                            final String editNote = editNoteDialog.getEtRename().getText().toString();
                                                            cusView.getTvDes().setText(editNote);
                                                            des[0] = editNote;

                                                            // An empty note hides the description line so it
                                                            // takes no space.
                                                            if (editNote.length() == 0) {
                                                                cusView.getTvDes().setVisibility(View.GONE);
                                                            } else {
                                                                cusView.getTvDes().setVisibility(View.VISIBLE);
                                                            }

                                                            // Saves the new note together with the current
                                                            // favorite slot, so neither change overwrites the
                                                            // other.
                                                            myDatabase.updateData(id, state, name, number, time, editNote, path, favorite[0]);

                                                            ((HomeFragment) getParentFragment()).update(2);

                                                            break;
                                                        // Cancel leaves the view, the slots and the database
                                                        // unchanged.
                                                        case "CANCEL":
                                                            break;
                                                    }
                                                }
                                            });
                                            editNoteDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                                            editNoteDialog.show();
                                            break;
                                        case MoreInfoDialog.ACTION_SHARE:
                                            moreInfoDialog.dismiss();

                                            // Here info is treated as a filesystem path and
                                            // wrapped as a file URI for the share chooser.
                                            Uri uri = Uri.parse("file://" + info);

                                            Intent share = new Intent(Intent.ACTION_SEND);
                                            share.setType("audio/mp3");
                                            share.putExtra(Intent.EXTRA_STREAM, uri);
                                            startActivity(Intent.createChooser(share, "Share Sound File"));
                                            break;
                                        case MoreInfoDialog.ACTION_DELETE:

                                            // The details dialog closes before the confirmation
                                            // appears; Cancel does nothing.
                                            moreInfoDialog.dismiss();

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
                                                            // Removes only this row's view, and passes info to
                                                            // deleteData.
                                                            llContent.removeView(cusView);
                                                            myDatabase.deleteData(info);

                                                            ((HomeFragment) getParentFragment()).update(2);
                                                        }
                                                    })
                                                    .create();
                                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                                            alertDialog.show();
                                            break;
                                    }
                                }
                            });

                            // Anchors the details dialog at the bottom of the window.
                            moreInfoDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
                            moreInfoDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                            moreInfoDialog.show();

                            break;
                        case CusView.ONCLICK_FAVORITE:

                            // Toggles this row's own slot, so repeated taps alternate between
                            // favorite and not favorite.
                            isFavorite[0] = !isFavorite[0];
                            cusView.getIvFavorite().setImageResource(isFavorite[0] ? R.drawable.ic_favorite_green_24dp : R.drawable.ic_favorite_border_green_24dp);
                            favorite[0] = isFavorite[0] + "";

                            // Saves the row with the current note slot, so an earlier edit is
                            // kept.
                            myDatabase.updateData(id, state, name, number, time, des[0], path, favorite[0]);

                            ((HomeFragment) getParentFragment()).update(2);

                            break;
                    }
                }
            });

            // Added after any header from this iteration, so each header sits above its first row.
            llContent.addView(cusView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the release, because the player may never have been created.
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
