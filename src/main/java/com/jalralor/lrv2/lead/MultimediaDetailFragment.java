/*
 * Shows one downloaded medium (a PDF, an image or a video) with its title and description, and can
 * turn the viewed badge into a stored lead. The medium travels as Gson JSON in the fragment
 * arguments so that onAttach can restore it after the system rebuilds the fragment. onCreateView
 * binds the views and builds a first ExoPlayer. onViewCreated fills in the text and decides
 * whether to offer a "show more" dialog. Each onResume picks the viewer by media type and loads
 * the saved file, and each onPause releases the player, so the player exists only while the
 * fragment is resumed.
 */
package com.jalralor.lrv2.lead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.jalralor.lrv2.MainActivity;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.model.Badge;
import com.jalralor.lrv2.multimedia.MultimediaObject;
import com.jalralor.lrv2.multimedia.MultimediaSupport;
import com.jalralor.lrv2.persistent.AccessCode;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.UUID;

public class MultimediaDetailFragment extends Fragment {

    private static final String MULTIMEDIA_OBJECT = "MULTIMEDIA_OBJECT";
    /**
     * Host activity, used for the application context and dialogs; null until onAttach fills it
     * when the fragment was rebuilt by the system.
     */
    private Activity activity;
    private MultimediaObject multimediaObject;
    /**
     * The badge, access code and callback are set only by the five-argument constructor and are
     * not kept in the arguments, so they are null after a rebuild.
     */
    private Badge badge;
    private AccessCode accessCode;
    private SelfScanLeadDetailActivity.SelfScanDetailCallback selfScanDetailCallback;
    private TextView mediaTitle;
    private TextView mediaDescription;
    private TextView showMoreTextView;
    PDFView pdfView;
    ImageView imageView;
    PlayerView playerView;
    /**
     * Released and set to null in onPause, then rebuilt in onResume; between those calls it must
     * not be used.
     */
    ExoPlayer player;

    /**
     * The system rebuilds the fragment with this constructor; onAttach then takes the activity,
     * and the medium from the arguments. The request button stays hidden.
     */
    public MultimediaDetailFragment() {
    }

    /**
     * Used when the request button should appear: all three of badge, accessCode and callback must
     * be non-null for onCreateView to show it.
     */
    public MultimediaDetailFragment(Activity activity, MultimediaObject multimediaObject, Badge badge, AccessCode accessCode, SelfScanLeadDetailActivity.SelfScanDetailCallback selfScanDetailCallback) {
        this.activity = activity;
        this.multimediaObject = multimediaObject;
        this.badge = badge;
        this.accessCode = accessCode;
        this.selfScanDetailCallback = selfScanDetailCallback;
        setArguments(mediaArguments(multimediaObject));
    }

    public MultimediaDetailFragment(Activity activity, MultimediaObject multimediaObject) {
        this.activity = activity;
        this.multimediaObject = multimediaObject;
        setArguments(mediaArguments(multimediaObject));
    }

    /**
     * Stores the medium as a JSON string under MULTIMEDIA_OBJECT; onAttach reads it back with the
     * same Gson mapping.
     */
    private static Bundle mediaArguments(MultimediaObject multimediaObject) {
        Bundle arguments = new Bundle();
        arguments.putString(MULTIMEDIA_OBJECT, new Gson().toJson(multimediaObject));
        return arguments;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-null activity means a constructor with arguments already set the fields, so only a
        // rebuilt fragment restores them here.
        if (activity == null && getArguments() != null) {
            activity = getActivity();
            multimediaObject = new Gson().fromJson(getArguments().getString(MULTIMEDIA_OBJECT), MultimediaObject.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_multimedia_detail, container, false);
        Button requestButton = rootView.findViewById(R.id.request_more_button);
        mediaTitle = rootView.findViewById(R.id.multimedia_viewer_title);
        mediaDescription = rootView.findViewById(R.id.multimedia_viewer_description);
        showMoreTextView = rootView.findViewById(R.id.multimedia_viewer_description_show_more);
        pdfView = rootView.findViewById(R.id.multimedia_viewer_pdf);
        imageView = rootView.findViewById(R.id.multimedia_viewer_image);
        playerView = rootView.findViewById(R.id.multimedia_viewer_video);
        // The application context, rather than the activity, keeps the player from holding on to
        // the activity.
        player = new ExoPlayer.Builder(activity.getApplicationContext()).build();
        playerView.setPlayer(player);
        if (badge != null && accessCode != null && selfScanDetailCallback != null) {
            requestButton.setVisibility(View.VISIBLE);
            requestButton.setOnClickListener(view -> createAndStoreNewLeadAndOpen());
        } else {
            requestButton.setVisibility(View.INVISIBLE);
        }
        showMoreTextView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String description = multimediaObject.getMultimediaDescription();
        mediaTitle.setText(multimediaObject.getMultimediaName());
        mediaDescription.setText(description);
        // post defers the check until the view has been laid out, so getLayout() has text to
        // compare.
        mediaDescription.post(() -> {
            // When the laid-out text differs from the full description (for example, because the
            // layout shortened it), both the description and the "show more" label open the full
            // text in a dialog.
            if (!mediaDescription.getLayout().getText().toString().equalsIgnoreCase(description)) {
                showMoreTextView.setVisibility(View.VISIBLE);
                mediaDescription.setOnClickListener(view1 -> displayFullDescription(description));
                showMoreTextView.setOnClickListener(view12 -> displayFullDescription(description));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause released the last player, so a new one plays when the screen comes back.
        if (player == null) {
            player = new ExoPlayer.Builder(activity.getApplicationContext()).build();
            playerView.setPlayer(player);
        }
        // The file path comes from the medium's URL name; a missing file leaves the chosen viewer
        // visible but empty.
        String savedFilePath = MultimediaSupport.getMultimediaFileDirectory(activity.getApplicationContext(), multimediaObject.getMultimediaUrlName());
        File file = new File(savedFilePath);
        // A type other than 1, 2 or 3 makes no viewer visible and loads nothing.
        if (multimediaObject.getMultimediaType() == 1) { //pdf
            pdfView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            playerView.setVisibility(View.GONE);
            if (file.exists()) {
                pdfView.fromFile(file)
                        .enableDoubletap(true)
                        .enableSwipe(true)
                        .load();
            }
        } else if (multimediaObject.getMultimediaType() == 2) { //image
            pdfView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .into(imageView);
            }
        } else if (multimediaObject.getMultimediaType() == 3) { //video
            pdfView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            if (file.exists()) {
                // The player was rebuilt at the top of onResume if needed, so it is non-null here
                // and starts playing from the start each time the screen resumes.
                MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(file));
                player.setMediaItem(mediaItem);
                player.prepare();
                player.play();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the decoder while the fragment is not visible; onResume then sees
        // null and builds a fresh player.
        player.release();
        player = null;
    }

    /**
     * Order matters: the badge gets a new upper-case UUID key before insertLead stores it, the
     * callback adds the medium to the host's selected list, then a record links this medium's key
     * with the new lead's key, and finally the lead's detail replaces this fragment in the shared
     * container.
     */
    private void createAndStoreNewLeadAndOpen() {
        String keyId = UUID.randomUUID().toString().toUpperCase();
        badge.setKeyId(keyId);
        MainActivity.insertLead(activity.getApplicationContext(), accessCode, badge);
        Lead lead = new Lead(badge, activity.getApplicationContext());
        selfScanDetailCallback.onRequestMoreClick(multimediaObject);
        MultimediaSupport.insertRecordForCheckedMedia(activity.getApplicationContext(), accessCode, multimediaObject.getKeyId(), lead.getKeyId());
        LeadDetailFragment leadDetailFragment = new LeadDetailFragment(activity, lead, true, accessCode);
        getParentFragmentManager().beginTransaction().replace(R.id.fragment_container_view, leadDetailFragment, null).commit();
    }

    /**
     * Builds a dialog whose body is a 20sp TextView with 40/30 pixel margins holding the full
     * description, plus a neutral Close button stretched to fill the button row.
     */
    private void displayFullDescription(String description) {
        TextView textView = new TextView(activity);
        textView.setText(description);
        textView.setTextSize(20);
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(40, 30, 40, 30);
        textView.setLayoutParams(textViewParams);
        container.addView(textView);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Description");
        dialog.setView(container);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setNeutralButton("Close", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        dialog.setCancelable(true);
        // The window is created not focusable before show() and cleared of that flag afterwards,
        // so that showing the dialog does not bring back the system bars hidden by the immersive
        // flags set in between.
        final AlertDialog alert = dialog.create();
        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alert.show();
        // getButton returns the button only after show(), which is why the stretched layout params
        // are applied here rather than on the builder.
        Button neutralButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutralButton.setLayoutParams(layoutParams);
        alert.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN); //Dialog full screen
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
