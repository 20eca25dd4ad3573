/*
 * Asks for a phone number in a dialog with no title bar, plus OK and Cancel buttons. Cancel passes
 * BTN_CANCEL and the current text, even when it is empty. OK passes BTN_OK only for non-empty text
 * and otherwise shows a short toast. The dialog never dismisses itself, so the OnClickOk listener
 * decides what follows and must be set before a button is tapped.
 */
package com.zenberex.free.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenberex.free.R;

public class InputNumberDialog extends Dialog implements View.OnClickListener {
    public static final String BTN_OK = "ok";
    public static final String BTN_CANCEL = "cancel";

    private EditText etNumber;
    private Button btnOk;
    private Button btnCancel;
    private OnClickOk onClickOk;

    public InputNumberDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_number);

        etNumber = findViewById(R.id.et_number);
        // Focus moves to the number field, and the soft keyboard is requested as soon as the
        // dialog is constructed.
        etNumber.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), 0);
        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the background is made transparent; the window keeps its default size.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                onClickOk.OnItemOk(BTN_CANCEL, etNumber.getText().toString());
                break;
            case R.id.btn_ok:
                String number = etNumber.getText().toString();
                // Only empty text is refused; the content is not checked further.
                if (number.length() == 0) {
                    Toast.makeText(getContext(), "Phone number empty", Toast.LENGTH_SHORT).show();
                } else {
                    onClickOk.OnItemOk(BTN_OK, number);
                }
                break;
        }
    }

    public void setOnClickOk(OnClickOk onClickOk) {
        this.onClickOk = onClickOk;
    }

    public interface OnClickOk {
        void OnItemOk(String button, String number);
    }
}
