/*
 * Displays a single image file, whose path arrives in an intent extra, in a full-screen view with
 * no title. The image is decoded into an ImageView, and PhotoViewAttacher makes it zoomable.
 */
package com.pelretor.homeLife.modules.property;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.pelretor.homeLife.R;

import uk.co.senab.photoview.PhotoViewAttacher;

import cyrarex.android.utilities.ExceptionUtil;

public class PhotoActivity extends Activity {
    /**
     * Extra key that launchMe writes and initView reads.
     */
    private final static String PHOTO_PATH = "path";

    private ImageView m_Photo;
    private PhotoViewAttacher m_Attacher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo);
        initView();
    }

    private void initView() {
        m_Photo = (ImageView) findViewById(R.id.iv_photo);
        String path = getIntent().getExtras().getString(PHOTO_PATH);
        // The file is decoded at full size. If it cannot be decoded, decodeFile returns null and
        // the view stays empty.
        m_Photo.setImageBitmap(BitmapFactory.decodeFile(path));
        // Attached after the bitmap is set, so zoom and pan work on the loaded image.
        m_Attacher = new PhotoViewAttacher(m_Photo);

    }

    /**
     * Null requestCode falls back to a fixed default.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode, String path) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
        Intent intent = new Intent(fromActivity, PhotoActivity.class);
        intent.putExtra(PHOTO_PATH, path);
        fromActivity.startActivityForResult(intent, requestCode == null ? 33503 : requestCode);
    }
}
