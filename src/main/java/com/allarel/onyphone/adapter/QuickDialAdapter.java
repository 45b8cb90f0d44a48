/*
 * Shows contacts as cards with a photo and a name, and hands the tapped contact's number to the
 * context to dial. The contact list is held by reference, and updateAdapter refills it in place.
 */
package com.allarel.onyphone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.allarel.onyphone.model.PhotoContact;

import java.util.ArrayList;

import np.NPFog;

public class QuickDialAdapter extends RecyclerView.Adapter<QuickDialAdapter.CategoryHolder> {

    private ArrayList<PhotoContact> mObjectContacts;
    private Context mContext;

    /**
     * The context must implement OnClickContact, or the cast throws ClassCastException.
     */
    public QuickDialAdapter(ArrayList<PhotoContact> categories, Context context) {
        this.mObjectContacts = categories;
        this.mContext = context;

        OnClickContact = (OnClickContact) context;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        ImageView img_contact_icon;
        TextView txt_contact_name;
        LinearLayout contactCard;

        public CategoryHolder(View itemView) {
            super(itemView);

            img_contact_icon = itemView.findViewById(NPFog.d(2140128780));
            txt_contact_name = itemView.findViewById(NPFog.d(2140128463));
            contactCard = itemView.findViewById(NPFog.d(2140128815));
        }
    }

    public interface OnClickContact {
        void dial(String phoneNumber);
    }
    public OnClickContact OnClickContact;

    @Override
    public int getItemCount() {
        return mObjectContacts.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder categoryHolder, int i) {
        final PhotoContact ci = mObjectContacts.get(i);

        categoryHolder.txt_contact_name.setText(ci.contactName);

        // A contact with a photo URI has it set straight on the view; one without gets a bundled
        // placeholder through Glide.
        if(ci.photoUri!=null){
            Uri profileImageUri = Uri.parse(ci.photoUri);
            categoryHolder.img_contact_icon.setImageURI(profileImageUri);
        } else {
            Drawable icon = mContext.getDrawable(np.NPFog.d(2139997831));
            Glide.with(mContext).load(icon).into(categoryHolder.img_contact_icon);
        }

        // Reset on each bind so a recycled card dials the number of the contact it shows now. The
        // number is passed on as stored, with no check here.
        categoryHolder.contactCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickContact.dial(ci.phoneNumber);
            }
        });
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(np.NPFog.d(2139670471), viewGroup, false);

        return new CategoryHolder(itemView);
    }

    /**
     * contacts must be a different list from the one held, because the held list is cleared before
     * the new items are added.
     */
    public void updateAdapter(ArrayList<PhotoContact> contacts){
        mObjectContacts.clear();
        mObjectContacts.addAll(contacts);
        notifyDataSetChanged();
    }

}
