/*
 * Binds teaser cards through IrishTimesArticleTeaserCardHelper instead of the default helper,
 * reading each teaser by adapter position from the list given to the constructor.
 */
package com.velrotor.areader;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;
import com.velrotor.reader.ui.kioskcontent.KioskContentFactory;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;

import java.util.List;

/*
This KioskContentFactory subclass contains the customizations of teaser cards.
See KioskContentFactory for more information.
 */
public class IrishTimesKioskContentFactory extends KioskContentFactory {
    /**
     * Created once per factory and reused for every card bind.
     */
    private final ArticleTeaserCardHelper teaserCardHelper;
    /**
     * Kept as the caller's list reference, not a copy.
     */
    private final List<Teaser> teasers;

    public IrishTimesKioskContentFactory(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teasers) {
        super(activity, provisional, teasers);
        teaserCardHelper = new IrishTimesArticleTeaserCardHelper(activity, provisional);
        this.teasers = teasers;
    }

    @Override
    public void bindTeaserCard(int position, TeaserCardViewHolder viewHolder) {
        // Positions past the end give a null teaser, so the helper is handed null; for example,
        // position 5 with 5 teasers.
        Teaser teaser = (position < teasers.size()) ? teasers.get(position) : null;
        teaserCardHelper.bind(teaser, viewHolder);
    }
}
