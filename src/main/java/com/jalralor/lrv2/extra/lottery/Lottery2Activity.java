/*
 * Runs a timed lottery that picks a random lead and opens its detail screen. On creation it checks
 * that a lead can be drawn at all; if none can, a dialog appears that closes the screen. Pressing
 * the button starts a four-second countdown that shows an indeterminate progress bar and a waiting
 * message and disables the button. When the countdown ends, a fresh random lead is drawn and
 * opened. The timerStarted flag is set by the ticks and cleared at the finish, and onResume
 * restores the idle state when the user comes back.
 */
package com.jalralor.lrv2.extra.lottery;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.lrv2.BaseActivity;
import com.jalralor.lrv2.NavSupport;
import com.jalralor.lrv2.R;
import com.jalralor.lrv2.lead.Lead;
import com.jalralor.lrv2.lead.LeadSupport;

public class Lottery2Activity extends BaseActivity {

    private static final String LOADING_FOR_LEAD = "who is the lucky person...";

    Lead winner;

    Button lotteryButton;

    TextView lotteryMessage;

    ProgressBar progressBar;

    private CountDownTimer countDownTimer;

    private boolean timerStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Lottery");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(2000);
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(500);
        fadeOut.setDuration(500);

        // The drawn lead is only tested for null here. The winner actually shown is drawn again
        // when the countdown ends, so the two draws can differ.
        Lead randomWinner = LeadSupport.findLeadRandom(getApplicationContext(), getAccessCode());
        if (randomWinner == null) {
            displayLeadNotFoundError();
        }

        lotteryButton = findViewById(R.id.buttonLottery);
        lotteryMessage = findViewById(R.id.textViewLottery);
        progressBar = findViewById(R.id.progressBarLottery);
        // Starts determinate so the bar looks idle until a draw begins.
        progressBar.setIndeterminate(false);

        // Runs 4000 ms with a tick every 50 ms, so roughly 80 ticks that each repeat the same UI
        // updates; the first tick is what marks the draw as running.
        countDownTimer = new CountDownTimer(4000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setIndeterminate(true);
                timerStarted = true;
                lotteryButton.setEnabled(false);
                lotteryMessage.setText(LOADING_FOR_LEAD);
                progressBar.setIndeterminate(true);
            }

            @Override
            public void onFinish() {
                // The button stays disabled here; onResume re-enables it when the user returns
                // from the lead detail screen.
                timerStarted = false;
                displayWinner();
            }
        };

        lotteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while a draw is counting down, so the timer is not restarted
                // from zero.
                if (countDownTimer != null && !timerStarted) {
                    countDownTimer.start();
                }
            }
        });
    }

    private void displayWinner() {
        winner = LeadSupport.findLeadRandom(getApplicationContext(), getAccessCode());
        if (winner != null) {
            NavSupport.launchLeadDetail(this, winner.getKeyId(), false);
        } else {
            displayLeadNotFoundError();
        }
    }

    private void displayLeadNotFoundError() {
        AlertDialog.Builder errorMessage = new AlertDialog.Builder(this);
        errorMessage.setTitle("Cannot play lottery");
        errorMessage.setMessage(getString(R.string.no_leads_prompt));
        // Both the Back button and cancelling the dialog, for example with the back key, close the
        // activity, since there is nothing to draw from.
        errorMessage.setNeutralButton(R.string.Back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        errorMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        errorMessage.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the idle state each time the screen becomes visible, including after returning
        // from a winner's detail screen.
        progressBar.setIndeterminate(false);
        lotteryButton.setEnabled(true);
        lotteryMessage.setText("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A draw still counting down ends with the screen, so no winner opens after it is gone.
        countDownTimer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, simply closes the screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
