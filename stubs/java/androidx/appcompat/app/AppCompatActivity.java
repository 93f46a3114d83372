// Stand-in for appcompat's AppCompatActivity: a FragmentActivity whose support action bar is the framework one (a Toolbar set with setSupportActionBar becomes it).
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    public AppCompatActivity() {
    }

    /** The activity's action bar, or null when its theme has none and no Toolbar was set. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.framework() != actionBar) {
            supportActionBar = new ActionBar(actionBar);
        }
        return supportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
