package com.jalralor.lrv2.survery;

/**
 * One question (inv_mast row).
 */
public class Question {
    private String keyId;
    private String name;
    private int archive;

    public Question() {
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
     * The archive column holds 1 for a hidden question and NULL (read as 0) otherwise.
     */
    public boolean isArchive() {
        return archive == 1;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }
}
