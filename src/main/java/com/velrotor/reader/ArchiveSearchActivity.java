package com.velrotor.reader;

import android.os.AsyncTask;
import android.util.Pair;

/** TEMP placeholder (the archive group's screen replaces it). */
public class ArchiveSearchActivity extends BaseActivity {
    public static class GetDatesFromTitles extends AsyncTask<Void, Void, Pair<String, String>> {
        public GetDatesFromTitles(String[] titles) {
        }

        @Override
        protected Pair<String, String> doInBackground(Void... voids) {
            return new Pair<>("", "");
        }
    }
}
