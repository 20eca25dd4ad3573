/*
 * Offers three filter rows: all, contact and non-contact. The constructor marks the type it is
 * given. A tap marks the tapped row through initType, then passes 0, 1 or 2 to OnClickFilter.
 * Marking tints the chosen label with the filter colour and gives it a ">" marker, while the other
 * two turn black with blank markers. setOnClickFilter must be called before the first tap, since
 * onClick calls the listener directly.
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

public class FilterDialog extends Dialog implements View.OnClickListener {
    private TextView tvAll;
    private TextView tvContact;
    private TextView tvNonContact;
    private TextView tvAllS;
    private TextView tvContactS;
    private TextView tvNonContactS;
    private LinearLayout llAll;
    private LinearLayout llContact;
    private LinearLayout llNonContact;
    private OnClickFilter onClickFilter;

    public FilterDialog(@NonNull Context context, int type) {
        super(context);
        // Has to come before setContentView, as Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filter);

        tvAll = findViewById(R.id.tv_all);
        tvContact = findViewById(R.id.tv_contact);
        tvNonContact = findViewById(R.id.tv_non_contact);
        tvAllS = findViewById(R.id.tv_all_s);
        tvContactS = findViewById(R.id.tv_contact_s);
        tvNonContactS = findViewById(R.id.tv_non_contact_s);
        llAll = findViewById(R.id.ll_all);
        llContact = findViewById(R.id.ll_contact);
        llNonContact = findViewById(R.id.ll_non_contact);

        llAll.setOnClickListener(this);
        llContact.setOnClickListener(this);
        llNonContact.setOnClickListener(this);

        // Shows the caller's current filter before the dialog appears. A type outside 0 to 2 marks
        // nothing and leaves the layout's defaults.
        initType(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent background leaves only the layout's drawn shape visible, stretched to full
        // width with wrapped height.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        // Falls back to 0 (all) if the id matches none of the three rows.
        int type = 0;
        switch (view.getId()) {
            case R.id.ll_all:
                type = 0;
                break;
            case R.id.ll_contact:
                type = 1;
                break;
            case R.id.ll_non_contact:
                type = 2;
                break;
        }

        // The new marking is applied before the listener hears of it, so it is already visible if
        // the dialog stays open.
        initType(type);
        onClickFilter.OnItemFilter(type);
    }

    /**
     * Each of the three cases sets all three labels and all three markers, so the previous choice
     * is cleared.
     */
    private void initType(int type) {
        switch (type) {
            case 0:
                tvAll.setTextColor(Color.parseColor(getContext().getString(R.string.color_text_filter)));
                tvContact.setTextColor(Color.parseColor("#000000"));
                tvNonContact.setTextColor(Color.parseColor("#000000"));

                tvAllS.setText(">");
                tvContactS.setText("");
                tvNonContactS.setText("");
                break;
            case 1:
                tvContact.setTextColor(Color.parseColor(getContext().getString(R.string.color_text_filter)));
                tvAll.setTextColor(Color.parseColor("#000000"));
                tvNonContact.setTextColor(Color.parseColor("#000000"));

                tvContactS.setText(">");
                tvAllS.setText("");
                tvNonContactS.setText("");
                break;
            case 2:
                tvNonContact.setTextColor(Color.parseColor(getContext().getString(R.string.color_text_filter)));
                tvAll.setTextColor(Color.parseColor("#000000"));
                tvContact.setTextColor(Color.parseColor("#000000"));

                tvNonContactS.setText(">");
                tvAllS.setText("");
                tvContactS.setText("");
                break;
        }
    }

    public void setOnClickFilter(OnClickFilter onClickFilter) {
        this.onClickFilter = onClickFilter;
    }

    public interface OnClickFilter {
        void OnItemFilter(int type);
    }
}
