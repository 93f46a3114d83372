/*
 * Runs a fixed chain of six tasks through TaskRunner, seeded with a device ID and access code
 * taken from the intent, and mirrors each callback on screen. The configs folder is emptied before
 * starting. On a task error the error text is written to the file "error" in that folder, and a
 * Retry button restarts the failed task. When every task succeeds the folder is emptied again and
 * "success" is written. A button then relaunches the app's launch activity. When either value is
 * empty, a seven-second countdown shows and the activity finishes itself.
 */
package com.jalralor.lrv2.sideloader.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.lrv2.R;
import com.jalralor.lrv2.sideloader.SideLoadConfigFolderObject;
import com.jalralor.lrv2.sideloader.upload.tasks.AccessCodeTask;
import com.jalralor.lrv2.sideloader.upload.tasks.AttendeeDownloadTask;
import com.jalralor.lrv2.sideloader.upload.tasks.BarcodeTask;
import com.jalralor.lrv2.sideloader.upload.tasks.ExhibitorInfoTask;
import com.jalralor.lrv2.sideloader.upload.tasks.PrepareTask;
import com.jalralor.lrv2.sideloader.upload.tasks.SyncTask;
import com.jalralor.lrv2.sideloader.upload.tasks.Task;
import com.jalralor.lrv2.utils.SystemUtils;

import java.io.File;
import java.io.IOException;

public class SideLoadActivity extends AppCompatActivity {

    TextView assignedDeviceIdTextView;
    TextView assignedAccessCodeTextView;
    TextView taskNameTextView;
    TextView taskLogTextView;
    ProgressBar taskProgressBar;
    ImageView taskIndicatorImageView;
    Button functionButton;
    ActionBar actionBar = null;
    /**
     * Created only when both values are present; every callback that uses it comes from that
     * runner.
     */
    TaskRunner taskRunner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sideload);

        SystemUtils.hideSystemUI(this);
        SystemUtils.keepScreenOn(this);

        assignedAccessCodeTextView = findViewById(R.id.tv_access_code);
        assignedDeviceIdTextView = findViewById(R.id.tv_device_id);
        taskNameTextView = findViewById(R.id.tv_task_name);
        taskLogTextView = findViewById(R.id.tv_task_log);
        taskIndicatorImageView = findViewById(R.id.ig_state_indicator);
        taskProgressBar = findViewById(R.id.pg);
        functionButton = findViewById(R.id.btn);

        final LinearLayout taskDoneLayout = this.findViewById(R.id.lv_task_done);

        if(getSupportActionBar() != null) {
            actionBar = getSupportActionBar();
        }

        Intent intent = getIntent();
        SideLoadConfigFolderObject slf = new SideLoadConfigFolderObject(getApplicationContext());
        File configFolder = slf.getConfigFolderPath();
        // Deletes each entry directly inside the configs folder. File.delete fails on a non-empty
        // subfolder, so such an entry stays. The folder is created by getConfigFolderPath when
        // absent.
        for (File file : configFolder.listFiles()) {
            Log.d("Delete:", file.getName() + " is deleted = " +  file.delete());
        }

        // The text views hold the two values; the empty check and the task arguments below read
        // them back from the views.
        if(intent.hasExtra("DEVICE_ID") && intent.hasExtra("ACCESS_CODE")) {
            try {
                assignedDeviceIdTextView.setText(intent.getStringExtra("DEVICE_ID"));
                assignedAccessCodeTextView.setText(intent.getStringExtra("ACCESS_CODE"));
            } catch (Exception e) {
                selfKill("Problem parsing the key, Bye\n");
            }
        }

        // An empty or null extra leaves empty text, so this branch shows the reason and starts the
        // countdown.
        if(TextUtils.isEmpty(assignedDeviceIdTextView.getText().toString()) || TextUtils.isEmpty(assignedAccessCodeTextView.getText().toString())) {
            selfKill("Missing Device ID or Access Code");
        } else {
            // Tasks run in insertion order, each starting only after the previous one completes.
            // The first two receive the device ID and access code.
            taskRunner = new TaskRunner();
            taskRunner.addTask(PrepareTask.with(this, assignedDeviceIdTextView.getText().toString()));
            taskRunner.addTask(AccessCodeTask.with(this, assignedAccessCodeTextView.getText().toString()));
            taskRunner.addTask(ExhibitorInfoTask.with(this));
            taskRunner.addTask(BarcodeTask.with(this));
            taskRunner.addTask(SyncTask.with(this));
            taskRunner.addTask(AttendeeDownloadTask.with(this));

            // The listener must be set before runTasks, because TaskRunner calls it without a null
            // check.
            taskRunner.setChangeListener(new TaskRunner.ChangeListener() {
                @Override
                public void onTaskChange(Task theTask) {
                    showTaskName(theTask);
                }

                @Override
                public void onTaskProcess(String log) {
                    updateLog(log);
                }

                @Override
                public void onTaskError(String theTaskErrorLog, int position) {
                    displayError(theTaskErrorLog, position);
                    try {
                        SideLoadConfigFolderObject slf = new SideLoadConfigFolderObject(getApplicationContext());
                        // Written under the same name each time, so only the latest error stays.
                        // It remains until the next launch or the cleanup after all tasks finish.
                        slf.writeJsonStringToFile(theTaskErrorLog, "error");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onTaskCompleted(Task task) {
                    // Adds one row per completed task; rows from earlier tasks remain when a
                    // retried task later completes.
                    JobDoneView jobDoneView = new JobDoneView(SideLoadActivity.this);
                    jobDoneView.setContent(task.getName());
                    taskDoneLayout.addView(jobDoneView);
                }

                @Override
                public void onAllTaskCompleted() {
                    SideLoadConfigFolderObject slf = new SideLoadConfigFolderObject(getApplicationContext());
                    File configFolder = slf.getConfigFolderPath();
                    // Clearing first removes an "error" file left by a task that was retried, so
                    // the folder ends holding only the success file.
                    for (File file : configFolder.listFiles()) {
                        Log.d("Delete:", file.getName() + " is deleted = " +  file.delete());
                    }

                    try {
                        slf.writeJsonStringToFile("success", "success");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    completedUi();

                }


            });

            taskRunner.runTasks();

        }

    }

    /**
     * The reason goes in the device ID view and the countdown in the access code view. Integer
     * division truncates, so a tick at 6999 ms shows "6 seconds". finish runs once the 7000 ms
     * elapse.
     */
    private void selfKill(String desc) {
        assignedDeviceIdTextView.setText(desc);
        new CountDownTimer(7000, 1000) {
            public void onTick(long millisUntilFinished) {
                assignedAccessCodeTextView.setText("App is finish itself in " + millisUntilFinished / 1000 + " seconds");
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    /**
     * Puts the screen in its running state. The log text is a placeholder until the task reports a
     * detected file through updateLog.
     */
    private void showTaskName(Task task) {
        taskNameTextView.setVisibility(View.VISIBLE);
        taskLogTextView.setVisibility(View.VISIBLE);
        taskProgressBar.setVisibility(View.VISIBLE);
        functionButton.setVisibility(View.GONE);
        taskIndicatorImageView.setVisibility(View.GONE);
        taskNameTextView.setText(task.getName());
        taskLogTextView.setText("Waiting for file");
    }

    private void updateLog(String message) {
        taskNameTextView.setVisibility(View.VISIBLE);
        taskLogTextView.setVisibility(View.VISIBLE);
        taskProgressBar.setVisibility(View.VISIBLE);
        functionButton.setVisibility(View.GONE);
        taskIndicatorImageView.setVisibility(View.GONE);
        taskLogTextView.setText(message);
    }


    /**
     * setOnClickListener replaces any earlier listener, so Retry always restarts the most recently
     * failed position. After that task succeeds, TaskRunner chains on through the remaining tasks.
     */
    private void displayError(String error, final int position) {
        taskNameTextView.setVisibility(View.VISIBLE);
        taskLogTextView.setVisibility(View.VISIBLE);
        taskProgressBar.setVisibility(View.GONE);
        functionButton.setVisibility(View.VISIBLE);
        taskIndicatorImageView.setVisibility(View.VISIBLE);
        taskLogTextView.setText(error);
        taskIndicatorImageView.setImageDrawable(getResources().getDrawable(R.drawable.error));

        functionButton.setText("Retry");
        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taskRunner.startTaskByPosition(position);
            }
        });

    }

    /**
     * The final button starts the package's launch intent with CLEAR_TOP and NEW_TASK, bringing
     * the app back to its entry screen.
     */
    private void completedUi() {
        taskNameTextView.setVisibility(View.GONE);
        taskLogTextView.setVisibility(View.GONE);
        taskProgressBar.setVisibility(View.GONE);
        functionButton.setVisibility(View.VISIBLE);
        taskIndicatorImageView.setVisibility(View.VISIBLE);
        taskIndicatorImageView.setImageDrawable(getResources().getDrawable(R.drawable.done));

        functionButton.setText("Completed");
        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
