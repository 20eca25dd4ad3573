/*
 * Shows two tappable rows in a dialog with no title bar. A tap marks the tapped row by tinting its
 * label with the filter colour and putting ">" in its marker text, and blanks the other row. It
 * then hands 0 (ll_all) or 1 (ll_contact) to the OnClickNewPhone listener. No row is marked when
 * the dialog opens, since the constructor never calls initType. setOnClickNewPhone has to be
 * called before the first tap, because onClick calls the listener directly.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberex.free.R;

public class AddNewNumberDialog extends Dialog implements View.OnClickListener {
    private TextView tvAll;
    private TextView tvContact;
    private TextView tvAllS;
    private TextView tvContactS;
    private LinearLayout llAll;
    private LinearLayout llContact;
    private OnClickNewPhone onClickNewPhone;

    public AddNewNumberDialog(@NonNull Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // the content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_number);

        tvAll = findViewById(R.id.tv_all);
        tvContact = findViewById(R.id.tv_contact);
        tvAllS = findViewById(R.id.tv_all_s);
        tvContactS = findViewById(R.id.tv_contact_s);
        llAll = findViewById(R.id.ll_all);
        llContact = findViewById(R.id.ll_contact);

        llAll.setOnClickListener(this);
        llContact.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent window lets only the layout's own drawn shape show; the width fills the
        // screen and the height wraps the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        // Stays 0 (the first row) for any id other than the two rows.
        int type = 0;
        switch (view.getId()) {
            case R.id.ll_all:
                type = 0;
                break;
            case R.id.ll_contact:
                type = 1;
                break;
        }

        // The marking is updated before the listener runs, so it is already shown if the listener
        // keeps the dialog open.
        initType(type);
        onClickNewPhone.OnItemNewPhone(type);
    }

    /**
     * Values other than 0 and 1 leave both rows unchanged.
     */
    private void initType(int type) {
        switch (type) {
            case 0:
                tvAll.setTextColor(Color.parseColor(getContext().getString(R.string.color_text_filter)));
                tvContact.setTextColor(Color.parseColor("#000000"));

                tvAllS.setText(">");
                tvContactS.setText("");
                break;
            case 1:
                tvContact.setTextColor(Color.parseColor(getContext().getString(R.string.color_text_filter)));
                tvAll.setTextColor(Color.parseColor("#000000"));

                tvContactS.setText(">");
                tvAllS.setText("");
                break;
        }
    }

    public void setOnClickNewPhone(OnClickNewPhone onClickNewPhone) {
        this.onClickNewPhone = onClickNewPhone;
    }

    public interface OnClickNewPhone {
        void OnItemNewPhone(int type);
    }
}
