/*
 * Plays the camera app for Robolectric screen tests. ready() mounts external storage and registers
 * MediaScanner under the MediaStore authority, so it must run before a screen starts a capture.
 * shoot(screen) takes the intent the screen started last, writes a 40×30 JPEG to the file named by
 * that intent's EXTRA_OUTPUT, and hands RESULT_OK back to the screen. The slot overloads first
 * click the slot and then the popup's camera button, so the screen starts that intent itself.
 */
package com.pelretor.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.pelretor.homeLife.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The phone's camera for the screens that take photos (ACTION_IMAGE_CAPTURE into an EXTRA_OUTPUT file). */
public final class Camera {
    private Camera() {
    }

    /**
     * The media scanner as Android runs it: for an app targeting API 23 it turns the file:// output of a capture
     * intent into a scanned uri; here the file's own uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every other operation does nothing: queries give a null cursor, and writes change
            // nothing and report 0 rows.
            return null;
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

    /** Call before a screen opens the camera: storage mounted and the media scanner running. */
    public static void ready() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** Answers the capture intent the screen started last with a small JPEG in the file it named. */
    public static void shoot(Activity screen) throws IOException {
        // If that intent has no EXTRA_OUTPUT, file is null and the write below throws
        // NullPointerException.
        Intent camera = App.started();
        Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(file.getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Takes a photo for a photo slot of the screen: the slot, the popup's camera button, the capture. */
    public static void shoot(Activity screen, int slot) throws IOException {
        shoot(screen, screen.findViewById(slot));
    }

    public static void shoot(Activity screen, View slot) throws IOException {
        slot.performClick();
        // Relies on the slot's click having shown the popup that App.popup() returns.
        App.popup().findViewById(R.id.btn_select_by_camera).performClick();
        shoot(screen);
    }
}
