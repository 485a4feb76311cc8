/*
 * Lists the regions from the customer's configuration for a region picker, optionally preceded by
 * a section of recently used regions. With n recent entries the rows are a header, the n recent
 * rows, a second header and then every region; with none, just the regions. Picking a region other
 * than the current one reports it to the callback and records it, with the time, in a per-customer
 * preference as JSON; picking the current one closes the picker. The constructor builds the region
 * list first, applying the debug region, and then loads the recent entries.
 */
package com.velrotor.reader.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.config.Region;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DebugPrefsUtil;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionViewHolder> {

    /**
     * Newest first; each entry carries only an id and a time, and the full region is looked up in
     * regions.
     */
    private ArrayList<Region> recentRegions = new ArrayList<>();
    private ArrayList<Region> regions = new ArrayList<>();
    /**
     * The most recent entries kept, from the config or integer resource y.
     */
    private final int recentCount;
    private final RegionPickerFragment.RegionPickerCallBack callback;
    private final VolatileResources resources;
    private final boolean isDarkTheme;
    private final String customer;
    /**
     * Suffixed with the customer, so each customer keeps its own recent list.
     */
    private final String recentRegionsKey = "com.velrotor.reader.recent_used_regions";
    /**
     * The regions array read from here is the array inside this object, so the debug edits below
     * change the config itself.
     */
    private final JSONObject config;

    private static final String TAG = "RegionAdapter";

    public RegionAdapter(RegionPickerFragment.RegionPickerCallBack callback) {
        resources = Application.getVolatileResources();
        this.callback = callback;
        isDarkTheme = UIHelper.isColorDark(resources.getColor(R.color.B));
        customer = UserConfig.getCustomer();
        config = AppConfig.getInstance().getConfiguration().getCustomerConfig(customer);
        recentCount = config.optInt("region_picker_show_recent_used_count", resources.getInteger(R.integer.y));

        JSONArray regionsJson = config.optJSONArray("regions");
        if (regionsJson != null) {
            final String debugRegionTitle = DebugPrefsUtil.getDebugRegionTitle();
            try {
                // With a debug title, a last entry of id 9999 is retitled, otherwise a new 9999
                // entry is appended; without one, a trailing 9999 entry is removed. Only the last
                // entry is checked.
                if (!TextUtils.isEmpty(debugRegionTitle)) { // debug region
                    // On an empty array, index -1 throws a JSONException that is logged, and no
                    // debug region is added.
                    final JSONObject lastRegion = regionsJson.getJSONObject(regionsJson.length() - 1);
                    if (lastRegion.optInt("id", 0) == 9999) {
                        lastRegion.put("title", debugRegionTitle);
                        lastRegion.put("titles", new JSONArray().put(debugRegionTitle));
                    } else {
                        final JSONObject region = new JSONObject();
                        region.put("id", 9999);
                        region.put("title", debugRegionTitle);
                        region.put("titles", new JSONArray().put(debugRegionTitle));
                        regionsJson.put(region);
                    }
                } else { // normal regions only
                    if (regionsJson.getJSONObject(regionsJson.length() - 1).optInt("id", 0) == 9999) {
                        regionsJson.remove(regionsJson.length() - 1);
                    }
                }
            } catch (JSONException e) {
                L.error(TAG, e.getMessage(), e);
            }


            // Entries that are not objects are skipped; a missing id reads as 0 and a missing
            // title or image URL as an empty string.
            for (int i = 0; i < regionsJson.length(); i++) {
                JSONObject regionJson = regionsJson.optJSONObject(i);
                if (regionJson != null) {
                    Region region = new Region(regionJson.optInt("id"),
                            regionJson.optString("title"),
                            regionJson.optString("image_url"));
                    regions.add(region);
                }

            }
        }

        loadRecentRegions();
    }

    /**
     * Maps a list position to a region; header positions are never passed here by
     * onBindViewHolder.
     */
    private Region getRegionAt(int position) {
        if (getItemViewType(position) == 1) {
            // Recent entries hold only id and time, so the full region with title and image is
            // looked up by id; an id no longer in the config gives null and the row is left empty.
            Region region = recentRegions.get(position - 1);
            for (Region targetRegion : regions) {
                if (targetRegion.getId() == region.getId()) {
                    return targetRegion;
                }
            }
        } else {
            if (recentRegions.size() > 0) {
                // With 3 recent entries, position 5 is the first region: 5 - 2 - 3 = 0, skipping
                // two headers and three recent rows.
                return regions.get(position - 2 - recentRegions.size());
            } else {
                return regions.get(position);
            }
        }
        return null;
    }

    private void saveRecentRegion(Region record) {
        if (config.optBoolean("region_picker_show_recent_used", resources.getBoolean(R.bool.V))) {
            // Removing first keeps one entry per region, which relies on Region equality; the new
            // record then goes first, as the newest.
            recentRegions.remove(record);
            recentRegions.add(0, record);
            int size = recentRegions.size();

            // The sort puts the newest first, so the last entry dropped is the oldest; only one is
            // dropped per call, which is enough because one was added.
            if (size > recentCount) {
                Collections.sort(recentRegions, new RegionTimeComparator());
                recentRegions.remove(recentRegions.size() - 1);
            }

            // Stored as an object keyed by id, so each id is saved once.
            JSONObject savedRegions = new JSONObject();
            for (Region r : recentRegions) {
                try {
                    JSONObject regionData = new JSONObject();
                    regionData.put("id", r.getId());
                    regionData.put("time", r.getTime());
                    savedRegions.put(r.getId() + "", regionData);
                } catch (JSONException e) {
                    L.error(TAG, e.getMessage(), e);
                }
            }
            ReaderPreferenceUtilities.putString(recentRegionsKey + "." + customer, savedRegions.toString());
            L.debug(TAG, "Saved recent regions: " + savedRegions.toString());
            // The recent section may change size, which shifts every region row.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the section headers; 3 recent and 10 regions give 15 rows.
        int recentSize = recentRegions.size();
        if (recentSize > 0) {
            return regions.size() + recentSize + 2;
        } else {
            return regions.size();
        }
    }

    /**
     * 0 is a section header, 1 a recent row and 2 a region row; without recent entries every row
     * is 2.
     */
    public int getItemViewType(int position) {
        int recentSize = recentRegions.size();
        if (recentSize > 0 && (position == 0 || position == recentSize + 1)) {
            return 0;
        } else if (recentSize > 0 && position > 0 && position < recentSize + 1) {
            return 1;
        }
        return 2;
    }

    /**
     * Gives the index of the current region only when there is no recent section; otherwise, or if
     * not found, it gives 0.
     */
    public int getCurrentPosition() {
        if (recentRegions.size() == 0) {
            final int count = regions.size();
            for (int i = 0; count > i; i++) {
                if (regions.get(i).getId() == getCurrentRegionId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    protected int getCurrentRegionId() {
        return UserConfig.getRegionId(customer);
    }

    protected void loadRecentRegions() {
        if (config.optBoolean("region_picker_show_recent_used", resources.getBoolean(R.bool.V))) {
            // Reads the JSON saved by saveRecentRegion, defaulting to an empty object.
            final String jsonString = ReaderPreferenceUtilities.getString(recentRegionsKey + "." + customer, "{}");
            try {
                final JSONObject savedRegions = new JSONObject(jsonString);
                for (Iterator<String> iter = savedRegions.keys(); iter.hasNext(); ) {
                    // A malformed entry is logged and skipped without stopping the rest; ids no
                    // longer in the config are kept and bind as empty rows.
                    try {
                        final JSONObject regionObject = savedRegions.getJSONObject(iter.next());
                        recentRegions.add(new Region(regionObject.getInt("id"), regionObject.getLong("time")));
                    } catch (JSONException e) {
                        L.error(TAG, e.getMessage(), e);
                    }
                }
                //Sort by recent used
                Collections.sort(recentRegions, new RegionTimeComparator());
            } catch (JSONException e) {
                L.error(TAG, e.getMessage(), e);
            }
        }
    }


    @Override
    public void onBindViewHolder(final RegionViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // Position 0 is the recent header with label V2; the other header, before all regions,
            // uses label b.
            if (position == 0) {
                holder.labelView.setText(R.string.V2);
            } else {
                holder.labelView.setText(R.string.b);
            }
            return;
        }
        final Region region = getRegionAt(position);
        if (region == null) {
            // A recycled row keeps nothing of the region it showed before.
            holder.imageView.setVisibility(View.GONE);
            holder.nameView.setText("");
            holder.container.setOnClickListener(null);
            return;
        }
        //Use image if the URL to imageUrl is set and has a valid length.
        if (!TextUtils.isEmpty(region.getImageUrl())) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            Glide.with(Application.getAppContext()).load(region.getImageUrl()).into(holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);

            String title = region.getTitle().trim();
            holder.nameView.setText(title);
        }

        // The current region is highlighted in the plain list, or in the recent section only, so
        // its row among all regions stays plain when a recent section is shown.
        if (region.getId() == getCurrentRegionId() && (recentRegions.size() == 0 || getItemViewType(position) == 1)) {
            holder.container.setBackgroundColor(resources.getColor(R.color.B));
            holder.nameView.setTextColor(isDarkTheme ? (Color.WHITE) : (Color.BLACK));
        } else {
            holder.container.setBackgroundResource(R.drawable.S);
            holder.nameView.setTextColor(resources.getColor(R.color.g));
        }

        // With a null callback taps do nothing; a new region is reported before it is recorded
        // with the current time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (callback != null) {
                    if (region.getId() != getCurrentRegionId()) {
                        callback.onRegionSelected(region.getId(), region.getTitle());
                        final long timestamp = System.currentTimeMillis();
                        final Region record = new Region(region.getId(), timestamp);
                        saveRecentRegion(record);
                    } else {
                        callback.onPickerClosed();
                    }
                }
            }
        });
    }

    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Type 0 uses header layout V1; recent and region rows share layout W1.
            if (viewType == 0) {
                itemView = inflater.inflate(R.layout.V1, parent, false);
            } else {
                itemView = inflater.inflate(R.layout.W1, parent, false);
            }


        return new RegionViewHolder(itemView);
    }

    /**
     * Header rows use only labelView and region rows the other three views; views missing from a
     * layout are null.
     */
    public class RegionViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView labelView;
        LinearLayout container;

        public RegionViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.I3);
            nameView = itemView.findViewById(R.id.J3);
            container = itemView.findViewById(R.id.K3);
            labelView = itemView.findViewById(R.id.H3);

        }

    }

    /**
     * Orders regions by time, newest first; a null on either side counts as equal.
     */
    public static class RegionTimeComparator implements Comparator<Region> {

        public int compare(final Region o1, final Region o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }
            // For times 100 and 200 the difference is 100, so 1 is returned and the time-100
            // region goes after the time-200 one.
            final long difference = o2.getTime() - o1.getTime();
            if (difference < 0) {
                return -1;
            } else if (difference > 0) {
                return 1;
            }
            return 0;
        }
    }


}
