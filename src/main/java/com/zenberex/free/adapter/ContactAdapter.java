/*
 * Adapter for a contact list in which tapping toggles selection with an animated avatar.
 * setPosition flips selected[i], stores i as the pending row and refreshes. getView plays fadeIn
 * on that avatar; the end callback sets a check or person icon, plays fadeOutCommit, resets the
 * pending row, snapshots selected into committedSelection and refreshes. The row background reads
 * selected, while the icon reads committedSelection, so the two change at different moments.
 * updateAdapter swaps in a new list with nothing selected.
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

public class ContactAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ItemContact> itemContacts;
    /**
     * Index of the row waiting for its tap animation, or -1 when there is none.
     */
    private int position = -1;
    private Animation fadeIn;
    private Animation fadeOut;
    private Animation fadeInCommit;
    private Animation fadeOutCommit;
    /**
     * Current selection, one flag per list item; its length must match the list.
     */
    private boolean[] selected;
    /**
     * Copy of selected made when an animation ends; only the avatar rendering reads it.
     */
    private boolean[] committedSelection;
    private int lastPosition = -1;

    public ContactAdapter(Context context, ArrayList<ItemContact> itemContacts){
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
        // The id is just the position and names a slot, not a particular contact.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final Holder holder;

        // Inflation and lookups happen once per recycled view; later calls reuse the Holder from
        // the tag. For that reason every state set below has to be set in both branches.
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

        // Example: setPosition(5) leaves selected[5] true and committedSelection[5] false. Row 5
        // turns to the select background now, and its icon changes only when this fadeIn finishes.
        if (this.position == position){
            holder.ivAvatar.startAnimation(fadeIn);

            // fadeIn is a single shared object, so each call overwrites the listener; the callback
            // uses this call's captured holder and position.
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
                    lastPosition = ContactAdapter.this.position;
                    // Resetting the pending row stops the next refresh from animating this row
                    // again.
                    ContactAdapter.this.position = -1;

                    // A copy, so that later taps reach the icon only when their own animation ends.
                    committedSelection = selected.clone();
                    ContactAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            GradientDrawable bgShape = (GradientDrawable)holder.ivAvatar.getBackground();
            bgShape.setColor(Color.parseColor(itemContact.getColor()));
        }

        // Committed rows draw a check on the select colour; all others draw a person on the
        // contact's colour.
        if (committedSelection[position]){
            holder.ivAvatar.setImageResource(R.drawable.ic_check_black_24dp);
            GradientDrawable bgShape = (GradientDrawable)holder.ivAvatar.getBackground();
            bgShape.setColor(Color.parseColor(App.getContext().getString(R.string.color_check_select)));
        } else {
            GradientDrawable bgShape = (GradientDrawable)holder.ivAvatar.getBackground();
            bgShape.setColor(Color.parseColor(itemContact.getColor()));
            holder.ivAvatar.setImageResource(R.drawable.ic_person_black_24dp);
        }

        // Driven by live selection, so the highlight appears as soon as the row is tapped.
        if (selected[position]) {
            holder.llContact.setBackgroundColor(Color.parseColor(App.getContext().getString(R.string.color_adapter_select)));
        } else {
            holder.llContact.setBackgroundColor(Color.WHITE);
        }

        holder.tvName.setText(itemContact.getName());

        String number = itemContact.getNumber();
        // Hides an empty number and restores visibility otherwise, because recycled views may
        // still be hidden. A null number is not handled here.
        if (number.length() == 0) {
            holder.tvNumber.setVisibility(View.GONE);
        } else {
            holder.tvNumber.setVisibility(View.VISIBLE);
            holder.tvNumber.setText(number);
        }

        return view;
    }

    /**
     * Toggles the row, so tapping the same row twice clears it; the index must lie inside the
     * current list.
     */
    public void setPosition(int position){
        this.position = position;

        selected[position] = !selected[position];
        notifyDataSetChanged();
    }

    /**
     * Hands out the live array, not a copy, so the caller and the adapter share it.
     */
    public boolean[] getSelected() {
        return selected;
    }

    /**
     * Clears all earlier selection. Both arrays become fresh arrays sized to the new list.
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
     * Cached child views of one row view, held in its tag.
     */
    private class Holder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvNumber;
        private LinearLayout llContact;
    }
}
