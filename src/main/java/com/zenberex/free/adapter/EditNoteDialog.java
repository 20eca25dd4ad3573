/*
 * Builds the dialog's content in the constructor, so getEtRename works before the dialog is shown,
 * and styles the window once onCreate runs on first show. Button presses reach the listener as
 * strings.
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
import android.widget.EditText;

import com.zenberex.free.R;

/**
 * Note editor that reports "OK" or "CANCEL" through OnReceiveDataListener. It never closes itself;
 * the caller reads getEtRename() and dismisses it.
 */
public class EditNoteDialog extends Dialog implements View.OnClickListener {
    private EditText etRename;
    private OnReceiveDataListener onReceiveDataListener;

    public EditNoteDialog(@NonNull Context context, String note) {
        super(context);
        // The title feature has to be dropped before setContentView adds content, which is why it
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_note);

        etRename = findViewById(R.id.et_rename);
        etRename.setText(note);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on first show: a transparent background leaves only the layout's own drawing, and
        // the window spans the full width with its height fitted to the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall through the switch; a listener must be set before OK or
        // Cancel is pressed, since it is called without a check.
        switch (view.getId()) {
            case R.id.btn_ok:
                onReceiveDataListener.onReceiveDataRename("OK");
                break;
            case R.id.btn_cancel:
                onReceiveDataListener.onReceiveDataRename("CANCEL");
                break;
        }
    }

    public EditText getEtRename() {
        return etRename;
    }

    public void setOnReceiveDataListener(OnReceiveDataListener onReceiveDataListener) {
        this.onReceiveDataListener = onReceiveDataListener;
    }

    public interface OnReceiveDataListener {
        void onReceiveDataRename(String data);
    }
}
