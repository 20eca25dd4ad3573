/*
 * Runs a four-digit PIN keypad that sets, removes, changes or checks a password, with the mode
 * chosen by the action string passed at construction. onClick appends digits and counts them, and
 * setupPass fills the dots. At the fourth digit, a worker thread waits 250 ms and posts message 1
 * to handler. handleMessage compares the entry with passwordCurrent or with a first entry kept in
 * passwordRe. It then either resets the keypad with a vibration and a toast, or reports success
 * through the OnClickPassword listener.
 */
package com.zenberex.free.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberex.free.R;

public class PasswordDialog extends Dialog implements View.OnClickListener {

    /**
     * Keys sent as the first argument of OnListenerPassword; they differ from the mode strings
     * such as "set_password" that the constructor's action is compared with.
     */
    public static final String ACTION_SET = "set";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_CHECK = "check";
    public static final String ACTION_CHANGE = "change";
    public static final String ACTION_BACK = "back";
    public static final String ACTION_EXIT = "exit";

    private LinearLayout ll0, ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8, ll9, llDel;
    private ImageView ivBack, iv1, iv2, iv3, iv4;
    private TextView tvExit, tvTitle, tvDes;
    /**
     * action is the mode string and is never changed; passwordCurrent is the password to match,
     * and in change mode it is emptied once matched, so later entries are treated as the new
     * password.
     */
    private String action, passwordCurrent;
    /**
     * password collects digit characters, and count mirrors its length, from 0 to 4.
     */
    private String password = "";
    private int count = 0;
    /**
     * First entry of a new password in set or change mode; while it is empty, the next four digits
     * become that first entry instead of being compared.
     */
    private String passwordRe = "";
    private OnClickPassword onClickPassword;
    /**
     * Loop flag for the wait thread, which also breaks out after sending its one message.
     */
    private boolean isRun = true;

    public PasswordDialog(@NonNull Context context, String action, String passwordCurrent) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);
        this.action = action;
        this.passwordCurrent = passwordCurrent;

        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvDes = findViewById(R.id.tv_des);
        ll0 = findViewById(R.id.ll_0);
        ll1 = findViewById(R.id.ll_1);
        ll2 = findViewById(R.id.ll_2);
        ll3 = findViewById(R.id.ll_3);
        ll4 = findViewById(R.id.ll_4);
        ll5 = findViewById(R.id.ll_5);
        ll6 = findViewById(R.id.ll_6);
        ll7 = findViewById(R.id.ll_7);
        ll8 = findViewById(R.id.ll_8);
        ll9 = findViewById(R.id.ll_9);
        llDel = findViewById(R.id.ll_del);
        iv1 = findViewById(R.id.iv_pass_1);
        iv2 = findViewById(R.id.iv_pass_2);
        iv3 = findViewById(R.id.iv_pass_3);
        iv4 = findViewById(R.id.iv_pass_4);
        tvExit = findViewById(R.id.tv_exit);

        ll0.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);
        ll5.setOnClickListener(this);
        ll6.setOnClickListener(this);
        ll7.setOnClickListener(this);
        ll8.setOnClickListener(this);
        ll9.setOnClickListener(this);
        llDel.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        tvExit.setVisibility(View.GONE);

        // An action matching none of these cases keeps the layout's default texts. Check mode
        // hides the back arrow and the title and shows the exit control, which is otherwise
        // hidden.
        switch (action) {
            case "set_password":
                tvTitle.setText("Set password");
                tvDes.setText("Enter new password");
                break;
            case "remove_password":
                tvTitle.setText("Remove password");
                tvDes.setText("Enter current password");
                break;
            case "change_password":
                tvTitle.setText("Change password");
                tvDes.setText("Enter current password");
                break;
            case "check_password":
                tvExit.setVisibility(View.VISIBLE);
                tvDes.setText("Enter password");
                ivBack.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
                break;
        }

        // Back is wired in every mode, but in check mode it is GONE, so it gets no taps.
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While four digits wait for their check, digits and delete are ignored, so the check runs
        // once and on exactly four digits.
        if (count == 4 && v != ivBack && v != tvExit) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_0:
                // Each digit key appends its character and increments count, which keeps count
                // equal to password.length().
                password += "0";
                count++;
                setupPass();
                break;
            case R.id.ll_1:
                password += "1";
                count++;
                setupPass();
                break;
            case R.id.ll_2:
                password += "2";
                count++;
                setupPass();
                break;
            case R.id.ll_3:
                password += "3";
                count++;
                setupPass();
                break;
            case R.id.ll_4:
                password += "4";
                count++;
                setupPass();
                break;
            case R.id.ll_5:
                password += "5";
                count++;
                setupPass();
                break;
            case R.id.ll_6:
                password += "6";
                count++;
                setupPass();
                break;
            case R.id.ll_7:
                password += "7";
                count++;
                setupPass();
                break;
            case R.id.ll_8:
                password += "8";
                count++;
                setupPass();
                break;
            case R.id.ll_9:
                password += "9";
                count++;
                setupPass();
                break;
            case R.id.ll_del:
                if (count != 0) {
                    // Drop the last digit; the count check keeps substring from getting an end of
                    // -1 on an empty entry.
                    password = password.substring(0, password.length() - 1);
                    count--;
                    setupPass();
                }
                break;
            case R.id.iv_back:
                // Back and exit send the mode string as data, so the listener can tell which flow
                // the user left.
                onClickPassword.OnListenerPassword(ACTION_BACK, action);
                break;
            case R.id.tv_exit:
                onClickPassword.OnListenerPassword(ACTION_EXIT, action);
                break;
        }
    }

    /**
     * Fills one dot per entered digit, left to right.
     */
    private void setupPass() {
        // A count outside 0..4 leaves the dots unchanged, and the guard in onClick keeps count
        // from passing 4.
        switch (count) {
            case 0:
                iv1.setImageResource(R.drawable.shape_pass_border);
                iv2.setImageResource(R.drawable.shape_pass_border);
                iv3.setImageResource(R.drawable.shape_pass_border);
                iv4.setImageResource(R.drawable.shape_pass_border);
                break;
            case 1:
                iv1.setImageResource(R.drawable.shape_pass);
                iv2.setImageResource(R.drawable.shape_pass_border);
                iv3.setImageResource(R.drawable.shape_pass_border);
                iv4.setImageResource(R.drawable.shape_pass_border);
                break;
            case 2:
                iv1.setImageResource(R.drawable.shape_pass);
                iv2.setImageResource(R.drawable.shape_pass);
                iv3.setImageResource(R.drawable.shape_pass_border);
                iv4.setImageResource(R.drawable.shape_pass_border);
                break;
            case 3:
                iv1.setImageResource(R.drawable.shape_pass);
                iv2.setImageResource(R.drawable.shape_pass);
                iv3.setImageResource(R.drawable.shape_pass);
                iv4.setImageResource(R.drawable.shape_pass_border);
                break;
            case 4:
                iv1.setImageResource(R.drawable.shape_pass);
                iv2.setImageResource(R.drawable.shape_pass);
                iv3.setImageResource(R.drawable.shape_pass);
                iv4.setImageResource(R.drawable.shape_pass);
                break;

        }

        if (count == 4) {
            // Check the entry once, shortly after the fourth digit is shown; retry the wait if interrupted
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRun) {
                        try {
                            Thread.sleep(250);
                            // The check is sent through handler rather than run here, because
                            // views must only be touched on the handler's thread and not on this
                            // worker thread.
                            Message m = new Message();
                            m.what = 1;
                            handler.sendMessage(m);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                }
            }).start();
        }
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread running this field
     * initializer, which is the thread constructing the dialog, so handleMessage runs there and
     * may change views; that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    switch (action) {
                        // Set mode, traced: a first entry of 1234 is stored in passwordRe and the
                        // keypad clears; then 1243 mismatches, vibrates and clears while
                        // passwordRe stays 1234; then 1234 matches and ACTION_SET is sent with
                        // "1234".
                        case "set_password":
                            tvDes.setText("Re-Enter password");
                            if (passwordRe.length() == 0) {
                                passwordRe = password;
                                password = "";
                                // Resetting count to 0 lifts the four-digit guard in onClick so
                                // the next entry can be typed.
                                count = 0;
                                iv1.setImageResource(R.drawable.shape_pass_border);
                                iv2.setImageResource(R.drawable.shape_pass_border);
                                iv3.setImageResource(R.drawable.shape_pass_border);
                                iv4.setImageResource(R.drawable.shape_pass_border);
                            } else {
                                if (password.equals(passwordRe)) {
                                    // After success, count stays at 4, so onClick keeps ignoring
                                    // digit and delete taps.
                                    onClickPassword.OnListenerPassword(ACTION_SET, password);
                                } else {
                                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    // Vibrates for 500 milliseconds before clearing the wrong
                                    // entry.
                                    v.vibrate(500);
                                    password = "";
                                    count = 0;
                                    iv1.setImageResource(R.drawable.shape_pass_border);
                                    iv2.setImageResource(R.drawable.shape_pass_border);
                                    iv3.setImageResource(R.drawable.shape_pass_border);
                                    iv4.setImageResource(R.drawable.shape_pass_border);
                                    Toast.makeText(getContext(), "Re-enter password does not match", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "remove_password":
                            // Remove and check report a match with empty data, so the listener
                            // learns only that the entry matched and never sees the digits.
                            if (password.equals(passwordCurrent)) {
                                onClickPassword.OnListenerPassword(ACTION_REMOVE, "");
                            } else {
                                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(500);
                                password = "";
                                count = 0;
                                iv1.setImageResource(R.drawable.shape_pass_border);
                                iv2.setImageResource(R.drawable.shape_pass_border);
                                iv3.setImageResource(R.drawable.shape_pass_border);
                                iv4.setImageResource(R.drawable.shape_pass_border);
                                Toast.makeText(getContext(), "Wrong password", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "change_password":
                            // Change mode runs two stages in one dialog: while passwordCurrent is
                            // non-empty, each entry verifies the old password, and a match empties
                            // passwordCurrent so later entries take the else branch, which works
                            // like set mode. If passwordCurrent starts empty, the verification
                            // stage is skipped.
                            if (passwordCurrent.length() > 0) {
                                if (password.equals(passwordCurrent)) {
                                    password = "";
                                    count = 0;
                                    iv1.setImageResource(R.drawable.shape_pass_border);
                                    iv2.setImageResource(R.drawable.shape_pass_border);
                                    iv3.setImageResource(R.drawable.shape_pass_border);
                                    iv4.setImageResource(R.drawable.shape_pass_border);
                                    tvDes.setText("Enter new password");
                                    passwordCurrent = "";
                                } else {
                                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(500);
                                    password = "";
                                    count = 0;
                                    iv1.setImageResource(R.drawable.shape_pass_border);
                                    iv2.setImageResource(R.drawable.shape_pass_border);
                                    iv3.setImageResource(R.drawable.shape_pass_border);
                                    iv4.setImageResource(R.drawable.shape_pass_border);
                                    Toast.makeText(getContext(), "Wrong password", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                tvDes.setText("Re-Enter password");
                                if (passwordRe.length() == 0) {
                                    passwordRe = password;
                                    password = "";
                                    count = 0;
                                    iv1.setImageResource(R.drawable.shape_pass_border);
                                    iv2.setImageResource(R.drawable.shape_pass_border);
                                    iv3.setImageResource(R.drawable.shape_pass_border);
                                    iv4.setImageResource(R.drawable.shape_pass_border);
                                } else {
                                    if (password.equals(passwordRe)) {
                                        // ACTION_CHANGE carries the new password only after two
                                        // equal entries, e.g. old 1111 verified, then 2222 stored,
                                        // then 2222 again sends "2222".
                                        onClickPassword.OnListenerPassword(ACTION_CHANGE, password);
                                    } else {
                                        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        v.vibrate(500);
                                        password = "";
                                        count = 0;
                                        iv1.setImageResource(R.drawable.shape_pass_border);
                                        iv2.setImageResource(R.drawable.shape_pass_border);
                                        iv3.setImageResource(R.drawable.shape_pass_border);
                                        iv4.setImageResource(R.drawable.shape_pass_border);
                                        Toast.makeText(getContext(), "Re-enter password does not match", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            break;
                        case "check_password":
                            // Check mode compares against passwordCurrent on every attempt; a
                            // wrong entry only clears the keypad, so any number of retries is
                            // allowed.
                            if (password.equals(passwordCurrent)) {
                                onClickPassword.OnListenerPassword(ACTION_CHECK, "");
                            } else {
                                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(500);
                                password = "";
                                count = 0;
                                iv1.setImageResource(R.drawable.shape_pass_border);
                                iv2.setImageResource(R.drawable.shape_pass_border);
                                iv3.setImageResource(R.drawable.shape_pass_border);
                                iv4.setImageResource(R.drawable.shape_pass_border);
                                Toast.makeText(getContext(), "Wrong password", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches don't close this dialog; it stays open until code
        // dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Fills the whole screen with a transparent background, so the layout supplies the visible
        // backdrop.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Call before the keypad is used, because the callbacks for back, exit and a successful match
     * are made on this field without a null check.
     */
    public void setOnClickPassword(OnClickPassword onClickPassword) {
        this.onClickPassword = onClickPassword;
    }

    /**
     * action is one of the ACTION_ keys; data is the new password for set and change, empty for
     * remove and check, and the mode string for back and exit.
     */
    public interface OnClickPassword {
        void OnListenerPassword(String action, String data);
    }
}
