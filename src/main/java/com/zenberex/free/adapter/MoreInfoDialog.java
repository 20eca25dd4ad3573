/*
 * Shows one call entry's details in a borderless dialog and passes each user action to a single
 * callback. The constructor stores the entry's fields, inflates the layout and then calls init.
 * init binds the views, makes this dialog the click listener for five controls and styles them by
 * comparing state with Contain.INCOMING. onClick maps the tapped view to one ACTION_ key plus one
 * stored field and hands both to the listener given through setOnClickMoreInfo, so that listener
 * must be set before any of those controls can be tapped.
 */
package com.zenberex.free.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberex.free.R;
import com.zenberex.free.model.Contain;

public class MoreInfoDialog extends Dialog implements View.OnClickListener {

    /**
     * Keys sent as the first argument of OnItemMoreInfo; the second argument that goes with each
     * key is chosen in onClick.
     */
    public static final String ACTION_FAVORITE = "action_favorite";
    public static final String ACTION_EDIT = "action_edit";
    public static final String ACTION_DELETE = "action_delete";
    public static final String ACTION_SHARE = "action_share";
    public static final String ACTION_CALL = "action_call";

    private OnClickMoreInfo onClickMoreInfo;

    private LinearLayout llTitle, llFavorite, llEditNote, llDelete, llShare;
    private TextView tvName, tvNumber, tvTime, tvFavorite;
    private ImageView ivAvatar, ivIcon, ivFavorite, ivEditNote, ivDelete, ivShare, ivCall;

    /**
     * Favorite flag as currently displayed: it starts from the constructor value and flips on each
     * favorite tap, and the icon is redrawn from it both times.
     */
    private boolean isFavorite;
    private String state;
    private String name;
    private String number;
    private String time;
    private String note;
    private String path;
    private String id;

    public MoreInfoDialog(@NonNull Context context, String id, String state, String name, String number, String time, String note, String path, boolean isFavorite) {
        super(context);
        // The no-title feature must be requested before setContentView, since the window refuses
        // feature requests once content is set; setContentView in turn must come before init,
        // which looks up views in this layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more_info);
        this.id = id;
        this.state = state;
        this.name = name;
        this.number = number;
        this.time = time;
        this.note = note;
        this.path = path;
        this.isFavorite = isFavorite;

        init();
    }

    private void init() {
        llTitle = findViewById(R.id.ll_title);
        llFavorite = findViewById(R.id.ll_favorite);
        llEditNote = findViewById(R.id.ll_edit_note);
        llDelete = findViewById(R.id.ll_delete);
        llShare = findViewById(R.id.ll_share);
        tvName = findViewById(R.id.tv_name);
        tvNumber = findViewById(R.id.tv_number);
        tvTime = findViewById(R.id.tv_time);
        tvFavorite = findViewById(R.id.tv_favorite);
        ivCall = findViewById(R.id.iv_call);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivIcon = findViewById(R.id.iv_icon);
        ivFavorite = findViewById(R.id.iv_favorite);
        ivEditNote = findViewById(R.id.iv_edit_note);
        ivDelete = findViewById(R.id.iv_delete);
        ivShare = findViewById(R.id.iv_share);

        llFavorite.setOnClickListener(this);
        llEditNote.setOnClickListener(this);
        llDelete.setOnClickListener(this);
        llShare.setOnClickListener(this);
        ivCall.setOnClickListener(this);

        // Any state other than Contain.INCOMING, including an unknown one, gets the second style;
        // state must be non-null, because equals is called on it.
        if (state.equals(Contain.INCOMING)) {
            llTitle.setBackgroundColor(Color.parseColor("#f23d42"));
            ivAvatar.setBackgroundColor(Color.parseColor("#f23d42"));

            if (isFavorite){
                ivFavorite.setImageResource(R.drawable.ic_favorite_red_24dp);
            }else {
                ivFavorite.setImageResource(R.drawable.ic_favorite_border_red_24dp);
            }
            ivEditNote.setImageResource(R.drawable.ic_edit_note_red_24dp);
            ivDelete.setImageResource(R.drawable.ic_delete_red_24dp);
            ivShare.setImageResource(R.drawable.ic_share_red_24dp);

            ivIcon.setImageResource(R.drawable.incoming_white);

        } else {
            llTitle.setBackgroundColor(Color.parseColor("#2196F3"));
            ivAvatar.setBackgroundColor(Color.parseColor("#2196F3"));

            if (isFavorite){
                ivFavorite.setImageResource(R.drawable.ic_favorite_blue_24dp);
            }else {
                ivFavorite.setImageResource(R.drawable.ic_favorite_border_blue_24dp);
            }
            ivEditNote.setImageResource(R.drawable.ic_edit_note_blue_24dp);
            ivDelete.setImageResource(R.drawable.ic_delete_blue_24dp);
            ivShare.setImageResource(R.drawable.ic_share_blue_24dp);

            ivIcon.setImageResource(R.drawable.outgoing_white);
        }

        tvName.setText(name);
        tvNumber.setText(number);
        // time must hold at least one underscore, and its first two underscore-separated parts
        // become the shown text, e.g. "14_05_30" splits to 14, 05, 30 and shows "14:05"; with no
        // underscore the array has one element and times[1] throws.
        String[] times = time.split("_");
        tvTime.setText(times[0] + ":" + times[1]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background lets the layout's own shapes show at the edges, and the
        // window spans the screen width while its height fits the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_favorite:
                // Flip before redrawing and sending, so the icon and the value passed on both show
                // the new state; the flag travels as the text "true" or "false".
                isFavorite = !isFavorite;
                if (state.equals(Contain.INCOMING)) {
                    if (isFavorite){
                        ivFavorite.setImageResource(R.drawable.ic_favorite_red_24dp);
                    }else {
                        ivFavorite.setImageResource(R.drawable.ic_favorite_border_red_24dp);
                    }
                }else {
                    if (isFavorite){
                        ivFavorite.setImageResource(R.drawable.ic_favorite_blue_24dp);
                    }else {
                        ivFavorite.setImageResource(R.drawable.ic_favorite_border_blue_24dp);
                    }
                }
                onClickMoreInfo.OnItemMoreInfo(ACTION_FAVORITE, isFavorite + "");
                break;
            case R.id.ll_edit_note:
                // Payloads are the constructor values, and this class never changes them, so a
                // later edit tap still sends the note the dialog was opened with.
                onClickMoreInfo.OnItemMoreInfo(ACTION_EDIT, note);
                break;
            case R.id.ll_delete:
                onClickMoreInfo.OnItemMoreInfo(ACTION_DELETE, id);
                break;
            case R.id.ll_share:
                onClickMoreInfo.OnItemMoreInfo(ACTION_SHARE, path);
                break;
            case R.id.iv_call:
                onClickMoreInfo.OnItemMoreInfo(ACTION_CALL, number);
                break;
        }
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public void setOnClickMoreInfo(OnClickMoreInfo onClickMoreInfo) {
        this.onClickMoreInfo = onClickMoreInfo;
    }

    /**
     * Single callback for every action; data is whichever stored field onClick pairs with that
     * action.
     */
    public interface OnClickMoreInfo {
        void OnItemMoreInfo(String action, String data);
    }
}
