/*
 * Decodes the MULTIMEDIA_OBJECT_EXTRA JSON into a MultimediaObject, puts its name in the action
 * bar title, and places a MultimediaDetailFragment for it in multimedia_viewer_container.
 */
package com.jalralor.lrv2.multimedia;

import android.os.Bundle;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.lead.MultimediaDetailFragment;
import com.google.gson.Gson;

/**
 * Shows one medium, given as Gson JSON in MULTIMEDIA_OBJECT_EXTRA, in the view-only
 * MultimediaDetailFragment. Without the extra it finishes.
 */
public class MultimediaViewerActivity extends BaseActivity {

    public static final String MULTIMEDIA_OBJECT_EXTRA = "MULTIMEDIA_OBJECT_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia_viewer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra gives a null string, and Gson's fromJson returns null for that, so the
        // check below also covers a missing extra.
        MultimediaObject multimediaObject = new Gson().fromJson(getIntent().getStringExtra(MULTIMEDIA_OBJECT_EXTRA), MultimediaObject.class);
        if (multimediaObject == null) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(multimediaObject.getMultimediaName());
        }
        // replace rather than add, so a container that already holds a fragment ends up holding
        // only this one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.multimedia_viewer_container, new MultimediaDetailFragment(this, multimediaObject), null)
                .commit();
    }
}
