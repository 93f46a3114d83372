/*
 * Holds one captured contact's badge details as plain strings, filled either by the field-by-field
 * constructor or by copying from a scanned Badge, and can be passed between Android components as
 * a Parcel. The Parcel constructor reads fields back in exactly the order writeToParcel writes
 * them, so the two must change together. getFullAddress builds a multi-line postal address from
 * the street, city, state and zip fields and skips the blank ones.
 */
package com.jalralor.lrv2.lead;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalralor.lrv2.model.Badge;

public class Lead implements Parcelable{

    private String keyId;
    private String badgeId;
    private String firstName;
    private String lastName;
    private String jobTitle;
    private String companyName;
    private String phone;
    private String state;
    /**
     * Timestamp text copied from the badge; there is no setter, so it is only set by a constructor
     * or read from a Parcel.
     */
    private String stamp;
    private String address1;
    private String address2;
    private String city;
    private String country;
    private String zipCode;
    private String email;

    public Lead(){
    }

    /**
     * Argument order differs from both the field order and the Parcel order, so callers must pass
     * values in the order listed here.
     */
    @SuppressWarnings("unused")
    public Lead(String keyId, String badge_id, String first_name, String last_name, String email,String address1,String address2,String city, String jobTitle, String companyName, String country, String phone, String state, String zip_code, String stamp, Context context){
        this.keyId = keyId;
        this.badgeId = badge_id;
        this.firstName = first_name;
        this.lastName = last_name;
        this.jobTitle = jobTitle;
        this.companyName = companyName;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.zipCode = zip_code;
        this.country = country;
        this.phone = phone;
        this.email = email;
        this.stamp = stamp;
    }

    /**
     * Copies every field through the badge getters, mapping badge names onto lead names, for
     * example jobPosition to jobTitle, street to address1 and timeStamp to stamp; badge must be
     * non-null.
     */
    public Lead(Badge badge, Context context) {
        this.keyId = badge.getKeyId();
        this.badgeId = badge.getBadgeId();
        this.firstName = badge.getFirstName();
        this.lastName = badge.getLastName();
        this.jobTitle = badge.getJobPosition();
        this.companyName = badge.getCompany();
        this.address1 = badge.getStreet();
        this.address2 = badge.getStreet2();
        this.city = badge.getCity();
        this.state = badge.getState();
        this.zipCode = badge.getZip();
        this.country = badge.getCountry();
        this.phone = badge.getPhoneNumber();
        this.email = badge.getEmail();
        this.stamp = badge.getTimeStamp();
    }

    @SuppressWarnings("unused")
    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setBadgeId(String badge_id) {
        this.badgeId = badge_id;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public void setFirstName(String first_name) {
        this.firstName = first_name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String last_name) {
        this.lastName = last_name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public String getStamp() {
        return stamp;
    }

    public String getEmail() {
        return email;
    }

    @SuppressWarnings("unused")
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Android uses this to rebuild a Lead from a Parcel, which goes through the private Parcel
     * constructor, and to allocate typed arrays.
     */
    public static final Creator<Lead> CREATOR
            = new Creator<Lead>() {
        public Lead createFromParcel(Parcel in) {
            return new Lead(in);
        }

        public Lead[] newArray(int size) {
            return new Lead[size];
        }
    };

    /**
     * Writes all fifteen fields in a fixed order that is not the declaration order; a null string
     * comes back as null. A new field must be read at the same position in Lead(Parcel).
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(keyId);
        out.writeString(badgeId);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(address1);
        out.writeString(address2);
        out.writeString(city);
        out.writeString(jobTitle);
        out.writeString(companyName);
        out.writeString(country);
        out.writeString(phone);
        out.writeString(state);
        out.writeString(zipCode);
        out.writeString(stamp);
        out.writeString(email);
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes; any mismatch silently shifts values into the
     * wrong fields, for example the city landing in jobTitle.
     */
    private Lead(Parcel in) {
        keyId = in.readString();
        badgeId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        jobTitle = in.readString();
        companyName = in.readString();
        country = in.readString();
        phone = in.readString();
        state = in.readString();
        zipCode = in.readString();
        stamp = in.readString();
        email = in.readString();
    }


    /**
     * Uses address1, address2, city, state and zipCode only, so country is left out, and an
     * all-blank lead gives an empty string. Example: "12 Main St", "Apt 4", "Springfield", "IL",
     * "62704" gives "12 Main St Apt 4\nSpringfield, IL 62704".
     */
    public String getFullAddress(){
        StringBuilder address = new StringBuilder();
        if(!TextUtils.isEmpty(address1)){
            address.append(address1);
        }

        if(!TextUtils.isEmpty(address2)){
            address.append(" ");
            address.append(address2);
        }

        // A newline separates the city from any street text, but none is added when nothing comes
        // before it.
        if(!TextUtils.isEmpty(city)) {
            if(address.length() > 0){
                address.append("\n");
            }

            address.append(city);
        }

        // The state follows the city after a comma; with no city it starts a new line if anything
        // comes before it, so street "12 Main St" and state "IL" give "12 Main St\nIL".
        if(!TextUtils.isEmpty(state)) {
            if(!TextUtils.isEmpty(city)) {
                address.append(", ");
            } else if(address.length() > 0) {
                address.append("\n");
            }
            address.append(state);
        }

        // The zip is joined to whatever came before by one space, so a city of "Springfield" alone
        // gives "Springfield 62704".
        if(!TextUtils.isEmpty(zipCode)) {
            if(address.length() > 0){
                address.append(" ");
            }
            address.append(zipCode);
        }

        return address.toString();
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getZipCode() {
        return zipCode;
    }
}
