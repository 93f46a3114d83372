/*
 * Lists the current show and the other stored shows, and switches shows by clearing the current
 * database, storing the chosen access code and relaunching the app. The list mixes Separator
 * headers with AccessCode rows in a fixed order: a "Current Show" header, then the current code.
 * When more than one code is stored, a second header and every other code follow. The same list
 * object goes to ShowListingAdapter for drawing and is indexed by the item click listener, so both
 * see identical positions. The menu's add action opens AuthenticationActivity with
 * JOIN_ADD_EVENT_OPTION set to true.
 */
package com.jalralor.lrv2.shows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.authenticate.AuthenticationActivity;
import com.jalralor.lrv2.database.helper.DatabaseHelper;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.Configurator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShowListingActivity extends BaseActivity {

    /**
     * Shared by reference with the adapter; click positions index straight into it.
     */
    private final List<Object> exhibitorShowsListObjects = new ArrayList<>();
    ListView listView;
    ShowListingAdapter showListingAdapter;
    List<AccessCode> accessCodeList = new ArrayList<>();
    Configurator configurator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_listing);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Join/Add Event");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Unlike the guarded calls above, this throws when there is no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.listView_show_list);

        exhibitorShowsListObjects.add(new Separator("Current Show"));
        exhibitorShowsListObjects.add(getAccessCode());
        configurator = Configurator.getInstance(getApplicationContext());
        accessCodeList = configurator.getAccessCodes();

        // With only one stored code, only the current show appears. With three codes the list is:
        // header, current, header and the two others. Codes are matched by getCode, so entries
        // equal to the current code are skipped.
        if (accessCodeList.size() > 1) {
            exhibitorShowsListObjects.add(new Separator("Click Item to switch show"));

            for (AccessCode ac: accessCodeList) {
                if (!ac.getCode().equals(getAccessCode().getCode())) exhibitorShowsListObjects.add(ac);
            }
        }

        showListingAdapter = new ShowListingAdapter(getApplicationContext(), getAccessCode(), exhibitorShowsListObjects);
        listView.setAdapter(showListingAdapter);

        listView.setOnItemClickListener(
                (parent, v, position, id) -> {
                    // Only AccessCode rows act. The database is cleared using the current access
                    // code before the new one is stored, so it is the old show's data that is
                    // cleared; the app is then relaunched.
                    if (exhibitorShowsListObjects.get(position) instanceof AccessCode) {
                        Log.d("TAG", "CLEAR CURRENT CONFIG");
                        DatabaseHelper.getInstance(getApplicationContext(), getAccessCode()).clear();
                        Configurator.getInstance(getApplicationContext()).setCurrentAccessCode((AccessCode)exhibitorShowsListObjects.get(position));
                        forceRunApp(this, getPackageName());
                    }
                }
        );
    }


    /**
     * Starts the package's launch intent in a new task, clearing activities above it and keeping
     * it out of recents. When the package has no launch intent, an error is logged.
     */
    public static void forceRunApp(Activity activity, String packageApp) {
        Intent myIntent = activity.getPackageManager().getLaunchIntentForPackage(packageApp);
        if (myIntent != null) {
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else {
            Log.e("launch intent ", "is empty ");
        }
        activity.startActivity(myIntent);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Disables the transition animation when this screen is left.
        overridePendingTransition(0, 0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.show_list, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_add_new_show) {
            Intent intent = new Intent(this, AuthenticationActivity.class);
            intent.putExtra("JOIN_ADD_EVENT_OPTION", true);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
