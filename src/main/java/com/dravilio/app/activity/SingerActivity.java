package com.dravilio.app.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dravilio.app.R;
import com.dravilio.app.domain.Singer;
import com.dravilio.app.fragment.MediaFragmentListener;
import com.dravilio.app.fragment.SingerDetailFragment;
import com.dravilio.app.fragment.SingerSearchFragment;

/**
 * Hosts SingerDetailFragment for the singer that came with the launching intent; the fragment
 * fills this activity's views.
 */
public class SingerActivity extends BaseActivity implements MediaFragmentListener,
        SingerDetailFragment.IGetSingerInfoFromActivity {
    private Singer singer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singer = (Singer) getIntent().getSerializableExtra(SingerSearchFragment.SELECTED_SINGER);
        setContentView(R.layout.activity_singer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(singer.getSingerName());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.singer_detail_container, new SingerDetailFragment())
                    .commit();
        }
    }

    @Override
    public Singer getSinger() {
        return singer;
    }
}
