package com.melleria.numr.scanreceipt;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import pub.devrel.easypermissions.EasyPermissions;

public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks {

    class HeaderFields implements Comparable<HeaderFields> {
        /**
         * sortpos selects which of the five fields compareTo uses, so it must stay within 0 to 4.
         */
        public String[] fields = new String[5];
        public int sortpos = 0;

        // Column 2 is compared numerically, the others as case-insensitive text without colons.
        public int compareTo(HeaderFields other) {
            if (sortpos != 2) {
                // Colons are dropped before comparing, so "Total:" and "total" sort as equal.
                return (fields[sortpos].toLowerCase().replaceAll(":", "")).compareTo((other.fields[sortpos].toLowerCase().replaceAll(":", "")));
            }
            // Text sorting would put "12.50" before "9". Parsing as Double orders them 9 then
            // 12.50, but a non-numeric value throws NumberFormatException.
            return new Double(fields[sortpos]).compareTo(new Double(other.fields[sortpos]));
        }
    }

    class CategoryOption {
        String category;
        boolean isParent = false;
        boolean isExpanded = false;
        int parentimage = R.drawable.arrow_right_black;
        int childimage = android.R.drawable.radiobutton_off_background;
    }

    class MyAdaptor extends BaseAdapter {
        Context context = null;

        MyAdaptor(Context context) {
            this.context = context;
        }

        public int getCount() {
            return ReceiptDetail.this.al.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * convertView is ignored. Every call inflates a fresh row because the layout depends on
         * the row kind.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            LayoutInflater _layoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            try {
                String imageurl;
                String replaceimageurl;
                if (ReceiptDetail.this.al.get(position).isParent) {
                    // The two "Add" entries are action rows, with no "=" part and no logo lookup.
                    if (ReceiptDetail.this.al.get(position).category.equals("Add Category") || ReceiptDetail.this.al.get(position).category.equals("Add Sub Category")) {
                        if (ReceiptDetail.this.al.get(position).category.equals("Add Category")) {
                            v = _layoutInflater.inflate(R.layout.category_parent, parent, false);
                            ((TextView) v.findViewById(R.id.textView1)).setText(ReceiptDetail.this.al.get(position).category);
                            ((ImageView) v.findViewById(R.id.maincategorylogo)).setImageResource(R.drawable.sub_category);
                            ((ImageView) v.findViewById(R.id.imageView1)).setVisibility(View.GONE);
                            ((TextView) v.findViewById(R.id.textView2)).setVisibility(View.GONE);
                        } else {
                            v = _layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
                            ((TextView) v.findViewById(R.id.textView1)).setText(ReceiptDetail.this.al.get(position).category);
                            ((TextView) v.findViewById(R.id.textView1)).setPadding(2, 0, 0, 0);
                            ((TextView) v.findViewById(R.id.textView1)).setHeight(50);
                            ((ImageView) v.findViewById(R.id.imageView1)).setImageResource(R.drawable.sub_category);
                            ((ImageView) v.findViewById(R.id.imageView1)).setPadding(12, 0, 0, 0);
                        }
                    } else {
                        v = _layoutInflater.inflate(R.layout.category_parent, parent, false);
                        ((TextView) v.findViewById(R.id.textView1)).setText(ReceiptDetail.this.al.get(position).category.split("=")[0]);
                        ((TextView) v.findViewById(R.id.textView2)).setVisibility(View.GONE);
                        ((ImageView) v.findViewById(R.id.imageView1)).setImageResource(ReceiptDetail.this.al.get(position).parentimage);
                        // Category text is expected as "name=url~rest". Only the part between "="
                        // and the first "~" is the logo key. A string without "=" throws here and
                        // falls to the catch.
                        imageurl = ReceiptDetail.this.al.get(position).category.split("=")[1].split("~")[0];
                        // Spaces are encoded so the key matches the form used by the cache and the
                        // download. For example, "my logo.png" becomes "my%20logo.png".
                        replaceimageurl = imageurl.replaceAll(" ", "%20");
                        // A null value marks a logo whose load was started but has no file yet.
                        // Parent rows drop that mark so the lookup below starts the load again.
                        if (Global.mBitmapHolder.containsKey(replaceimageurl)) {
                            if (Global.mBitmapHolder.get(replaceimageurl) == null) {
                                Global.mBitmapHolder.remove(replaceimageurl);
                            }
                        }
                        if (Global.mBitmapHolder.containsKey(replaceimageurl)) {
                            if (Global.mBitmapHolder.get(replaceimageurl) != null) {
                                // Decoded bitmaps are kept in memoryCache by encoded key, so each
                                // file is decoded once per cache lifetime rather than on every
                                // getView.
                                if (ReceiptDetail.this.memoryCache.get(replaceimageurl) == null && !replaceimageurl.equals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(replaceimageurl)) != null) {
                                    ReceiptDetail.this.memoryCache.put(replaceimageurl, BitmapFactory.decodeFile(Global.mBitmapHolder.get(replaceimageurl)));
                                }
                                if (!(replaceimageurl.equals("null") || replaceimageurl == null || replaceimageurl.equals(""))) {
                                    ((ImageView) v.findViewById(R.id.maincategorylogo)).setImageBitmap(ReceiptDetail.this.memoryCache.get(replaceimageurl));
                                } else {
                                    // With no usable logo key, a generated image is built from the
                                    // first letter of the category name.
                                    Bitmap bmp = Global.drawMultipleCategory(ReceiptDetail.this.al.get(position).category.split("=")[0].substring(0, 1));
                                    if (bmp != null) {
                                        ((ImageView) v.findViewById(R.id.maincategorylogo)).setImageBitmap(bmp);
                                    }
                                }
                            }
                        } else {
                            // Mark the logo as pending, then use the local file or download it.
                            String localImage = Global.chkFileAvailability(replaceimageurl, "Logos");
                            Global.mBitmapHolder.put(replaceimageurl, null);
                            if (localImage != null) {
                                Global.mBitmapHolder.put(replaceimageurl, localImage);
                                DownloadImage imghandler = new DownloadImage();
                                imghandler.setCallIndex(3);
                                imghandler.onPostExecute(replaceimageurl);
                            } else {
                                DownloadImage giffundstext = new DownloadImage();
                                giffundstext.setCallIndex(3);
                                giffundstext.execute(new String[]{replaceimageurl});
                            }
                        }
                    }
                } else {
                    v = _layoutInflater.inflate(R.layout.category_child, parent, false);
                    ((TextView) v.findViewById(R.id.textView1)).setText(ReceiptDetail.this.al.get(position).category.split("=")[0]);
                    ((ImageView) v.findViewById(R.id.imageView1)).setVisibility(View.GONE);
                    imageurl = ReceiptDetail.this.al.get(position).category.split("=")[1].split("~")[0];
                    replaceimageurl = imageurl.replaceAll(" ", "%20");
                    // Unlike parent rows, null entries are kept here, so a child row with a
                    // pending logo shows no image and starts no second load.
                    if (Global.mBitmapHolder.containsKey(replaceimageurl)) {
                        if (Global.mBitmapHolder.get(replaceimageurl) != null) {
                            if (ReceiptDetail.this.memoryCache.get(replaceimageurl) == null && !replaceimageurl.equals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(replaceimageurl)) != null) {
                                ReceiptDetail.this.memoryCache.put(replaceimageurl, BitmapFactory.decodeFile(Global.mBitmapHolder.get(replaceimageurl)));
                            }
                            if (!(replaceimageurl.equals("null") || replaceimageurl == null || replaceimageurl.equals(""))) {
                                ((ImageView) v.findViewById(R.id.subcategorylogo)).setImageBitmap(ReceiptDetail.this.memoryCache.get(replaceimageurl));
                            } else {
                                Bitmap bmp = Global.drawMultipleCategory(ReceiptDetail.this.al.get(position).category.split("=")[0].substring(0, 1));
                                if (bmp != null) {
                                    ((ImageView) v.findViewById(R.id.subcategorylogo)).setImageBitmap(bmp);
                                }
                            }
                        }
                    } else {
                        String localImage = Global.chkFileAvailability(replaceimageurl, "Logos");
                        // The null entry is stored first so later child rows see the key as
                        // pending while this load runs.
                        Global.mBitmapHolder.put(replaceimageurl, null);
                        if (localImage != null) {
                            Global.mBitmapHolder.put(replaceimageurl, localImage);
                            DownloadImage imghandler = new DownloadImage();
                            imghandler.setCallIndex(3);
                            // With a local copy present, the download is skipped and the
                            // completion handler runs at once on this thread with the same key.
                            imghandler.onPostExecute(replaceimageurl);
                        } else {
                            DownloadImage giffundstext = new DownloadImage();
                            giffundstext.setCallIndex(3);
                            giffundstext.execute(new String[]{replaceimageurl});
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while building a row, such as a malformed category string or an
                // empty name, yields a blank settingsrow_child row instead of breaking the whole
                // list.
                ThrowableExtension.printStackTrace(e);
                v = _layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
            }
            return v;
        }
    }

    View layout;
    ArrayList<CategoryOption> al = null;
    MemoryCache memoryCache = new MemoryCache();
}
