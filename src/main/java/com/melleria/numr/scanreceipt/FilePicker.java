package com.melleria.numr.scanreceipt;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePicker extends ListActivity {
	public static final String EXTRA_FILE_PATH = "file_path";
	public static final String EXTRA_SHOW_HIDDEN_FILES = "show_hidden_files";
	/**
	 * This value is both the intent extra key for the extension list and the extension that
	 * refreshFilesList compares against, so changing it changes both.
	 */
	public static final String EXTRA_ACCEPTED_FILE_EXTENSIONS = ".pdf";

	/**
	 * The directory that will be first shown when activity is opened. It is
	 * the external storage directory by default.
	 */
	private static final String DEFAULT_INITIAL_DIRECTORY = Environment
			.getExternalStorageDirectory().toString();

	protected ArrayList<File> Files;
	protected FilePickerListAdapter Adapter;

	/**
	 * The members below are populated with incoming intent extras.
	 */
	protected File Directory;
	protected boolean ShowHiddenFiles = false;
	protected String[] acceptedFileExtensions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A bit of styling for empty view
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		/**
		 * Note that this view layout is present so that the user knows that
		 * there is no .pdf file in this directory.
		 */
		View empty = inflater.inflate(R.layout.empty_view, null);
		((ViewGroup) getListView().getParent()).addView(empty);
		getListView().setEmptyView(empty);

		Directory = new File(DEFAULT_INITIAL_DIRECTORY);
		Files = new ArrayList<File>();
		Adapter = new FilePickerListAdapter(this, Files);
		setListAdapter(Adapter);
		// An empty list makes ExtensionFilenameFilter accept every file. The ".pdf" check in
		// refreshFilesList then does the narrowing.
		acceptedFileExtensions = new String[0];

		// Check the incoming intent for some expected extras
		if (getIntent().hasExtra(EXTRA_FILE_PATH))
			Directory = new File(getIntent().getStringExtra(EXTRA_FILE_PATH));
		if (getIntent().hasExtra(EXTRA_SHOW_HIDDEN_FILES))
			ShowHiddenFiles = getIntent().getBooleanExtra(
					EXTRA_SHOW_HIDDEN_FILES, false);
		if (getIntent().hasExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS)) {
			ArrayList<String> collection = getIntent().getStringArrayListExtra(
					EXTRA_ACCEPTED_FILE_EXTENSIONS);
			acceptedFileExtensions = collection
					.toArray(new String[collection.size()]);
		}
	}

	@Override
	protected void onResume() {
		// The list is reloaded every time the activity comes to the foreground, so files added
		// while it was in the background appear.
		refreshFilesList();
		super.onResume();
	}

	protected void refreshFilesList() {
		// Clear the files ArrayList
		Files.clear();

		// Set the extension file filter
		ExtensionFilenameFilter filter = new ExtensionFilenameFilter(
				acceptedFileExtensions);

		// Get the files in the directory
		File[] files = Directory.listFiles(filter);
		// listFiles returns null when Directory is unreadable or not a directory. The list then
		// stays empty and the empty view shows.
		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f.isHidden() && !ShowHiddenFiles) {
					// Don't add the file
					continue;
				}

				// Inside the /storage directory, only the sdcard0 and extSdCard entries are
				// listed, whatever their type.
				if (Directory.getAbsolutePath().equals("/storage")) {
					if (f.getName().equals("sdcard0")
							|| f.getName().equals("extSdCard")) {
						// Add the file the ArrayAdapter.
						Files.add(f);

					}
				} else {
					// Add the file the ArrayAdapter.
					String ext = "";
					try {
						if (f.isFile()) {
							String fName = f.getName();
							// A name with no dot makes substring(-1) throw. The exception is
							// caught, ext stays "" and the file is skipped. For "scan.PDF", ext is
							// ".PDF", which matches ignoring case.
							ext = fName.substring(fName.lastIndexOf("."));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (f.isDirectory()
							|| (f.isFile() && ext
									.equalsIgnoreCase(EXTRA_ACCEPTED_FILE_EXTENSIONS))) {
						Files.add(f);
					}
				}
			}

			Collections.sort(Files, new FileComparator());
		}
		// This runs even when nothing was found, so the cleared list reaches the view.
		Adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// At the root directory the back button cancels the operation.
		if (Directory.getParentFile() != null) {
			// finish() returns normally, so the move to the parent and the refresh below still run
			// before the activity closes.
			if (Directory.getAbsolutePath().equals("/storage")) {
				finish();
			}
			Directory = Directory.getParentFile();
			refreshFilesList();
			return;
		}

		// Only at the filesystem root, where there is no parent, does back leave the picker.
		super.onBackPressed();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Get the file at the selected position
		File file = (File) l.getItemAtPosition(position);

		// Set the result
		if (file.isFile()) {
			Intent result = new Intent();
			// The result uses the same key that carries the starting directory on the way in.
			result.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
			setResult(RESULT_OK, result);
			finish();

			// Directory click - go into the directory
		} else {
			// Any entry that is not a regular file is treated as a directory to enter.
			Directory = file;
			refreshFilesList();
		}

		super.onListItemClick(l, v, position, id);
	}

	/** An array adapter that knows how to render views when given PDF Files */
	private class FilePickerListAdapter extends ArrayAdapter<File> {

		private List<File> mObjects;

		public FilePickerListAdapter(Context context, List<File> objects) {
			super(context, R.layout.file_list_item, android.R.id.text1, objects);
			// This is the same list instance as Files, so clearing and filling Files and then
			// notifying the adapter updates the rows.
			mObjects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Creates view only if convertView is null
			if (convertView == null) {
				// Inflate a view Template
				LayoutInflater l = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = l.inflate(R.layout.file_list_item, parent, false);
			}

			// Fetch the relevant view references and set their contents and
			// visibility
			File f = mObjects.get(position);
			ImageView img = ((ImageView) convertView
					.findViewById(R.id.file_picker_image));
			TextView tv = ((TextView) convertView
					.findViewById(R.id.file_picker_text));

			// Set the text to be a single line on the view, otherwise the
			// TextView will wrap the text.
			tv.setSingleLine(true);
			tv.setText(f.getName());
			// Change icon based on PDF or directory
			if (f.isFile()) {
				// Set the icon for the file.
				img.setImageResource(R.drawable.pdf_icon);
			}
			else
			{
				img.setImageResource(R.drawable.folder);
			}

			return convertView;
		}
	}

	/**
	 * Directories come before files, then names compare ignoring case, so "A.pdf" sorts before
	 * "b.pdf".
	 */
	private class FileComparator implements Comparator<File> {

		@Override
		public int compare(File object1, File object2) {
			if (object1 == object2) {
				return 0;
			}
			if (object1.isDirectory() && object2.isFile()) {
				// Show directories above files
				return -1;
			}
			if (object1.isFile() && object2.isDirectory()) {
				// Show files below directories
				return 1;
			}
			// Sort alphabetically by name
			return object1.getName().compareToIgnoreCase(object2.getName());
		}

	}

	private class ExtensionFilenameFilter implements FilenameFilter {

		private String[] Extensions;

		public ExtensionFilenameFilter(String[] extensions) {
			super();
			Extensions = extensions;
		}

		@Override
		public boolean accept(File dir, String filename) {
			// Directories are always accepted so the user can keep navigating.
			if (new File(dir, filename).isDirectory()) {
				// Accept all directories
				return true;
			}

			if (Extensions != null && Extensions.length > 0) {
				for (int i = 0; i < Extensions.length; i++) {
					if (filename.endsWith(Extensions[i])) {
						// The filename ends with the extension
						return true;
					}
				}
				// The filename did not match any of the extensions
				return false;
			}

			// No extensions have been set. Accept all file extensions.
			return true;
		}
	}
}
