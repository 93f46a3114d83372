package com.jalralor.lrv2.multimedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.persistent.ExhibitorPref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the media whose files are downloaded; a tap opens one in MultimediaViewerActivity. On an
 * LTablet this is the home screen, so it offers the lead list's navigation drawer.
 */
public class MultimediaListActivity extends BaseActivity {

    /** Extra of the result: the request code a badge captured here came back under. */
    public static final String CAPTURE_REQUEST_CODE = "CAPTURE_REQUEST_CODE";

    private View navigationHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Multimedia");
        }
        navigationHeaderView = setUpNavigationDrawer(findViewById(R.id.drawer_layout), findViewById(R.id.nav_view), toolbar);

        List<MultimediaObject> downloadedMediaList = new ArrayList<>();
        for (MultimediaObject multimediaObject : MultimediaSupport.getAllMultimedia(getApplicationContext(), getAccessCode())) {
            File file = new File(MultimediaSupport.getMultimediaFileDirectory(getApplicationContext(), multimediaObject.getMultimediaUrlName()));
            if (file.exists()) {
                downloadedMediaList.add(multimediaObject);
            }
        }

        TextView emptyTextView = findViewById(R.id.multimedia_list_empty_text_view);
        RecyclerView recyclerView = findViewById(R.id.multimedia_list_recycler_view);
        if (downloadedMediaList.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            recyclerView.setAdapter(new MultimediaListAdapter(this, downloadedMediaList, getAccessCode(), null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        modifyNavigationHeaderView(navigationHeaderView, ExhibitorPref.getInstance(getApplicationContext(), getAccessCode()));
    }

    /**
     * A badge captured through the drawer (Scan Badge, Manual Entry) goes back to the lead list,
     * which stores it as it stores its own captures.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && (requestCode == CAMERA_REQUEST_CODE
                || requestCode == MANUAL_ENTRY_REQUEST_CODE || requestCode == ADD_BY_BADGE_ID_REQUEST_CODE)) {
            setResult(RESULT_OK, data.putExtra(CAPTURE_REQUEST_CODE, requestCode));
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
