/*
 * Holds an ordered list of tasks and runs them one at a time. Each task is started from the
 * completion callback of the task before it, and every task event goes to a single ChangeListener.
 * An error stops the chain. Calling startTaskByPosition with the failed index resumes from that
 * task onward.
 */
package com.jalralor.lrv2.sideloader.upload;

import com.jalralor.lrv2.sideloader.upload.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskRunner {


    public interface ChangeListener{
        void onTaskChange(Task task);
        void onTaskProcess(String log);
        void onTaskError(String error, int position);
        void onTaskCompleted(Task task);
        void onAllTaskCompleted();
    }

    private List<Task> taskList = new ArrayList<>();
    private ChangeListener changeListener;

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void addTask(Task task) {
        taskList.add(task);
    }

    public void runTasks() {
        startTaskByPosition(0);
    }

    /**
     * A position at or past the list size does nothing, which ends the chain. The listener must be
     * set first.
     */
    public void startTaskByPosition(final int position) {
        if(position < taskList.size()) {
            final Task targetTask = taskList.get(position);
            changeListener.onTaskChange(targetTask);
            System.out.println("starting " + targetTask.getName());

            targetTask.taskTrigger(new Task.EventListener() {
                @Override
                public void onFileDetected() {
                    changeListener.onTaskProcess(targetTask.getDescription());
                }

                @Override
                public void onCompleted() {

                    changeListener.onTaskCompleted(targetTask);
                    // Holds for any valid position. With six tasks, completing index 5 calls
                    // startTaskByPosition(6), which does nothing, and the check below then fires
                    // onAllTaskCompleted.
                    if(position + 1 <= taskList.size() ) {
                        startTaskByPosition(position + 1);
                    }

                    if(position == taskList.size() - 1) {
                        changeListener.onAllTaskCompleted();
                    }
                }

                @Override
                public void onError(String error) {
                    // The index goes to the listener so it can restart exactly this task.
                    changeListener.onTaskError(error, position);
                }
            });

        }


    }




}
