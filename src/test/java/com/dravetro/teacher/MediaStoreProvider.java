/*
 * Serves a fake MediaStore to Robolectric tests. add and addImage put file paths into a static
 * list, and the provider is registered under MediaStore's authority, so it answers queries and
 * file opens from that list. The list is reset and the provider is registered again the first time
 * add runs in each new test application, so add must be called before the app queries the gallery.
 * A row's _ID is its index in the list, and openFile reads that index back from the Uri's last
 * segment.
 */
package com.dravetro.teacher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's picture gallery for tests: the images a test adds, served as MediaStore serves them. */
public class MediaStoreProvider extends ContentProvider {
	private static final List<String> IMAGES = new ArrayList<String>();
	private static Object app;

	/** Adds a real PNG to the gallery and returns its path. */
	public static String addImage() throws Exception {
		File file = File.createTempFile("photo", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
		return add(file);
	}

	/** Adds a file to the media the device holds and returns its path. */
	public static String add(File file) {
		// Robolectric creates a new Application for each test, so a changed reference means the
		// stored paths belong to a finished test and the provider must be set up again for the new
		// one.
		if (app != org.robolectric.RuntimeEnvironment.getApplication()) { // a new test: a new device
			app = org.robolectric.RuntimeEnvironment.getApplication();
			IMAGES.clear();
			Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		}
		IMAGES.add(file.getPath());
		return file.getPath();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// With no projection, the columns are _ID, DATA and SIZE. Selection, args and sort are not
		// applied, so every added image comes back as a row.
		String[] columns = projection != null ? projection
				: new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE };
		MatrixCursor cursor = new MatrixCursor(columns);
		for (int i = 0; i < IMAGES.size(); i++) {
			Object[] row = new Object[columns.length];
			// _ID is the index as a long, SIZE is the file's length, and every other column, DATA
			// included, gets the path. For example, the second added image has _ID 1.
			for (int c = 0; c < columns.length; c++)
				row[c] = columns[c].equals(MediaStore.MediaColumns._ID) ? (Object) (long) i
						: columns[c].equals(MediaStore.MediaColumns.SIZE) ? (Object) new File(IMAGES.get(i)).length() : IMAGES.get(i);
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// A Uri ending in 1 opens the second added file. A non-numeric segment throws
		// NumberFormatException, and an index past the end throws IndexOutOfBoundsException.
		return ParcelFileDescriptor.open(new File(IMAGES.get(Integer.parseInt(uri.getLastPathSegment()))),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
