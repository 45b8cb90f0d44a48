/*
 * Shows the apps chosen for the home screen as tiles in one of two looks keyed on the column
 * count. It marks apps that have notifications and opens an app when its tile is tapped. The
 * context supplies both the notification check and the open action; onCreateViewHolder picks the
 * tile layout and onBindViewHolder the matching background.
 */
package com.allarel.onyphone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.allarel.onyphone.BaseActivity;
import com.allarel.onyphone.Preferences;
import com.allarel.onyphone.R;
import com.allarel.onyphone.model.InfoObject;

import java.util.ArrayList;

import np.NPFog;

public class HomeAppsAdapter extends RecyclerView.Adapter<HomeAppsAdapter.CategoryHolder> {

    private ArrayList<InfoObject> mObjectApps;
    private Context mContext;
    private Preferences prefs;
    private int homeColumnCount = 2;

    /**
     * The context must implement OnOpenApp and checkNotifications, or a cast throws
     * ClassCastException. The column count replaces the default of 2; only 3 selects the
     * three-column tile, and every other value gives the standard tile.
     */
    public HomeAppsAdapter(ArrayList<InfoObject> categories, Context context, Preferences pref, int columnCount) {
        this.mObjectApps = categories;
        this.mContext = context;
        this.prefs = pref;

        OnOpenApp = (OnOpenApp) context;
        appHasNotifications = (checkNotifications) context;
        this.homeColumnCount = columnCount;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        ImageView img_app_icon;
        TextView txt_app_name;
        ConstraintLayout homeapps_relativeLayout;


        public CategoryHolder(View itemView) {
            super(itemView);

            img_app_icon = itemView.findViewById(NPFog.d(2140128781));
            txt_app_name = itemView.findViewById(NPFog.d(2140128457));
            homeapps_relativeLayout = itemView.findViewById(NPFog.d(2140129006));
        }
    }

    public interface OnOpenApp {
        void openApp(String packageName);
    }

    public interface checkNotifications {
        boolean checkNotifications(String packageName);
    }

    public OnOpenApp OnOpenApp;
    public checkNotifications appHasNotifications;

    @Override
    public int getItemCount() {
        return mObjectApps.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder categoryHolder, int i) {
        final InfoObject ci = mObjectApps.get(i);

        categoryHolder.txt_app_name.setText(ci.appname);
        // With three columns the notified state changes just the icon background; otherwise the
        // whole tile background changes. The check runs on each bind, so a change in notifications
        // shows only after the row is rebound, for example through updateAdapter.
        if (homeColumnCount == 3) {
            if (appHasNotifications.checkNotifications(ci.packagename))
                categoryHolder.img_app_icon.setBackgroundResource(R.drawable.icon_bg_notified);
            else
                categoryHolder.img_app_icon.setBackgroundResource(R.drawable.icon_bg);
        } else {
            if (appHasNotifications.checkNotifications(ci.packagename))
                categoryHolder.homeapps_relativeLayout.setBackgroundResource(R.drawable.tile_bg_notified);
            else
                categoryHolder.homeapps_relativeLayout.setBackgroundResource(R.drawable.tile_bg);
        }

        Drawable appIcon = mContext.getDrawable(np.NPFog.d(2139998075));
        if(mContext instanceof BaseActivity){
            appIcon = ((BaseActivity) mContext).getApplicationIcon(ci.packagename);
        }

        Glide.with(mContext)
                .load(appIcon)
                .into(categoryHolder.img_app_icon);

        // Set again on each bind so a recycled tile opens the app it shows now.
        categoryHolder.homeapps_relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnOpenApp.openApp(ci.packagename);
            }
        });
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView;
        // The holder uses the same three view lookups for both layouts.
        if (homeColumnCount == 3)
            itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.tile_home_three, viewGroup, false);
        else
            itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.tile_home, viewGroup, false);
        return new CategoryHolder(itemView);
    }

    /**
     * Replaces the contents of the list given to the constructor in place and rebinds every tile,
     * which also refreshes the notification marks.
     */
    public void updateAdapter(ArrayList<InfoObject> apps) {
        mObjectApps.clear();
        mObjectApps.addAll(apps);
        notifyDataSetChanged();
    }

}
