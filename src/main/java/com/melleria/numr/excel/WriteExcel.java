/*
 * Exports a list of scanned receipts to an Excel workbook through jxl, with one sheet per
 * currency. Callers set the output path and the receipt list, and may also set the default
 * currency and the public date pattern, before calling write(). write() groups the receipts by
 * currency, puts the default currency's sheet first, and fills each sheet by calling createLabel
 * and then createContent. createLabel builds the shared cell formats that the cell helpers read,
 * so it must run on a sheet before any content is added. If writing fails, the partial file is
 * closed and deleted.
 */
package com.melleria.numr.excel;

import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.InboxItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.json.JSONArray;
import org.json.JSONException;

public class WriteExcel {
    /**
     * Decides only which pattern createContent uses. Any value that contains dd-MMM-yyyy selects
     * the fixed pattern, and any other value is used as given.
     */
    public String datformat = "dd-MMM-yyyy hh:mm:ss a";
    ArrayList<InboxItem> mReceiptList = null;
    String defaultCurrency = "USD";
    /**
     * Maps each currency code to its receipts in list order. write() rebuilds it on every call.
     */
    Map<String, List<InboxItem>> filterReceiptonCurrency = new HashMap<String, List<InboxItem>>();
    /**
     * createLabel sets both formats, and every sheet runs createLabel before the cell helpers read
     * them.
     */
    private WritableCellFormat timesBoldUnderline;
    private WritableCellFormat times;
    /**
     * Path of the workbook that write() creates, set through setOutputFile.
     */
    private String inputFile;

    public void setOutputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public void setReceiptList(ArrayList<InboxItem> mReceiptList) {
        this.mReceiptList = mReceiptList;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    /**
     * setOutputFile and setReceiptList must be called first. An empty list yields one sheet named
     * after defaultCurrency with a notice. The grouping map is emptied first, so each call writes
     * only the current list.
     */
    public void write() throws IOException, WriteException {
        filterReceiptonCurrency.clear();
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();

        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        // written becomes true only after close succeeds, so any exception between here and close
        // makes the finally block discard the file.
        boolean written = false;
        try {

        int sheetIndex = 0;

        if (mReceiptList.size() > 0) {
            ArrayList<InboxItem> list = new ArrayList<InboxItem>();
            for (int j = 0; j < mReceiptList.size(); j++) {
                // A currency with no entry yet starts a new list. Otherwise the existing list is
                // copied and the receipt appended, so receipts USD, EUR, USD give USD:[r0, r2] and
                // EUR:[r1].
                if (filterReceiptonCurrency.get(mReceiptList.get(j).currency) == null) {
                    ArrayList<InboxItem> tempReceiptList = new ArrayList<InboxItem>();
                    tempReceiptList.add(mReceiptList.get(j));
                    filterReceiptonCurrency.put(mReceiptList.get(j).currency, tempReceiptList);
                } else {
                    ArrayList<InboxItem> tempReceiptList = new ArrayList<InboxItem>();
                    tempReceiptList.addAll(filterReceiptonCurrency.get(mReceiptList.get(j).currency));
                    tempReceiptList.add(mReceiptList.get(j));
                    filterReceiptonCurrency.put(mReceiptList.get(j).currency, tempReceiptList);
                }
            }

            // When the default currency is present, its sheet always takes index 0 and becomes the
            // first tab. The other currencies then start at index 1, or at 0 if no receipt uses
            // it.
            if (filterReceiptonCurrency.containsKey(defaultCurrency)) {
                workbook.createSheet(defaultCurrency, 0);
                WritableSheet excelSheet = workbook.getSheet(sheetIndex);
                createLabel(excelSheet);
                createContent(excelSheet, (ArrayList<InboxItem>) filterReceiptonCurrency.get(defaultCurrency));
                sheetIndex++;
            }

            // The remaining currencies follow HashMap iteration order, which is not their order in
            // the list.
            for (Map.Entry<String, List<InboxItem>> entry : filterReceiptonCurrency.entrySet()) {
                if (!entry.getKey().equals(defaultCurrency)) {
                    workbook.createSheet(entry.getKey().toString(), sheetIndex);
                    WritableSheet excelSheet = workbook.getSheet(sheetIndex);
                    createLabel(excelSheet);
                    createContent(excelSheet, (ArrayList<InboxItem>) entry.getValue());
                    sheetIndex++;
                }
            }

        } else {
            // With no receipts the workbook still gets one sheet, holding only the header row and
            // a notice in row 1, column 1.
            workbook.createSheet(defaultCurrency, 0);
            WritableSheet excelSheet = workbook.getSheet(0);
            createLabel(excelSheet);
            addLabel(excelSheet, 1, 1, "Receipt not available");
        }

        // write() only lays the workbook out in memory; close() puts it in the file.
        workbook.write();
        workbook.close();
        written = true;
        } finally {
            if (!written) {
                discard(workbook, file);
            }
        }
    }

    /** Closes a workbook whose writing failed and deletes its partial file. */
    static void discard(WritableWorkbook workbook, File file) {
        try {
            // close may fail on a half-written workbook. That error is dropped so the delete still
            // runs and the exception from write() propagates.
            workbook.close();
        } catch (Exception ignored) {
        }
        file.delete();
    }

    /**
     * Rebuilds the two shared formats, writes the header captions in row 0 and freezes that row so
     * it stays visible while scrolling.
     */
    private void createLabel(WritableSheet sheet)
            throws WriteException {
        // Create a times font
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        // Define the cell format
        times = new WritableCellFormat(times10pt);
        // Lets automatically wrap the cells
        times.setWrap(true);

        // Create a bold font with underlines
        WritableFont times10ptBoldUnderline = new WritableFont(
                WritableFont.TIMES, 10, WritableFont.BOLD, false,
                UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        // Lets automatically wrap the cells
        timesBoldUnderline.setWrap(true);

        CellView cv = new CellView();
        cv.setFormat(times);
        cv.setFormat(timesBoldUnderline);
        cv.setAutosize(true);

        // Write a few headers
        addCaption(sheet, 0, 0, "Retailer");
        addCaption(sheet, 1, 0, "Receipt Date");
        addCaption(sheet, 2, 0, "Notes");
        addCaption(sheet, 3, 0, "Account Type");
        addCaption(sheet, 4, 0, "Payment Mode");
        addCaption(sheet, 5, 0, "Receipt FileName");
        addCaption(sheet, 6, 0, "Total");
        addCaption(sheet, 7, 0, "Tax");
        addCaption(sheet, 8, 0, "User Id");
        addCaption(sheet, 9, 0, "Currency");
        // Only the first item's three columns are captioned here. createContent captions further
        // items as it writes them.
        addCaption(sheet, 10, 0, "ItemName1");
        addCaption(sheet, 11, 0, "ItemCategory1");
        addCaption(sheet, 12, 0, "ItemPrice1");

        sheet.getSettings().setVerticalFreeze(1);
    }

    /**
     * Writes one row per receipt from row 1, where row i holds receipt i-1, then a totals row.
     * With 3 receipts, rows 1 to 3 are filled, row 4 stays blank and the footer lands in row 5.
     */
    private void createContent(WritableSheet sheet, ArrayList<InboxItem> mReceiptList) throws WriteException,
            RowsExceededException {
        double sumTotal = 0;
        double sumTax = 0;
        for (int i = 1; i <= mReceiptList.size(); i++) {
            InboxItem inboxItem = mReceiptList.get(i - 1);
            // First column
            addLabel(sheet, 0, i, inboxItem.retailer);
            // Second column
            SimpleDateFormat sdf;
            // A pattern containing dd-MMM-yyyy is replaced by the fixed 12-hour pattern with an
            // AM/PM marker. Any other pattern is used as set.
            if (datformat.contains("dd-MMM-yyyy")) {
                sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
            } else {
                sdf = new SimpleDateFormat(datformat);
            }
            addLabel(sheet, 1, i, sdf.format(inboxItem.date).toString());
            // Third column
            addLabel(sheet, 2, i, inboxItem.notes);
            // Fourth column
            addLabel(sheet, 3, i, inboxItem.accounttype);
            // Fifth column
            addLabel(sheet, 4, i, inboxItem.paymentmode);
            // Sixth column
            String receiptUrl = inboxItem.receiptUrl.split("\\?")[0];
            // Keeps only the file name. Everything after the first '?' is dropped, then everything
            // up to the last '/'. For example, 'dir/r12.jpg?x=1' becomes 'r12.jpg', and a value
            // without '/' is kept whole because lastIndexOf gives -1.
            addLabel(sheet, 5, i, receiptUrl.substring(receiptUrl.lastIndexOf("/") + 1, receiptUrl.length()));
            // Seventh column
            double item_total = Global.getDouble(Global.formatDouble(Global.getDouble(inboxItem.total)));
            sumTotal = sumTotal + item_total;

            double item_tax = Global.getDouble(Global.formatDouble(Global.getDouble(inboxItem.tax)));
            sumTax = sumTax + item_tax;

            addNumber(sheet, 6, i, item_total);
            addNumber(sheet, 7, i, item_tax);
            // Ninth column
            addLabel(sheet, 8, i, inboxItem.userid);
            // Tenth column
            addLabel(sheet, 9, i, inboxItem.currency);
            // From the eleventh column on: name, category and price of each item
            int nextField = 10;
            JSONArray valuePairs;
            try {
                // category holds a JSON array of objects with a name, an optional category and a
                // price. A parse error, or a missing name or price, ends this receipt's items with
                // a printed stack trace; cells already written stay, and the loop moves on to the
                // next receipt.
                valuePairs = new JSONArray(inboxItem.category);
                for (int j = 0; j < valuePairs.length(); j++) {
                    // An item named Item1 or item1 is written with an empty name, but its category
                    // and price are still written.
                    if ("Item1".equals(valuePairs.getJSONObject(j).getString("name")) || "item1".equals(valuePairs.getJSONObject(j).getString("name")))
                        addLabel(sheet, nextField, i, "");
                    else
                        addLabel(sheet, nextField, i, valuePairs.getJSONObject(j).getString("name"));

                    if (valuePairs.getJSONObject(j).has("category"))
                        addLabel(sheet, nextField + 1, i, valuePairs.getJSONObject(j).getString("category"));

                    double item_price = Global.getDouble(Global.formatDouble(Global.getDouble(valuePairs.getJSONObject(j).getString("price"))));
                    addNumber(sheet, nextField + 2, i, item_price);
                    nextField = nextField + 3;
                    // The captions for this item's columns are rewritten in row 0 for every
                    // receipt, so the header reaches as far as the receipt with the most items.
                    addCaption(sheet, nextField - 3, 0, "ItemName" + (j + 1));
                    addCaption(sheet, nextField - 2, 0, "ItemCategory" + (j + 1));
                    addCaption(sheet, nextField - 1, 0, "ItemPrice" + (j + 1));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The footer is written only when the sheet has receipts. It puts the label in column 0
        // and the Total and Tax sums in columns 6 and 7.
        if (mReceiptList.size() >= 1) {
            addLabelFooter(sheet, 0, mReceiptList.size() + 2, "Total");
            addNumberFooter(sheet, 6, mReceiptList.size() + 2, sumTotal);
            addNumberFooter(sheet, 7, mReceiptList.size() + 2, sumTax);
        }
    }

    private void addCaption(WritableSheet sheet, int column, int row, String s)
            throws RowsExceededException, WriteException {
        Label label;
        label = new Label(column, row, s, timesBoldUnderline);
        sheet.addCell(label);
    }

    private void addNumber(WritableSheet sheet, int column, int row, Double p)
            throws WriteException, RowsExceededException {
        jxl.write.Number number;
        // The format passed here is replaced below by a plain two-decimal format. A value of 12.5
        // therefore shows as 12.50, in the default font rather than Times.
        number = new jxl.write.Number(column, row, p, times);
        NumberFormat two_dp = new NumberFormat("0.00");
        WritableCellFormat cellFomat = new WritableCellFormat(two_dp);
        number.setCellFormat(cellFomat);
        sheet.addCell(number);
    }


    private void addNumberFooter(WritableSheet sheet, int column, int row, Double p)
            throws WriteException, RowsExceededException {
        jxl.write.Number number;
        number = new jxl.write.Number(column, row, p, times);
        // Footer numbers get the same two-decimal format, plus a light green fill set on that
        // format before the cell is added.
        WritableCellFormat cellFomat = new WritableCellFormat(new NumberFormat("0.00"));
        number.setCellFormat(cellFomat);
        cellFomat.setBackground(Colour.LIGHT_GREEN);
        sheet.addCell(number);
    }

    private void addLabel(WritableSheet sheet, int column, int row, String s)
            throws WriteException, RowsExceededException {
        Label label;
        label = new Label(column, row, s, times);
        sheet.addCell(label);
    }

    private void addLabelFooter(WritableSheet sheet, int column, int row, String s)
            throws WriteException, RowsExceededException {
        Label label;

        // A fresh default format with a light green fill replaces the Times format, so the footer
        // label uses the default font.
        WritableCellFormat cbSilverTop = new WritableCellFormat();
        cbSilverTop.setBackground(Colour.LIGHT_GREEN);

        label = new Label(column, row, s, times);
        label.setCellFormat(cbSilverTop);
        sheet.addCell(label);
    }

}
