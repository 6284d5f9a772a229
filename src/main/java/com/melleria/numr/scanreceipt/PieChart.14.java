package com.melleria.numr.scanreceipt;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.melleria.numr.income.IncomeItem;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class PieChart extends Fragment {

    /**
     * Static flag shared by all instances. When true, the report adds the note about the bar chart
     * category limit.
     */
    static boolean barchart_visiblity = true;
    static int i = 1;
    double total;
	boolean isvalidedchart=true;
    String showstartdate = null;
    String showenddate = null;
    String  id= "";
   String datformat = "dd-MMM-yyyy hh:mm:ss a";
   /**
    * Holds the display label for each currency code, used when printing the report total.
    */
   HashMap<String, String> pdf_currency = new HashMap<String, String>();


    Context mContext = null;
    ViewGroup container = null;

    List<String> list1 = new ArrayList<String>();
    static String reportResult;
    DateRange selecteddaterange = null;


	/**
	 * Static, so every instance of this fragment shares the same output path.
	 */
	private static String pdfstoredlocation =  Environment.getExternalStorageDirectory()+"/"+ Global.APP_FOLDER+"/PDF/Numreceipt_Report.pdf";



    /**
     * Builds the income report PDF from the cached income JSON. It keeps entries inside the
     * selected date range whose currency matches the one selected in the view and whose account
     * type passes isValidAccountType. mContext, container and selecteddaterange must be set before
     * this runs.
     */
    private void PdfIncome() {

        ArrayList<IncomeItem> incomelist=new ArrayList<IncomeItem>();
        incomelist.clear();
        ArrayList userlist = new ArrayList<String>();
        JSONArray  jsonArray=null;
        JSONObject obj=null;
        IncomeItem incomeitems;
        float total = 0;
        SimpleDateFormat idf=null;
        PdfPTable othertable=new PdfPTable(1);
        Font f=new Font();
        f.setSize(8);
        try {
            PdfPTable logoTable=null;
            Document document=null;
            // Eight columns, with one relative width for each header cell added below.
            PdfPTable pdfdetails=new PdfPTable(8);
                pdfdetails.setWidthPercentage(110);
                pdfdetails.setWidths(new float[]{10, 20, 22,20,20,18,15,15});
                 othertable.getDefaultCell().setBorder(0);
                 othertable.setWidthPercentage(100);
                 PdfPTable additinaltotal=new PdfPTable(1);
                 additinaltotal.getDefaultCell().setBorder(0);
                 additinaltotal.setWidthPercentage(100);
                 PdfPCell cell = new PdfPCell(new Phrase("Income Details"));
                 cell.setColspan(11);
                 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                 cell.setUseBorderPadding(true);
                 cell.setBorderWidthTop(1.5f);
                 cell.setBorderWidthLeft(1.5f);
                 cell.setBorderWidthRight(1.5f);
                 cell.setBorderColor(BaseColor.BLACK);
                 pdfdetails.addCell(cell);
                 BaseFont bf= BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.CP1252, true);
                 Font f1=new Font(bf,12);
                 // The header cells must stay in the same order as the data cells added for each
                 // income row.
                 PdfPCell cell1 = new PdfPCell(new Phrase("No",f1));
                 cell1.setUseBorderPadding(true);
                 cell1.setBorder(0);
                 cell1.setBorderWidthTop(0.5f);
                 cell1.setBorderWidthRight(0.5f);
                 cell1.setBorderWidthLeft(1.5f);
            cell1.setBorderColor(BaseColor.BLACK);
                 pdfdetails.addCell(cell1);
                 PdfPCell cell2 = new PdfPCell(new Phrase("Income Info",f1));
                 cell2.setUseBorderPadding(true);
                 cell2.setBorder(0);
                 cell2.setBorderWidthTop(0.5f);
                 cell2.setBorderWidthRight(0.5f);
                 cell2.setBorderColor(BaseColor.BLACK);
                 pdfdetails.addCell(cell2);
                 PdfPCell cell3 = new PdfPCell(new Phrase("Income Date",f1));
                 pdfdetails.addCell(cell3);
                 PdfPCell cell4 = new PdfPCell(new Phrase("Account Type",f1));
                 pdfdetails.addCell(cell4);
                 PdfPCell cell5 = new PdfPCell(new Phrase("Category",f1));
                 pdfdetails.addCell(cell5);
                 PdfPCell cell6 = new PdfPCell(new Phrase("Notes",f1));
                 pdfdetails.addCell(cell6);
                 PdfPCell cell7 = new PdfPCell(new Phrase("Total",f1));
                 pdfdetails.addCell(cell7);
                 PdfPCell cell8 = new PdfPCell(new Phrase("User ID",f1));
                 pdfdetails.addCell(cell8);
                 PdfPTable mainTable=new PdfPTable(2);
                 mainTable.setWidthPercentage(100);
            mainTable.setWidths(new float[]{50,50});
                 mainTable.getDefaultCell().setBorder(0);
                 logoTable=new PdfPTable(1);
                 Paragraph url=new Paragraph();
                 Font f5 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.BOLD);
                 SharedPreferences settings = mContext.getSharedPreferences("Settings", mContext.MODE_PRIVATE);
            PdfPCell logocell;
            // Any failure while preparing the logo falls back to a plain text cell
            try {
                // Only these plan types can use an uploaded business logo. All other plans get the
                // app icon.
                if(settings.getString("planType", "FREE").equals("PLUS")||settings.getString("planType", "FREE").equals("PRO")||
                        settings.getString("planType", "FREE").equals("BUSINESSPLUS")||
                        settings.getString("planType", "FREE").equals("BUSINESSPRO")||settings.getString("planType", "FREE").equals("ACCOUNTANTPRO") ||
                        settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                    if(settings.getBoolean("uploadbusinesslogo", false)) {
                         String businesslogo =null;
                         // Online, the logo comes from the URL held by MainActivity. Offline, it
                         // falls back to the local PNG path.
                         if (Global.dc.isConnectingToInternet() == true) {
                             if (MainActivity.businessLogoURL == null || MainActivity.businessLogoURL.equals("")) {
                                 businesslogo = null;
                             } else {
                                 businesslogo= MainActivity.businessLogoURL;
                             }
                         } else {
                             businesslogo = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";
                         }

                        Image image = Image.getInstance(businesslogo);
                        // The logo is forced to an 80 by 80 box, whatever its aspect ratio.
                        image.scaleAbsolute(80f, 80f);
                        image.setAlignment(Element.ALIGN_RIGHT);
                        logocell = new PdfPCell(image);

                    }else {
                         // The launcher icon is written out once. An existing file is kept and
                         // reused on later runs. PNG is lossless, so the quality value 100 is
                         // ignored.
                         String url1 = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";

                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.launcher_icon);
                        File file = new File(url1);
                        if (!file.exists()) {
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                        }


                        Chunk chunk = new Chunk("https://www.company.example",f5);

                        url.add(chunk);

                        Image image = Image.getInstance(url1);
                        image.scaleAbsolute(80f, 80f);
                        image.setAlignment(Element.ALIGN_RIGHT);
                        logocell = new PdfPCell(image);

                    }

                }
                else {
                    String path = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";

                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.launcher_icon);
                    File file = new File(path);
                    if (!file.exists()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    }


                    Chunk chunk = new Chunk("https://www.company.example",f5);

                    url.add(chunk);

                    Image image = Image.getInstance(path);
                    image.scaleAbsolute(80f, 80f);
                    image.setAlignment(Element.ALIGN_RIGHT);
                    logocell = new PdfPCell(image);
                }
            } catch (Exception e) {
                logocell = new PdfPCell(new Phrase("NumReceipt"));
            }
            // Every branch above, including the catch, assigns logocell, so it is set by the time
            // it reaches here.
            logocell.setBackgroundColor(BaseColor.WHITE);
            logocell.setHorizontalAlignment(Element.ALIGN_LEFT);
                 logocell.setBorder(0);
                 logoTable.addCell(logocell);
            String pdfusername = MainActivity.sUsername;
            SimpleDateFormat lastupdate = new SimpleDateFormat("dd-MMM-yyyy");
            // selecteddaterange must be non-null here. Its bounds are used both for the header
            // text and for filtering.
            Date strStartDate=selecteddaterange.mStartDate;
            Date strEndDate=selecteddaterange.mEndDate;
            idf = new SimpleDateFormat("dd MM yyyy hh:mm:ss a");
            PdfWriter writer =null;
            // Each run writes to the same fixed path and overwrites the previous report.
            pdfstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
            document = new Document();
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocation));
            // The watermark event is registered before open so that every page of a free-tier
            // report ends with it.
            if (settings.getString("planType", "FREE").equals("FREE")||settings.getString("planType", "FREE").equals("BUSINESSFREE")
                    ||settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                writer.setPageEvent(new MyPdfPageEventHelper());
            }
            document.open();
            Chunk c8 = new Chunk("\n\nEmail\t  : ", f5);
            url.add(c8);
            Chunk chunk8 = new Chunk(pdfusername, f);
            url.add(chunk8);
            Chunk cFrom = new Chunk("\nFrom Date : ", f5);
            url.add(cFrom);
            // Replacing the time part with a space leaves the pattern "dd-MMM-yyyy " with a
            // trailing space. The end-date pattern below drops the time part completely.
            String fromdat = datformat.replace(" hh:mm:ss a", " ");
            SimpleDateFormat display = new SimpleDateFormat(fromdat);
            showstartdate = display.format(strStartDate);
            Chunk chunk6 = new Chunk(showstartdate, f);
            url.add(chunk6);
            Chunk c9 = new Chunk("\nTo date   : ", f5);
            url.add(c9);
            String todat = datformat.replace(" hh:mm:ss a", "");
            SimpleDateFormat display1 = new SimpleDateFormat(todat);
            showenddate = display1.format(strEndDate);
            Chunk chunk7 = new Chunk(showenddate, f);
            url.add(chunk7);
            userlist.add(MainActivity.sUsername);

            // Cached dates are parsed as 12-hour time with an AM/PM marker, so the US locale is
            // needed to match the marker text. The GMT zone makes these instants the ones compared
            // with the selected range below.
            SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss a", Locale.US);
            mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
			// Unparsable cache content throws here and goes to the JSONException handler, so no
			// PDF is finished.
			reportResult = Global.readFile("cache","callindex32");
                    jsonArray = new JSONArray(reportResult);
                    // Each entry has its own catch, so a malformed or unparsable entry is skipped
                    // and the rest still count.
                    for(int t=0;t<jsonArray.length();t++){
                        IncomeItem income;
                        Float totalincome;
						try {
							obj = jsonArray.getJSONObject(t);
							Date incomedate =mDateFormat.parse(obj.getString("incomedate"));
							totalincome =Float.parseFloat(obj.getString("total"));
							// Both range ends are inclusive: an entry stamped exactly at the start
							// or end date is kept.
							if ((incomedate.compareTo(selecteddaterange.mStartDate) >= 0) && (incomedate.compareTo(selecteddaterange.mEndDate) <= 0) ) {
								if (isValidcurrnecy(obj.getString("currency").trim(),((TextView) container.findViewById(R.id.currencyselected)).getText().toString() ) == true) {
									if (isValidAccountType(obj.getString("accounttype")) == true) {

										try {
											income = Global.getIncomeItem(jsonArray.getJSONObject(t));
											incomelist.add(income);

										} catch (JSONException ex) {
											ex.printStackTrace();
										} catch (ParseException exc) {
											exc.printStackTrace();
										}
										try {
											// Newest income first; entries without a date go last
											Collections.sort(incomelist, new Comparator<IncomeItem>() {
												@Override
												public int compare(IncomeItem t1, IncomeItem t2) {
													if (t1.date == null) {
														return t2.date == null?0:-1;
													}
													if(t2.date == null) {
														return 1;
													}
													return t2.date.compareTo(t1.date);
												}
											});



											// The sum uses the entry's raw "total" string rather
											// than the IncomeItem, and is kept in a local float
											// that hides the double field of the same name. The
											// field is left unchanged.
											total += totalincome;

											userlist.add(MainActivity.sUsername);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}

								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
                    }


				userlist.iterator();
                 Chunk chunk = new Chunk("\nTotal\t  : ", f5);
                 url.add(chunk);
            String maincurrency = ((TextView) container.findViewById(R.id.currencyselected)).getText().toString();
				 // If no currency is selected in the view, the saved default currency is used, or
				 // USD when none is saved.
				 if(maincurrency == null || maincurrency.equals(""))
					 maincurrency = settings.getString("Default Currency", "USD");

				 // pdf_currency maps a currency code to the label printed after the total. The
				 // value "default" means the generic currency symbol is used instead.
				 if(pdf_currency!=null && maincurrency!=null && !maincurrency.equals("") && pdf_currency.size()>0 ) {
					 if (!pdf_currency.get(maincurrency).equalsIgnoreCase("default")) {
						 Chunk chunk1 = new Chunk(Global.formatDouble(total) + " " + pdf_currency.get(maincurrency), f);
						 url.add(chunk1);
					 } else {
						 Chunk chunk1 = new Chunk(Global.formatDouble(total) + " " + Global.getCurrencySymbol(maincurrency), f);
						 url.add(chunk1);
					 }
				 }else{
					 Chunk chunk1 = new Chunk(Global.formatDouble(total) + " " + Global.getCurrencySymbol(maincurrency), f);
					 url.add(chunk1);
				 }

                     PdfPCell categorylist = new PdfPCell(new Phrase(url));
                     categorylist.setBorder(0);
                     logoTable.addCell(categorylist);


                     logoTable.getDefaultCell().setBorder(0);
                     mainTable.addCell(logoTable);

                 Font f6 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 16, Font.BOLD);
				 f6.setSize(25);
                 PdfPTable chartTable=new PdfPTable(1);
            chartTable.setWidthPercentage(100);
            chartTable.getDefaultCell().setBorder(0);
                 PdfPCell chartname = new PdfPCell(new Phrase("Income Report",f6));
            chartname.setPaddingTop(10);
            chartname.setHorizontalAlignment(Element.ALIGN_LEFT);
                 chartname.setBorder(0);
                 chartTable.addCell(chartname);
				// The chart appears only if chart.jpg was already exported to the PDF folder.
				// Otherwise the chart is left out without any message.
				if(isvalidedchart == true) {
					final String exportpath = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/chart.jpg";
					File checkFile = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/chart.jpg");

					if (checkFile.exists() == true) {

						Image image = Image.getInstance(exportpath);
						// Scaling to its own width and height keeps the image at its native size
						// in points.
						image.scaleAbsolute(image.getWidth(), image.getHeight());
						image.setAlignment(Element.ALIGN_RIGHT);
						PdfPCell chartCell = new PdfPCell(image);
						chartCell.setPaddingTop(10);
						chartCell.setHorizontalAlignment(Element.ALIGN_LEFT);
						chartCell.setBorder(0);
						chartTable.addCell(chartCell);

					}
				}

			if (barchart_visiblity) {
				Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD | Font.ITALIC);
				Font smallBold2 = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.ITALIC);
				Chunk textAsChunk = new Chunk("Note:",smallBold);
				textAsChunk.setUnderline(0.6f, -2);
				Phrase p = new Phrase(textAsChunk);
				Chunk chunk2 = new Chunk(" " + "Only 6 categories shown in bar chart view.", smallBold2);
				p.add(chunk2);
				PdfPCell chartNote=new PdfPCell(p);
				chartNote.setPaddingTop(10);
				chartNote.setPaddingLeft(30);
				chartNote.setHorizontalAlignment(Element.ALIGN_LEFT);
				chartNote.setBorder(0);
				chartTable.addCell(chartNote);

			}

                 mainTable.addCell(chartTable);
                 PdfPCell footertable=new PdfPCell();
                 footertable.setMinimumHeight(10);
                 footertable.setColspan(2);
                 footertable.setBorder(0);
                 mainTable.addCell(footertable);
				 // A Document built with no arguments is already A4. A page size set after open
				 // only applies from the next page.
				 document.setPageSize(PageSize.A4);
				 // The header is added for every plan except PLUS and PRO.
				 if (!settings.getString("planType", "FREE").equals("PLUS") && !settings.getString("planType", "FREE").equals("PRO")) {
					 document.add(getheader(writer, f));
				 }
				  document.add(mainTable);
                // With no matching income, the details table is never added, and the PDF holds
                // only the header block and summary.
                if(incomelist.equals("null")||incomelist.isEmpty()){

                }else{
                    if(incomelist!=null && incomelist.size()>0) {
                        int m=0;
                        // This loop index hides the static field i.
                        for(int i=0;i<incomelist.size();i++){
                            incomeitems=incomelist.get(i);
							String state=incomeitems.currency.trim();

                                 if (isValidcurrnecy(state.trim(),((TextView) container.findViewById(R.id.currencyselected)).getText().toString()) == true) {
									 String incomecurrency = Global.getCurrencySymbol(incomeitems.currency);
									 // m counts only the rows actually printed, so the No column
									 // stays consecutive even when entries fail the currency
									 // check.
									 m = m + 1;

									 Date incomedate;
									 if (m == 1) {
										 incomedate = incomeitems.date;
									 }
									 incomedate = incomeitems.date;
									 // Every later column reuses this one cell and only swaps its
									 // phrase, so each setPhrase must come right before its
									 // addCell. The pairs must stay in the same order as the
									 // header cells, from No through User ID.
									 PdfPCell amount = new PdfPCell(new Phrase(String.valueOf(m), f));
									 amount.setUseBorderPadding(true);
									 amount.setBorder(0);
									 amount.setBorderWidthTop(0.25f);
									 amount.setBorderWidthBottom(0.25f);
									 amount.setBorderWidthRight(0.5f);
									 amount.setBorderWidthLeft(1.5f);
									 amount.setBorderColor(BaseColor.BLACK);
									 pdfdetails.addCell(amount);
									 PdfPCell info = new PdfPCell(new Phrase(incomeitems.incomeinfo, f));
									 info.setUseBorderPadding(true);
									 info.setBorder(0);
									 info.setBorderWidthTop(0.25f);
									 info.setBorderWidthBottom(0.25f);
									 info.setBorderWidthRight(0.5f);
									 info.setBorderColor(BaseColor.BLACK);
									 pdfdetails.addCell(info);
									 info.setPhrase(new Phrase(idf.format(incomeitems.date).toString(), f));
									 pdfdetails.addCell(info);
									 info.setPhrase(new Phrase(incomeitems.accounttype, f));
									 pdfdetails.addCell(info);
									 info.setPhrase(new Phrase(incomeitems.incomecategory, f));
									 pdfdetails.addCell(info);
									 // A literal "null" string from the JSON is printed as an
									 // empty notes cell.
									 if (incomeitems.notes.equals("") || incomeitems.notes.equals("null")) {
										 info.setPhrase(new Phrase("", f));
										 pdfdetails.addCell(info);
									 } else {
										 info.setPhrase(new Phrase(incomeitems.notes, f));
										 pdfdetails.addCell(info);
									 }
									 info.setPhrase(new Phrase(incomeitems.total, f));
									 pdfdetails.addCell(info);
									 info.setPhrase(new Phrase(MainActivity.sUsername, f));
									 pdfdetails.addCell(info);
									 PdfPTable additional = new PdfPTable(4);
									 additional.setWidthPercentage(102);
									 additional.setWidths(new float[]{10, 20, 25, 15});

									 // The closing bottom border is added only when the last list
									 // entry itself passed the currency check above.
									 if (i == incomelist.size() - 1) {
										 PdfPCell footer = new PdfPCell();
										 footer.setBorder(0);
										 footer.setColspan(10);
										 footer.setBorderWidthBottom(1.25f);
										 pdfdetails.addCell(footer);
									 }
								 }
                        }

                        String userrole = settings.getString("RoleName","");

                             PdfPTable essentialTable=new PdfPTable(1);

                                 // completeRow fills out a partial last row, so cells in an
                                 // unfinished row are still rendered.
                                 pdfdetails.completeRow();
                         document.add(pdfdetails);
								 document.setPageSize(PageSize.A4);
							     document.add(othertable);
                                 mainTable.addCell(footertable);
                                 // Rows are cleared only after the tables have been added to the
                                 // document.
                                 pdfdetails.flushContent();
                                 othertable.flushContent();
                                 additinaltotal.flushContent();
                    }
                }
                      // close writes out the file. It is reached only when nothing above threw.
                      document.close();
        } catch (DocumentException e) {
              e.printStackTrace();
          }catch (JSONException e) {
              e.printStackTrace();
          } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			final Exception finalE = e;
			new Thread(new Runnable() {
				public void run() {
					DateFormat formatters1 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
					formatters1.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
					String currentdate = formatters1.format(System.currentTimeMillis());
					String errorresponse;
					errorresponse = Global.makeServerCallJsonResponse(15,"userPID=" + MainActivity.sUserPID + "&deviceDetails=" + MainActivity.sUsername + "||" + formatters1.format(System.currentTimeMillis()) + "|Model:" + android.os.Build.MODEL + "|Android Version:" + Build.VERSION.RELEASE + "|MajorVersion" + android.os.Build.ID + "|Manufacturer:" + Build.MANUFACTURER + "|NumrAndroid Version:" + Global.getVersionInfo(mContext) + "&errorLog=" + "ERR-xxxxx" + ":" + "ERR-00001-PDF-Generation | PDF Type : receipt per page |" + "StackTrace: " + Global.errorTrace(finalE));
					Log.e("", "Error LogVV Response" + errorresponse);
				}


			}).start();

		}

    }

    // Draws a watermark and the footer on every page
    class MyPdfPageEventHelper extends PdfPageEventHelper {

        /**
         * Runs as each page ends. It draws the watermark first, then the footer.
         */
        public void onEndPage(PdfWriter writer, Document document) {
            // The text is drawn on the under-content layer, so the tables print over it. It is
            // centered at 300, 400 and rotated 45 degrees.
            ColumnText.showTextAligned(writer.getDirectContentUnder(),Element.ALIGN_CENTER, new Phrase("NumReceipt", new Font(Font.FontFamily.HELVETICA, 70, Font.ITALIC, BaseColor.LIGHT_GRAY)), 300, 400, 45);

            addFooter(writer);

        }


    }


}
