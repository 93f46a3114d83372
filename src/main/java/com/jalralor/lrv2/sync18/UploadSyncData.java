/*
 * Uploads queued sync items to a web service in two rounds: it loads the pending items, sorts
 * their SQL statements into inserts and updates by the first six characters, then runs every
 * insert concurrently and waits for all of them before it runs every update concurrently. Each
 * task skips items already flagged as synced, sends the statement only when a connection is
 * available, sets the item's flag from the response's "success" value and removes the local item
 * once it is synced. The combined result is false if any task returns false or if waiting for the
 * tasks fails.
 */
package com.jalralor.lrv2.sync18;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.utils.InternetConnection;
import com.jalralor.lrv2.webservices.WebServiceRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSyncData {

    public UploadSyncData(){}

    //return true only if no exception was thrown and the result returned true
    public static boolean uploadSyncItems(final Context context, final AccessCode accessCode){
        ArrayList<SyncItem> syncItems = SyncSupport.getSyncItems(context, accessCode);
        boolean isSuccess = true;
        ArrayList<SyncItem> inserts = new ArrayList<>();
        ArrayList<SyncItem> updates = new ArrayList<>();
        long startLoop = System.currentTimeMillis();
        // Shared by every task below as the common start time, so each task can log how long it
        // has been since the items were first sorted.
        for(final SyncItem syncItem: syncItems){
            // Null statements, statements under six characters and those starting with anything
            // other than "insert" or "update" (for example "delete") are never sent and do not
            // affect the result.
            if(syncItem.getSqlStatement() != null && syncItem.getSqlStatement().length() >= 6){
                if(syncItem.getSqlStatement().substring(0, 6).equalsIgnoreCase("insert")){
                    inserts.add(syncItem);
                }else if(syncItem.getSqlStatement().substring(0,6).equalsIgnoreCase("update")){
                    updates.add(syncItem);
                }
            }
        }
        if(inserts.size() > 0) {
            // The pool has one thread per insert, so all inserts run at once; 20 inserts give 20
            // threads.
            ExecutorService insertExecutor = Executors.newFixedThreadPool(inserts.size());
            List<Callable<Boolean>> insertCallables = new ArrayList<>();
            for (final SyncItem syncItem : inserts) {
                insertCallables.add(() -> {
                    long start = System.currentTimeMillis();
                    try {
                        // An item already flagged as synced makes no request and returns true.
                        if (!syncItem.isSyncedFlag()) {
                            //first check if a connection is available
                            if (InternetConnection.isOnline(context)) {
                                String value = SyncSupport.convertToJSON(syncItem);
                                JSONObject syncItemJson = new JSONObject(value);
                                // The statement is read back from the item's JSON form; a missing
                                // "statement" key throws JSONException, which is caught below and
                                // marks the item as not synced.
                                String statement = syncItemJson.getString("statement");
                                String response = WebServiceRequest.sqlExecute(context, accessCode, statement, "Android");
                                if (TextUtils.isEmpty(response)) { //failed execute
                                    syncItem.setSyncedFlag(false);
                                } else { //Successful execute
                                    JSONObject responseJson = new JSONObject(response);
                                    // A response whose "success" is false leaves the flag false,
                                    // and deleteSyncedItem then keeps the item for a later upload.
                                    syncItem.setSyncedFlag(responseJson.getBoolean("success"));
                                    deleteSyncedItem(syncItem, context, accessCode);
                                }
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        syncItem.setSyncedFlag(false);
                    }
                    long end = System.currentTimeMillis();
                    Log.d("TimeCheck " + syncItem.getKeyID(), (end - start) + " ");
                    Log.d("TimeCheck Outside loop ", (end - startLoop) + " ");
                    return syncItem.isSyncedFlag();
                });
            }
            try {
                // invokeAll blocks until every callable has finished and returns the futures in
                // the same order as the callables.
                List<Future<Boolean>> futures = insertExecutor.invokeAll(insertCallables);
                for (Future<Boolean> future : futures) {
                    Log.d("TimeCheck ", String.valueOf(future.get()));
                    // Each future is already complete, so get returns at once; an exception not
                    // caught inside a task arrives here as ExecutionException and stops the check
                    // of the remaining futures.
                    if (!future.get()) {
                        isSuccess = false;
                    }
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                isSuccess = false;
            } finally {
                // Runs once all tasks have finished, releasing the pool's threads whether or not
                // the wait succeeded.
                insertExecutor.shutdown();
            }
        }
        // Updates start only after every insert has completed, even if some inserts failed.
        if(updates.size() > 0){
            ExecutorService updateExecutor = Executors.newFixedThreadPool(updates.size());
            List<Callable<Boolean>> updateCallables = new ArrayList<>();
            for(final SyncItem syncItem: updates){
                updateCallables.add(() -> {
                    long start = System.currentTimeMillis();
                    try {
                        if (!syncItem.isSyncedFlag()) {
                            //first check if a connection is available
                            if (InternetConnection.isOnline(context)) {
                                String value = SyncSupport.convertToJSON(syncItem);
                                JSONObject syncItemJson = new JSONObject(value);
                                String statement = syncItemJson.getString("statement");
                                if(!TextUtils.isEmpty(statement)) {
                                    // Replaces every "oct." or "Oct." in the statement with
                                    // "October", so "Oct. 5" becomes "October 5" before it is
                                    // sent.
                                    statement = statement.replace("oct.", "October");
                                    statement = statement.replace("Oct.", "October");
                                }
                                String response = WebServiceRequest.sqlExecute(context, accessCode, statement, "Android");
                                if (TextUtils.isEmpty(response)) { //failed execute
                                    syncItem.setSyncedFlag(false);
                                } else { //Successful execute
                                    JSONObject responseJson = new JSONObject(response);
                                    syncItem.setSyncedFlag(responseJson.getBoolean("success"));
                                    deleteSyncedItem(syncItem, context, accessCode);
                                }
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        syncItem.setSyncedFlag(false);
                    }
                    long end = System.currentTimeMillis();
                    Log.d("TimeCheck " + syncItem.getKeyID(), (end - start) + " ");
                    Log.d("TimeCheck Outside loop ", (end - startLoop) + " ");
                    return syncItem.isSyncedFlag();
                });
            }
            try {
                List<Future<Boolean>> futures = updateExecutor.invokeAll(updateCallables);
                for(Future<Boolean> future: futures){
                    Log.d("TimeCheck ", String.valueOf(future.get()));
                    if (!future.get()) {
                        isSuccess = false;
                    }
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                isSuccess = false;
            } finally {
                updateExecutor.shutdown();
            }
        }
        return isSuccess;
    }

    /**
     * Removes the queued item only when its flag is true, so an item that failed stays stored.
     */
    private static void deleteSyncedItem(SyncItem syncItem, Context context, AccessCode accessCode){
        if(syncItem.isSyncedFlag()) {
            SyncSupport.deleteSyncItem(context, accessCode, syncItem.getKeyID());
        }
    }

}
