/*
 * Turns a kiosk configuration into the ordered pages of a view pager and creates the fragment for
 * each page on demand. The constructor copies the arguments and decides whether the issues show as
 * one grid page. It then reads tab definitions with parseTabs, and buildPageTypes fills tabTypes,
 * the list that maps each page position to one of the type constants. getCount, getPageTitle,
 * getProvisionalIndex and getItem all read that list. Issue pages get the RSS and video items that
 * fall on their publication date, and the archive page gets the issues not already shown on their
 * own pages. setSelectedPosition stores the current page, which onPageSelected and
 * notifyNeighbourContent then use to update the toolbar, the header and the neighbouring
 * fragments.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.audio.ui.KioskAudioUniverseFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.Provisional;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.model.config.Tab;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.base.utils.android.AudioConfiguration;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.RegionPickerFragment;
import com.velrotor.reader.ui.YoutubeContentItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getRegisteredFragment, inherited from KioskFragmentAdapter, returns the fragment already created
 * for a position; callers here treat a null result as no fragment yet and skip it.
 */
public class KioskFragmentPagerAdapter extends KioskFragmentAdapter {

    protected final VolatileResources resources;
    protected KioskActivity activity;

    // Configuration from Arguments
    private final KioskActivity.KioskFragmentPagerAdapterArguments arguments;

    /**
     * Tab definitions keyed by page position. parseTab moves a tab to the next free key when
     * indexes collide, and buildPageTypes rewrites a tab's index when it appends the tab at the
     * end.
     */
    protected SparseArray<Tab> tabs;

    /**
     * Page type codes stored in tabTypes. getItem and getPageTitle branch on them, and
     * getProvisionalIndex treats only typeIssue and typeArchive as pages backed by an issue.
     */
    public final int typeRegionPicker = 0;
    public final int typeIssue = 1;
    public final int typeTab = 2;
    public final int typeArchive = 3;
    public final int typeNarratedArticle = 4;
    public final int typeAudio = 5;

    protected int selectedPosition = 0;
    protected boolean hasRegionPicker = false;
    /**
     * Header height taken from the arguments; every page fragment receives it under the key
     * off_set_to_first_item.
     */
    protected int offsetToFirstItem;

    protected final JSONObject config;
    protected final boolean sectionsUnderCoverCard;
    protected final boolean hasNarratedArticle;
    protected final boolean hasAudio;

    protected boolean showTeaserCards;
    protected boolean showAsGrid;
    /**
     * Titles stored for this configuration's id; they are passed to the grid and archive pages.
     */
    protected final String[] titles;
    protected ProvisionalKt.ProvisionalItem demoProvisional;

    /**
     * Page type for each pager position, built by buildPageTypes; its size is the page count.
     */
    protected ArrayList<Integer> tabTypes;
    protected List<ProvisionalKt.ProvisionalItem> provisionalItems;
    protected List<FullRSS> rssItems = new ArrayList<>();
    protected List<YoutubeContentItem> youtubeItems = new ArrayList<>();

    public KioskFragmentPagerAdapter(
        FragmentManager fragmentManager,
        KioskActivity.KioskFragmentPagerAdapterArguments arguments,
        KioskActivity activity
    ) {
        super(fragmentManager);
        this.activity = activity;
        this.arguments = arguments;
        config = arguments.config;
        hasRegionPicker = arguments.hasRegions;
        provisionalItems = arguments.provisionalItems;
        showTeaserCards = arguments.showTeaserCards;
        rssItems = arguments.rssItems;
        youtubeItems = arguments.youtubeItems;
        offsetToFirstItem = arguments.headerHeight;
        selectedPosition = arguments.currentPosition;
        demoProvisional = arguments.demoProvisional;
        sectionsUnderCoverCard = arguments.showSectionsUnderCover;
        hasNarratedArticle = arguments.hasAudio;
        hasAudio = arguments.showArchive;
        titles = UserConfig.getTitles(config.optString("id"));
        // A true "tab_layout" always disables the single grid page. Otherwise the grid is used
        // only without teaser cards, no RSS item shares a publication date with an issue, and
        // at least one issue exists.
        showAsGrid = config.optBoolean("tab_layout") ? false : (!showTeaserCards && !hasMatchingRssItems() && provisionalItems.size() > 0);

        // resources must be set before parseTabs, because parseTab reads its defaults from it.
        // parseTabs must run before buildPageTypes, which places the parsed tabs among the issue
        // pages.
        resources = Application.getVolatileResources();
        parseTabs();
        buildPageTypes();
    }

    /**
     * Collects the RSS items for one issue page: those whose date-time string is at or after
     * fromDate and strictly before toDate. The strings are compared as plain text, so the bounds
     * hold only when the text order of dates matches their time order. The result is empty when
     * show_rss is off, in the configuration or in the resource default, and when the list is null.
     */
    private ArrayList filterRssItems(List<FullRSS> rssItems, String fromDate, String toDate) {
        ArrayList filtered = new ArrayList();
        if (config.optBoolean("show_rss", resources.getBoolean(R.bool.show_rss))) {
            // Cutting fromDate at its first space drops any time part. A same-day item then sorts
            // at or after it, whatever its time, because a string compares before any longer
            // string it is a prefix of.
            int firstSpace = fromDate.indexOf(' ');
            if (firstSpace > 0) {
                fromDate = fromDate.substring(0, firstSpace);
            }

            if (rssItems != null) {
                Iterator iterator = rssItems.listIterator();

                while(iterator.hasNext()) {
                    FullRSS item = (FullRSS)iterator.next();
                    String publicationDate = item.getDateTime();
                    int beforeFromDate = fromDate.compareTo(publicationDate);
                    int beforeToDate = toDate.compareTo(publicationDate);
                    // A compareTo result of zero or less means fromDate is not after the item, and
                    // a result above zero means toDate is after it. The upper bound is therefore
                    // exclusive, and an item dated exactly on the newer issue falls to that
                    // issue's page.
                    if (beforeFromDate <= 0 && beforeToDate > 0) {
                        filtered.add(item);
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Keeps the videos whose date equals the issue's publication date exactly, after that date is
     * cut at its first space. If showDefaultYoutubeItem is set, nothing matched and the
     * show_default_youtube_item resource is true, the first video of the whole list is added
     * instead. A null or empty list gives an empty result.
     */
    private ArrayList filterYoutubeItems(List<YoutubeContentItem> youtubeItems, String publicationDate, boolean showDefaultYoutubeItem) {
        ArrayList filtered = new ArrayList();
        int firstSpace = publicationDate.indexOf(' ');
        if (firstSpace > 0) {
            publicationDate = publicationDate.substring(0, firstSpace);
        }

        if (youtubeItems != null && youtubeItems.size() > 0) {

            Iterator iterator = youtubeItems.iterator();
            while(iterator.hasNext()) {
                YoutubeContentItem item = (YoutubeContentItem) iterator.next();
                String pubDate = item.getDate();

                if (publicationDate == null || publicationDate.equals(pubDate)) {
                    filtered.add(item);
                }
            }

            if (showDefaultYoutubeItem && filtered.size() == 0 && Application.getVolatileResources().getBoolean(R.bool.show_default_youtube_item)) {
                filtered.add(youtubeItems.get(0));
            }
        }
        return filtered;
    }

    /**
     * Reports whether any issue's publication date exactly equals any RSS item's date-time,
     * checking every pair. It returns false when either list is null or empty. The constructor
     * uses it to keep the single grid page off when RSS items line up with issues.
     */
    private boolean hasMatchingRssItems() {
        if (provisionalItems != null && provisionalItems.size() > 0 && rssItems != null && rssItems.size() > 0) {
            Iterator provisionalIterator = provisionalItems.iterator();
            while(provisionalIterator.hasNext()) {
                ProvisionalKt.ProvisionalItem provisional = (ProvisionalKt.ProvisionalItem)provisionalIterator.next();
                Iterator rssIterator = rssItems.iterator();

                while(rssIterator.hasNext()) {
                    FullRSS rss = (FullRSS)rssIterator.next();
                    if (provisional.getPublicationDate().equals(rss.getDateTime())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onPageDragStarted() {
        if (hasRegionPicker) {
            if (selectedPosition > 0) {
                activity.showSolidToolbarIfScrolled();
            }
        } else {
            activity.showSolidToolbarIfScrolled();
        }
    }

    @Override
    public List<ProvisionalKt.ProvisionalItem> getProvisionalItems() {
        return this.provisionalItems;
    }

    @Override
    public void onPageSelected() {
        notifyNeighbourContent();
        NotifyKioskContent currentContent = (NotifyKioskContent) getRegisteredFragment(selectedPosition);
        if (currentContent != null) {
            currentContent.notifyCurrent();
        }
        if (hasRegionPicker) {
            if (selectedPosition == 0) {
                if (currentContent instanceof RegionPickerFragment) {
                    activity.makeToolbarSolid();
                    activity.collapseHeader(false);
                }
            } else {
                activity.collapseHeader(true);
            }
        } else {
            activity.collapseHeader(true);
        }
    }

    @Override
    public void setSelectedPosition(int position) {
        // The selected position is stored here, and notifyNeighbourContent and onPageSelected use it
        // afterwards.
        selectedPosition = position;
    }

    /**
     * Builds one Tab from a tab object and stores it under its page position. The index defaults
     * to 100, which lies past the end unless there are more than 100 pages, so such a tab is
     * appended. archive, title_picker and show_sections_under_cover_card fall back first to the
     * top-level config and then to the resource default. show_rss, show_video and the related
     * fields default to false or empty.
     */
    protected void parseTab(JSONObject tab) {
        int id = tab.optInt("index", 100);

        // Offset
        if (hasNarratedArticle) {
            // When a narrated-article page exists, every tab index moves up by one, because
            // buildPageTypes inserts that page before it places the tabs.
            id++;
        }

        String title = tab.optString("title", resources.getString(R.string.kiosk_tab_title));

        String[] titles = JSONHelper.toStringArray(tab.optJSONArray("titles"));

        // A taken key moves the tab to the next free one. If two tabs both ask for index 3, the
        // second is stored under 4, or under 5 when 4 is also taken.
        while (tabs.get(id) != null) {
            id++;
        }

        Tab t = new Tab(id, title, titles);

        t.setArchive(tab.optBoolean("archive", config.optBoolean("archive", resources.getBoolean(R.bool.archive))));

        t.setShowSectionsUnderCoverCard(tab.optBoolean("show_sections_under_cover_card", config.optBoolean("show_sections_under_cover_card", resources.getBoolean(R.bool.show_sections_under_cover_card))));

        t.setCount(tab.optInt("count"));

        t.setTitlePicker(tab.optBoolean("title_picker", config.optBoolean("title_picker", resources.getBoolean(R.bool.title_picker))));

        t.setShowRss(tab.optBoolean("show_rss"));

        t.setShowVideo(tab.optBoolean("show_video"));

        t.setRelatedOnly(tab.optBoolean("related_only"));

        t.setRelatedTags(tab.optString("related_tags"));

        t.setRelatedMatchTags(tab.optString("related_match_tags"));

        t.setRelatedTagsMode(tab.optString("related_tags_mode"));

        tabs.put(id, t);
    }

    /**
     * Parses each object in the data's tabs array in array order. A missing or empty array, and
     * any entry that is not an object, is skipped.
     */
    protected void parseTabs(JSONObject data) {
        JSONArray tabs = data.optJSONArray("tabs");
        if (tabs != null && tabs.length() > 0) {
            for (int j = 0; j < tabs.length(); j++) {
                JSONObject tab = tabs.optJSONObject(j);
                if (tab != null) {
                    parseTab(tab);
                }
            }
        }
    }

    /**
     * Fills tabTypes in a fixed order: the region picker, then issue pages ending in an archive
     * page, then the narrated-article page inserted near the front, then the configured tabs at
     * their indexes, and the audio page last. For example, with no region picker and no grid,
     * three columns and five issues give issue, issue, archive; a tab with index 1 then makes the
     * list issue, tab, issue, archive.
     */
    protected void buildPageTypes() {
        tabTypes = new ArrayList<>();

        int phoneColumns = Application.getVolatileResources().getInteger(R.integer.kiosk_issue_tab_count);
        int tabletColumns = (showTeaserCards) ? Application.getVolatileResources().getInteger(R.integer.kiosk_issue_tab_count_teaser_cards) : Application.getVolatileResources().getInteger(R.integer.kiosk_issue_tab_count);
        // The grid mode uses one page. Otherwise the page count depends on the device, and on
        // tablets it also depends on the teaser cards.
        int noColumns = (showAsGrid) ? 1 : (Screen.isTablet()) ? tabletColumns : phoneColumns;

        // limit the noColumns to number of provisional item
        int provItemsSize = provisionalItems.size();
        // The page count is capped at the number of issues. With no issues there are no issue or
        // archive pages at all, and with one issue the single page is the archive.
        if (noColumns > provItemsSize) {
            noColumns = provItemsSize;
        }

        // Regionpicker
        if (hasRegionPicker) {
            tabTypes.add(typeRegionPicker);
        }

        // Issue/archive
        if (showAsGrid) {
            tabTypes.add(typeIssue);
        } else {
            // Every page but the last in this run is an issue page; the last is the archive, which
            // holds the remaining issues.
            for (int i = 0; i < noColumns; i++) {
                if (i < noColumns - 1) {
                    tabTypes.add(typeIssue);
                } else {
                    tabTypes.add(typeArchive);
                }
            }
        }

        if (hasNarratedArticle) {
            int index = hasRegionPicker ? 2 : 1;
            // Goes right after the first issue page, or last when there are no issues.
            tabTypes.add(Math.min(index, tabTypes.size()), typeNarratedArticle);
        }

        // Tabs
        if (tabs != null) {
            // SparseArray.valueAt walks keys in ascending order, so lower indexes are inserted
            // first. An index inside the list shifts the later pages right. A tab whose index is
            // past the end is appended and its index is rewritten to the position it actually got,
            // which is the value getItem and getPageTitle match on.
            for (int i = 0; i < tabs.size(); i++) {
                Tab tab = tabs.valueAt(i);
                if (tab.getIndex() < tabTypes.size()) {
                    tabTypes.add(tab.getIndex(), typeTab);
                } else {
                    // Add at end
                    if (tabTypes.add(typeTab)) {
                        tab.setIndex(tabTypes.size() - 1);
                    }
                }
            }
        }

        // The audio page always goes last, after the tabs.
        if (hasAudio) {
            tabTypes.add(typeAudio);
        }
    }

    /**
     * Starts a fresh tab map. If the user's stored region id is above zero, the tabs of the
     * matching region are parsed first, and then the top-level tabs. Region tabs therefore claim
     * their indexes first, and a top-level tab with the same index moves to the next free key.
     */
    protected void parseTabs() {
        tabs = new SparseArray<>();

        // Check for a matching region id
        int regionID = UserConfig.getRegionId(config.optString("id"));
        if (regionID > 0) {
            JSONArray regions = config.optJSONArray("regions");
            if (regions != null) {
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject cRegion = regions.optJSONObject(i);
                    if (cRegion != null && regionID == cRegion.optInt("id")) {
                        parseTabs(cRegion);
                    }
                }
            }
        }

        parseTabs(config);
    }

    /**
     * Packs an issue page's arguments: the issue, the demo issue, its filtered RSS and video
     * lists, the header offset, whether this is the newest issue, and the page position.
     */
    protected Bundle createIssueBundle(ProvisionalKt.ProvisionalItem pi, ArrayList filteredRSSItems, ArrayList filteredYoutubeItems, boolean isFirstItem, int position) {
        Bundle args = new Bundle();
        args.putSerializable("provisional_id_content", pi);
        args.putSerializable("demo_provisional_id_content", demoProvisional);
        args.putSerializable("rss_items", filteredRSSItems);
        args.putSerializable("youtube_items", filteredYoutubeItems);
        args.putInt("off_set_to_first_item", offsetToFirstItem);
        args.putBoolean("is_first_kiosk_tab", isFirstItem);
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", sectionsUnderCoverCard);
        args.putBoolean("extra_load_cover_image_on_tab_selection", config.optBoolean("load_cover_image_on_tab_selection"));
        args.putInt("position", position);
        return args;
    }

    /**
     * Builds the arguments for a grid page that lists issues. Both issue lists are copied into new
     * ArrayLists before they are stored. The initial count is written only when it is above zero,
     * so the archive page, which passes -1, leaves that key absent.
     */
    protected Bundle createArchiveBundle(String[] titles, List<ProvisionalKt.ProvisionalItem> provisionalItems, List<ProvisionalKt.ProvisionalItem> excludeProvisionalItems, boolean enableArchive, ProvisionalKt.ProvisionalItem demoProvisional, boolean sectionsUnderCoverCard, int initialProvisionalCount, int position) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvisional);
        args.putBoolean("com.velrotor.areader.enable_archive", enableArchive);
        args.putBoolean("extra_load_cover_image_on_tab_selection", config.optBoolean("load_cover_image_on_tab_selection"));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", sectionsUnderCoverCard);
        if (initialProvisionalCount > 0) {
            args.putInt("com.velrotor.areader.initial_provisional_count", initialProvisionalCount);
        }
        args.putInt("extra_position", position);
        if (provisionalItems != null) {
            args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list", new ArrayList<>(provisionalItems));
        }

        if (excludeProvisionalItems != null) {
            args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals", new ArrayList<>(excludeProvisionalItems));
        }
        args.putInt("off_set_to_first_item", offsetToFirstItem);

        return args;
    }

    /**
     * Builds the arguments for a configured tab page. The related settings are written even when
     * they are empty strings; the initial count is written only when it is above zero.
     */
    protected Bundle createTabBundle(String[] titles, boolean enableArchive, Provisional demoProvisional, boolean sectionsUnderCoverCard, int initialProvisionalCount, int position, boolean showRelated, String relatedTags, String relatedMatchTags, String relatedTagsMode) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvisional);
        args.putBoolean("com.velrotor.areader.enable_archive", enableArchive);
        args.putBoolean("extra_load_cover_image_on_tab_selection", config.optBoolean("load_cover_image_on_tab_selection"));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", sectionsUnderCoverCard);
        args.putBoolean("com.velrotor.areader.show_related", showRelated);
        if (initialProvisionalCount > 0) {
            args.putInt("com.velrotor.areader.initial_provisional_count", initialProvisionalCount);
        }
        args.putInt("extra_position", position);
        args.putString("related_tags", relatedTags);
        args.putString("related_match_tags", relatedMatchTags);
        args.putString("related_tags_mode", relatedTagsMode);
        args.putInt("off_set_to_first_item", offsetToFirstItem);
        return args;
    }

    /**
     * Adds the content_adapter_class name from the configuration to the arguments only when it is
     * non-empty, then creates the fragment.
     */
    protected KioskContentFragment createContentFragment(Bundle args) {
        String adapter = config.optString("content_adapter_class");
        if (!TextUtils.isEmpty(adapter)) {
            args.putString("extra_content_adapter_class", adapter);
        }
        return KioskContentFragment.newInstance(args);
    }

    protected KioskGridFragment createGridFragment(Bundle arguments) {
        return KioskGridFragment.newInstance(arguments);
    }

    protected KioskTitleFragment createTitleFragment(Bundle arguments) {
        return KioskTitleFragment.newInstance(arguments);
    }

    /**
     * Maps an issue or archive page to an index in provisionalItems by counting the issue pages
     * before it. Any other page type, or a negative position, gives -1. For example, with the
     * pages region picker, issue, narrated article, issue, archive, position 3 gives 1 and
     * position 4 gives 2. For the archive, that number is how many issues already have their own
     * pages. A position at or past getCount makes the list lookup throw.
     */
    public int getProvisionalIndex(int position) {
        if (position >= 0 && (tabTypes.get(position) == typeIssue || tabTypes.get(position) == typeArchive)) {
            int indexes = position;

            for (int i = 0; i < position; i++) {
                if (tabTypes.get(i) != typeIssue) {
                    indexes--;
                }
            }

            return indexes;
        } else {
            return -1;
        }
    }

    /**
     * Tells the fragments on either side of the selected page that they are neighbours. At
     * position 0 only the right one is told, and not even that one when position 0 is the region
     * picker. A position with no created fragment gives null and is skipped. A created fragment
     * that does not implement NotifyKioskContent would make the cast throw.
     */
    public void notifyNeighbourContent() {
        NotifyKioskContent rightFragment = (NotifyKioskContent) getRegisteredFragment(selectedPosition + 1);

        if (selectedPosition == 0) {
            if (!hasRegionPicker) {
                if (rightFragment != null) {
                    rightFragment.notifyNeighbour();
                }
            }
        } else {
            NotifyKioskContent leftFragment = (NotifyKioskContent) getRegisteredFragment(selectedPosition - 1);
            if (leftFragment != null) {
                leftFragment.notifyNeighbour();
            }
            if (rightFragment != null) {
                rightFragment.notifyNeighbour();
            }
        }
    }

    @Override
    public int getCount() {
        return tabTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Integer type = tabTypes.get(position);
        if (type == typeRegionPicker) {
            return resources.getString(R.string.kiosk_tab_regions);
        } else if (type == typeArchive) {
            return resources.getString(R.string.kiosk_tab_archive);
        } else if (type == typeIssue) {
            if (showAsGrid) {
                return resources.getString(R.string.kiosk_tab_title);
            } else {
                int provIndex = getProvisionalIndex(position);

                String today = DateHelper.getToday();
                String yesterday = DateHelper.getYesterday();
                String tomorrow = DateHelper.getTomorrow();

                ProvisionalKt.ProvisionalItem pi = provisionalItems.get(provIndex);
                String issuePublicationDate = pi.getPublicationDate();

                if (today.equals(issuePublicationDate)) {
                    return resources.getString(R.string.today);
                } else if (yesterday.equals(issuePublicationDate)) {
                    return resources.getString(R.string.yesterday);
                } else if (tomorrow.equals(issuePublicationDate)) {
                    return resources.getString(R.string.tomorrow);
                } else {
                    return pi.getFormattedPublicationDate();
                }
            }
        } else if (type == typeTab) {
            for (int i = 0; i < tabs.size(); i++) {
                Tab t = tabs.valueAt(i);
                if (t.getIndex() == position) {
                    return t.getTitle();
                }
            }
            return resources.getString(R.string.kiosk_tab_title);
        } else if (type == typeNarratedArticle) {
            return resources.getString(R.string.kiosk_tab_narrated_articles);
        } else if (type == typeAudio) {
            return resources.getString(R.string.kiosk_tab_audio);
        } else {
            return resources.getString(R.string.kiosk_tab_title);
        }
    }

    @Override
    public float getPageWidth(int position) {
        if (hasRegionPicker && position == 0 && Screen.isTablet()) {
            return .33f;
        } else {
            return super.getPageWidth(position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;

        Integer type = tabTypes.get(position);
        if (type == typeRegionPicker) {
            f = RegionPickerFragment.newInstance();
        } else if (type == typeNarratedArticle) {
            // The narrated-article page takes its customer and catalog from the first issue, so it
            // needs at least one issue in provisionalItems.
            ProvisionalKt.ProvisionalItem provisional = provisionalItems.get(0);
            f = KioskNarratedArticleFragment.Companion.newInstance(provisional.getCustomer(), provisional.getCatalog(), position);
        } else if (type == typeAudio) {
            AudioConfiguration conf = AppConfigExtensionsKt.getAudioConfiguration(AppConfig.getInstance());
            f = KioskAudioUniverseFragment.Companion.newInstance(conf.getUniverseId(), conf.getUniverseTitle());
        } else if (type == typeArchive) {
            // The archive excludes the issues already shown on issue pages. With two issue pages
            // before it, provIndex is 2, so items 0 and 1 are excluded.
            ArrayList<ProvisionalKt.ProvisionalItem> provisionalItemArrayList = new ArrayList<>();
            int provIndex = getProvisionalIndex(position);
            if (0 <= provIndex && provIndex < provisionalItems.size()) {
                for (int i = 0; i < provIndex; i++) {
                    provisionalItemArrayList.add(provisionalItems.get(i));
                }
            }

            // The archive shows the demo issue only when all three hold: the archive is the sole
            // page besides an optional region picker, demo_issue is on, and the demo catalog has
            // not been downloaded. KioskGridAdapter sets that preference when the demo card is
            // removed.
            boolean showOnlyDemoContent = (getCount() == (hasRegionPicker ? 2 : 1)) &&
                    (config.optBoolean("demo_issue", resources.getBoolean(R.bool.demo_issue)) &&
                            !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false));

            Bundle args = createArchiveBundle(titles, provisionalItems, provisionalItemArrayList,
                    config.optBoolean("archive", resources.getBoolean(R.bool.archive)),
                    (showOnlyDemoContent ? demoProvisional : null), sectionsUnderCoverCard, -1, position);

            f = createGridFragment(args);
        } else if (type == typeIssue) {
            if (showAsGrid) {
                // In grid mode the single issue page lists every issue and excludes none. It
                // starts with the configured count, or 14 by default, and shows the demo issue
                // whenever demo_issue is on and the demo catalog has not been downloaded.
                boolean showDemoIssue = (config.optBoolean("demo_issue", resources.getBoolean(R.bool.demo_issue)) &&
                        !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false));

                int initialProvisionalCount = config.optInt("count", 14);
                Bundle args = createArchiveBundle(titles, provisionalItems, null, config.optBoolean("archive", resources.getBoolean(R.bool.archive)),
                        (showDemoIssue ? demoProvisional : null), sectionsUnderCoverCard, initialProvisionalCount, position);
                KioskGridFragment ktf = createGridFragment(args);
                ktf.setTitle(Application.getVolatileResources().getString(R.string.kiosk_tab_title));

                f = ktf;
            } else {
                int provIndex = getProvisionalIndex(position);
                int prevProvIndex = -1;

                // Walks back to the nearest earlier page that is backed by an issue; its issue is
                // the next newer one, because issue pages take provisionalItems in order. If no
                // such page exists, prevProvIndex ends at -1.
                for (int i = position - 1; i >= 0; i--) {
                    prevProvIndex = getProvisionalIndex(i);

                    if (prevProvIndex >= 0) {
                        break;
                    }
                }

                String today = DateHelper.getToday();
                String yesterday = DateHelper.getYesterday();
                String tomorrow = DateHelper.getTomorrow();

                ProvisionalKt.ProvisionalItem pi = provisionalItems.get(provIndex);
                String publicationDate = pi.getPublicationDate();

                String nextPublicationDate;
                // The newer issue's date is the exclusive upper bound for this page's RSS items.
                // The newest issue uses a fixed far-future string instead, so it keeps every later
                // item.
                if (0 <= prevProvIndex) {
                    nextPublicationDate = this.provisionalItems.get(prevProvIndex).getPublicationDate();
                } else {
                    nextPublicationDate = "4000-01-01";
                }

                ArrayList filteredRSSItems = this.filterRssItems(this.rssItems, publicationDate, nextPublicationDate);
                // Only the newest issue, index 0, may fall back to a default video and is flagged
                // as the first kiosk tab.
                ArrayList filteredYoutubeItems = this.filterYoutubeItems(this.youtubeItems, publicationDate, provIndex == 0);
                Bundle args = this.createIssueBundle(pi, filteredRSSItems, filteredYoutubeItems, provIndex == 0, position);

                // In either branch the fragment's title follows the same today, yesterday,
                // tomorrow or formatted-date rule as getPageTitle.
                if (Application.isDebuggable()) {
                    f = this.createContentFragment(args);
                    if (today.equals(publicationDate)) {
                        ((KioskContentFragment)f).setTitle(Application.getVolatileResources().getString(R.string.today));
                    } else if (yesterday.equals(publicationDate)) {
                        ((KioskContentFragment)f).setTitle(Application.getVolatileResources().getString(R.string.yesterday));
                    } else if (tomorrow.equals(publicationDate)) {
                        ((KioskContentFragment)f).setTitle(Application.getVolatileResources().getString(R.string.tomorrow));
                    } else {
                        ((KioskContentFragment)f).setTitle(pi.getFormattedPublicationDate());
                    }
                } else {
                    f = this.createContentFragment(args);
                    if (today.equals(publicationDate)) {
                        ((KioskContentFragment)f).setTitle(Application.getVolatileResources().getString(R.string.today));
                    } else if (yesterday.equals(publicationDate)) {
                        ((KioskContentFragment)f).setTitle(Application.getVolatileResources().getString(R.string.yesterday));
                    } else if (tomorrow.equals(publicationDate)) {
                        ((KioskContentFragment)f).setTitle(Application.getVolatileResources().getString(R.string.tomorrow));
                    } else {
                        ((KioskContentFragment)f).setTitle(pi.getFormattedPublicationDate());
                    }
                }
            }
        } else {
            // Any type other than typeTab that reaches this point is unknown and fails at once.
            if (type != typeTab) {
                throw new RuntimeException("No tab for type " + type + " on position " + position);
            }

            Tab t = null;

            // The tab is found by the index buildPageTypes settled on; a position with no matching
            // tab throws.
            for (int i = 0; i < tabs.size(); i++) {
                Tab tab = tabs.valueAt(i);
                if (tab.getIndex() == position) {
                    t = tab;
                    break;
                }

            }

            if (t == null) {
                throw new RuntimeException("No tab for type " + type + " on position " + position);
            }

            // A title-picker tab gets a title fragment without related filtering. A tab that shows
            // neither RSS nor video gets a grid fragment with its related settings. Any other tab
            // becomes a content fragment holding copies of the full RSS and video lists, not
            // filtered by date.
            if (t.isTitlePicker()) {
                KioskGridFragment ktf = this.createTitleFragment(this.createTabBundle(t.getTitles(), t.isArchive(), null, t.isShowSectionsUnderCoverCard(), t.getCount(), position, false, "", "", ""));
                ktf.setTitle(t.getTitle());
                f = ktf;
            } else if (!t.isShowRss() && !t.isShowVideo()) {
                Bundle args = this.createTabBundle(t.getTitles(), t.isArchive(), null, t.isShowSectionsUnderCoverCard(), t.getCount(), position, t.isRelatedOnly(), t.getRelatedTags(), t.getRelatedMatchTags(), t.getRelatedTagsMode());
                KioskGridFragment gridFragment = createGridFragment(args);
                gridFragment.setTitle(t.getTitle());
                f = gridFragment;
            } else {
                Bundle args = new Bundle();
                if (t.isShowRss()) {
                    args.putSerializable("rss_items", new ArrayList<>(rssItems));
                }

                if (t.isShowVideo()) {
                    args.putSerializable("youtube_items", new ArrayList<>(youtubeItems));
                }

                args.putInt("off_set_to_first_item", offsetToFirstItem);
                args.putInt("position", position);
                f = createContentFragment(args);
            }
        }

        // These three page types are built by their own factories, so the header offset is added
        // to whatever arguments they already hold, or to a new bundle.
        if (type == typeRegionPicker || type == typeNarratedArticle || type == typeAudio) {
            Bundle args = f.getArguments() != null ? f.getArguments() : new Bundle();
            args.putInt("off_set_to_first_item", offsetToFirstItem);
            f.setArguments(args);
        }

        return f;
    }

}
