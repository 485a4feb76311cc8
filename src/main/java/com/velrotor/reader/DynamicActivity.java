package com.velrotor.reader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.List;

/**
 * Base of the screens that show a stored issue's articles. The issue comes from the extras
 * "extra_customer" and "extra_catalog_id"; it and its articles are read from the database, then
 * handed to {@link #onContentLoaded}. An issue that is no longer stored closes the screen.
 */
public abstract class DynamicActivity extends BaseActivity {
    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";

    /** Loads once the screen's content view is set (the subclass's onCreate has run). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadContent();
    }

    private void loadContent() {
        final String customer = getIntent().getStringExtra(EXTRA_CUSTOMER);
        // -1 when the extra is absent.
        final int catalogId = getIntent().getIntExtra(EXTRA_CATALOG_ID, -1);
        showProgress(true);
        new AsyncTask<Void, Void, Catalog>() {
            private List<Article> articles;

            @Override
            protected Catalog doInBackground(Void... params) {
                DatabaseHelper database = DatabaseHelper.getInstance();
                // Without a customer there is no lookup. The null catalog makes onPostExecute show
                // the message and close the screen.
                Catalog catalog = customer == null ? null : database.getCatalog(customer, catalogId);
                if (catalog != null) {
                    // Stays null when the issue is not found; it is only read after the catalog's
                    // null check.
                    articles = database.getArticles(catalog);
                }
                return catalog;
            }

            @Override
            protected void onPostExecute(Catalog catalog) {
                // The task can finish after the screen has gone. A finishing or destroyed screen
                // gets no toast, no finish() and no subclass call.
                if (ActivityUtility.isFinishingOrDestroyed(DynamicActivity.this)) {
                    return;
                }
                showProgress(false);
                if (catalog == null) {
                    Toast.makeText(DynamicActivity.this, ResourcesUtilities.getText(R.string.P3), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                onContentLoaded(catalog, articles);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The stored issue and its articles in page order, on the main thread. */
    protected abstract void onContentLoaded(Catalog catalog, List<Article> articles);
}
