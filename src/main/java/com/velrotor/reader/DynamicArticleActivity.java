package com.velrotor.reader;

/** TEMP placeholder (library group owns DynamicArticleActivity). */
public class DynamicArticleActivity extends android.app.Activity {
}
