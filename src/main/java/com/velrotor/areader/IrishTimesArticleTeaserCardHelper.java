/*
 * Binds article teaser cards like the base helper, then prefixes the card's source label with "THE
 * IRISH TIMES - ".
 */
package com.velrotor.areader;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;

public class IrishTimesArticleTeaserCardHelper extends ArticleTeaserCardHelper {

    public IrishTimesArticleTeaserCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
        super(activity, provisional);
    }

    @Override
    public void bind(Teaser teaser, TeaserCardViewHolder viewHolder) {
        super.bind(teaser, viewHolder);
        // Reads the source text that super.bind left, so it must run after it; for example,
        // "Sport" becomes "THE IRISH TIMES - Sport".
        viewHolder.source.setText("THE IRISH TIMES - " + viewHolder.source.getText());
    }
}
