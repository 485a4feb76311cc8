package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.PagesOverviewActivity;
import com.velrotor.reader.ui.SectionsOverviewActivity;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * The reader: the pages of a stored issue, one at a time, from the files in Storage (missing pages are
 * fetched first). The page shown is kept as the page bookmark.
 */
public class SpreadActivity extends BaseActivity {
    public static final String EXTRA_CATALOG = "com.velrotor.reader.catalog";
    public static final String EXTRA_PROVISIONAL = "com.velrotor.reader.provisional";
    public static final String EXTRA_PAGE = "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START";
    public static final String EXTRA_SEARCH_RESULT_SET = "com.velrotor.reader.search_result_set";

    private Catalog catalog;
    private ViewPager pager;
    private TextView pageNumberView;

    /** Opens the issue at the page (a page number; 0 opens the first page) for a result. */
    public static void openForResult(Activity activity, Catalog catalog, ProvisionalItem provisional, int page, int requestCode) {
        Intent intent = new Intent(activity, SpreadActivity.class);
        intent.putExtra(EXTRA_CATALOG, catalog);
        intent.putExtra(EXTRA_PROVISIONAL, provisional);
        intent.putExtra(EXTRA_PAGE, page);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the issue at the page; the search results that led there (or null) go with it. */
    public static void start(Activity activity, Catalog catalog, int page, Serializable searchResultSet) {
        Intent intent = new Intent(activity, SpreadActivity.class);
        intent.putExtra(EXTRA_CATALOG, catalog);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(EXTRA_SEARCH_RESULT_SET, searchResultSet);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread);
        useDefaultTitle = false;
        setupToolbar();

        catalog = (Catalog) getIntent().getSerializableExtra(EXTRA_CATALOG);
        getSupportActionBar().setTitle(catalog.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pageNumberView = findViewById(R.id.spread_page_number);
        pager = findViewById(R.id.spread_pager);
        pager.setAdapter(new PagesAdapter(catalog.getPages()));
        fetchMissingPages();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageNumber(position);
            }
        });

        // Without a page to open, the issue opens where the reader left it.
        int page = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_PAGE)
                : getIntent().getIntExtra(EXTRA_PAGE, catalog.getBookmark(Catalog.Bookmark.Page));
        int position = positionOfPage(page);
        pager.setCurrentItem(position, false);
        showPageNumber(position);
    }

    /** A partial issue (stored for its articles) gets its missing pages, which are then shown. */
    private void fetchMissingPages() {
        if (catalog.getMissingPages().isEmpty()) {
            return;
        }
        showProgress(true);
        DownloadService.DOWNLOAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new DownloadManager().downloadCatalog(catalog);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        int position = pager.getCurrentItem();
                        pager.setAdapter(new PagesAdapter(catalog.getPages()));
                        pager.setCurrentItem(position, false);
                    }
                });
            }
        });
    }

    /** An overview brings the reader to the front at the page it names. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int position = positionOfPage(intent.getIntExtra(EXTRA_PAGE, currentPageNumber()));
        pager.setCurrentItem(position, false);
        showPageNumber(position);
    }

    /** The overviews: its pages, its sections (when it came from the kiosk) and its articles. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.spread, menu);
        menu.findItem(R.id.spread_sections).setVisible(getIntent().hasExtra(EXTRA_PROVISIONAL));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.spread_pages) {
            intent = new Intent(this, PagesOverviewActivity.class).putExtra(EXTRA_CATALOG, catalog);
        } else if (item.getItemId() == R.id.spread_sections) {
            intent = new Intent(this, SectionsOverviewActivity.class)
                    .putExtra(EXTRA_PROVISIONAL, getIntent().getSerializableExtra(EXTRA_PROVISIONAL));
        } else if (item.getItemId() == R.id.spread_articles) {
            intent = new Intent(this, ArticlesActivity.class).putExtra("extra_customer", catalog.getCustomer())
                    .putExtra("extra_catalog_id", catalog.getCatalogId());
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenView("Spread");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_PAGE, currentPageNumber());
    }

    @Override
    protected void onPause() {
        super.onPause();
        final int page = currentPageNumber();
        final String customer = catalog.getCustomer();
        final int catalogId = catalog.getCatalogId();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The stored copy is read again, so flags changed elsewhere (kept, downloaded) stay.
                DatabaseHelper database = DatabaseHelper.getInstance();
                Catalog stored = database.getCatalog(customer, catalogId);
                if (stored != null && page > 0) {
                    stored.setBookmark(Catalog.Bookmark.Page, page);
                    database.saveCatalog(stored);
                }
            }
        });
    }

    /** The pager position of the page number; the first page when the issue has no such page. */
    private int positionOfPage(int page) {
        List<Catalog.Page> pages = catalog.getPages();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getNumber() == page) {
                return i;
            }
        }
        return 0;
    }

    private int currentPageNumber() {
        List<Catalog.Page> pages = catalog.getPages();
        int position = pager.getCurrentItem();
        return position < pages.size() ? pages.get(position).getNumber() : 0;
    }

    private void showPageNumber(int position) {
        List<Catalog.Page> pages = catalog.getPages();
        if (position < pages.size()) {
            pageNumberView.setText(pages.get(position).getNumber() + " / " + pages.size());
        }
    }

    /** One image view a page, with the page's stored file (the placeholder while it is not stored). */
    private class PagesAdapter extends PagerAdapter {
        private final List<Catalog.Page> pages;

        PagesAdapter(List<Catalog.Page> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setContentDescription(getString(R.string.spread_page, pages.get(position).getNumber()));
            File file = Storage.getInstance().getFile(catalog.getPagePath(pages.get(position).getNumber()));
            if (file.exists()) {
                Glide.with(SpreadActivity.this).load(file).placeholder(R.drawable.b).into(view);
            } else {
                view.setImageResource(R.drawable.b);
            }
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
