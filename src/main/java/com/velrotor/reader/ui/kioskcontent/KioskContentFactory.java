/*
 * Builds card content for one kiosk tab. The constructor creates one helper per card type, all
 * sharing the activity and provisional item, and each bind method hands a view holder to the
 * matching helper. Teaser cards are looked up by adapter position in the teaser list. Appendix
 * cards get a new helper on each bind because their item list arrives with the call.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;
import com.velrotor.reader.ui.CoverImageCardHelper;

import java.util.List;

public class KioskContentFactory {

    // Add card helpers here
    private final FrontPageCardHelper frontPageHelper;
    private final SectionsCardHelper sectionsHelper;
    private final ArticleTeaserCardHelper articleTeaserHelper;
    private final CoverImageCardHelper coverImageHelper;

    private final ProvisionalItem provisionalItem;

    private final BaseActivity activity;
    private final List<Teaser> teasers;


    public KioskContentFactory(BaseActivity activity, ProvisionalItem provisionalItem, List<Teaser> teasers) {
        this.activity = activity;
        this.provisionalItem = provisionalItem;
        this.teasers = teasers;

        // Add card helpers here
        frontPageHelper = new FrontPageCardHelper(activity, provisionalItem);
        sectionsHelper = new SectionsCardHelper(activity, provisionalItem);
        articleTeaserHelper = new ArticleTeaserCardHelper(activity, provisionalItem);
        coverImageHelper = new CoverImageCardHelper(activity, provisionalItem);

    }

    public void bindAppendixCard(AppendixCardViewHolder holder, List<ProvisionalItem> appendixes, String headerTeaser) {
        // An empty header leaves the holder's current text in place; any other value replaces it.
        if (!headerTeaser.equals("")) holder.getTextView().setText(headerTeaser);
        AppendixCardHelper appendixHelper = new AppendixCardHelper(activity, appendixes);
        appendixHelper.bind(holder);
    }

    public void bindCoverImageCard(Teaser teaser, final CoverImageCardViewHolder holder) {
        if (teaser != null) {
            coverImageHelper.bind(teaser, holder);
        }
    }

    public void bindFrontPageCard(FrontPageCardViewHolder holder) {
        frontPageHelper.bind(holder, hasTeasers());
    }

    public void bindSectionsCard(FrontPageCardViewHolder holder) {
         sectionsHelper.bindFrontPages(holder);
    }

    public void bindTeaserCard(final int position, final TeaserCardViewHolder holder) {
        // A position at or past the end of the list yields a null card for the helper, e.g. with 3
        // teasers position 3 binds null.
        Teaser card = position < teasers.size() ? teasers.get(position) : null;
        articleTeaserHelper.bind(card, holder);
    }

    /**
     * False for both a null and an empty list; bindFrontPageCard passes this flag to the front
     * page helper.
     */
    protected boolean hasTeasers () {
        return this.teasers != null && this.teasers.size() > 0;
    }

    public void bindTeaserReadStyle(final int position, final TeaserCardViewHolder holder) {
        Teaser card = position < teasers.size() ? teasers.get(position) : null;
        articleTeaserHelper.applyReadStyle(card, holder);
    }

}
