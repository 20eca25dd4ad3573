/*
 * Sets up the dialog's views, then creates, prepares and starts a MediaPlayer for the path inside
 * the constructor, so audio begins as soon as the dialog is built. The button toggles between
 * pause and resume, and dismissing the dialog releases the player.
 */
package com.zenberex.free.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenberex.free.R;
import com.zenberex.free.model.Contain;

/**
 * Plays one recording. It shows the name and the HH:mm of the call, starts the file at once, and
 * releases the player when dismissed.
 */
public class PlayAudioDialog extends Dialog implements View.OnClickListener {
    private MediaPlayer player;
    private Button btnPlay;

    public PlayAudioDialog(@NonNull Context context, String path, String state, String name, String time) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_play_audio);

        TextView tvName = findViewById(R.id.tv_name);
        TextView tvTime = findViewById(R.id.tv_time);
        btnPlay = findViewById(R.id.btn_play);
        tvName.setText(name);
        // time must hold at least two parts separated by "_", and the first two become the label,
        // e.g. "14_05_33" shows as "14:05".
        String[] times = time.split("_");
        tvTime.setText(times[0] + ":" + times[1]);
        // Incoming calls get one heading colour and every other state gets the other.
        tvName.setBackgroundColor(Color.parseColor(state.equals(Contain.INCOMING) ? "#f23d42" : "#2196F3"));
        btnPlay.setOnClickListener(this);

        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                player.release();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The button label names the action the next press will take.
        if (player.isPlaying()) {
            player.pause();
            btnPlay.setText("Play");
        } else {
            player.start();
            btnPlay.setText("Pause");
        }
    }
}
