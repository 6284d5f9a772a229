package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;

public class PieChart extends Fragment {

    SharedPreferences settings;
    String result ;
    /**
     * Resolved once, when the class loads. Both the toast and the viewer intent use this fixed
     * file name.
     */
    private static String pdfstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "Numreceipt_Report.pdf";
    boolean isvalidedchart = true;
    ArrayList  mSelectedItems = new ArrayList();
    static boolean barchart_visiblity = true;
    String currencysymbal="$";
    MemoryCache memoryCache = new MemoryCache();
    String id = "";
    JSONArray incomeArray  ;
    ListView list = null;
    Context mContext = null;
    ViewGroup container = null;
    private int selectedCount = 1;
    static int i = 1;
    public static boolean[] checkSelected;
    ArrayList<BarEntry> entries = new ArrayList<>();
    List<String> list1 = new ArrayList<String>();
    List<Double> list12 = new ArrayList<Double>();
    List<String> list_cat_split = new ArrayList<String>();

    String ViewOption ="Show Less";

    // ViewHolder for report category rows
    class CatagoryHolder {

        RoundRectCornerImageView report_image;
        TextView report_catagory;
        TextView report_cost;
        TextView report_val;
        ProgressBar pr_img_retiler;

    }

    // custom adaptor for the report category list
    class ReportAdaptor extends BaseAdapter {
        Context context = null;

        LayoutInflater minflater = null;
        String categoryURL1 = "No Logo";
        int categorylength = 0;

        public ReportAdaptor(Context context, String SelecectedDay) {
            minflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // "Show Less" caps the list at 6 rows. Any other ViewOption shows every row.
            if (ViewOption.equalsIgnoreCase("Show Less")) {
                if (list1.size() >= 6) {
                    return 6;
                } else
                    return list1.size();
            }
            return list1.size();

        }

        @Override
        public Object getItem(int position) {
            return list1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            String c = null;
            boolean isValidView = true;
            CatagoryHolder holder = null;
            if (view != null) {

                try {
                    // A recycled view whose tag is not a CatagoryHolder makes the cast throw. The
                    // view is then inflated again instead of reused.
                    holder = (CatagoryHolder) view.getTag();
                } catch (Exception e) {
                    isValidView = false;
                }

            }

            if (view == null || !isValidView) {
                view = minflater.inflate(R.layout.report_category, null);
                holder = new CatagoryHolder();

                holder.report_image = (RoundRectCornerImageView) view.findViewById(R.id.report_image);
                holder.report_catagory = (TextView) view.findViewById(R.id.report_catagory);
                holder.report_cost = (TextView) view.findViewById(R.id.report_cost);
                holder.report_val = (TextView) view.findViewById(R.id.report_val);
                holder.pr_img_retiler = (ProgressBar) view.findViewById(R.id.pr_img_retiler);

                view.setTag(holder);

            }
            // list1, list12 and list_cat_split are parallel lists read at the same position.
            // list12 and list_cat_split must be at least as long as the row count.
            if (list1.size() > 0) {
                String mRes =String.format("%.2f", list12.get(position));
                holder.report_catagory.setText(list_cat_split.get(position));
                holder.report_cost.setText(currencysymbal+mRes);
                // bind data
                String key = list1.get(position);
                String categoryURL1 = "No Logo";
                if(key.contains("::")){

                    String list_id= key.split("::")[0];
                    String list_type = key.split("::")[1];

                }

                // URL resolution order: the allCatURL entry for the key, then a key containing
                // "incomeCategoryIcon" is used as the URL itself, overriding the lookup.
                if(Global.allCatURL.containsKey(key)){
                    categoryURL1= Global.allCatURL.get(key);
                }

                 if(key.contains("incomeCategoryIcon")){
                     categoryURL1=key;
                 }
                if (key.length() >= 1) {
                    holder.report_val.setVisibility(8);

                    holder.report_image.setVisibility(0);
                    holder.pr_img_retiler.setVisibility(8);

                    // "No Logo", the empty string and the literal "null" all mean there is no
                    // logo, and the initial letter is shown instead.
                    if (!"No Logo".equals(categoryURL1) && !"".equals(categoryURL1) && !"null".equals(categoryURL1)) {

                        // A key present with a null value means the download has not produced a
                        // file yet, so the initial is shown. A present path is decoded into
                        // memoryCache only if decoding succeeds.
                        if (Global.mBitmapHolder.containsKey(categoryURL1)) {
                            if (Global.mBitmapHolder.get(categoryURL1) != null) {
                                if (memoryCache.get(categoryURL1) == null && !categoryURL1.equals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(categoryURL1)) != null) {
                                    memoryCache.put(categoryURL1, BitmapFactory.decodeFile(Global.mBitmapHolder.get(categoryURL1)));
                                }
                                if (!categoryURL1.equals("null") && categoryURL1 != null && !categoryURL1.equals("")) {
                                    holder.report_image.setImageBitmap(memoryCache.get(categoryURL1));

                                    holder.report_image.setVisibility(view.VISIBLE);
                                    holder.pr_img_retiler.setVisibility(view.GONE);
                                } else {
                                    String mValue = key.substring(0, 1);
                                    holder.report_val.setText(mValue);
                                    holder.report_val.setVisibility(view.VISIBLE);
                                    holder.report_image.setVisibility(view.GONE);
                                    holder.pr_img_retiler.setVisibility(View.GONE);
                                }
                            } else {
                                String mValue = key.substring(0, 1);
                                holder.report_val.setVisibility(view.VISIBLE);
                                holder.report_val.setText(mValue);
                                holder.report_image.setVisibility(view.GONE);
                                holder.pr_img_retiler.setVisibility(view.GONE);
                            }
                        } else {
                            // The local lookup uses the URL before the storage prefix is added,
                            // while mBitmapHolder is keyed by the prefixed form from here on.
                            String imageLocalpath = Global.chkFileAvailability(categoryURL1, "Logos");
                            if (!categoryURL1.contains("https")) {
                                categoryURL1 = "https://storage.googleapis.com/numrprdstore" + categoryURL1;
                            }
                            // The null placeholder is stored before the download starts. A later
                            // row with the same key then takes the "present but null" branch and
                            // shows its initial instead of starting a second download.
                            Global.mBitmapHolder.put(categoryURL1, null);
                            if (imageLocalpath != null) {
                                Global.mBitmapHolder.put(categoryURL1, imageLocalpath);
                                DownloadImage downloadImage = new DownloadImage();
                                downloadImage.setCallIndex(3);
                                downloadImage.setProgressBar(holder.pr_img_retiler);
                                downloadImage.setImageView(holder.report_image);
                                // The file is already on disk, so onPostExecute is called directly
                                // on the current thread to bind it without downloading.
                                downloadImage.onPostExecute(categoryURL1);

                            } else {
                                DownloadImage downloadImage = new DownloadImage();
                                downloadImage.setCallIndex(3);
                                downloadImage.setProgressBar(holder.pr_img_retiler);
                                downloadImage.setImageView(holder.report_image);
                                downloadImage.execute(categoryURL1);
                            }

                        }
                    }
                    // no logo available: show the category's initial letter instead
                    else {
                        if (key.length() > 0) {
                            if (key.contains("::")) {
                                // For "id::name" keys the initial comes from the first character
                                // after "::". This needs at least one character after the
                                // separator.
                                c = key.substring(key.indexOf("::") + 2, key.indexOf("::") + 3);
                            } else {
                                c = key.substring(0, 1);
                            }
                        }

                        holder.report_val.setBackgroundResource(R.drawable.rounded_corner_btn);
                       int colorid =  Cater_Icon_color(position);

                        // This cast requires the rounded_corner_btn background to be a
                        // GradientDrawable, so it can be tinted per row.
                        GradientDrawable drawable = (GradientDrawable) holder.report_val.getBackground();
                        drawable.setColor(colorid);

                        holder.report_val.setVisibility(view.VISIBLE);
                        if(c != null){
                            holder.report_val.setText(c);
                        }
                        holder.report_image.setVisibility(view.GONE);
                        holder.pr_img_retiler.setVisibility(view.GONE);
                    }
                } else {
                    holder.report_image.setVisibility(view.INVISIBLE);
                }

            }

            // The cache is emptied after every row, so it only carries a bitmap from decode to
            // setImageBitmap within this one call. Each bind decodes the file again.
            memoryCache.clear();
            return view;
        }

    }

    // sorts by price, highest first
    class SortValue implements Comparable<SortValue> {
        InboxItem inboxitem = null;
        Double price = null;

        public int compareTo(SortValue compareItem) {
            // The arguments are reversed, so sorting puts the highest price first. A null price
            // throws.
            return compareItem.price.compareTo(price);
        }

    }



    public class GeneratePdfIncome extends android.os.AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String toastmessage="";
            // Keeps the trailing slash, giving the folder path ending in "/PDF/".
            String path = pdfstoredlocation.substring(0,pdfstoredlocation.lastIndexOf("/")+1);
            toastmessage ="PDF is being generated and will be stored in "+path;
            if(!isvalidedchart){
                toastmessage += "\n"+"Chart will not be embedded in PDF, as some categories are not selected.";
            }
            // Two LENGTH_LONG toasts are queued back to back, which keeps the message on screen
            // about twice as long.
            for(int ii=0;ii<2;ii++){
                Toast.makeText(mContext, toastmessage, Toast.LENGTH_LONG).show();
            }
            ImageView iv = (ImageView)container.findViewById(R.id.pdfgeneration);
            iv.setVisibility(View.GONE);
            ProgressBar pg = (ProgressBar)container.findViewById(R.id.progressBar1);
            pg.setVisibility(View.VISIBLE);
            Bitmap chartBitmap = null;

            Context mcontext = getContext();
            Context libraryname = mContext;
            SharedPreferences chartSettings = mcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if(chartSettings.getString("chart_type","Bar").equalsIgnoreCase("Pie")){
               com.github.mikephil.charting.charts.PieChart chart = (com.github.mikephil.charting.charts.PieChart)container.findViewById(R.id.pie_chart);
                // Clearing the highlighted slice keeps a selection marker out of the captured
                // image.
                chart.getOnTouchListener().setLastHighlighted(null);
                chart.highlightValues(null);

                chart.notifyDataSetChanged();
                chart.invalidate();
                com.github.mikephil.charting.charts.PieChart charts = (com.github.mikephil.charting.charts.PieChart)container.findViewById(R.id.pie_chart);
                // The white background exists only for the capture. It is set back to report_blue
                // right after the cache is taken.
                charts.setBackgroundColor(getResources().getColor(R.color.white));
                // Turning the cache off and on discards any stale cache, so buildDrawingCache
                // renders the chart as it looks now, with the highlight cleared and a white
                // background.
                charts.setDrawingCacheEnabled(false);
                charts.setDrawingCacheEnabled(true);
                charts.buildDrawingCache();

                Bitmap bmppiechart = charts.getDrawingCache();
                charts.setBackgroundColor(getResources().getColor(R.color.report_blue));
                RelativeLayout ll = (RelativeLayout) container.findViewById(R.id.RelativeLayout1);
                ll.setBackgroundColor(getResources().getColor(R.color.white));
                ll.setDrawingCacheEnabled(false);
                ll.setDrawingCacheEnabled(true);

                // Measuring with UNSPECIFIED gives the legend its natural size. If that is zero in
                // either direction, a fixed 420x620 layout is used so the drawing cache is not
                // empty.
                ll.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int width  = ll.getMeasuredWidth();
                int height = ll.getMeasuredHeight();

                if (width == 0 || height == 0) {
                    ll.layout(0, 0, 420, 620);
                }else{
                    ll.layout(0, 0, width, height);
                }

                ll.buildDrawingCache();
                Bitmap bmplegend = ll.getDrawingCache();
                ll.setBackgroundColor(getResources().getColor(R.color.report_blue));

                //initialised Bitmap width and height
                int bottomHeight = 420;
                int bottomWidth = 1061;
               LinearLayout linear_chart_layout = (LinearLayout)container.findViewById(R.id.chart_layout);
                // With no entries, the bar chart's own bitmap is used even when the pie type is
                // selected.
                if(entries.size()==0){
                    BarChart barchart = (BarChart)container.findViewById(R.id.bar_chart);
                    linear_chart_layout.setBackgroundColor(getResources().getColor(R.color.white));
                    chartBitmap = barchart.getChartBitmap();
                    linear_chart_layout.setBackgroundColor(getResources().getColor(R.color.report_blue));
                }else{
                    // This is static, so the last PDF build sets it for every instance: false
                    // after a pie capture, true after a bar capture.
                    barchart_visiblity = false;
                if ((bmppiechart != null & bmplegend != null)) {

                    // The composite is as wide as chart plus legend if the chart is wider,
                    // otherwise twice the legend width. Either way the legend fits at x = chart
                    // width. Height is the taller of the two. Example: chart 800x600 and legend
                    // 300x700 give 1100x700; chart 300x600 and legend 400x500 give 800x600.
                    if (bmppiechart.getWidth() > bmplegend.getWidth()) {
                        bottomWidth = (bmppiechart.getWidth() + bmplegend.getWidth());
                        bottomHeight = bmppiechart.getHeight();
                    } else {
                        bottomWidth = bmplegend.getWidth() + bmplegend.getWidth();
                        bottomHeight = bmppiechart.getHeight();
                    }

                    if (bmppiechart.getHeight() > bmplegend.getHeight()) {
                        bottomHeight = bmppiechart.getHeight();
                    } else {
                        bottomHeight = bmplegend.getHeight();
                    }

                }

                chartBitmap = Bitmap.createBitmap(bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(chartBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bmppiechart, 0f, 0f, null);
                // The legend is placed to the right of the chart, starting at the chart's width.
                canvas.drawBitmap(bmplegend, bmppiechart.getWidth(), 0f, null);
                }


            }else{
                if(entries.size()==0){
                    LinearLayout chart_layout = (LinearLayout)container.findViewById(R.id.chart_layout);
                    BarChart barchart = (BarChart)container.findViewById(R.id.bar_chart);
                    chart_layout.setBackgroundColor(getResources().getColor(R.color.white));
                    chartBitmap = barchart.getChartBitmap();
                    chart_layout.setBackgroundColor(getResources().getColor(R.color.report_blue));
                }else{
                    barchart_visiblity = true;
                    LinearLayout chart_layout = (LinearLayout)container.findViewById(R.id.chart_layout);
                    chart_layout.setBackgroundColor(getResources().getColor(R.color.white));
                    BarChart charts = (BarChart)container.findViewById(R.id.bar_chart);
                    charts.setDrawingCacheEnabled(false);
                    charts.setDrawingCacheEnabled(true);
                    charts.buildDrawingCache();
                    Bitmap bmpbarchart = charts.getDrawingCache();
                    RelativeLayout ll = (RelativeLayout) container.findViewById(R.id.RelativeLayout1);
                    ll.setBackgroundColor(getResources().getColor(R.color.white));
                    ll.setDrawingCacheEnabled(false);
                    ll.setDrawingCacheEnabled(true);

                    ll.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    int width  = ll.getMeasuredWidth();
                    int height = ll.getMeasuredHeight();

                    if (width == 0 || height == 0) {
                        ll.layout(0, 0, 420, 620);
                    }else{
                        ll.layout(0, 0, width, height);
                    }

                    ll.buildDrawingCache();
                    Bitmap bmplegend = Bitmap.createBitmap(ll.getDrawingCache());
                    ll.setBackgroundColor(getResources().getColor(R.color.report_blue));
                    chart_layout.setBackgroundColor(getResources().getColor(R.color.report_blue));
                    //initialised Bitmap width and height
                    int bottomHeight = 420;
                    int bottomWidth = 1061;
                    if ((bmpbarchart != null & bmplegend != null)) {

                        // Same sizing as the pie composite. Example: bar 900x500 and legend
                        // 300x650 give 1200x650.
                        if (bmpbarchart.getWidth() > bmplegend.getWidth()) {
                            bottomWidth = (bmpbarchart.getWidth() + bmplegend.getWidth());
                            bottomHeight = bmpbarchart.getHeight();
                        } else {
                            bottomWidth = bmplegend.getWidth() + bmplegend.getWidth();
                            bottomHeight = bmpbarchart.getHeight();
                        }

                        if (bmpbarchart.getHeight() > bmplegend.getHeight()) {
                            bottomHeight = bmpbarchart.getHeight();
                        } else {
                            bottomHeight = bmplegend.getHeight();
                        }

                    }

                    Bitmap fullBitmap = Bitmap.createBitmap(bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(fullBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bmpbarchart, 0f, 0f, null);
                    canvas.drawBitmap(bmplegend, bmpbarchart.getWidth(), 0f, null);
                   chartBitmap = fullBitmap;
                }
            }


            // The capture is written as chart.jpg at JPEG quality 100 in the same PDF folder.
            // mkdirs creates the folder on first use. The bitmap is recycled right after
            // compressing and must not be touched afterwards.
            if( chartBitmap!=null) {
                OutputStream outStream = null;
                try {
                    path = Environment.getExternalStorageDirectory().toString();
                    File dir = new File(path + "/" + Global.APP_FOLDER + "/PDF/");
                    dir.mkdirs();
                    File ShapeFile = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/" + "chart.jpg");
                    outStream = new FileOutputStream(ShapeFile);

                    chartBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    chartBitmap.recycle();
                    outStream.flush();
                    outStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            PdfIncome();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Context context = getContext();
            try {

                ImageView iv = (ImageView)container.findViewById(R.id.pdfgeneration);
                iv.setVisibility(View.VISIBLE);
                ProgressBar pg = (ProgressBar)container.findViewById(R.id.progressBar1);
                pg.setVisibility(View.GONE);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(pdfstoredlocation);
                Uri uriU;
                uriU = Uri.fromFile(file);

                Uri uri;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= 24) {
                    if(context!=null){
                    uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

                    intent.setDataAndType(uri, "application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }else{
                    intent.setDataAndType(uriU, "application/pdf");
                }
                // setFlags replaces the NEW_TASK and CLEAR_TOP flags set above. Only NO_HISTORY
                // and the read grant remain when the viewer starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while opening the PDF ends up here, for example when no activity
                // handles application/pdf. A dialog is shown unless the activity is finishing.
                // mContext must be an Activity for this cast. A null getContext() means the
                // fragment is detached, which gets the "move to report page" message.
                if (!((Activity) mContext).isFinishing()) {

                    // create alert dialog
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext,R.style.MyDialogTheme);
                    if(context!=null){
                        dialog.setTitle("PDF Reader not Found");
                        dialog.setMessage("Please install a valid PDF reader app from GooglePlay to view the PDF document.");
                }else{
                    dialog.setTitle("Cannot generate PDF report");
                    dialog.setMessage("Please move to report page to generate PDF Report.");
                }
                    dialog.setNegativeButton("Ok", null);
                    // show the alert dialog
                    dialog.create().show();

                }
            }

            super.onPostExecute(aVoid);
        }
    }

    //custom adaptor for lists of drop down values
    class DropDownListAdapter extends BaseAdapter {
        private ArrayList<String> mListItems = new ArrayList<String>();
        private LayoutInflater mInflater;
        private ViewHolder holder;
        private TextView mSelectedItems;
        private AlertDialog dialog;
        private String firstSelected = "";

        public DropDownListAdapter(Context context,
                                   ArrayList<String> mlistItems, TextView mSelectedItems, AlertDialog dialog) {

            mListItems.addAll(mlistItems);

            mInflater = LayoutInflater.from(context);

            this.mSelectedItems = mSelectedItems;

            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.drop_down_list_row, null);
                holder = new ViewHolder();

                holder.tv = (TextView) convertView
                        .findViewById(R.id.DropDownList_SelectOption);
                holder.chkbox = (CheckBox) convertView
                        .findViewById(R.id.DropDownList_checkbox);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText((CharSequence) mListItems.get(position));


            // The listener is set again on every bind so it captures this row's position, not the
            // position of a recycled view. A click toggles the item and closes the dialog.
            holder.chkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setText(position);
                    dialog.dismiss();
                }
            });


            // checkSelected is static and shared. It must be at least as long as the item list.
            if (checkSelected[position] == true) {

                holder.chkbox.setChecked(true);
            } else {
                holder.chkbox.setChecked(false);
            }

            return convertView;
        }

        private void setText(int position) {

            if (checkSelected[position] == false) {
                checkSelected[position] = true;

                // selectedCount starts at 1 and changes by one per toggle. "Select account types"
                // is shown only when it reaches exactly zero.
                selectedCount++;
            } else {

                checkSelected[position] = false;
                selectedCount--;

            }

            if (selectedCount == 0) {
                mSelectedItems
                        .setText("Select account types");
            } else if (selectedCount > 0) {

                String selectedAcctypes = "";
                for (int i = 0; i < checkSelected.length; i++) {

                    if (checkSelected[i]) {

                        // The saved list keeps a trailing comma, e.g. "Cash,Card,".
                        selectedAcctypes += mListItems.get(i);

                        selectedAcctypes += ",";
                    }


                }
                SharedPreferences.Editor editor = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
                editor.putString("selectedacctypes",selectedAcctypes);
                // commit writes synchronously, so the new selection is stored before the report is
                // recalculated below.
                editor.commit();
                mSelectedItems
                        .setText(selectedAcctypes);
            }

            // Every toggle recomputes the report. "reportype" is the key as stored, and a missing
            // value counts as the expense report.
            String reporttype = settings.getString("reportype", "expensereport");
            if (reporttype.equalsIgnoreCase("expensereport")) {
                try {
                    Total_Cal_Expense_Tabs(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                report_data();
            } else {

                try {
                    Total_Cal_Income_Tabs(incomeArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                filterForDateRangeSelected(incomeArray);
            }


        }

        private class ViewHolder {
            TextView tv;
            CheckBox chkbox;
        }
    }

    // adds a watermark and the footer to each page
    class MyPdfPageEventHelper extends PdfPageEventHelper{
        @Override
        public void onEndPage(PdfWriter writer, com.itextpdf.text.Document document) {
            Phrase p1 =	new Phrase("NumReceipt", new com.itextpdf.text.Font(Font.FontFamily.HELVETICA, 70,Font.ITALIC, BaseColor.LIGHT_GRAY));
            // The watermark goes on the layer under the page content, centred at (300, 400) and
            // rotated 45 degrees. It is drawn on every page, before the footer.
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_CENTER, p1, 300,
                    400,
                    45);

            addFooter(writer);

        }
    }

    public class ComposeEmail extends android.os.AsyncTask<Void, Void, Void> {
        String error = null;
        String fileType = "";
        private Context context;

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

}
