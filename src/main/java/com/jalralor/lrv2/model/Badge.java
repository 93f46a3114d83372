package com.jalralor.lrv2.model;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.lrv2.lead.Lead;
import com.jalralor.lrv2.persistent.AccessCode;
import com.jalralor.lrv2.persistent.ExhibitorPref;
import com.jalralor.lrv2.utils.DateTimeParser;
import com.jalralor.lrv2.utils.DecryptUtils;
import com.jalralor.lrv2.utils.KeyGenerator;
import com.google.gson.Gson;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A scanned or looked-up attendee. Gson carries it between screens by field name. Text fields
 * start as "" so a manual badge never returns null.
 */
public class Badge {
    private String keyId = "";
    private String badgeId = "";
    private String firstName = "";
    private String lastName = "";
    private String jobPosition = "";
    private String company = "";
    private String street = "";
    private String street2 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String country = "";
    private String phoneNumber = "";
    private String email = "";
    private String timeStamp = "";
    private boolean badgeIdValidated;
    private String failedDecryptionBadgeId;

    public Badge() {
    }

    /**
     * Reads a scan with the stored BARCODE_DELIMITER and BARCODE_DATA_PATTERN. A scan that splits
     * into enough fields for the pattern is read as it is. Otherwise its last part is taken as an
     * encrypted record and decrypted; when that fails and the scan had more than one part, the
     * first part is the exposed badge id, kept for an online lookup. The badge id is validated
     * when a readable record gives a non-empty BADGE_NUMBER; such a badge is stamped at once.
     */
    public Badge(Context context, AccessCode accessCode, String rawScan) {
        ExhibitorPref pref = ExhibitorPref.getInstance(context, accessCode);
        String delimiter = pref.getBarcodeDelimiter();
        List<BarcodePatternOrder> pattern = BarcodePatternUtils.convertToList(pref.getBarcodePattern());

        String[] parts = split(rawScan, delimiter);
        if (!readFields(parts, pattern)) {
            String decrypted = DecryptUtils.decrypt(parts[parts.length - 1], DecryptUtils.DECRYPTION_PASSWORD);
            if (decrypted == null || !readFields(split(decrypted, delimiter), pattern)) {
                if (parts.length > 1) {
                    failedDecryptionBadgeId = parts[0].trim();
                }
                return;
            }
        }
        badgeIdValidated = !TextUtils.isEmpty(badgeId);
        if (badgeIdValidated) {
            addStamp();
        }
    }

    /**
     * One attendee row of the attendee list; column names as in BarcodePatternField, matched
     * ignoring case. JSON null becomes "".
     */
    public Badge(JSONArray columns, JSONArray row) throws JSONException {
        for (int i = 0; i < columns.length(); i++) {
            setField(columns.getString(i), row.isNull(i) ? "" : row.getString(i).trim());
        }
    }

    private static String[] split(String data, String delimiter) {
        if (TextUtils.isEmpty(delimiter)) {
            return new String[]{data};
        }
        return data.split(Pattern.quote(delimiter), -1);
    }

    /**
     * Fills the fields by pattern position. False, with nothing set, when there is no pattern or
     * too few parts for it.
     */
    private boolean readFields(String[] parts, List<BarcodePatternOrder> pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return false;
        }
        for (BarcodePatternOrder order : pattern) {
            if (order.getBarcodePosition() >= parts.length) {
                return false;
            }
        }
        for (BarcodePatternOrder order : pattern) {
            setField(order.getBarcodeField(), parts[order.getBarcodePosition()].trim());
        }
        return true;
    }

    private void setField(String field, String value) {
        switch (field.toUpperCase()) {
            case BarcodePatternField.BADGE_NUMBER:
            case BarcodePatternField.BADGE_ID:
                badgeId = value;
                break;
            case BarcodePatternField.FIRST_NAME:
                firstName = value;
                break;
            case BarcodePatternField.LAST_NAME:
                lastName = value;
                break;
            case BarcodePatternField.TITLE:
                jobPosition = value;
                break;
            case BarcodePatternField.COMPANY:
                company = value;
                break;
            case BarcodePatternField.PHONE:
                phoneNumber = value;
                break;
            case BarcodePatternField.EMAIL:
                email = value;
                break;
            case BarcodePatternField.STREET:
                street = value;
                break;
            case BarcodePatternField.STREET2:
                street2 = value;
                break;
            case BarcodePatternField.CITY:
                city = value;
                break;
            case BarcodePatternField.STATE:
                state = value;
                break;
            case BarcodePatternField.ZIP_CODE:
                zip = value;
                break;
            case BarcodePatternField.COUNTRY:
                country = value;
                break;
            default:
                break;
        }
    }

    /**
     * Gives the badge a new key id and the current time stamp, and returns it.
     */
    public Badge addStamp() {
        keyId = KeyGenerator.getUUID();
        timeStamp = DateTimeParser.getCurrentTimeStamp();
        return this;
    }

    /**
     * A lead typed in by hand: stamped now, with no badge id.
     */
    public Badge markManualAdded() {
        return addStamp();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public boolean isBadgeIdValidated() {
        return badgeIdValidated;
    }

    public String getFailedDecryptionBadgeId() {
        return failedDecryptionBadgeId;
    }

    public String getFullAddress() {
        return new Lead(this, null).getFullAddress();
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
