package com.velrotor.reader.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local database of downloaded issues, their articles, their download state and their teasers' versions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String NAME = "reader.db";
    static final int VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(ContextHolder.Companion.getInstance().getContext(), NAME, null, VERSION);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE catalogs (customer TEXT NOT NULL, catalog INTEGER NOT NULL, published TEXT, "
                + "partialcontent TEXT, content TEXT NOT NULL, PRIMARY KEY (customer, catalog))");
        db.execSQL("CREATE TABLE articles (customer TEXT NOT NULL, catalog INTEGER NOT NULL, ref TEXT NOT NULL, "
                + "title TEXT, body TEXT, page INTEGER, content TEXT NOT NULL, PRIMARY KEY (customer, catalog, ref))");
        db.execSQL("CREATE TABLE teasers (customer TEXT NOT NULL, catalog INTEGER NOT NULL, version INTEGER NOT NULL, "
                + "PRIMARY KEY (customer, catalog))");
        db.execSQL("CREATE TABLE downloads (customer TEXT NOT NULL, catalog INTEGER NOT NULL, status INTEGER NOT NULL, "
                + "PRIMARY KEY (customer, catalog))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Catalog getCatalog(String customer, int catalog) {
        List<Catalog> found = query(getReadableDatabase().query("catalogs", new String[] {"content"},
                "customer = ? AND catalog = ?", new String[] {customer, String.valueOf(catalog)}, null, null, null));
        return found.isEmpty() ? null : found.get(0);
    }

    public Catalog getCatalog(String customer, String catalog) {
        return getCatalog(customer, Integer.parseInt(catalog));
    }

    /** The stored issues of the customer (all when null) that meet the where clause, in the given order. */
    public List<Catalog> findCatalogs(String customer, String orderBy, String where) {
        StringBuilder selection = new StringBuilder(where == null ? "1" : "(" + where + ")");
        String[] args = null;
        if (customer != null) {
            selection.append(" AND customer = ?");
            args = new String[] {customer};
        }
        return query(getReadableDatabase().query("catalogs", new String[] {"content"}, selection.toString(), args,
                null, null, orderBy));
    }

    /** Stores the issue, replacing the stored copy. */
    public boolean saveCatalog(Catalog catalog) {
        ContentValues values = new ContentValues();
        values.put("customer", catalog.getCustomer());
        values.put("catalog", catalog.getCatalogId());
        values.put("published", catalog.getDate());
        values.put("partialcontent", catalog.getPartialContent().name());
        try {
            values.put("content", catalog.toJson().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return getWritableDatabase().insertWithOnConflict("catalogs", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Deletes the issue, its articles and its download state. */
    public boolean deleteCatalog(Catalog catalog) {
        String[] args = {catalog.getCustomer(), String.valueOf(catalog.getCatalogId())};
        getWritableDatabase().delete("articles", "customer = ? AND catalog = ?", args);
        getWritableDatabase().delete("downloads", "customer = ? AND catalog = ?", args);
        return getWritableDatabase().delete("catalogs", "customer = ? AND catalog = ?", args) > 0;
    }

    public void saveArticles(Catalog catalog, List<Article> articles) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Article article : articles) {
                ContentValues values = new ContentValues();
                values.put("customer", catalog.getCustomer());
                values.put("catalog", catalog.getCatalogId());
                values.put("ref", article.getArticleRef());
                values.put("title", article.getTitle());
                values.put("body", article.getDescription());
                values.put("page", article.getPage() == null ? 0 : article.getPage().getNumber());
                values.put("content", article.toJson().toString());
                db.insertWithOnConflict("articles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    /** The first article of the first page. */
    public Article getTopStoryArticle(Catalog catalog) {
        List<Article> found = articles(catalog, "customer = ? AND catalog = ?",
                new String[] {catalog.getCustomer(), String.valueOf(catalog.getCatalogId())}, "page, rowid", "1");
        return found.isEmpty() ? null : found.get(0);
    }

    /** The articles whose title or text holds each word and each quoted phrase of the query. */
    public ArrayList<Article> searchArticles(String query, Catalog catalog) {
        StringBuilder selection = new StringBuilder("customer = ? AND catalog = ?");
        List<String> args = new ArrayList<>(Arrays.asList(catalog.getCustomer(), String.valueOf(catalog.getCatalogId())));
        List<String> terms = new ArrayList<>();
        Matcher phrases = Pattern.compile("\"(.*?)\"").matcher(query);
        while (phrases.find()) {
            terms.add(phrases.group(1));
        }
        terms.addAll(Arrays.asList(query.replaceAll("\"(.*?)\"", " ").split(" ")));
        for (String term : terms) {
            if (!term.trim().isEmpty()) {
                selection.append(" AND (title LIKE ? OR body LIKE ?)");
                args.add("%" + term + "%");
                args.add("%" + term + "%");
            }
        }
        return articles(catalog, selection.toString(), args.toArray(new String[0]), "page, rowid", null);
    }

    /** The version of the stored teasers, 0 when none are stored. */
    public int getTeaserVersion(String customer, int catalog) {
        try (Cursor cursor = getReadableDatabase().query("teasers", new String[] {"version"},
                "customer = ? AND catalog = ?", new String[] {customer, String.valueOf(catalog)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void saveTeaserVersion(String customer, int catalog, int version) {
        ContentValues values = new ContentValues();
        values.put("customer", customer);
        values.put("catalog", catalog);
        values.put("version", version);
        getWritableDatabase().insertWithOnConflict("teasers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The download state, null when none is kept. */
    public DownloadInfo getDownloadInfo(String customer, int catalog) {
        List<DownloadInfo> found = downloadInfos("customer = ? AND catalog = ?", new String[] {customer, String.valueOf(catalog)});
        return found.isEmpty() ? null : found.get(0);
    }

    public List<DownloadInfo> getDownloadInfos() {
        return downloadInfos(null, null);
    }

    public void saveDownloadInfo(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("customer", info.customer);
        values.put("catalog", info.catalogId);
        values.put("status", info.status);
        getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<DownloadInfo> downloadInfos(String selection, String[] args) {
        List<DownloadInfo> infos = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("downloads", new String[] {"customer", "catalog", "status"},
                selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                infos.add(new DownloadInfo(cursor.getString(0), cursor.getInt(1), cursor.getInt(2)));
            }
        }
        return infos;
    }

    private ArrayList<Article> articles(Catalog catalog, String selection, String[] args, String orderBy, String limit) {
        ArrayList<Article> articles = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("articles", new String[] {"content"}, selection, args,
                null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                articles.add(Article.fromJson(new JSONObject(cursor.getString(0)), catalog));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return articles;
    }

    private static List<Catalog> query(Cursor cursor) {
        List<Catalog> catalogs = new ArrayList<>();
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                catalogs.add(Catalog.fromJson(new JSONObject(c.getString(0))));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return catalogs;
    }

    /** The stored articles, in page order. */
    public ArrayList<Article> getArticles(Catalog catalog) {
        return articles(catalog, "customer = ? AND catalog = ?",
                new String[] {catalog.getCustomer(), String.valueOf(catalog.getCatalogId())}, "page, rowid", null);
    }
}
