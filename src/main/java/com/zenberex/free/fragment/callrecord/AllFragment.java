/*
 * Builds a screen that lists recorded calls read from MyDatabase, newest first, with a green day
 * header above the first row of each day and one CusView per row. onViewCreated runs initViews,
 * initListeners and initComponents in that order, and initComponents either shows a not-supported
 * message for one manufacturer or calls initListAudio, which needs llContent already found. Three
 * parallel lists, views, headerFlags and viewsCus, share one index per row, so a delete can find
 * that row's header slot and decide whether the header stays. Row actions open play, more-info,
 * edit-note and confirm dialogs, write changes back through MyDatabase and ask the parent
 * HomeFragment to update.
 */
package com.zenberex.free.fragment.callrecord;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import android.view.ViewGroup.LayoutParams;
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
 * Must be hosted as a child of HomeFragment: each change to a row casts getParentFragment() to it,
 * and any other parent would throw ClassCastException.
 */
public class AllFragment extends Fragment {

    /**
     * Activity captured in onViewCreated; CusView and every dialog use it, while the header
     * TextViews use App.getContext().
     */
    private Context context;

    /**
     * Container that every header and row view is added to; found in initViews, so it is set
     * before initComponents adds anything.
     */
    private LinearLayout llContent;
    /**
     * Holds the more-info dialog opened most recently; its action callbacks dismiss it through
     * this field.
     */
    private MoreInfoDialog moreInfoDialog;

    /**
     * One entry per row, at the same index as viewsCus: the day header when that row opens a day,
     * otherwise a placeholder View that is never added to llContent.
     */
    private ArrayList<View> views;
    private ArrayList<View> viewsCus;
    /**
     * Per-row "true" or "false" strings telling whether the entry at the same index in views is a
     * real header.
     */
    private ArrayList<String> headerFlags;
    /**
     * Records read from the database, sorted newest first before any view is built.
     */
    private ArrayList<ItemAudio> itemAudios;

    /**
     * Opened in initListAudio and kept so the row callbacks can update or delete records later.
     */
    private MyDatabase myDatabase;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.frm_call_record_all, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken before the rows are built, so CusView and the dialogs receive the activity as
        // their context.
        context = getActivity();
        initViews(view);
        initListeners();
        initComponents();
    }

    /**
     * init views
     */
    private void initViews(View view) {
        llContent = view.findViewById(R.id.ll_content);
    }

    /**
     * init event listener view or click view
     */
    private void initListeners() {
    }

    /**
     * init components view
     */
    private void initComponents() {
        // The manufacturer string is lower-cased before the substring test, so any letter case
        // matches.
        String manufacturer = Build.MANUFACTURER;

        // On a match only a centered message is shown and the database is never read; every other
        // device gets the list.
        if (manufacturer.toLowerCase().contains("xiaomi")) {
            TextView textView = new TextView(App.getContext());
            textView.setText("The device not support");
            textView.setTextColor(Color.parseColor("#000000"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are raw pixels, not density-independent units.
            lp.topMargin = 20;
            lp.gravity = Gravity.CENTER;
            llContent.addView(textView, lp);
        } else {
            initListAudio();
        }
    }

    /**
     * list audio recordings from the database,
     * grouped under date headers
     */
    private void initListAudio() {
        // The lists start empty here; nothing appears in llContent until the loops below fill it.
        itemAudios = new ArrayList<>();
        ItemAudio itemAudio;

        headerFlags = new ArrayList<>();
        views = new ArrayList<>();
        viewsCus = new ArrayList<>();

        myDatabase = new MyDatabase(App.getContext());
        // The loop runs from moveToFirst while rows remain, so an empty table leaves itemAudios
        // empty and adds no header or row.
        Cursor cursor = myDatabase.getAllData();

        for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String des = cursor.getString(cursor.getColumnIndex("des"));
            String path = cursor.getString(cursor.getColumnIndex("path"));

            // Favorite is stored as text; only the exact string "true" counts, and any other value
            // reads as false.
            String favoriteStr = cursor.getString(cursor.getColumnIndex("favorite"));
            boolean favorite = false;
            if (favoriteStr.equals("true")) {
                favorite = true;
            }
            itemAudio = new ItemAudio(id, state, name, number, time, des, path, favorite);
            itemAudios.add(itemAudio);
        }
        // Only the cursor is closed; myDatabase stays open for the callbacks below.
        cursor.close();

        // Splits each time on underscores and compares year (part 5), month (4), day (3), then
        // hour (0), minute (1), second (2), with o2 before o1 so later values come first. Parts
        // compare as strings, so this follows numeric order when parts have equal width, as the
        // zero-padded HH_mm_ss_dd_MM_yyyy layout gives: an hour "14" against "09" gives
        // "14".compareTo("09") > 0, so the 14 o'clock record is placed first. Equal times return
        // 0.
        Collections.sort(itemAudios, new Comparator<ItemAudio>() {
            @Override
            public int compare(ItemAudio o1, ItemAudio o2) {
                int temp = 0;
                String strItem1 = o1.getTime();
                String strItem2 = o2.getTime();

                String[] arrItem1 = strItem1.split("_");
                String[] arrItem2 = strItem2.split("_");

                if (!arrItem2[5].equals(arrItem1[5])) {
                    temp = arrItem2[5].compareTo(arrItem1[5]);
                } else {
                    if (!arrItem2[4].equals(arrItem1[4])) {
                        temp = arrItem2[4].compareTo(arrItem1[4]);
                    } else {
                        if (!arrItem2[3].equals(arrItem1[3])) {
                            temp = arrItem2[3].compareTo(arrItem1[3]);
                        }else {
                            if (!arrItem2[0].equals(arrItem1[0])) {
                                temp = arrItem2[0].compareTo(arrItem1[0]);
                            }else {
                                if (!arrItem2[1].equals(arrItem1[1])) {
                                    temp = arrItem2[1].compareTo(arrItem1[1]);
                                }else {
                                    if (!arrItem2[2].equals(arrItem1[2])) {
                                        temp = arrItem2[2].compareTo(arrItem1[2]);
                                    }
                                }
                            }
                        }
                    }
                }
                return temp;
            }
        });

        // isCheckToday ensures at most one "Today" header. oldDateNew holds the dd/MM/yyyy of the
        // last item that reached the non-today header branch. Every row adds one entry to views and
        // headerFlags: its header with "true" when it opens a day, else a placeholder with "false".
        boolean isCheckToday = false;
        boolean isCheckOther = false;
        // Starts empty so the first row that is not from today always differs from it and gets a
        // header.
        String oldDateNew = "";

        for (int i = 0; i < itemAudios.size(); i++) {
            ItemAudio item = itemAudios.get(i);

            // One-element arrays let the anonymous listeners below change these values, since
            // captured locals must be final and cannot be reassigned.
            final boolean[] isFavorite = {false};

            final String id = item.getId();
            final String state = item.getState();
            final String name = item.getName();
            final String number = item.getNumber();
            final String time = item.getTime();
            final String[] des = {item.getDes()};
            final String path = item.getPath();
            final String[] favorite = {"" + item.isFavorite()};

            if (favorite[0].equals("true")) {
                isFavorite[0] = true;
            }

            // The current time is formatted in the same underscore layout so its parts can be
            // compared by index with the record's parts.
            SimpleDateFormat sTime = new SimpleDateFormat("HH_mm_ss_dd_MM_yyyy");
            String currentDateandTime = sTime.format(new Date());

            String[] arrTimeOne = time.split("_");
            String[] arrTimeTwo = currentDateandTime.split("_");

            // Day/month/year text, used only to detect a change of day between consecutive rows.
            String dateNew = arrTimeOne[3] + "/" + arrTimeOne[4] + "/" + arrTimeOne[5];

            // A record is from today when year, month and day equal the clock's; hour, minute and
            // second are ignored.
            if (arrTimeOne[5].equals(arrTimeTwo[5]) && arrTimeOne[4].equals(arrTimeTwo[4]) && arrTimeOne[3].equals(arrTimeTwo[3])) {
                if (!isCheckToday) {
                    TextView timeDate = new TextView(App.getContext());
                    timeDate.setText("Today");
                    timeDate.setTextSize(17);
                    timeDate.setTextColor(Color.parseColor("#4CAF50"));
                    timeDate.setGravity(Gravity.LEFT);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    lp.topMargin = 5;
                    lp.leftMargin = 40;
                    llContent.addView(timeDate, lp);

                    isCheckToday = true;

                    views.add(timeDate);
                    headerFlags.add("true");
                } else {
                    // A placeholder keeps views and headerFlags aligned with viewsCus for rows
                    // that share the Today header.
                    views.add(new View(App.getContext()));
                    headerFlags.add("false");
                }
            } else {
                // After the sort, rows of one date are adjacent, so a date differing from the last
                // one seen marks the first row of a new day.
                if (!dateNew.equals(oldDateNew)) {
                    isCheckOther = false;
                    if (!isCheckOther) {
                        TextView timeDate = new TextView(App.getContext());

                        // dateToParse is month/day/year text for Date.parse, whose result gives
                        // the weekday through the EEE pattern; strDate is only the text shown
                        // after the comma.
                        String dateToParse = arrTimeOne[4] + "/" + arrTimeOne[3] + "/" + arrTimeOne[5];
                        String strDate;
                        // The Vietnamese locale shows day first; every other language shows month
                        // first.
                        if (Locale.getDefault().getLanguage().equals("vi")) {
                            strDate = arrTimeOne[3] + "/" + arrTimeOne[4] + "/" + arrTimeOne[5];
                        } else {
                            strDate = arrTimeOne[4] + "/" + arrTimeOne[3] + "/" + arrTimeOne[5];
                        }

                        timeDate.setText(DateFormat.format("EEE", Date.parse(dateToParse)) + ", " + strDate + "");
                        timeDate.setTextSize(17);
                        timeDate.setTextColor(Color.parseColor("#4CAF50"));
                        timeDate.setGravity(Gravity.LEFT);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        lp.topMargin = 5;
                        lp.leftMargin = 40;
                        llContent.addView(timeDate, lp);

                        isCheckOther = true;

                        views.add(timeDate);
                        headerFlags.add("true");
                    } else {
                        views.add(new View(App.getContext()));
                        headerFlags.add("false");
                    }
                    // Updated only in this branch, so rows from today never change it.
                    oldDateNew = dateNew;
                } else {
                    // Same day as the row before: no header, only a placeholder to keep the
                    // indices aligned.
                    isCheckOther = false;
                    views.add(new View(App.getContext()));
                    headerFlags.add("false");
                }

            }

            // CusView gets the values as they were when the list was built; later edits reach it
            // through its getters, without rebuilding the list.
            final CusView cusView = new CusView(context, state, name, number, time, des[0], path, favorite[0]);
            cusView.setOnClickListenerCusView(new CusView.OnClickCustomView() {
                @Override
                public void OnClickListenerCusView(String myResult) {
                    switch (myResult) {
                        case CusView.ONCLICK_AUDIO:
                            // Plays this row's file; the dialog is given its path, state, name and
                            // time.
                            PlayAudioDialog playDialog = new PlayAudioDialog(context, path, state, name, time);
                            playDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                            playDialog.show();
                            break;
                        case CusView.ONCLICK_MORE:
                            // A new dialog on each tap, seeded with the current des and isFavorite
                            // values, so it reflects earlier edits to this row.
                            moreInfoDialog = new MoreInfoDialog(context, id, state, name, number, time, des[0], path, isFavorite[0]);
                            moreInfoDialog.setOnClickMoreInfo(new MoreInfoDialog.OnClickMoreInfo() {
                                @Override
                                public void OnItemMoreInfo(String actionMoreInfo, String note) {
                                    switch (actionMoreInfo) {
                                        case MoreInfoDialog.ACTION_FAVORITE:
                                            // For this action, note carries the new favorite state
                                            // as text.
                                            if (note.equals("true")) {
                                                isFavorite[0] = true;
                                            } else {
                                                isFavorite[0] = false;
                                            }
                                            if (isFavorite[0]) {
                                                cusView.getIvFavorite().setImageResource(R.drawable.ic_favorite_green_24dp);
                                            } else {
                                                cusView.getIvFavorite().setImageResource(R.drawable.ic_favorite_border_green_24dp);
                                            }

                                            favorite[0] = "" + isFavorite[0];
                                            
                                            // The whole record is rewritten with the current note
                                            // and the new favorite flag.
                                            myDatabase.updateData(id, state, name, number, time, des[0], path, favorite[0]);
                                            ((HomeFragment) getParentFragment()).update(0);
                                            break;
                                        case MoreInfoDialog.ACTION_CALL:
                                            // For this action, note is used as the phone number;
                                            // ACTION_CALL dials at once, which needs the
                                            // CALL_PHONE permission.
                                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + note));
                                            startActivity(callIntent);
                                            break;
                                        case MoreInfoDialog.ACTION_EDIT:
                                            // The more-info dialog is closed before the edit
                                            // dialog opens.
                                            moreInfoDialog.dismiss();
                                            // note is handed to EditNoteDialog when it is created.
                                            final EditNoteDialog editNoteDialog = new EditNoteDialog(context, note);
                                            editNoteDialog.setOnReceiveDataListener(new EditNoteDialog.OnReceiveDataListener() {
                                                @Override
                                                public void onReceiveDataRename(String myResult) {
                                                    editNoteDialog.dismiss();
                                                    switch (myResult) {
                                                        case "OK":
                                                            // The text is read from the dialog's field after it
                                                            // is dismissed; an empty result hides the
                                                            // description line.
                                                            String strResult = editNoteDialog.getEtRename().getText().toString();
                                                            cusView.getTvDes().setText(strResult);
                                                            des[0] = strResult;
                                                            if (strResult.length() == 0) {
                                                                cusView.getTvDes().setVisibility(View.GONE);
                                                            } else {
                                                                cusView.getTvDes().setVisibility(View.VISIBLE);
                                                            }
                                                            // Saved with the current favorite[0], so a favorite
                                                            // change made earlier on this row is kept.
                                                            myDatabase.updateData(id, state, name, number, time, strResult, path, favorite[0]);

                                                            ((HomeFragment) getParentFragment()).update(0);
                                                            break;
                                                        // Cancel leaves the note and the record unchanged.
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

                                            Uri myUri = Uri.parse("file://" + note);

                                            Intent share = new Intent(Intent.ACTION_SEND);
                                            share.setType("audio/mp3");
                                            share.putExtra(Intent.EXTRA_STREAM, myUri);
                                            startActivity(Intent.createChooser(share, "Share Sound File"));
                                            break;
                                        case MoreInfoDialog.ACTION_DELETE:
                                            moreInfoDialog.dismiss();

                                            // Deletion waits for confirmation; the Cancel listener
                                            // does nothing.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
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
                                                            // The row is found by this CusView's identity in
                                                            // viewsCus, whose index matches views and
                                                            // headerFlags.
                                                            int index = viewsCus.indexOf(cusView);
                                                            // The header is removed when no row is left under
                                                            // it: the row is the last one, or the next row opens
                                                            // its own day. Otherwise the next row takes it over.
                                                            if (index == headerFlags.size() - 1) {
                                                                // When this entry is a placeholder it was never
                                                                // added to llContent, so only the row itself
                                                                // disappears.
                                                                llContent.removeView(views.get(index));
                                                            } else {
                                                                // Both flags true means the next row has its own
                                                                // header, so this row's header covers nothing once
                                                                // the row is gone.
                                                                if (headerFlags.get(index).equals("true") && headerFlags.get(index + 1).equals("true")) {
                                                                    llContent.removeView(views.get(index));
                                                                } else if (headerFlags.get(index).equals("true")) {
                                                                    // Example: flags [true, false, true] and row 0
                                                                    // deleted; slot 1 receives the header view and turns
                                                                    // true, and after the removes below the flags read
                                                                    // [true, true], with the header now above the former
                                                                    // row 1.
                                                                    views.set(index + 1, views.get(index));
                                                                    headerFlags.set(index + 1, "true");
                                                                }
                                                            }
                                                            // The three lists shrink together so that indices
                                                            // stay aligned for later deletes.
                                                            views.remove(index);
                                                            headerFlags.remove(index);
                                                            viewsCus.remove(index);
                                                            llContent.removeView(cusView);
                                                            // note is the value deleteData receives for this
                                                            // record.
                                                            myDatabase.deleteData(note);
                                                            ((HomeFragment) getParentFragment()).update(0);
                                                        }
                                                    });
                                            AlertDialog alertDialog = builder.create();
                                            // The animation is set on the window before show so
                                            // that it applies when the dialog opens.
                                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                                            alertDialog.show();
                                            break;
                                    }
                                }
                            });
                            // Gravity and animation are set on the window before show, so the
                            // dialog opens at the bottom of the screen.
                            moreInfoDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
                            moreInfoDialog.getWindow().getAttributes().windowAnimations = R.style.animation_up;
                            moreInfoDialog.show();
                            break;
                        case CusView.ONCLICK_FAVORITE:
                            // The quick favorite toggle flips local state, shows it on the star
                            // and saves it, as the more-info favorite action does.
                            isFavorite[0] = !isFavorite[0];
                            cusView.getIvFavorite().setImageResource(isFavorite[0] ? R.drawable.ic_favorite_green_24dp : R.drawable.ic_favorite_border_green_24dp);
                            favorite[0] = "" + isFavorite[0];
                            // des[0] carries any note edited earlier on this row into the saved
                            // record.
                            myDatabase.updateData(id, state, name, number, time, des[0], path, favorite[0]);
                            ((HomeFragment) getParentFragment()).update(0);
                            break;
                    }
                }
            });
            // The row is added right after its header, if one was added, so llContent shows each
            // header followed by its rows.
            llContent.addView(cusView);
            // Added last in the iteration, at the same index as the views and headerFlags entries
            // made above for this row.
            viewsCus.add(cusView);
        }

    }

    /**
     * These lifecycle overrides only call the superclass; the list is built once in onViewCreated
     * and is not rebuilt on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
