package com.velrotor.reader.ui;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.utils.L;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchHelper {


    /**
     * Searches in {@code catalogs} for {@code query} and returns the newest articles at the top
     *
     * @param catalogs A list of catalogs
     * @param query    The query for which we search
     * @param task     An AsyncTask whose cancellation is checked - no catalog is searched while it is null or cancelled
     * @return A list of articles matching {@code query}
     */
    public static ArrayList<Article> search(List<Catalog> catalogs, String query, AsyncTask task) {
        ArrayList<Article> articlesCatalog = new ArrayList<Article>();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        // Sorts the caller's list in place, newest first, so results come grouped by catalog
        // newest first.
        sortByDateDescending(catalogs);
        for (final Catalog catalog : catalogs) {

            // Only search while we have a task that is not cancelled
            if (task == null || task.isCancelled()) {
                // Cancellation skips every remaining catalog but the results gathered so far are
                // still returned.
                continue;
            }

            if (databaseHelper.getCatalog(catalog.getCustomer(), catalog.getCatalogId()) == null) {
                continue;
            }
            try {
                ArrayList<Article> articles = databaseHelper.searchArticles(query, catalog);
                if (articles.size() <= 0) {
                    continue;
                }
                articlesCatalog.addAll(articles);
            } catch (SQLiteException e) {
                L.error(SearchHelper.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return articlesCatalog;
    }

    private static void sortByDateDescending(List<Catalog> catalogs) {
        Collections.sort(catalogs, new Comparator<Catalog>() {
            @Override
            public int compare(Catalog o1, Catalog o2) {
                try {
                    String date1 = o1.getDate();
                    String date2 = o2.getDate();

                    // Dates in yyyy-MM-dd, e.g. 2020-03-01 sorts before 2020-02-01. An unparseable
                    // date makes the pair compare equal, which can leave the order inconsistent.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date d1 = format.parse(date1);
                    Date d2 = format.parse(date2);
                    return d2.compareTo(d1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return 0;
            }
        });
    }
}
