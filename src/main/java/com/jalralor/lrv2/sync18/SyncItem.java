/*
 * Holds one queued sync_items row: its key_id and the stored SQL statement as read by
 * SyncSupport.getSyncItems, plus a syncedFlag that starts false and changes only through its
 * setter.
 */
package com.jalralor.lrv2.sync18;

public class SyncItem {

    private String key_id;
    private String statement;
    private boolean syncedFlag = false;

    public SyncItem(String keyID, String sqlStatement) {
        key_id = keyID;
        statement = sqlStatement;

    }

    public String getKeyID() {
        return key_id;
    }

    public String getSqlStatement() {
        return statement;
    }

    public boolean isSyncedFlag() {
        return syncedFlag;
    }

    public void setSyncedFlag(boolean syncedFlag) {
        this.syncedFlag = syncedFlag;
    }
}
