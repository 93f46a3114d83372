/*
 * Base class for side-load upload steps that wait for a condition before acting. Subclasses supply
 * conditionCheck and mainFunction, and taskTrigger polls the first on a Handler and then runs the
 * second once. Progress is reported through EventListener: onFileDetected, then either onCompleted
 * or onError.
 */
package com.jalralor.lrv2.sideloader.upload.tasks;

import android.content.Context;
import android.os.Handler;

public abstract class Task
{
    private Context context;

    private String name;
    private String description;


    public Task(Context context, String name, String description)
    {
        this.context = context;
        this.name = name;
        this.description = description;
    }

    public Context getContext()
    {
        return context;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }


    abstract boolean conditionCheck();

    abstract void mainFunction() throws Exception;

    // Polls every 3 seconds until the condition holds, then runs the task once.
    public void taskTrigger(EventListener eventListener)
    {
        // A no-argument Handler binds to the calling thread's Looper, so taskTrigger must be
        // called on a Looper thread, and both methods run there.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(conditionCheck())
                {
                    try {
                        // This fires before mainFunction, so a listener sees it even when the task
                        // later fails.
                        eventListener.onFileDetected();
                        mainFunction();
                        eventListener.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only the exception's toString text reaches the listener, and onCompleted
                        // is skipped.
                        eventListener.onError(e.toString());
                    }
                }else {
                    // Reposting this same Runnable continues the loop until the condition holds.
                    handler.postDelayed(this,3000);
                }
            }
        },3000);
    }

   public interface EventListener
    {
        void onFileDetected();
        void onCompleted();
        void onError(String error);
    }
}
