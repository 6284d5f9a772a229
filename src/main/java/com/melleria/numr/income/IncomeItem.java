/*
 * Holds one income record in mostly public string fields plus dates; its natural ordering sorts
 * records by date, newest first.
 */
package com.melleria.numr.income;

import java.io.Serializable;
import java.util.Date;

public class IncomeItem implements Comparable<IncomeItem>, Serializable {

    String count, headername = null;
    public String id, accounttype, recurring, incomecategory, incomecategoryid, incomeinfo, total, currency, notes, incomecategoryurl, upload_status = "finish";
    public Date date;
    Date startdate, enddate = null;

    @Override
    public int compareTo(IncomeItem another) {
        // The operands are reversed to give descending order, so a null date on either item
        // throws.
        return another.date.compareTo(date);
    }

}
