/*
 * Polls until setTotal has been given exactly 100 and then logs once. It shows the Task condition
 * and main-function contract.
 */
package com.jalralor.lrv2.sideloader.upload.tasks;

import android.content.Context;
import android.util.Log;

public class ExampleTask extends Task
{
    int total =0;

    public ExampleTask(Context context, String name, String description)
    {
        super(context, name, description);
    }

    public static ExampleTask with(Context context){
        return new ExampleTask(context, "Example","get Total");
    }

    @Override
    boolean conditionCheck() {

        Log.d("KAKKAKAKKA", "Total =  " +total );
        // Any other value, such as 99, keeps Task.taskTrigger re-polling every 3 seconds.
        return total == 100;
    }

    public int getTotal()
    {
        return total;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    @Override
    void mainFunction()throws Exception
    {
        Log.d("KAKKAKAKKA", "Main Function" );
    }
}
