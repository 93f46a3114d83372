package com.jalralor.lrv2.utils;

import com.jalralor.lrv2.lead.Lead;

import java.util.Comparator;
import java.util.Date;

public class SyncDateCompare implements Comparator<Lead> {


    /*return -1 = goes before
      return 1 = goes after
      return 0 = equal objects
     */

    //sorts by descending order
    @Override
    public int compare(Lead o1, Lead o2) {
        try {
            Date first = DateTimeParser.parseSyncDate(o2.getStamp());
            Date second = DateTimeParser.parseSyncDate(o1.getStamp());
            // a lead without a readable stamp goes after those with one
            if (first == null || second == null) {
                return Boolean.compare(second == null, first == null);
            }
            return first.compareTo(second);
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }
}
