package com.jalralor.lrv2.multimedia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the media whose files are downloaded; a tap opens one in MultimediaViewerActivity.
 */
public class MultimediaListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Multimedia");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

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
}
