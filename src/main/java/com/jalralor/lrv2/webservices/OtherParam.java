/*
 * Groups form and query field names by server method, one nested holder per method named in the
 * comment above it. Most holders and constants are package-private, so only this package can use
 * them, and key names mix letter case and are sent exactly as written.
 */
package com.jalralor.lrv2.webservices;

public class OtherParam {

    // get_lr_sync_data2
    public class LrDataSync2Param {
        static final String PARAM_LR_WATERMARK = "LR_WATERMARK";
    }

    // sql_execute
    public class SqlExecuteParam {
        static final String PARAM_DEBUG = "DEBUG";
        static final String PARAM_STATEMENT = "STATEMENT";
    }

    // get_crm_photo
    public class CrmPhotoParam {
        /**
         * badge_id also names the optional filter in the attendee-list request, not only the photo
         * URL parameter.
         */
        public static final String PARAM_BADGE_ID = "badge_id";
        public static final String PARAM_PHOTO_SIZE = "photo_size";
    }

    // lr_data_checksum
    class LrDataCheckSum {
        static final String PARAM_AUDIT_DATA = "audit_data";
    }

    // email_leads
    class EmailLeads {
        static final String PARAM_EMAIL_TO = "email_to";
        static final String PARAM_PASSWORD = "password";
    }

    // update_device_name
    class UpdateDeviceName {
        static final String PARAM_DEVICE_NAME = "DEVICE_NAME";
    }

    // send_email
    class ErrorEmail {
        static final String PARAM_EMAIL_SUBJECT = "email_subject";
        static final String PARAM_EMAIL_BODY = "message";
    }

    // lr_data_reset_sync
    class LrDataResetSync {
        public static final String PARAM_TABLE_NAME = "table_name";
        public static final String PARAM_RECORD_KEY = "record_key";
    }
}
