/*
 * Lists apps for one editing mode chosen at construction: ADD2HOME, HIDE, UNINSTALL, RENAME or
 * ARRANGE, compared without regard to case. The mode picks the row layout, the one extra view the
 * holder finds, the marks drawn on bind and what a tap does. Each tap is reported to the context
 * through sendAppInfo with the mode, package, state and position. InfoObject.isAdded is the
 * per-row state: ticked in ADD2HOME, hidden in HIDE and picked in ARRANGE.
 */
package com.allarel.onyphone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.allarel.onyphone.BaseActivity;
import com.allarel.onyphone.DataCache;
import com.allarel.onyphone.Preferences;
import com.allarel.onyphone.R;
import com.allarel.onyphone.model.InfoObject;

import java.util.ArrayList;
import java.util.HashMap;

import np.NPFog;

public class EditAppAdapter extends RecyclerView.Adapter<EditAppAdapter.CategoryHolder> {

    private ArrayList<InfoObject> mObjectApps;
    private Context mContext;
    private String mode;
    private HashMap<String, InfoObject> homeApps;
    private HashMap<String, InfoObject> hiddenApps;

    /**
     * The context must implement OnClickListener, or the cast throws ClassCastException. The home
     * and hidden maps are read once here and then looked up by package name on each bind. Clearing
     * isAdded on every item edits the caller's objects, so ARRANGE starts with no row picked.
     */
    public EditAppAdapter(ArrayList<InfoObject> categories, Context context, String mode, Preferences prefRef) {
        this.mObjectApps = categories;
        this.mContext = context;
        this.mode = mode;

        homeApps = DataCache.getHomeApps(prefRef);
        hiddenApps = DataCache.getHiddenApps(prefRef);

        OnClickListener = (OnClickListener) context;

        for (InfoObject io : mObjectApps) {
            io.setAdded(false);
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        ImageView img_app_icon;
        TextView txt_app_name;
        LinearLayout record;
        ImageView tick_box;
        ImageView hide_box;
        ImageView uninstall_btn;
        ImageView rename_btn;
        ConstraintLayout recordBG;

        public CategoryHolder(View itemView) {
            super(itemView);

            img_app_icon = itemView.findViewById(NPFog.d(2140128783));
            txt_app_name = itemView.findViewById(NPFog.d(2140128437));

            record = itemView.findViewById(NPFog.d(2140128793));
            // Only the view for the current mode is looked up and the others stay null, so binding
            // must touch just the view of the same mode. A mode matching none of these leaves all
            // five null.
            if (mode.equalsIgnoreCase("ADD2HOME")) {
                tick_box = itemView.findViewById(NPFog.d(2140128408));
            } else if (mode.equalsIgnoreCase("HIDE")) {
                hide_box = itemView.findViewById(NPFog.d(2140128983));
            } else if (mode.equalsIgnoreCase("UNINSTALL")) {
                uninstall_btn = itemView.findViewById(NPFog.d(2140128478));
            } else if (mode.equalsIgnoreCase("RENAME")) {
                rename_btn = itemView.findViewById(NPFog.d(2140128715));
            } else if (mode.equalsIgnoreCase("ARRANGE")) {
                recordBG = itemView.findViewById(NPFog.d(2140128716));
            }
        }
    }

    public interface OnClickListener {
        void sendAppInfo(String mode, String packageName, Boolean isAdded, int position, String imgUri);
    }

    public OnClickListener OnClickListener;

    @Override
    public int getItemCount() {
        return mObjectApps.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder categoryHolder, int i) {
        final InfoObject ci = mObjectApps.get(i);

        categoryHolder.txt_app_name.setText(ci.appname);

        // isAdded is rebuilt from the map on each bind rather than kept from an earlier tap, so a
        // row shows ticked only if its package is a key in homeApps. A null or empty map leaves
        // every row unticked.
        if (mode.equalsIgnoreCase("ADD2HOME")) {
            if (homeApps != null && homeApps.size() > 0 && homeApps.containsKey(ci.packagename)) {
                ci.isAdded = true;
                categoryHolder.tick_box.setImageDrawable(mContext.getDrawable(np.NPFog.d(2139998036)));
            } else {
                ci.isAdded = false;
                categoryHolder.tick_box.setImageDrawable(mContext.getDrawable(np.NPFog.d(2139998039)));
            }
        } else if (mode.equalsIgnoreCase("HIDE")) {
            // Same rule with hiddenApps, drawing either the hidden mark or the shown mark.
            if (hiddenApps != null && hiddenApps.size() > 0 && hiddenApps.containsKey(ci.packagename)) {
                ci.isAdded = true;
                categoryHolder.hide_box.setImageDrawable(mContext.getDrawable(np.NPFog.d(2139998048)));
            } else {
                ci.isAdded = false;
                categoryHolder.hide_box.setImageDrawable(mContext.getDrawable(np.NPFog.d(2139997843)));
            }
        }

        Drawable appIcon = mContext.getDrawable(np.NPFog.d(2139998075));
        if (mContext instanceof BaseActivity) {
            appIcon = ((BaseActivity) mContext).getApplicationIcon(ci.packagename);
        }
        // In ARRANGE, isAdded only marks the picked row, and the two colors draw its highlighted
        // background against the rest.
        if(mode.equalsIgnoreCase("ARRANGE")){
            if(ci.isAdded){
                categoryHolder.recordBG.setBackgroundColor(ContextCompat.getColor(mContext, R.color.arrange_picked));
            } else {
                categoryHolder.recordBG.setBackgroundColor(ContextCompat.getColor(mContext, R.color.arrange_unpicked));
            }
        }
        Glide.with(mContext)
                .load(appIcon)
                .into(categoryHolder.img_app_icon);
        if (mode.equalsIgnoreCase("ADD2HOME")) {
            // A tap flips isAdded and the tick image at once, then reports the new state. For
            // example, an unticked row becomes ticked, and sendAppInfo gets isAdded true with the
            // row's position at bind time.
            categoryHolder.record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ci.isAdded) {
                        ci.setAdded(false);
                        categoryHolder.tick_box.setImageDrawable(mContext.getDrawable(np.NPFog.d(2139998039)));
                    } else {
                        ci.setAdded(true);
                        categoryHolder.tick_box.setImageDrawable(mContext.getDrawable(np.NPFog.d(2139998036)));

                    }
                    OnClickListener.sendAppInfo(mode, ci.packagename, ci.isAdded, i, null);
                }
            });
        } else if (mode.equalsIgnoreCase("HIDE")) {
            categoryHolder.record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ci.isAdded) {
                        ci.setAdded(false);
                        categoryHolder.hide_box.setImageDrawable(mContext.getDrawable(np.NPFog.d(2139997843)));
                    } else {
                        ci.setAdded(true);
                        categoryHolder.hide_box.setImageDrawable(mContext.getDrawable(np.NPFog.d(2139998048)));
                    }
                    OnClickListener.sendAppInfo(mode, ci.packagename, ci.isAdded, i, null);
                }
            });
        } else if (mode.equalsIgnoreCase("UNINSTALL")) {
            // UNINSTALL and RENAME keep no row state; they pass null for isAdded and leave the
            // action to the context.
            categoryHolder.record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListener.sendAppInfo(mode, ci.packagename, null, i, null);
                }
            });
        } else if (mode.equalsIgnoreCase("RENAME")) {
            categoryHolder.record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListener.sendAppInfo(mode, ci.packagename, null, i, null);
                }
            });
        }else if(mode.equalsIgnoreCase("ARRANGE")){
            categoryHolder.record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Packages are compared without regard to case, so every row whose package
                    // matches becomes picked and all others unpicked. notifyDataSetChanged then
                    // rebinds every row, clearing the old highlight and drawing the new one before
                    // the context is told.
                    for(InfoObject io:mObjectApps){
                        if(io.packagename.equalsIgnoreCase(ci.packagename))
                            io.setAdded(true);
                        else
                            io.setAdded(false);
                    }
                    notifyDataSetChanged();
                    OnClickListener.sendAppInfo(mode, ci.packagename, null, i, "");
                }
            });
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // row_edit_add serves ADD2HOME and any mode not listed below.
        int layoutId = R.layout.row_edit_add;
        if (mode.equalsIgnoreCase("UNINSTALL")) {
            layoutId = R.layout.row_edit_uninstall;
        }else if(mode.equalsIgnoreCase("ARRANGE")){
            layoutId = R.layout.row_edit_arrange;
        } else if (mode.equalsIgnoreCase("RENAME")) {
            layoutId = R.layout.row_edit_rename;
        } else if (mode.equalsIgnoreCase("HIDE")) {
            layoutId = R.layout.row_edit_hide;
        }


        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(layoutId, viewGroup, false);

        return new CategoryHolder(itemView);
    }

    /**
     * Replaces the contents of the list given to the constructor in place. Items added here keep
     * their own isAdded, since only the constructor resets it.
     */
    public void updateAdapter(ArrayList<InfoObject> apps) {
        mObjectApps.clear();
        mObjectApps.addAll(apps);
        notifyDataSetChanged();
    }

}
