/*
 * Shows installed apps as a searchable list and opens the app whose row is tapped. The constructor
 * keeps the given list as the full set and starts the shown list as that same object. getFilter
 * builds a new shown list by name, and publishResults swaps it in. getItemCount and
 * onBindViewHolder read only the shown list, so a search changes which rows exist without touching
 * the full set.
 */
package com.allarel.onyphone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.allarel.onyphone.BaseActivity;
import com.allarel.onyphone.Preferences;
import com.allarel.onyphone.model.InfoObject;

import java.util.ArrayList;

import np.NPFog;

public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.CategoryHolder> implements Filterable {

    private ArrayList<InfoObject> mObjectApps;
    private ArrayList<InfoObject> mObjectAppsFiltered;
    private Context mContext;
    private Preferences prefs;

    /**
     * The context must implement both OnClickListener and OnOpenApp, or a cast here throws
     * ClassCastException. The list is kept by reference, so updateAdapter later edits the caller's
     * list in place.
     */
    public AllAppsAdapter(ArrayList<InfoObject> categories, Context context,Preferences pref) {
        this.mObjectApps = categories;
        this.mObjectAppsFiltered = mObjectApps;
        this.mContext = context;
        this.prefs = pref;

        OnClickListener = (OnClickListener) context;
        OnOpenApp = (OnOpenApp) context;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        ImageView img_app_icon;
        TextView txt_app_name;
        LinearLayout allapps_relativelayout;

        public CategoryHolder(View itemView) {
            super(itemView);

            img_app_icon = itemView.findViewById(NPFog.d(2140128782));
            txt_app_name = itemView.findViewById(NPFog.d(2140128439));
            allapps_relativelayout = itemView.findViewById(NPFog.d(2140129243));
        }
    }

    public interface OnClickListener {
        void sendAppInfo(String packageName, Boolean isAdded);
    }
    public interface OnOpenApp {
        void openApp(String packageName);
    }
    public OnOpenApp OnOpenApp;
    public OnClickListener OnClickListener;

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                Log.d("ALEX SEARCH",charString);
                // This runs on a worker thread, so the result goes to publishResults and the shown
                // list changes only there. An empty query restores the full list itself, not a copy.
                ArrayList<InfoObject> results;
                if (charString.isEmpty()) {
                    results = mObjectApps;
                } else {
                    ArrayList<InfoObject> filteredList = new ArrayList<>();
                    // Matching is a case-insensitive substring test on the app name: the query
                    // "ma" keeps "Maps" and "Gmail" but drops "Camera". Matches keep their order
                    // from the full list.
                    for (InfoObject row : mObjectApps) {
                        if (row.appname.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The unchecked cast holds because performFiltering always puts an
                // ArrayList<InfoObject> into values. Every row is rebound because the list may
                // have changed in size and order.
                mObjectAppsFiltered = (ArrayList<InfoObject>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return mObjectAppsFiltered.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder categoryHolder, int i) {
        final InfoObject ci = mObjectAppsFiltered.get(i);

        categoryHolder.txt_app_name.setText(ci.appname);

        // Starts from a bundled placeholder and asks BaseActivity for the real icon only when the
        // context is one; any other context keeps the placeholder.
        Drawable appIcon = mContext.getDrawable(np.NPFog.d(2139998075));
        if(mContext instanceof BaseActivity){
            appIcon = ((BaseActivity) mContext).getApplicationIcon(ci.packagename);
        }

        Glide.with(mContext)
                .load(appIcon)
                .into(categoryHolder.img_app_icon);

        // The listener is set again on every bind because holders are recycled; ci is captured per
        // bind, so a reused row opens the app it shows now.
        categoryHolder.allapps_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnOpenApp.openApp(ci.packagename);
            }
        });
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(np.NPFog.d(2139670474), viewGroup, false);

        return new CategoryHolder(itemView);
    }

    /**
     * When both fields point at one list, as after construction or an empty query, the second
     * clear empties what the first addAll filled, and the list ends with each app once. After a
     * non-empty query the shown list is separate, so it is refilled with every app until the
     * filter runs again.
     */
    public void updateAdapter(ArrayList<InfoObject> apps){
        mObjectApps.clear();
        mObjectApps.addAll(apps);
        mObjectAppsFiltered.clear();
        mObjectAppsFiltered.addAll(apps);
        notifyDataSetChanged();
    }

}
