/*
 * Provides an image media content provider for Robolectric tests. install registers it under the
 * media authority, and addPicture inserts a row and writes a blank JPEG for it, which the app then
 * reads back through query or openFile. Each Uri from insert maps to one file in a temporary
 * directory created in onCreate.
 */
package com.syberia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/** The host's media store: images kept as files, found by their content Uri. */
public class MediaStoreStandIn extends ContentProvider {
	/**
	 * Keyed by item Uri. Its size also numbers new items, and no entry is removed here.
	 */
	private final Map<Uri, File> files = new HashMap<Uri, File>();
	private File dir;

	/** Registers the media store and returns it. */
	public static MediaStoreStandIn install() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/** Adds a JPEG of the given size, as the gallery would hold it. */
	public Uri addPicture(int width, int height) throws IOException {
		Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		takePicture(uri, width, height);
		return uri;
	}

	/** Writes a JPEG where the camera was asked to put it. */
	public void takePicture(Uri uri, int width, int height) throws IOException {
		// The Uri must come from insert so that a file is mapped to it. Only the image size
		// matters; the pixels keep their default value.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", files.get(uri));
	}

	@Override
	public boolean onCreate() {
		try {
			dir = java.nio.file.Files.createTempDirectory("media").toFile();
		} catch (IOException e) {
			// onCreate cannot throw a checked exception, so a failure to create the directory is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Both numbers are read before put grows the map, so on an empty store the item ends in /1
		// and its file is IMG_1.jpg.
		Uri item = Uri.withAppendedPath(uri, String.valueOf(files.size() + 1));
		files.put(item, new File(dir, "IMG_" + (files.size() + 1) + ".jpg"));
		return item;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// Only the file path column is offered, whatever projection or selection is asked for.
		cursor.addRow(new Object[] { files.get(uri).getAbsolutePath() });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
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
