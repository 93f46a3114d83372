package com.jalralor.lrv2.survery;

/**
 * One option of a question (inv_detail). checkedKey is the key of the lead's active checkmark row
 * in leads_detail, or null when the option is not checked.
 */
public class Answer {
    private String keyId;
    private String name;
    private int archive;
    private String checkedKey;

    public Answer() {
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The archive column holds 1 for a hidden option and NULL (read as 0) otherwise.
     */
    public boolean isArchive() {
        return archive == 1;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }

    public String getCheckedKey() {
        return checkedKey;
    }

    public void setCheckedKey(String checkedKey) {
        this.checkedKey = checkedKey;
    }
}
