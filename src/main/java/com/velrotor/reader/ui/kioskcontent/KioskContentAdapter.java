package com.velrotor.reader.ui.kioskcontent;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.dfp.DfpKioskHelper;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewHolder;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel_Factory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The cards of one kiosk tab, top to bottom: the front page (or its cover image card with
 * the top story, with the section pages under it when asked for), the demo issue, an ad, the
 * supplements, the teasers (a list card per category on phones, a card per teaser on tablets),
 * the RSS feed, the videos, a web page and the podcasts. The cards after the front page other than
 * RSS and videos show on the first issue tab only (showTeaserCards).
 *
 * Settings of the kiosk's configuration (resource default in brackets): cover_image_card
 * (kiosk_cards_cover_image), supplement_tags (kiosk_cards_supplement_tags; empty: none),
 * ad_card (kiosk_cards_ad), web_views (the URLs of its web cards),
 * podcast_card (kiosk_cards_podcasts; needs the app's "audio" feed).
 */
public class KioskContentAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback {
    private static final String TAG = "KioskContentAdapter";

    static final int TYPE_DEMO = 1;
    static final int TYPE_FRONT_PAGE = 2;
    static final int TYPE_FRONT_PAGE_SECTIONS = 3;
    static final int TYPE_COVER_IMAGE = 4;
    static final int TYPE_AD = 5;
    static final int TYPE_SUPPLEMENTS = 6;
    static final int TYPE_CATEGORY = 7;
    static final int TYPE_TEASER = 8;
    static final int TYPE_RSS = 9;
    static final int TYPE_VIDEO = 10;
    static final int TYPE_WEB = 11;
    static final int TYPE_PODCASTS = 12;

    /** Rebinds only the read state of teasers and RSS items. */
    private static final Object READ_STATE = new Object();

    /** A card: its type and the index of its item (category, teaser or video). */
    private static final class Card {
        final int type;
        final int index;

        Card(int type, int index) {
            this.type = type;
            this.index = index;
        }
    }

    protected KioskContentFactory mKioskContentFactory;

    protected final BaseActivity activity;
    protected final ProvisionalItem provisional;
    protected final List<Teaser> teasers;
    protected final List<YoutubeContentItem> youtubeItems;
    protected final List<FullRSS> rssItems;
    protected final boolean showTeaserCards;
    protected ProvisionalItem demoProvisional;
    protected final boolean sectionsUnderCover;
    protected final OnListCollapsedListener listCollapsedListener;

    private final JSONObject config = AppConfig.getInstance().getConfiguration().getJson();
    private final JSONObject kioskConfig;
    private final List<String> categories = new ArrayList<>();
    private final CategoryListCardHelper categoryHelper;
    private final RssListCardHelper rssHelper;
    private List<ProvisionalItem> supplements = Collections.emptyList();
    private final List<Card> cards = new ArrayList<>();
    private String categoryFilter;
    private boolean rssFilter;
    private PodcastModuleViewHolder podcastHolder;

    public KioskContentAdapter(BaseActivity activity, ProvisionalItem provisional, List<Teaser> teasers,
                               List<YoutubeContentItem> youtubeItems, List<FullRSS> rssItems, boolean showTeaserCards,
                               ProvisionalItem demoProvisional, boolean sectionsUnderCover, OnListCollapsedListener listener) {
        this.activity = activity;
        this.provisional = provisional;
        this.teasers = teasers != null ? teasers : Collections.<Teaser>emptyList();
        this.youtubeItems = youtubeItems != null ? youtubeItems : Collections.<YoutubeContentItem>emptyList();
        this.rssItems = rssItems != null ? rssItems : Collections.<FullRSS>emptyList();
        this.showTeaserCards = showTeaserCards;
        this.demoProvisional = demoProvisional;
        this.sectionsUnderCover = sectionsUnderCover;
        this.listCollapsedListener = listener;
        kioskConfig = AppConfig.getInstance().getKiosks().getKiosk(activity.getKioskConfigId());
        mKioskContentFactory = new KioskContentFactory(activity, provisional, this.teasers);

        for (Teaser teaser : this.teasers) {
            String category = teaser.getCategory() != null ? teaser.getCategory() : "";
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }
        categoryHelper = new CategoryListCardHelper(activity, provisional, categories, this.teasers);
        rssHelper = new RssListCardHelper(activity, provisional, this.rssItems);
        buildCards();
        loadSupplements();
    }

    private boolean isExtraCardsTab() {
        return showTeaserCards && provisional != null;
    }

    private boolean configFlag(String key, int defaultResource) {
        return kioskConfig.optBoolean(key, Application.getVolatileResources().getBoolean(defaultResource));
    }

    private String configString(String key, int defaultResource) {
        return kioskConfig.optString(key, Application.getVolatileResources().getString(defaultResource));
    }

    private void buildCards() {
        cards.clear();
        if (rssFilter) {
            if (!rssItems.isEmpty()) {
                cards.add(new Card(TYPE_RSS, 0));
            }
            return;
        }
        if (categoryFilter != null) {
            addTeaserCards(categoryFilter);
            return;
        }
        if (provisional != null) {
            boolean coverImage = configFlag("cover_image_card", R.bool.kiosk_cards_cover_image) && !teasers.isEmpty();
            if (coverImage) {
                cards.add(new Card(TYPE_COVER_IMAGE, 0));
            }
            if (sectionsUnderCover && provisional.getFrontPages() != null && provisional.getFrontPages().size() > 1) {
                cards.add(new Card(TYPE_FRONT_PAGE_SECTIONS, 0));
            } else if (!coverImage) {
                cards.add(new Card(TYPE_FRONT_PAGE, 0));
            }
        }
        // Like the grid's (KioskGridAdapter), the demo card comes after the first issue.
        if (isExtraCardsTab() && demoProvisional != null
                && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false)) {
            cards.add(new Card(TYPE_DEMO, 0));
        }
        if (isExtraCardsTab() && configFlag("ad_card", R.bool.kiosk_cards_ad)) {
            cards.add(new Card(TYPE_AD, 0));
        }
        if (isExtraCardsTab() && !supplements.isEmpty()) {
            cards.add(new Card(TYPE_SUPPLEMENTS, 0));
        }
        if (showTeaserCards) {
            addTeaserCards(null);
        }
        if (!rssItems.isEmpty()) {
            cards.add(new Card(TYPE_RSS, 0));
        }
        for (int i = 0; i < youtubeItems.size(); i++) {
            cards.add(new Card(TYPE_VIDEO, i));
        }
        JSONArray webViews = kioskConfig.optJSONArray("web_views");
        for (int i = 0; isExtraCardsTab() && webViews != null && i < webViews.length(); i++) {
            cards.add(new Card(TYPE_WEB, i));
        }
        if (isExtraCardsTab() && configFlag("podcast_card", R.bool.kiosk_cards_podcasts) && config.optJSONObject("audio") != null) {
            cards.add(new Card(TYPE_PODCASTS, 0));
        }
    }

    /** The teasers of the category (null: all): list cards per category on phones, single cards on tablets. */
    private void addTeaserCards(String category) {
        if (Application.isPhone()) {
            for (int i = 0; i < categories.size(); i++) {
                if (category == null || category.equals(categories.get(i))) {
                    cards.add(new Card(TYPE_CATEGORY, i));
                }
            }
        } else {
            for (int i = 0; i < teasers.size(); i++) {
                String teaserCategory = teasers.get(i).getCategory() != null ? teasers.get(i).getCategory() : "";
                if (category == null || category.equals(teaserCategory)) {
                    cards.add(new Card(TYPE_TEASER, i));
                }
            }
        }
    }

    /** The supplements of the kiosk's titles (issues tagged as such), loaded once for the first tab. */
    @SuppressLint("CheckResult")
    private void loadSupplements() {
        String tags = configString("supplement_tags", R.string.kiosk_cards_supplement_tags);
        if (!isExtraCardsTab() || tags.isEmpty()) {
            return;
        }
        activity.provisionalRepository.getRelatedProvisionals(UserConfig.getTitles(activity.getKioskConfigId()), new String[0],
                        tags, "", "", Application.getVolatileResources().getInteger(R.integer.kiosk_cards_supplement_count))
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    supplements = result.getProvisionalItems() != null ? result.getProvisionalItems() : Collections.<ProvisionalItem>emptyList();
                    buildCards();
                    notifyDataSetChanged();
                }, throwable -> L.warn(TAG, "Supplements failed to load", throwable));
    }

    // ---- Section filter (the fragment's menu)

    /** The teasers' categories, in the order of the teasers. */
    public List<String> getCategories() {
        return categories;
    }

    /** Shows only the category's teasers, expanded; null shows every card. */
    public void setCategoryFilter(String category) {
        categoryFilter = category;
        rssFilter = false;
        buildCards();
        notifyDataSetChanged();
    }

    /** Shows only the RSS feed, expanded. */
    public void setRssFilter() {
        categoryFilter = null;
        rssFilter = true;
        buildCards();
        notifyDataSetChanged();
    }

    /** Position of the category's list card, -1 when there is none. */
    public int getPositionOfCategoryCard(String category) {
        for (int position = 0; position < cards.size(); position++) {
            Card card = cards.get(position);
            if (card.type == TYPE_CATEGORY && categories.get(card.index).equals(category)) {
                return position;
            }
        }
        return -1;
    }

    /** Shows again which articles have been read. */
    public void updateArticleTeasers() {
        for (int position = 0; position < cards.size(); position++) {
            int type = cards.get(position).type;
            if (type == TYPE_CATEGORY || type == TYPE_TEASER) {
                notifyItemChanged(position, READ_STATE);
            }
        }
    }

    /** Shows again which RSS items have been read. */
    public void updateRssTeasers() {
        for (int position = 0; position < cards.size(); position++) {
            if (cards.get(position).type == TYPE_RSS) {
                notifyItemChanged(position, READ_STATE);
            }
        }
    }

    @Override
    public void removeDemoFromAdapter() {
        ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
        demoProvisional = null;
        buildCards();
        notifyDataSetChanged();
    }

    // ---- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_DEMO:
                return new DemoCardViewHolder(inflater.inflate(R.layout.kiosk_cards_demo, parent, false));
            case TYPE_FRONT_PAGE:
                return new FrontPageCardViewHolder(inflater.inflate(R.layout.kiosk_cards_front_page, parent, false));
            case TYPE_FRONT_PAGE_SECTIONS:
                return new FrontPageCardViewHolder(inflater.inflate(R.layout.kiosk_cards_front_page_sections, parent, false));
            case TYPE_COVER_IMAGE:
                return new CoverImageCardViewHolder(inflater.inflate(R.layout.kiosk_cards_cover_image, parent, false));
            case TYPE_AD:
                return new AdCardViewHolder(inflater.inflate(R.layout.kiosk_cards_ad, parent, false));
            case TYPE_SUPPLEMENTS:
                return new AppendixCardViewHolder(inflater.inflate(R.layout.kiosk_cards_supplements, parent, false));
            case TYPE_CATEGORY:
            case TYPE_RSS:
                return new CategoryListCardViewHolder(inflater.inflate(R.layout.kiosk_cards_category_list, parent, false));
            case TYPE_TEASER:
                return new TeaserCardViewHolder(inflater.inflate(R.layout.teaser_card_large, parent, false));
            case TYPE_VIDEO:
                return new VideoCardViewHolder(inflater.inflate(R.layout.kiosk_cards_video, parent, false));
            case TYPE_WEB:
                return new WebCardViewHolder(inflater.inflate(R.layout.kiosk_cards_web, parent, false));
            case TYPE_PODCASTS:
                return new PodcastModuleViewHolder(inflater.inflate(R.layout.kiosk_cards_podcasts, parent, false));
            default:
                throw new IllegalArgumentException("No card of type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!payloads.contains(READ_STATE)) {
            onBindViewHolder(holder, position);
            return;
        }
        Card card = cards.get(position);
        if (card.type == TYPE_TEASER) {
            mKioskContentFactory.bindTeaserReadStyle(card.index, (TeaserCardViewHolder) holder);
        } else if (card.type == TYPE_CATEGORY) {
            categoryHelper.refreshAdapter((CategoryListCardViewHolder) holder);
        } else if (card.type == TYPE_RSS) {
            rssHelper.refresh((CategoryListCardViewHolder) holder);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Card card = cards.get(position);
        switch (card.type) {
            case TYPE_DEMO:
                new DemoCardHelper(activity).bind((DemoCardViewHolder) holder, this, demoProvisional);
                break;
            case TYPE_FRONT_PAGE:
                mKioskContentFactory.bindFrontPageCard((FrontPageCardViewHolder) holder);
                break;
            case TYPE_FRONT_PAGE_SECTIONS:
                mKioskContentFactory.bindFrontPageCard((FrontPageCardViewHolder) holder);
                mKioskContentFactory.bindSectionsCard((FrontPageCardViewHolder) holder);
                break;
            case TYPE_COVER_IMAGE:
                mKioskContentFactory.bindCoverImageCard(teasers.get(card.index), (CoverImageCardViewHolder) holder);
                break;
            case TYPE_AD:
                new DfpKioskHelper(activity, !Application.isPhone()).bindAd(holder);
                break;
            case TYPE_SUPPLEMENTS:
                mKioskContentFactory.bindAppendixCard((AppendixCardViewHolder) holder, supplements,
                        Application.getVolatileResources().getString(R.string.kiosk_cards_supplements_title));
                break;
            case TYPE_CATEGORY:
                categoryHelper.bindCategory(card.index, (CategoryListCardViewHolder) holder, categoryFilter != null, listCollapsedListener);
                break;
            case TYPE_TEASER:
                mKioskContentFactory.bindTeaserCard(card.index, (TeaserCardViewHolder) holder);
                break;
            case TYPE_RSS:
                CategoryListCardViewHolder rssHolder = (CategoryListCardViewHolder) holder;
                rssHolder.titleText.setText(Application.getVolatileResources().getString(R.string.rss_category_name));
                rssHelper.bindCard(rssHolder, rssFilter, listCollapsedListener, null);
                break;
            case TYPE_VIDEO:
                new YouTubeCardHelper(activity).bind(youtubeItems.get(card.index), (VideoCardViewHolder) holder);
                break;
            case TYPE_WEB:
                new WebViewCardHelper(activity).bind(kioskConfig.optJSONArray("web_views").optString(card.index), (WebCardViewHolder) holder);
                break;
            case TYPE_PODCASTS:
                // The module follows its feed from the first bind on; a rebind of the same card keeps it.
                if (holder != podcastHolder) {
                    podcastHolder = (PodcastModuleViewHolder) holder;
                    podcastModuleViewModel().setupPodcastModule(null, null, null, podcastHolder);
                }
                break;
            default:
                break;
        }
    }

    /** The screen's podcast module view model, built from the core graph. */
    private PodcastModuleViewModel podcastModuleViewModel() {
        final CoreComponent core = CoreComponentWrapper.Companion.getComponent(activity.getApplication());
        return new ViewModelProvider(activity, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) PodcastModuleViewModel_Factory.newInstance(core.getAppResources(), core.getPodcastDaoHelper(),
                        core.getAudioRepository(), core.getAudioPlayerHelper(), core.getAudioPlayerManager(), core.getNavigator());
            }
        }).get(PodcastModuleViewModel.class);
    }
}
