/*
 * Builds one list row for an audio file by inflating item_file_audio into itself. The context-only
 * constructor leaves the layout's own texts; the data constructor stores the values, and init then
 * colours the avatar by call direction and shows name, number, hour and minute from time,
 * description, the file's length and the favourite state. Clicks on the row, the favourite icon
 * and the more icon reach the registered OnClickCustomView as one of the three ONCLICK_ strings,
 * and a favourite click also flips the icon first.
 */
package com.zenberex.free.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberex.free.R;
import com.zenberex.free.model.Contain;

import java.io.FileInputStream;

public class CusView extends LinearLayout implements View.OnClickListener {
    public static final String ONCLICK_FAVORITE = "onclick_favorite";
    public static final String ONCLICK_AUDIO = "onclick_audio";
    public static final String ONCLICK_MORE = "onclick_more";


    private LayoutInflater inflater;
    private LinearLayout llAudio;
    private ImageView ivIcon, ivAvatar, ivMore;
    private TextView tvName, tvNumber, tvTime, tvDes, tvTotalTime;
    /**
     * favorite keeps the raw string given to the constructor, while isFavorite holds the parsed
     * flag; clicks change only isFavorite.
     */
    private String state, name, number, path, time, des, favorite;
    private boolean isFavorite;
    private ImageView ivFavorite;
    private OnClickCustomView onClickCustomView;

    public CusView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_file_audio, this);
        init();
    }

    public CusView(Context context, String state, String name, String number, String time, String des, String path, String favorite) {
        super(context);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_file_audio, this);
        this.state = state;
        this.name = name;
        this.number = number;
        this.time = time;
        this.des = des;
        this.path = path;
        this.favorite = favorite;
        // favorite must be non-null; only the exact string "true" sets the flag, so "True" or "1"
        // leave it false.
        if (favorite.equals("true")) {
            isFavorite = true;
        }
        init();

    }

    /**
     * With state set, this needs time and des to be non-null, and time must contain at least one
     * underscore.
     */
    private void init() {
        llAudio = findViewById(R.id.ll_audio);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivIcon = findViewById(R.id.iv_icon);
        ivMore = findViewById(R.id.iv_more);
        tvName = findViewById(R.id.tv_name);
        tvNumber = findViewById(R.id.tv_number);
        tvDes = findViewById(R.id.tv_des);
        tvTime = findViewById(R.id.tv_time);
        tvTotalTime = findViewById(R.id.tv_total_time);
        ivFavorite = findViewById(R.id.iv_favorite);
        llAudio.setOnClickListener(this);
        ivFavorite.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        tvDes.setSelected(true);
        // A row built from a context alone has no recording, so it keeps the layout's texts.
        if (state == null) {
            return;
        }
        // Any state other than INCOMING gets the outgoing icon and blue avatar; ivAvatar's
        // background must be a GradientDrawable or the cast throws ClassCastException.
        if (state.equals(Contain.INCOMING)) {
            ivIcon.setImageResource(R.drawable.incoming);
            GradientDrawable bgShape = (GradientDrawable) ivAvatar.getBackground();
            bgShape.setColor(Color.parseColor("#f23d42"));

        } else {
            ivIcon.setImageResource(R.drawable.outgoing);
            GradientDrawable bgShape = (GradientDrawable) ivAvatar.getBackground();
            bgShape.setColor(Color.parseColor("#2196F3"));
        }
        tvName.setText(name);
        tvNumber.setText(number);

        String[] arr_time = time.split("_");
        // Only the first two parts are shown: a time of "09_30_12" displays as "09:30".
        tvTime.setText(arr_time[0] + ":" + arr_time[1]);
        tvTotalTime.setText("");
        tvDes.setText(des);
        // An empty description hides the text view so it takes no space in the row.
        if (des.length() == 0) {
            tvDes.setVisibility(GONE);
        } else {
            tvDes.setVisibility(VISIBLE);
        }
        // The player is prepared only to read the recording's length for the total-time label, and
        // is released once it has been read.
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        // try-with-resources closes the stream after prepare; if opening or preparing fails, the
        // error is printed and the duration is still read from the player.
        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            player.setDataSource(fileInputStream.getFD());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvTotalTime.setText(getTimeFormat(player.getDuration()));
        player.release();
        if (isFavorite) {
            ivFavorite.setImageResource(R.drawable.ic_favorite_green_24dp);
        } else {
            ivFavorite.setImageResource(R.drawable.ic_favorite_border_green_24dp);
        }

    }

    /**
     * Exposes the favourite icon and description view so code holding the row can change them
     * directly.
     */
    public ImageView getIvFavorite() {
        return ivFavorite;
    }

    public TextView getTvDes() {
        return tvDes;
    }

    /**
     * Formats milliseconds as mm:ss, adding an hh: prefix from one hour up, with any leftover
     * milliseconds dropped. 65000 gives 65 s, so 1 min 5 s, "01:05"; 3725000 gives 3725 s, 5 s and
     * 62 min, then 1 h 2 min, "01:02:05".
     */
    private String getTimeFormat(int duration) {
        String totalTime = "";
        int totalSecs = duration / 1000;
        int seconds = totalSecs % 60;
        int minutes = (totalSecs - seconds) / 60;
        if (minutes >= 60) {
            int hours = minutes / 60;
            minutes = minutes % 60;
            if (hours > 0) {
                if (hours < 10) {
                    totalTime += "0" + hours + ":";
                } else {
                    totalTime += hours + ":";
                }
            }
        }
        if (minutes < 10) {
            totalTime += "0" + minutes + ":";
        } else {
            totalTime += minutes + ":";
        }
        if (seconds < 10) {
            totalTime += "0" + seconds;
        } else {
            totalTime += seconds;
        }
        return totalTime;
    }

    /**
     * The favourite flag and icon change before the callback runs, so the listener already sees
     * the new state; setOnClickListenerCusView must be called before any click, as the callback is
     * used without a null check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_favorite:
                isFavorite = !isFavorite;
                if (isFavorite) {
                    ivFavorite.setImageResource(R.drawable.ic_favorite_green_24dp);
                } else {
                    ivFavorite.setImageResource(R.drawable.ic_favorite_border_green_24dp);
                }
                onClickCustomView.OnClickListenerCusView(ONCLICK_FAVORITE);
                break;
            case R.id.ll_audio:
                onClickCustomView.OnClickListenerCusView(ONCLICK_AUDIO);
                break;
            case R.id.iv_more:
                onClickCustomView.OnClickListenerCusView(ONCLICK_MORE);
                break;

        }
    }

    public void setOnClickListenerCusView(OnClickCustomView onClickListener) {
        this.onClickCustomView = onClickListener;
    }

    /**
     * type is one of ONCLICK_FAVORITE, ONCLICK_AUDIO or ONCLICK_MORE.
     */
    public interface OnClickCustomView {
        void OnClickListenerCusView(String type);
    }
}
