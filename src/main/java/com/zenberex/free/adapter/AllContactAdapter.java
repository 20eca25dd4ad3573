/*
 * Backs a contact list with multi-selection and a two-step tap effect. setPosition flips
 * selected[i], records i as the pending row and refreshes. getView then runs fadeIn on that row's
 * avatar; when it ends, the listener swaps the icon to a check or a person, plays fadeOutCommit,
 * clears the pending row, copies selected into committedSelection and refreshes again. Each row
 * takes its background from selected but its icon from committedSelection, so the highlight
 * changes at once and the icon only after the animation. updateAdapter replaces the list and
 * clears all selection.
 */
package com.zenberex.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberex.free.App;
import com.zenberex.free.R;
import com.zenberex.free.model.ItemContact;

import java.util.ArrayList;

public class AllContactAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ItemContact> itemContacts;
    /**
     * Row whose tap animation is still pending; -1 means none.
     */
    private int position = -1;
    private Animation fadeIn;
    private Animation fadeOut;
    private Animation fadeInCommit;
    private Animation fadeOutCommit;
    /**
     * Live selection toggled by setPosition; index i belongs to list item i, so the length must
     * equal the list size.
     */
    private boolean[] selected;
    /**
     * Snapshot of selected, taken when a tap animation ends; it decides each avatar's icon and
     * circle colour.
     */
    private boolean[] committedSelection;
    private int lastPosition = -1;

    public AllContactAdapter(Context context, ArrayList<ItemContact> itemContacts){
        this.itemContacts = itemContacts;
        inflater = LayoutInflater.from(context);

        selected = new boolean[itemContacts.size()];
        committedSelection = new boolean[itemContacts.size()];

        fadeIn = AnimationUtils.loadAnimation(context, R.anim.scale_adapter_fade_in);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.scale_adapter_fade_out);

        fadeInCommit = AnimationUtils.loadAnimation(context, R.anim.scale_adapter_fade_in);
        fadeOutCommit = AnimationUtils.loadAnimation(context, R.anim.scale_adapter_fade_out);
    }

    @Override
    public int getCount() {
        return itemContacts.size();
    }

    @Override
    public ItemContact getItem(int i) {
        return itemContacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id belongs to a slot, not to a contact, once the
        // list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final Holder holder;

        // Row views are recycled, and the Holder in the tag saves repeated lookups. Every branch
        // below must set each view's state, because a recycled row keeps its old one.
        if (view == null) {
            holder = new Holder();

            view = inflater.inflate(R.layout.item_contact, viewGroup, false);
            holder.ivAvatar = view.findViewById(R.id.iv_avatar);
            holder.tvName = view.findViewById(R.id.tv_name);
            holder.tvNumber = view.findViewById(R.id.tv_number);
            holder.llContact = view.findViewById(R.id.ll_contact);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        final ItemContact itemContact = itemContacts.get(position);

        // Only the pending row animates. Example: after setPosition(3), selected[3] is true but
        // committedSelection[3] is still false, so row 3 gets the select background at once but
        // keeps the person icon until fadeIn ends.
        if (this.position == position){
            holder.ivAvatar.startAnimation(fadeIn);

            // The one shared fadeIn is reused, so this replaces any earlier listener; the callback
            // acts on the holder and position captured in this call.
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (selected[position]){
                        holder.ivAvatar.setImageResource(R.drawable.ic_check_black_24dp);
                        GradientDrawable bgShape = (GradientDrawable)holder.ivAvatar.getBackground();
                        bgShape.setColor(Color.parseColor(App.getContext().getString(R.string.color_check_select)));
                    } else {
                        holder.ivAvatar.setImageResource(R.drawable.ic_person_black_24dp);
                        GradientDrawable bgShape = (GradientDrawable)holder.ivAvatar.getBackground();
                        bgShape.setColor(Color.parseColor(itemContact.getColor()));
                    }

                    holder.ivAvatar.startAnimation(fadeOutCommit);
                    lastPosition = AllContactAdapter.this.position;
                    // Clearing the pending row keeps the refresh below from starting fadeIn on
                    // this row again.
                    AllContactAdapter.this.position = -1;

                    // A copy, so that later taps reach the icon only when their own animation ends.
                    committedSelection = selected.clone();
                    AllContactAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            GradientDrawable bgShape = (GradientDrawable)holder.ivAvatar.getBackground();
            bgShape.setColor(Color.parseColor(itemContact.getColor()));
        }

        // A committed row shows a check on the select colour; any other row shows a person on the
        // contact's own colour.
        if (committedSelection[position]){
            holder.ivAvatar.setImageResource(R.drawable.ic_check_black_24dp);
            GradientDrawable bgShape = (GradientDrawable)holder.ivAvatar.getBackground();
            bgShape.setColor(Color.parseColor(App.getContext().getString(R.string.color_check_select)));
        } else {
            GradientDrawable bgShape = (GradientDrawable)holder.ivAvatar.getBackground();
            bgShape.setColor(Color.parseColor(itemContact.getColor()));
            holder.ivAvatar.setImageResource(R.drawable.ic_person_black_24dp);
        }

        // The background follows the live selection, so it reacts on the tap itself.
        if (selected[position]) {
            holder.llContact.setBackgroundColor(Color.parseColor(App.getContext().getString(R.string.color_adapter_select)));
        } else {
            holder.llContact.setBackgroundColor(Color.WHITE);
        }

        holder.tvName.setText(itemContact.getName());

        String number = itemContact.getNumber();
        // An empty number hides the number line. The other branch sets VISIBLE again because a
        // recycled view may have been hidden. getNumber must not return null here.
        if (number.length() == 0) {
            holder.tvNumber.setVisibility(View.GONE);
        } else {
            holder.tvNumber.setVisibility(View.VISIBLE);
            holder.tvNumber.setText(number);
        }

        return view;
    }

    /**
     * A second call for the same row unselects it; position has to be a valid index into the
     * current list.
     */
    public void setPosition(int position){
        this.position = position;

        selected[position] = !selected[position];
        notifyDataSetChanged();
    }

    /**
     * Returns the array itself, so the caller sees later toggles, and any change the caller makes
     * shows on the next redraw.
     */
    public boolean[] getSelected() {
        return selected;
    }

    /**
     * Drops every earlier selection. Both arrays become new arrays sized to the new list.
     */
    public void updateAdapter(ArrayList<ItemContact> itemContacts){
        this.itemContacts = itemContacts;
        selected = new boolean[itemContacts.size()];
        committedSelection = new boolean[itemContacts.size()];
        position = -1;
        lastPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Per-row view lookups, kept as the row view's tag.
     */
    private class Holder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvNumber;
        private LinearLayout llContact;
    }
}
