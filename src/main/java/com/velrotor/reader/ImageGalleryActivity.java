/*
 * Shows a list of Image objects passed in the launching Intent in a ViewPager, one full-screen
 * ImageView per page, with a counter that follows the selected page. onCreate reads the extras,
 * attaches the inner adapter and jumps to the start page without animation. The page-change
 * listener and the direct call after setCurrentItem both feed showCounter. The adapter reads the
 * same images field the activity holds, so that field is filled before the adapter is attached.
 * Each page loads through Glide either the stored file for the image's URL or, when that file does
 * not exist, the URL itself.
 */
package com.velrotor.reader;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An article's images full screen, one at a time ("extra_images", starting at "extra_position"),
 * from the stored files, or the server when an image is not stored.
 */
public class ImageGalleryActivity extends BaseActivity {
    /**
     * EXTRA_IMAGES holds a Serializable List of Image, EXTRA_POSITION a zero-based pager index and
     * EXTRA_TITLE the toolbar title.
     */
    public static final String EXTRA_IMAGES = "extra_images";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_TITLE = "extra_title";

    private List<Image> images;
    private TextView counter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        useDefaultTitle = false;
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        images = (List<Image>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        // A missing extra becomes an empty list, so getCount returns 0 and showCounter writes an
        // empty text instead of failing on null.
        if (images == null) {
            images = new ArrayList<>();
        }
        counter = findViewById(R.id.gallery_counter);
        ViewPager pager = findViewById(R.id.gallery_pager);
        pager.setAdapter(new ImagesAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        pager.setCurrentItem(position, false);
        // Called directly so the counter is filled for the start page as well, e.g. position 2 of
        // 5 images shows "3 / 5".
        showCounter(position);
    }

    private void showCounter(int position) {
        // The counter is one-based: position 0 of 4 images gives "1 / 4"; with no images the text
        // is empty.
        counter.setText(images.isEmpty() ? "" : (position + 1) + " / " + images.size());
    }

    /**
     * Builds one plain ImageView per page on demand and drops it when the pager destroys that
     * page.
     */
    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Image image = images.get(position);
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The URL from getUrl(false) also gives the file name under which Storage keeps the
            // image.
            String url = image.getUrl(false);
            File file = Storage.getInstance().getFile(image.getFileName(url));
            // The placeholder shows until Glide has loaded the stored file or, without one, the
            // network URL.
            Glide.with(ImageGalleryActivity.this).load(file.exists() ? file : url).placeholder(R.drawable.b).into(view);
            // The view itself is the page key, which isViewFromObject compares by identity and
            // destroyItem removes.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
