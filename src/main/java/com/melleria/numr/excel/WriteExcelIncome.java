/*
 * Exports a list of income entries to an Excel workbook through jxl, with one sheet per currency,
 * following the receipt exporter's flow. Callers set the output path and entry list, then call
 * write(). write() groups entries by currency, places the default currency's sheet first, and
 * fills each sheet by calling createLabel and then createContent. createLabel must run first on a
 * sheet because it builds the shared formats the cell helpers read. The user id column takes
 * MainActivity.sUsername for every row, and a failed write is cleaned up by WriteExcel.discard.
 */
package com.melleria.numr.excel;

import com.melleria.numr.income.IncomeItem;
import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.MainActivity;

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

public class WriteExcelIncome {
    /**
     * Any value containing dd-MMM-yyyy makes createContent use the fixed pattern. Other values are
     * used as given.
     */
    public String datformat = "dd-MMM-yyyy hh:mm:ss a";
    ArrayList<IncomeItem> mReceiptList = null;
    String defaultCurrency = "USD";
    /**
     * Maps each currency code to its entries in list order. write() rebuilds it on every call.
     */
    Map<String, List<IncomeItem>> filterReceiptonCurrency = new HashMap<String, List<IncomeItem>>();
    /**
     * createLabel sets both formats before the cell helpers of each sheet use them.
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

    public void setReceiptList(ArrayList<IncomeItem> mReceiptList) {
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
        // written stays false until close succeeds, so any exception before that leads the finally
        // block to discard the file.
        boolean written = false;
        try {

        int sheetIndex = 0;

        if (mReceiptList.size() > 0) {
            ArrayList<IncomeItem> list = new ArrayList<IncomeItem>();
            for (int j = 0; j < mReceiptList.size(); j++) {
                // A new currency starts a list. A known one gets its list copied with the entry
                // appended, keeping list order within each currency.
                if (filterReceiptonCurrency.get(mReceiptList.get(j).currency) == null) {
                    ArrayList<IncomeItem> tempReceiptList = new ArrayList<IncomeItem>();
                    tempReceiptList.add(mReceiptList.get(j));
                    filterReceiptonCurrency.put(mReceiptList.get(j).currency, tempReceiptList);
                } else {
                    ArrayList<IncomeItem> tempReceiptList = new ArrayList<IncomeItem>();
                    tempReceiptList.addAll(filterReceiptonCurrency.get(mReceiptList.get(j).currency));
                    tempReceiptList.add(mReceiptList.get(j));
                    filterReceiptonCurrency.put(mReceiptList.get(j).currency, tempReceiptList);
                }
            }

            // The default currency's sheet, when present, always takes index 0. The other sheets
            // then start at 1, or at 0 without it.
            if (filterReceiptonCurrency.containsKey(defaultCurrency)) {
                workbook.createSheet(defaultCurrency, 0);
                WritableSheet excelSheet = workbook.getSheet(sheetIndex);
                createLabel(excelSheet);
                createContent(excelSheet, (ArrayList<IncomeItem>) filterReceiptonCurrency.get(defaultCurrency));
                sheetIndex++;
            }

            // The other currencies follow HashMap iteration order, not list order.
            for (Map.Entry<String, List<IncomeItem>> entry : filterReceiptonCurrency.entrySet()) {
                if (!entry.getKey().equals(defaultCurrency)) {
                    workbook.createSheet(entry.getKey().toString(), sheetIndex);
                    WritableSheet excelSheet = workbook.getSheet(sheetIndex);
                    createLabel(excelSheet);
                    createContent(excelSheet, (ArrayList<IncomeItem>) entry.getValue());
                    sheetIndex++;
                }
            }

        } else {
            // With no entries there is still one sheet, holding the header row and a notice in row
            // 1, column 1.
            workbook.createSheet(defaultCurrency, 0);
            WritableSheet excelSheet = workbook.getSheet(0);
            createLabel(excelSheet);
            addLabel(excelSheet, 1, 1, "Receipt not available");
        }

        // The layout is built in memory and reaches the file only on close. written is set only
        // once both calls succeed.
        workbook.write();
        workbook.close();
        written = true;
        } finally {
            if (!written) {
                // Closes the workbook, ignoring any error from that, and deletes the partial file.
                WriteExcel.discard(workbook, file);
            }
        }
    }

    /**
     * Rebuilds the shared formats, captions columns 0 to 7 in row 0 and freezes that row.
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
        addCaption(sheet, 0, 0, "Income Info");
        addCaption(sheet, 1, 0, "Income Date");
        addCaption(sheet, 2, 0, "Notes");
        addCaption(sheet, 3, 0, "Account Type");
        addCaption(sheet, 4, 0, "Caterogy");
        addCaption(sheet, 5, 0, "Total");
        addCaption(sheet, 6, 0, "User Id");
        addCaption(sheet, 7, 0, "Currency");

        sheet.getSettings().setVerticalFreeze(1);
    }

    /**
     * Writes entry i-1 into row i from row 1 on. With 2 entries, rows 1 and 2 are filled, row 3
     * stays blank and the footer goes in row 4.
     */
    private void createContent(WritableSheet sheet, ArrayList<IncomeItem> mReceiptList) throws WriteException,
            RowsExceededException {
        double sumTotal = 0;

        for (int i = 1; i <= mReceiptList.size(); i++) {
            IncomeItem inboxItem = mReceiptList.get(i - 1);
            // First column
            addLabel(sheet, 0, i, inboxItem.incomeinfo);
            // Second column
            SimpleDateFormat sdf;
            // A pattern containing dd-MMM-yyyy is swapped for the fixed 12-hour pattern with an
            // AM/PM marker. Other patterns are used as set.
            if (datformat.contains("dd-MMM-yyyy")) {
                sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
            } else {
                sdf = new SimpleDateFormat(datformat);
            }
            addLabel(sheet, 1, i, sdf.format(inboxItem.date).toString());
            // Third column
            if (!inboxItem.notes.equals("null")) {
                addLabel(sheet, 2, i, inboxItem.notes);
            } else {
                addLabel(sheet, 2, i, "");
            }
            // Fourth column
            addLabel(sheet, 3, i, inboxItem.accounttype);

            addLabel(sheet, 4, i, inboxItem.incomecategory);

            // The cell shows the value after the Global getDouble, formatDouble, getDouble chain.
            // The running sum instead adds Global.getDouble of the raw total, so the footer is
            // built from the unconverted values.
            double item_total = Global.getDouble(Global.formatDouble(Global.getDouble(inboxItem.total)));
            sumTotal = sumTotal + Global.getDouble(inboxItem.total);
            addNumber(sheet, 5, i, item_total);
            // Every row gets the name held in MainActivity.sUsername at export time, not a value
            // from the entry.
            addLabel(sheet, 6, i, MainActivity.sUsername);
            addLabel(sheet, 7, i, inboxItem.currency);
        }
        //Total Summation
        if (mReceiptList.size() >= 1) {
            // The footer is written only when the sheet has entries. It puts the label in column 0
            // and the summed total in column 5, under the Total caption.
            addLabelFooter(sheet, 0, mReceiptList.size() + 2, "Total");
            addNumberFooter(sheet, 5, mReceiptList.size() + 2, sumTotal);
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
        // The format passed here is replaced by a plain two-decimal format, so 7.5 shows as 7.50
        // in the default font.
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
        // Footer numbers keep the two-decimal format and get a light green fill, set on that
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

        // A fresh default format with a light green fill replaces the Times format for the footer
        // label.
        WritableCellFormat cbSilverTop = new WritableCellFormat();
        cbSilverTop.setBackground(Colour.LIGHT_GREEN);

        label = new Label(column, row, s, times);
        label.setCellFormat(cbSilverTop);
        sheet.addCell(label);
    }

}
