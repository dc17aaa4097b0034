/*
 * Writes test pictures as JPEG files and answers the camera and gallery requests that activities
 * make. takePhoto reads the camera intent an activity started, writes a picture at its output
 * location and reports RESULT_OK; a content uri is resolved through Gallery's path list. gallery()
 * fills that list and registers Gallery as the media store provider. The provider's query returns
 * one row per path, and its call method appends a path and returns its content uri.
 */
package com.dormeza;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.os.Bundle;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Stands in for the device's camera and media store (register it with gallery() before using the camera). */
final class Device {

    static File photo(File file, int rgb) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // Each column adds x to the color, so the picture is not one flat color: with 0x336699 the
        // last column is 0x336699 + 399 = 0x336828, the sum carrying from the low byte into the
        // next.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, rgb + x);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** Answers the camera intent the activity started: writes the picture where it asked, then returns RESULT_OK. */
    static void takePhoto(Activity a) throws Exception {
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(out.getScheme().equals("file") ? out.getPath() : Gallery.paths.get((int) ContentUris.parseId(out) - 1)), 0x336699);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Registers a media store holding these pictures. */
    static void gallery(File... pictures) {
        Gallery.paths.clear();
        for (File f : pictures) Gallery.paths.add(f.getAbsolutePath());
        // The provider is registered under the media store authority, so the app's MediaStore
        // queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    public static class Gallery extends ContentProvider {
        /**
         * The list is static so gallery() and takePhoto share it with whichever provider instance
         * answers.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor returns exactly the requested columns, with one row per path in list
            // order. _ID is the 1-based index, DATA is the path, and any other column reads
            // "Camera"; selection, args and order are not applied.
            MatrixCursor c = new MatrixCursor(columns);
            for (int i = 0; i < paths.size(); i++) {
                Object[] row = new Object[columns.length];
                for (int j = 0; j < columns.length; j++)
                    row[j] = columns[j].equals(MediaStore.Images.Media._ID) ? i + 1
                            : columns[j].equals(MediaStore.Images.Media.DATA) ? paths.get(i) : "Camera";
                c.addRow(row);
            }
            return c;
        }

        // The framework has the media store scan a file:// camera output and hands the camera the content uri.
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The scanned path is appended, so its id is the new size: after two gallery pictures
            // it gets id 3, which matches takePhoto's rule for mapping ids to indexes.
            paths.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size()));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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
}
