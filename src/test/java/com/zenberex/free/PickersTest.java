/*
 * Exercises the app's dialogs and contact list adapters on a MainActivity built before each test.
 * Taps go in through view ids, and every callback is collected into reports as a plain string, so
 * one list assertion checks both what was reported and in what order. The PIN dialog tests type
 * digits through enter, which waits for the dialog's delayed check before asserting on toasts,
 * vibration, prompt text and the look of the four dots. The picker dialogs are checked for the row
 * they mark, and both adapters share one helper covering row binding, the selection toggle and the
 * reset on new data.
 */
package com.zenberex.free;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberex.free.adapter.AddNewNumberDialog;
import com.zenberex.free.adapter.AllContactAdapter;
import com.zenberex.free.adapter.ContactAdapter;
import com.zenberex.free.adapter.FilterDialog;
import com.zenberex.free.adapter.InputNumberDialog;
import com.zenberex.free.adapter.PasswordDialog;
import com.zenberex.free.model.ItemContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Green used for the chosen picker row and for a selected contact's avatar; unchosen rows are
     * expected in black.
     */
    private static final int FILTER_COLOR = Color.parseColor("#4CAF50");
    /**
     * Filled by each dialog callback in call order. JUnit creates a new test instance per test, so
     * every test starts with an empty list.
     */
    private final List<String> reports = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper after each tap, so handlers the click posted have run before the caller
     * asserts.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private PasswordDialog password(String action, String current) {
        PasswordDialog dialog = new PasswordDialog(activity, action, current);
        // Reports come out as, for example, set:1234, remove: with empty data, or
        // back:change_password.
        dialog.setOnClickPassword((type, data) -> reports.add(type + ":" + data));
        dialog.show();
        return dialog;
    }

    /** Presses the keys; after a fourth digit, waits for the check the dialog posts 250 ms later. */
    private static void enter(PasswordDialog dialog, String keys) throws InterruptedException {
        // The array index is the digit, so key '7' minus '0' gives 7 and maps to ll_7; '<' is the
        // delete key.
        int[] ids = {R.id.ll_0, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6, R.id.ll_7, R.id.ll_8, R.id.ll_9};
        for (char key : keys.toCharArray()) {
            click(dialog, key == '<' ? R.id.ll_del : ids[key - '0']);
        }
        // Polls in real 20 ms sleeps, up to 250 rounds, until the main looper has work queued,
        // then runs it. With fewer than four digits, as for 12< below, nothing is posted and the
        // full 5 s passes before idling.
        for (int waited = 0; waited < 5000 && shadowOf(Looper.getMainLooper()).isIdle(); waited += 20) {
            Thread.sleep(20);
        }
        idle();
    }

    private static int dot(Dialog dialog, int id) {
        // The resource the dot was inflated from: shape_pass for an entered digit,
        // shape_pass_border for an empty place.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private long vibrated() {
        // Total vibration time recorded by the shadow vibrator; a single rejected PIN is expected
        // to give 500.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void setPasswordAsksTwiceAndRejectsAMismatch() throws InterruptedException {
        PasswordDialog dialog = password("set_password", "");
        assertEquals("Set password", text(dialog, R.id.tv_title));
        // A fifth digit tapped before the check is ignored.
        enter(dialog, "12349");
        // After four digits the first entry is kept and the dots are cleared for the second.
        assertEquals("Re-Enter password", text(dialog, R.id.tv_des));
        assertEquals(R.drawable.shape_pass_border, dot(dialog, R.id.iv_pass_1));
        enter(dialog, "1235");
        assertEquals(500, vibrated());
        assertEquals("Re-enter password does not match", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.shape_pass_border, dot(dialog, R.id.iv_pass_4));
        assertEquals(Arrays.asList(), reports);
        // The mismatch reported nothing, yet this try matches the first entry and succeeds, so the
        // first entry survives the rejection.
        enter(dialog, "1234");
        assertEquals(Arrays.asList("set:1234"), reports);
    }

    @Test
    public void removeAndChangeNeedTheCurrentPassword() throws InterruptedException {
        enter(password("remove_password", "1111"), "1111");
        // Remove reports an empty data part, not the removed PIN.
        assertEquals(Arrays.asList("remove:"), reports);

        PasswordDialog change = password("change_password", "1111");
        enter(change, "2222");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // After the wrong try, changing takes three entries: the current PIN, the new PIN, then
        // the new PIN again. Only the last one produces a report.
        enter(change, "1111");
        assertEquals("Enter new password", text(change, R.id.tv_des));
        enter(change, "5678");
        assertEquals("Re-Enter password", text(change, R.id.tv_des));
        enter(change, "5678");
        assertEquals(Arrays.asList("remove:", "change:5678"), reports);
    }

    @Test
    public void checkRejectsAWrongPasswordAndDeleteTakesBackADigit() throws InterruptedException {
        PasswordDialog dialog = password("check_password", "1345");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_exit).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_back).getVisibility());
        enter(dialog, "0000");
        assertEquals(500, vibrated());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // Deleting after 1 and 2 leaves one filled dot. The following 345 then completes 1345,
        // which matches.
        enter(dialog, "12<");
        assertEquals(R.drawable.shape_pass, dot(dialog, R.id.iv_pass_1));
        assertEquals(R.drawable.shape_pass_border, dot(dialog, R.id.iv_pass_2));
        enter(dialog, "345");
        assertEquals(Arrays.asList("check:"), reports);
    }

    @Test
    public void backAndExitReportTheAction() {
        click(password("change_password", "1111"), R.id.iv_back);
        click(password("check_password", "1111"), R.id.tv_exit);
        // Back and exit pass the dialog's action as their data.
        assertEquals(Arrays.asList("back:change_password", "exit:check_password"), reports);
    }

    @Test
    public void filterMarksAndReportsTheChosenRow() {
        // The constructor argument 1 preselects the contact row.
        FilterDialog dialog = new FilterDialog(activity, 1);
        dialog.setOnClickFilter(type -> reports.add("" + type));
        dialog.show();
        assertEquals(">", text(dialog, R.id.tv_contact_s));
        click(dialog, R.id.ll_non_contact);
        // The non-contact row reports 2 and the all row reports 0. The '>' mark and green text
        // move to the row just chosen and leave the previous one.
        assertEquals(Arrays.asList("2"), reports);
        assertEquals(">", text(dialog, R.id.tv_non_contact_s));
        assertEquals("", text(dialog, R.id.tv_contact_s));
        assertEquals(FILTER_COLOR, ((TextView) dialog.findViewById(R.id.tv_non_contact)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.tv_contact)).getCurrentTextColor());
        click(dialog, R.id.ll_all);
        assertEquals(Arrays.asList("2", "0"), reports);
        assertEquals(">", text(dialog, R.id.tv_all_s));
        assertEquals("", text(dialog, R.id.tv_non_contact_s));
    }

    @Test
    public void addNumberMarksAndReportsTheChosenRow() {
        AddNewNumberDialog dialog = new AddNewNumberDialog(activity);
        dialog.setOnClickNewPhone(type -> reports.add("" + type));
        dialog.show();
        click(dialog, R.id.ll_contact);
        assertEquals(">", text(dialog, R.id.tv_contact_s));
        assertEquals(FILTER_COLOR, ((TextView) dialog.findViewById(R.id.tv_contact)).getCurrentTextColor());
        click(dialog, R.id.ll_all);
        assertEquals(">", text(dialog, R.id.tv_all_s));
        assertEquals("", text(dialog, R.id.tv_contact_s));
        assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.tv_contact)).getCurrentTextColor());
        // The contact row reports 1 and the all row reports 0, in tap order.
        assertEquals(Arrays.asList("1", "0"), reports);
    }

    @Test
    public void inputNumberReportsOkOnlyWithANumberAndCancel() {
        InputNumberDialog dialog = new InputNumberDialog(activity);
        dialog.setOnClickOk((button, number) -> reports.add(button + ":" + number));
        dialog.show();
        click(dialog, R.id.btn_ok);
        assertEquals("Phone number empty", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), reports);
        ((EditText) dialog.findViewById(R.id.et_number)).setText("0123");
        click(dialog, R.id.btn_ok);
        // Cancel also passes the typed number, as cancel:0123 shows.
        click(dialog, R.id.btn_cancel);
        assertEquals(Arrays.asList("ok:0123", "cancel:0123"), reports);
    }

    @Test
    public void contactAdaptersShowRowsAndToggleSelection() {
        ArrayList<ItemContact> contacts = new ArrayList<>(Arrays.asList(new ItemContact("Ann", "0123", "#FF0000"), new ItemContact("Bob", "", "#0000FF")));
        ContactAdapter contact = new ContactAdapter(activity, contacts);
        // Both adapters go through the same steps via method references, each on its own ListView
        // over the same two contacts.
        checkAdapter(contact, contact::setPosition, contact::getSelected, contact::updateAdapter);
        AllContactAdapter all = new AllContactAdapter(activity, contacts);
        checkAdapter(all, all::setPosition, all::getSelected, all::updateAdapter);
    }

    private void checkAdapter(BaseAdapter adapter, IntConsumer setPosition, Supplier<boolean[]> selected, Consumer<ArrayList<ItemContact>> update) {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();
        View ann = list.getChildAt(0);
        View bob = list.getChildAt(1);
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, ann.findViewById(R.id.tv_number).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.tv_number).getVisibility());
        // The avatar colour comes from the contact's hex string, so #FF0000 reads back as
        // Color.RED.
        assertEquals(Color.RED, avatarColor(ann));
        assertEquals(R.drawable.ic_person_black_24dp, avatarIcon(list, 1));

        setPosition.accept(1);
        // Runs just one posted task, so the checks below see the row before the rest of the queue,
        // where the icon change happens, has run.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Rebound: the row is marked at once, its avatar animates and keeps the person icon.
        assertArrayEquals(new boolean[]{false, true}, selected.get());
        // #E8F5E9 is the selected row background; an unselected row is expected white.
        assertEquals(Color.parseColor("#E8F5E9"), ((ColorDrawable) list.getChildAt(1).findViewById(R.id.ll_contact).getBackground()).getColor());
        assertNotNull(list.getChildAt(1).findViewById(R.id.iv_avatar).getAnimation());
        assertEquals(R.drawable.ic_person_black_24dp, avatarIcon(list, 1));
        idle();
        assertEquals(R.drawable.ic_check_black_24dp, avatarIcon(list, 1));
        assertEquals(Color.parseColor("#4CAF50"), avatarColor(list.getChildAt(1)));

        // Selecting the same row again clears it back to the person icon.
        setPosition.accept(1);
        idle();
        assertEquals(R.drawable.ic_person_black_24dp, avatarIcon(list, 1));
        setPosition.accept(0);
        idle();
        // Row 0 was just selected, yet new data resets the selection to one false entry and a
        // white, unselected row.
        update.accept(new ArrayList<>(Arrays.asList(new ItemContact("Cy", "0456", "#00FF00"))));
        idle();
        assertArrayEquals(new boolean[]{false}, selected.get());
        assertEquals(1, list.getChildCount());
        assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.ll_contact).getBackground()).getColor());
        assertEquals(R.drawable.ic_person_black_24dp, avatarIcon(list, 0));
        assertTrue(adapter.getCount() == 1);
    }

    private static int avatarColor(View row) {
        // The last colour set on the avatar background, which the adapters fill from the contact's
        // colour or with green when the row is selected.
        return shadowOf((GradientDrawable) row.findViewById(R.id.iv_avatar).getBackground()).getLastSetColor();
    }

    private static int avatarIcon(ListView list, int position) {
        return shadowOf(((ImageView) list.getChildAt(position).findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId();
    }
}
