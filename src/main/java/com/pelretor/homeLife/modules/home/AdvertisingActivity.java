/*
 * Launch screen that either forwards straight to MainActivity or shows a stored advert image with
 * a countdown. onCreate checks the start-image preference, and initData then looks for the image
 * file, decodes it and starts a three-second TimeCount whose ticks label the skip button. When the
 * countdown ends, or the skip button is tapped, MainActivity opens and this screen closes;
 * onDestroy cancels any running timer.
 */
package com.pelretor.homeLife.modules.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;

import java.io.File;

/**
 * 启动广告页面
 */
public class AdvertisingActivity extends AppCompatActivity implements View.OnClickListener {

    //3秒
    private final static int ONE_MINUTE = 3000;
    /**
     * Tick interval passed to TimeCount, one second.
     */
    private static final int TIME_SECOND = 1000;

    // 广告页路径
    private static final String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/Efamily/";

    private ImageView ivAdvert;
    private Button btnAdvert;

    private TimeCount timeCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // 根据参数判断启动APP是否显示广告界面：0表示不显示
        int code = AppApplication.getInstance().getCenters().getPreferenceCenter().getStartAppImage();

        if (code == 0) {// 直接跳转到首页
            startActivity(new Intent(this, MainActivity.class));
            // The return keeps the advert layout from being set on an activity that is already
            // finishing.
            this.finish();
            return;
        }
        // 显示广告界面
        setContentView(R.layout.activity_advert);
        initData();

    }


    /**
     * 初始化视图
     */
    private void initData() {

        ivAdvert = (ImageView) findViewById(R.id.iv_advert);
        btnAdvert = (Button) findViewById(R.id.btn_advert);

        btnAdvert.setOnClickListener(this);
        btnAdvert.getBackground().setAlpha(100);// 设置button的背景为半透明

        String imageName = "advert.png";

        // The image is read from external storage; if it is missing, no timer is started and the
        // activity forwards at once.
        File file = new File(IMAGE_PATH + imageName);
        if (file.exists()) {
            Bitmap b = BitmapFactory.decodeFile(IMAGE_PATH + imageName);
            ivAdvert.setImageBitmap(b);

            /*
             * TimeCount  第一个参数为总计时 ；第二个参数为计时间隔
             */

            timeCount = new TimeCount(ONE_MINUTE, TIME_SECOND);
            timeCount.start();
        } else {// 如果广告界面的图片文件不存在直接跳转到首页
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }

    }

    /* 计时器 */

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Shown briefly while MainActivity starts.
            btnAdvert.setText("正在跳转");

            startActivity(new Intent(AdvertisingActivity.this, MainActivity.class));
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished is divided as an integer, so a tick at 2999 ms shows 2.
            btnAdvert.setText("跳过（" + millisUntilFinished / 1000 + " )");
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no timer was started; cancelling keeps ticks and onFinish from firing after
        // the activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_advert:
                // Cancelled first so that onFinish does not start MainActivity a second time.
                timeCount.cancel();
                btnAdvert.setText("正在跳转");
                startActivity(new Intent(this, MainActivity.class));
                finish();

                break;
        }

    }

}
