/*
 * Fills a cover-image card view holder from a teaser and the optional provisional item, and wires
 * its clicks. bind runs bindTeaserView, which sets the date, today marker, headline and teaser
 * image and loads the provisional's front page image through Glide. It then runs
 * setupClickListeners. A tap on the card looks up the stored catalog on the IO dispatcher. If that
 * catalog holds the teaser's article, the article screen opens directly; otherwise the tap is
 * handed to the activity's openItem. The cover image gets a FrontPageCardHelper click listener.
 */
package com.velrotor.reader.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.StringHelper
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.ui.kioskcontent.CoverImageCardViewHolder
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper
import com.velrotor.reader.view.TopCropImageView
import com.velrotor.reader.view.images.GlideHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoverImageCardHelper(
    private val activity: BaseActivity,
    private val provisional: ProvisionalItem?
) {

    private fun bindTeaserView(
      teaser: Teaser,
      holder: CoverImageCardViewHolder
    ) {
        // The published date is formatted using the kiosk_date resource string and then
        // capitalized for the date view.
        val dateString = DateHelper.formatDate(teaser.published, Application.getVolatileResources().getString(R.string.kiosk_date))

        holder.dateView.text = StringHelper.capitalize(dateString)
        // Equality with getToday decides visibility, and INVISIBLE rather than GONE keeps the
        // title's space in the layout.
        holder.titleView.visibility = if (DateHelper.getToday() == teaser.published) View.VISIBLE else View.INVISIBLE
        holder.headlineView.text = teaser.title

        if (!teaser.imageUrl.isNullOrEmpty()) {
            holder.imageView.visibility = View.VISIBLE
            // Any non-null fitMode forces FIT_CENTER. Otherwise only a TopCropImageView is
            // switched to MATRIX, and other views keep their scale type.
            if (null != teaser.fitMode) {
                holder.imageView.scaleType = ScaleType.FIT_CENTER
            } else if (holder.imageView is TopCropImageView) {
                holder.imageView.scaleType = ScaleType.MATRIX
            }
            if (holder.imageView is AspectImageView) {
                holder.imageView.setAspectRatio(teaser.imageWidth, teaser.imageHeight)
            }
            loadImage(teaser.imageUrl, holder.imageView)
        } else {
            // GONE removes the image's space entirely when the teaser has no URL.
            holder.imageView.visibility = View.GONE
        }

        if (provisional != null) {
            // A missing largest front page yields a 0 by 0 ratio.
            holder.frontPageImage.setAspectRatio(
                provisional.largestFrontPage?.width ?: 0,
                provisional.largestFrontPage?.height ?: 0
            )

            // A section front image is used only when there are several front pages. Otherwise, or
            // when no image is found, the cover URL is used.
            val frontPageURL = if (provisional.frontPages.size > 1) {
                // Example: with three front pages, the first page's highest-resolution image URL
                // is used. With one page, or a null URL, loading falls back to coverImageUrl.
                provisional.frontPages[0]
                    .findImageWithHighestResolution()?.url
            } else null

            // Target.SIZE_ORIGINAL in override loads the image at full size. It loads through the
            // application context, so the request is not tied to the activity lifecycle.
            Glide.with(Application.getAppContext())
                .load(frontPageURL ?: provisional.coverImageUrl)
                .apply(RequestOptions()
                    .placeholder(R.drawable.default_cover)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .priority(Priority.HIGH))
                .transition(DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.createListener())
                .into(holder.frontPageImage)
        }
    }

    private fun loadImage(
      imageUrl: String,
      imageView: ImageView
    ) {
        if (imageUrl.isNotEmpty()) {
            Glide.with(Application.getAppContext()).load(imageUrl).into(imageView)
        }
    }

    private fun buildArticleIntent(
      customer: String,
      catalog: Int,
      articleRef: String
    ): Intent {
        // The extra keys are plain string literals, so the receiving screen must use the same
        // spellings.
        val intent = Intent(activity, DynamicArticleActivity::class.java)
        intent.putExtra("extra_customer", customer)
        intent.putExtra("extra_catalog_id", catalog)
        // Type 1: article
        intent.putExtra("extra_type", 1)
        intent.putExtra("extra_article_ref", articleRef)
        intent.putExtra("extra_from_teaser_or_library", true)
        intent.putExtra("extra_reorder_article_to_front", true)
        intent.putExtra("tagging_source", "Frontpage")
        return intent
    }

    private fun setupClickListeners(
      teaser: Teaser,
      holder: CoverImageCardViewHolder
    ) {
        // Progress is shown synchronously on tap, before the coroutine starts.
        holder.rootLayout.setOnClickListener { view: View ->
            activity.showProgress(true)

            GlobalScope.launch(Dispatchers.Main) {
                // The catalog lookup runs on the IO dispatcher. A missing catalog counts as not
                // containing the article, and the Boolean is used back on Main.
                val containsArticle = withContext(Dispatchers.IO) {
                    val db = DatabaseHelper.getInstance()

                    val catalog = db.getCatalog(
                        teaser.customer,
                        teaser.catalogId
                    )
                    catalog?.hasArticle(teaser.articleRef) ?: false
                }

                if (containsArticle) {
                    val intent = buildArticleIntent(
                        teaser.customer,
                        teaser.catalogId,
                        teaser.articleRef
                    )
                    // Request code for the article screen
                    activity.startActivityForResult(intent, 1002)

                    // Progress is hidden only on this branch; on the other branch it stays shown
                    // and is left to openItem.
                    activity.showProgress(false)
                } else {
                    activity.openItem(provisional, teaser.articleRef, true, 0)
                }
            }
        }

        // Setup click listener for cover image
        holder.frontPageImage.setOnClickListener(FrontPageCardHelper.CoverClickListener(this.activity, provisional, null))
    }

    fun bind(
      teaser: Teaser,
      holder: CoverImageCardViewHolder
    ) {
        // The view is bound before listeners are attached. The listeners capture this teaser and
        // replace any earlier ones on the same holder.
        bindTeaserView(teaser, holder)
        setupClickListeners(teaser, holder)
    }
}
