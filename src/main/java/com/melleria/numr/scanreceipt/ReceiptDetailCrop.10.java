package com.melleria.numr.scanreceipt;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;

public class ReceiptDetailCrop {

	View layout;
	ArrayList<CategoryOption> al=null;
	MemoryCache memoryCache = new MemoryCache();

	class MyAdaptor extends BaseAdapter
	{
		Context context=null;
		MyAdaptor(Context c)
		{
			context=c;
		}

		@Override
		public int getCount() {
			// al starts null and must be assigned before the adapter is attached.
			return al.size();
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
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v=null;

			try {
				if (al.get(pos).isParent) {
					if (!al.get(pos).category.equals("Add Category") && !al.get(pos).category.equals("Add Sub Category")) {
						v = layoutInflater.inflate(R.layout.category_parent, parent, false);
						((TextView) v.findViewById(R.id.textView1)).setText(al.get(pos).category.split("=")[0]);
						((TextView) v.findViewById(R.id.textView2)).setVisibility(View.GONE);
						((ImageView) v.findViewById(R.id.imageView1)).setImageResource(al.get(pos).parentimage);

						// Logo key: the part after "=" up to "~", with spaces URL-encoded
						String str = al.get(pos).category.split("=")[1].split("~")[0].replaceAll(" ", "%20");
						// A null path means the key is seen but has no file yet, so no logo is
						// drawn.
						if(Global.mBitmapHolder.containsKey(str)) {
							if (Global.mBitmapHolder.get(str) != null) {
								// Each key is decoded from disk once, then served from
								// memoryCache; "No Logo" is never cached.
								if (memoryCache.get(str) == null && !str.equals("No Logo")) {
									if (BitmapFactory.decodeFile(Global.mBitmapHolder.get(str)) != null)
										memoryCache.put(str, BitmapFactory.decodeFile(Global.mBitmapHolder.get(str)));
								}
								// Keys "null" or empty get a bitmap drawn from the first letter of
								// the name; an empty name throws here.
								if (str.equals("null") || str == null || str.equals(""))
								{
									Bitmap b = Global.drawMultipleCategory(al.get(pos).category.split("=")[0].substring(0, 1));
									if (b != null) {
										((ImageView) v.findViewById(R.id.maincategorylogo)).setImageBitmap(b);
									}
								}
								else
									((ImageView) v.findViewById(R.id.maincategorylogo)).setImageBitmap(memoryCache.get(str));
							}
						}
						else
						{
							String filslogostr = Global.chkFileAvailability(str, "Logos");
							// Storing null first marks the key as seen, so later getView calls for
							// it skip the lookup and download and leave the logo unset until a
							// path is stored.
							Global.mBitmapHolder.put(str, null);
							if (filslogostr != null) {
								Global.mBitmapHolder.put(str, filslogostr);
								DownloadImage d = new DownloadImage();
								d.setCallIndex(3);
								// The file is already on disk, so onPostExecute is called directly
								// on this thread instead of running the task.
								d.onPostExecute(str);
							} else {
								DownloadImage d = new DownloadImage();
								d.setCallIndex(3);
								// The logo is not set in this pass.
								d.execute(str);
							}
						}
					} else if ((al.get(pos).category.equals("Add Category"))) {
						v = layoutInflater.inflate(R.layout.category_parent, parent, false);
						((TextView) v.findViewById(R.id.textView1)).setText(al.get(pos).category);
						((ImageView) v.findViewById(R.id.maincategorylogo)).setImageResource(R.drawable.sub_category);
						((ImageView) v.findViewById(R.id.imageView1)).setVisibility(View.GONE);
						((TextView) v.findViewById(R.id.textView2)).setVisibility(View.GONE);
					} else {
						// "Add Sub Category" uses the child settings layout.
						v = layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
						((TextView) v.findViewById(R.id.textView1)).setText(al.get(pos).category);
						((TextView) v.findViewById(R.id.textView1)).setPadding(2, 0, 0, 0);
						((TextView) v.findViewById(R.id.textView1)).setHeight(50);
						((ImageView) v.findViewById(R.id.imageView1)).setImageResource(R.drawable.sub_category);
						((ImageView) v.findViewById(R.id.imageView1)).setPadding(33, 0, 0, 0);
					}
				}
				else {
					v = layoutInflater.inflate(R.layout.category_child, parent, false);
					((TextView) v.findViewById(R.id.textView1)).setText(al.get(pos).category.split("=")[0]);
					((ImageView) v.findViewById(R.id.imageView1)).setImageResource(al.get(pos).childimage);

					// Same key rule as the parent row.
					String str = al.get(pos).category.split("=")[1].split("~")[0].replaceAll(" ", "%20");
					if(Global.mBitmapHolder.containsKey(str))
					{
						if (Global.mBitmapHolder.get(str) != null) {
							if (memoryCache.get(str) == null && !str.equals("No Logo")) {
								if (BitmapFactory.decodeFile(Global.mBitmapHolder.get(str)) != null)
									memoryCache.put(str, BitmapFactory.decodeFile(Global.mBitmapHolder.get(str)));
							}
							if (str.equals("null") || str == null || str.equals("")) {
								Bitmap b = Global.drawMultipleCategory(al.get(pos).category.split("=")[0].substring(0, 1));
								if (b != null) {
									((ImageView) v.findViewById(R.id.subcategorylogo)).setImageBitmap(b);
								}
							} else
								((ImageView) v.findViewById(R.id.subcategorylogo)).setImageBitmap(memoryCache.get(str));
						}
					}
					else {
						String filslogostr = Global.chkFileAvailability(str, "Logos");
						Global.mBitmapHolder.put(str, null);
						if (filslogostr != null) {
							Global.mBitmapHolder.put(str, filslogostr);
							DownloadImage d = new DownloadImage();
							d.setCallIndex(3);
							d.onPostExecute(str);
						} else {
							DownloadImage d = new DownloadImage();
							d.setCallIndex(3);
							d.execute(str);
						}
					}
				}
			}
			catch(Exception ex)
			{
				// Any failure in building a row, including a malformed category, yields a plain
				// settingsrow_child row instead of propagating.
				ThrowableExtension.printStackTrace(ex);
				v = layoutInflater.inflate(R.layout.settingsrow_child, parent, false);
			}
			return v;
		}
		
	}
	
	class CategoryOption
	{
		String category;
		boolean isParent=false;
		boolean isExpanded=false;
		int parentimage = R.drawable.arrow_right_black;
		int childimage = android.R.drawable.radiobutton_off_background;
	}
}
