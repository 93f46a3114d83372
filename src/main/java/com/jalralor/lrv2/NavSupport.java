package com.jalralor.lrv2;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.DialogFragment;

import com.jalralor.lrv2.extra.DeviceSetupActivity;
import com.jalralor.lrv2.extra.WebViewActivity;
import com.jalralor.lrv2.extra.analytics.LeadAnalyticsActivity;
import com.jalralor.lrv2.extra.email.EmailLeadsActivity;
import com.jalralor.lrv2.extra.lottery.Lottery2Activity;
import com.jalralor.lrv2.extra.techsupport.TechSupport2Activity;
import com.jalralor.lrv2.lead.LeadDetailActivity;
import com.jalralor.lrv2.lead.SelfScanLeadDetailActivity;
import com.jalralor.lrv2.model.Badge;
import com.jalralor.lrv2.multimedia.MultimediaListActivity;
import com.jalralor.lrv2.multimedia.MultimediaObject;
import com.jalralor.lrv2.multimedia.MultimediaViewerActivity;
import com.jalralor.lrv2.persistent.Configurator;
import com.jalralor.lrv2.qualifier.QualifierSurveyAnswerActivity;
import com.jalralor.lrv2.qualifier.QualifierSurveyQuestionActivity;
import com.jalralor.lrv2.search.SearchActivity;
import com.jalralor.lrv2.selfscan.SelfScanActivity;
import com.jalralor.lrv2.selfscan.SelfScanLogoActivity;
import com.jalralor.lrv2.shows.ShowListingActivity;
import com.jalralor.lrv2.survery.Question;
import com.jalralor.lrv2.sync18.SyncDialogFragment;
import com.google.gson.Gson;

/**
 * Static helpers that start screens and dialogs. Each request code used here must match what the
 * calling activity checks in onActivityResult.
 */
public class NavSupport {

    static void openJoinOrAddEventActivity(Activity activity) {
        Intent intent = new Intent(activity, ShowListingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    static void openTechSupportActivity(Activity activity) {
        Intent intent = new Intent(activity, TechSupport2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    static void openDeviceSetupActivity(Activity activity) {
        Intent intent = new Intent(activity, DeviceSetupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    static void openEmailLeadsActivity(Activity activity){
        Intent intent = new Intent(activity, EmailLeadsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    static void launchLeadsAnalytics(Activity activity) {
        Intent intent = new Intent(activity, LeadAnalyticsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Deprecated
    static void openLotteryActivity(Activity activity) {
        Intent intent = new Intent(activity, Lottery2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    static void openManualEntryActivity(Activity activity) {
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(activity.getApplicationContext(), R.anim.in, R.anim.out);
        Intent intent = new Intent(activity, ManualEntryActivity.class);
        // The result arrives under MANUAL_ENTRY_REQUEST_CODE, with the badge JSON in the MANUAL_LEAD_DATA
        // extra and RESULT_OK.
        ActivityCompat.startActivityForResult(activity, intent, BaseActivity.MANUAL_ENTRY_REQUEST_CODE, activityOptions.toBundle());
    }

    static void openAddByBadgeIdActivity(Activity activity) {
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(activity.getApplicationContext(), R.anim.in, R.anim.out);
        Intent intent = new Intent(activity, AddByBadgeIdActivity.class);
        // The result arrives under ADD_BY_BADGE_ID_REQUEST_CODE.
        ActivityCompat.startActivityForResult(activity, intent, BaseActivity.ADD_BY_BADGE_ID_REQUEST_CODE, activityOptions.toBundle());
    }

    /**
     * Open leads detail view from a given leads object
     * @param context Activity instance
     * @param leadKey String leads unique id
     * @param isTabletSelfScan determine whether this lead is coming from self scan tablet activity or from self scan lead activity
     */
    public static void launchLeadDetail(Activity context, String leadKey, boolean isTabletSelfScan) {
        Intent intent = new Intent(context, LeadDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // These extra keys must match the names LeadDetailActivity reads.
        intent.putExtra("LEAD_KEY_ID", leadKey);
        intent.putExtra("TABLET_SELF_SCAN", isTabletSelfScan);
        // Shares DETAIL_REQUEST_CODE with the self-scan detail launch, so a caller cannot tell the
        // two apart by request code alone.
        context.startActivityForResult(intent, BaseActivity.DETAIL_REQUEST_CODE);
    }

    /**
     * Open the leads detail view using phone self scan as context.
     * This differs from the tablet self scan method because we need to pass the whole badge object among activities.
     * @param context Activity context
     * @param badge Badge object
     */
    public static void launchSelfScanLeadDetailActivity(Activity context, Badge badge) {
        Intent intent = new Intent(context, SelfScanLeadDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The whole badge is passed as a Gson JSON string. A null badge becomes the text "null".
        intent.putExtra("INTENT_BADGE_OBJECT", new Gson().toJson(badge));
        context.startActivityForResult(intent, BaseActivity.DETAIL_REQUEST_CODE);
    }


    /**
     * Open the qualifier survey answer activity for the given question
     * @param context Activity context
     * @param question Question object
     * @param modifyHeading whether the question heading can be edited
     */
    public static void openQualifierSurveyAnswerActivity(Activity context, Question question, boolean modifyHeading) {
        // A null question does nothing and gives no feedback.
        if(question != null) {
            Intent intent = new Intent(context.getApplicationContext(), QualifierSurveyAnswerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("QUESTION_KEY", question.getKeyId());
            intent.putExtra("EDIT_HEADING", modifyHeading);
            context.startActivity(intent);
        }
    }


    /**
     * Open Qualifier survey question activity
     * @param context Activity context
     * @param qualifierSubType String qualifier survey's subtype
     */
    static void openQualifierSurveyQuestionActivity(Activity context, String qualifierSubType) {
        Intent intent = new Intent(context, QualifierSurveyQuestionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("QUALIFIER_SURVEY_SUBTYPE", qualifierSubType);
        context.startActivity(intent);
    }

    /**
     * Open the search activity
     * @param context Activity context
     */
    static void openSearchActivity(Activity context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Open sync fragment
     * @param context Activity context
     */
    static void openSyncFragment(Activity context) {
        // Only a BaseActivity offers the support FragmentManager needed to show the dialog. Any
        // other activity does nothing.
        if(context instanceof BaseActivity) {
            SyncDialogFragment fragment = new SyncDialogFragment();
            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullFragmentTheme);
            // Tagged with the fragment's simple class name.
            fragment.show(((BaseActivity)context).getSupportFragmentManager(), SyncDialogFragment.class.getSimpleName());
        }

    }

    /**
     * Open the given link in the web view activity
     * @param context Context instance
     * @param link String url to be open
     */
    public static void  openWebViewWithThisLink(Activity context, String link) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("DATA_LINK", link);
        context.startActivity(intent);
    }

    public static void openWifi(Activity activity) {
        // Opens the system Wi-Fi picker through its action string. The result comes back under
        // request code 1.
        Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
        intent.putExtra("only_access_points", true);
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("wifi_enable_next_on_connect", true);

        activity.startActivityForResult(intent, 1);
    }

    /**
     * Asks for a numeric, masked PIN of at least four characters, e.g. "123" is rejected and
     * "1234" accepted. On a short PIN the input dialog has already closed, so the user must start
     * again. Cancel leaves any stored PIN unchanged.
     */
    public static void openSelfScanPhoneActivity(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Set new PIN");

        // Set up the input
        final EditText input = new EditText(activity);

        // Specify the type of input expected;
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD );
        builder.setView(input);


        builder.setPositiveButton("OK", (dialog, which) -> {
            String pin = input.getText().toString();
            if(pin.length() < 4) {
                new AlertDialog.Builder(activity)
                        .setTitle("Error")
                        .setMessage("The PIN has to be at least four digits long")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(true)
                        .show();
                return;
            }
            // Overwrites any previous self-scan PIN before the activity starts.
            Configurator.getInstance(activity.getApplicationContext()).setSelfScanPin(pin);
            Intent intent = new Intent(activity, SelfScanActivity.class);

            // Shares SELF_SCAN_REQUEST_CODE with the self-scan logo launch.
            activity.startActivityForResult(intent, BaseActivity.SELF_SCAN_REQUEST_CODE);

        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();

    }

    /**
     * Same PIN flow, but launches EasyCaptureActivity under CAMERA_REQUEST_CODE and forwards the
     * flag as TABLET_SELF_SCAN.
     */
    public static void openCameraActivity(Activity activity, boolean isTabletSelfScan) {
        Configurator configurator = Configurator.getInstance(activity.getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Set new PIN");

        // Set up the input
        final EditText input = new EditText(activity);

        // Specify the type of input expected;
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD );
        builder.setView(input);


        builder.setPositiveButton("OK", (dialog, which) -> {
            String pin = input.getText().toString();
            if(pin.length() < 4) {
                new AlertDialog.Builder(activity)
                        .setTitle("Error")
                        .setMessage("The PIN has to be at least four digits long")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(true)
                        .show();
                return;
            }

            ActivityOptionsCompat activityOptions = ActivityOptionsCompat
                    .makeCustomAnimation(activity, R.anim.in, R.anim.out);

            Intent intent = new Intent(activity, EasyCaptureActivity.class);
            intent.putExtra("TABLET_SELF_SCAN", isTabletSelfScan);
            // The PIN is stored only after the length check passes, just before launch.
            configurator.setSelfScanPin(pin);
            ActivityCompat.startActivityForResult(activity, intent, BaseActivity.CAMERA_REQUEST_CODE, activityOptions.toBundle());

        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }


    /**
     * Same PIN flow, launching SelfScanLogoActivity under SELF_SCAN_REQUEST_CODE.
     */
    public static void openSelfScanLogoActivity(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Set new PIN");

        // Set up the input
        final EditText input = new EditText(activity);

        // Specify the type of input expected;
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD );
        builder.setView(input);


        builder.setPositiveButton("OK", (dialog, which) -> {
            String pin = input.getText().toString();
            if(pin.length() < 4) {
                new AlertDialog.Builder(activity)
                        .setTitle("Error")
                        .setMessage("The PIN has to be at least four digits long")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(true)
                        .show();
                return;
            }
            Configurator.getInstance(activity.getApplicationContext()).setSelfScanPin(pin);
            Intent intent = new Intent(activity, SelfScanLogoActivity.class);

            activity.startActivityForResult(intent, BaseActivity.SELF_SCAN_REQUEST_CODE);

        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();

    }

    /**
     * Opens multimedia file
     * @param context Context instance
     * @param multimediaObject MultimediaObject updated object
     */
    public static void openMultimediaViewerActivity(Activity context, MultimediaObject multimediaObject) {
        Intent intent = new Intent(context, MultimediaViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Passed as Gson JSON, so the viewer must parse it into the same model.
        intent.putExtra("MULTIMEDIA_OBJECT_EXTRA", new Gson().toJson(multimediaObject) );
        context.startActivity(intent);
    }

    /**
     * This method will launch multimedia list activity
     * A badge captured there comes back under request code 1111.
     * @param context Context instance
     */
    public static void openMultimediaListActivity(Activity context) {
        Intent intent = new Intent(context, MultimediaListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivityForResult(intent, 1111);
    }

}
