package com.jalralor.lrv2.multimedia;

/**
 * One MASTER_DETAIL row: KEY_ID, TITLE, DESCRIPTION, MEDIA_TYPE (1 pdf, 2 image, 3 video) and
 * MEDIA_LINK, the file name the media is saved under. Sent between screens as Gson JSON.
 */
public class MultimediaObject {
    private String keyId;
    private String multimediaName;
    private String multimediaDescription;
    private int multimediaType;
    private String multimediaUrlName;

    public MultimediaObject(String keyId, String multimediaName, String multimediaDescription, int multimediaType, String multimediaUrlName) {
        this.keyId = keyId;
        this.multimediaName = multimediaName;
        this.multimediaDescription = multimediaDescription;
        this.multimediaType = multimediaType;
        this.multimediaUrlName = multimediaUrlName;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getMultimediaName() {
        return multimediaName;
    }

    public String getMultimediaDescription() {
        return multimediaDescription;
    }

    public int getMultimediaType() {
        return multimediaType;
    }

    public String getMultimediaUrlName() {
        return multimediaUrlName;
    }
}
