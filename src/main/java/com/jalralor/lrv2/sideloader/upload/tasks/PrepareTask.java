/*
 * Assigns the given device id through Configurator. Because its condition is always true,
 * Task.taskTrigger runs it at the first 3-second tick.
 */
package com.jalralor.lrv2.sideloader.upload.tasks;

import android.content.Context;

import com.jalralor.lrv2.persistent.Configurator;

public class PrepareTask extends Task
{
   private String deviceId;

    public static PrepareTask with(Context context, String deviceId) {
        return new PrepareTask(context, "Prepare Task", "Preparing for files", deviceId);
    }

    private PrepareTask(Context context, String taskName, String taskDescription, String deviceId) {
        super(context, taskName, taskDescription);
        this.deviceId = deviceId;
    }

    @Override
    void mainFunction() throws Exception
    {
        Configurator.getInstance(getContext()).assignDeviceId(deviceId);
    }

    @Override
    boolean conditionCheck() {
        // No file is needed, so polling never repeats.
        return true;
    }
}
