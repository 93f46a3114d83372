/*
 * Holds a lead-count response that Gson fills from the JSON keys success, total_leads and qty;
 * both counts stay strings, so callers must parse them and handle null when a key is absent.
 */
package com.jalralor.lrv2.sync18;

import com.google.gson.annotations.SerializedName;

public class LeadCountReturn {
    @SerializedName("success")
    private boolean success;
    @SerializedName("total_leads")
    private String totalLeads;
    @SerializedName("qty")
    private String qty;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTotalLeads() {
        return totalLeads;
    }

    public void setTotalLeads(String totalLeads) {
        this.totalLeads = totalLeads;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }
}
