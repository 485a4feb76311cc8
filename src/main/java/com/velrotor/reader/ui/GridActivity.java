package com.velrotor.reader.ui;

import android.os.Bundle;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

/**
 * The issues of the titles in the extra "extra_titles" (e.g. "customer/folderId") as a grid, under
 * the title in "extra_title"; opened from a title card of the kiosk.
 */
public class GridActivity extends BaseActivity implements KioskFragment.OnScrolledListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar shows the title from the intent instead of the default one.
        useDefaultTitle = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_activity);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("extra_title"));

        // Only on first creation. After recreation the fragment manager restores the grid, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", getIntent().getStringArrayExtra("extra_titles"));
            args.putInt("com.velrotor.areader.initial_provisional_count", 14);
            args.putInt("extra_position", 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.grid_fragment_container, KioskGridFragment.newInstance(args))
                    .commit();
        }
    }

    @Override
    public void onScrolled(int position, int scrollOffset, int dy) {
        // The toolbar stays; the grid scrolls under it.
    }
}
