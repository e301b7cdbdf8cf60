/*
 * Abstract activity base that links the framework's lifecycle events to overridable hooks and
 * supplies shared helpers for getting a picture from the gallery or camera and for picking a date
 * into a TextView. The constructor registers listeners so that after the layout is applied
 * doInCreate, initView and initData run in that order, and resume, pause and destroy events call
 * their matching hooks. Picture requests started here return through the RESULT_OK handler to
 * forResultOk, which routes them by request code. Both routes run ImageUtils.ChkPictureDegree on
 * the source file, pass it through Compressor, and hand the resulting absolute path to
 * dealWithPicFromCameia. The camera route relies on m_picFile, which is set when the request is
 * made and read when the result arrives.
 */
package com.pelretor.homeLife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Compressor;
import com.pelretor.util.ImageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

public abstract class BaseActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener
{

    /**
     * MIME filter set on the pick intent so the chooser offers image content.
     */
    private static final String TYPE_IMAGE = "image/*";
    /**
     * 相冊请求吗
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0x00;
    /**
     * 照相请求吗
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 0x01;

    /**
     * Item order is significant: index 0 starts the album request and index 1 starts the camera
     * request in showSelectPicDialog.
     */
    private static final String[] PHOTOS = { "相册", "照相" };
    
    /**
     * Relative to the external storage root; getPhotoPath appends it to that directory.
     */
    public static final String PHOTO_PATH = "lwb/photo";

    /**
     * Written by getImageFromCamera before the camera starts, then read by setImageFromCameia when
     * the result intent carries no usable URI; it is not cleared afterwards.
     */
    protected Uri m_picFile;

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo()
    {
        return getAppPatternLayoutInfo();
    }

    protected abstract AppPatternLayoutInfo getAppPatternLayoutInfo();

    protected abstract void initView();

    public BaseActivity()
    {
        {
            // Runs after the layout is applied, so initView can find views and initData runs on
            // views that are already set up.
            forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
            {
                @Override
                public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args)
                {
                    doInCreate();
                    initView();
                    initData();
                }
            });

            forResume().add(this, new ActivityCommonEventListenerBase()
            {
                @Override
                public void onEvent(IActivityExtender sender, EventArgs args)
                {
                    doInResume();

                }
            });

            forPause().add(this, new ActivityCommonEventListenerBase()
            {
                @Override
                public void onEvent(IActivityExtender sender, EventArgs args)
                {
                    doInPause();
                }
            });

            forDestroy().add(this, new ActivityCommonEventListenerBase()
            {

                @Override
                public void onEvent(IActivityExtender sender, EventArgs args)
                {
                    doInDestroy();
                }
            });

            // The handler is built with Activity.RESULT_OK; every result it handles is passed to
            // forResultOk, so overrides should call super to keep picture routing working.
            registerResultHandler(this, new ActivityResultHandlerListenerBase(null, Activity.RESULT_OK)
            {
                @Override
                protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data)
                {
                    forResultOk(activity, requestCode, resultCode, data);
                }
            });
        }
    }

    /**
     * 初始化数据
     */
    protected void initData()
    {
    }

    protected void doInResume()
    {
    }

    protected void doInCreate()
    {
    }

    protected void doInPause()
    {
    }
    
    protected void doInDestroy()
    {
    }

    /**
     * Results with any other request code fall through untouched, leaving them to subclass
     * overrides.
     */
    protected void forResultOk(IActivityExtender activity, int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_PICK_IMAGE)
        {
            setImageFromAblum(data);
        }
        else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA)
            setImageFromCameia(data);
    }

    /**
     * No ids are handled here; subclasses override this to react to the views they register.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                break;
        }
    }

    /**
     * 弹出图片选择框
     */
    protected void showSelectPicDialog()
    {
        new AlertDialog.Builder(getActivity()).setItems(PHOTOS, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        getImageFromAlbum();
                        break;
                    case 1:
                        getImageFromCamera();
                        break;
                }
            }
        }).show();
    }

    protected void setImageFromAblum(Intent data)
    {
        // The album route expects a non-null intent, since its URI is read directly.
        Uri uri = data.getData();
        getBitmapFromUri(uri);
    }

    protected void getBitmapFromUri(Uri uri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        String path = null;
        if (cursor != null)
        {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst())
                path = cursor.getString(column_index);
        }
        if (path == null && "file".equals(uri.getScheme()))
            path = uri.getPath();
        if (path == null)
            return;

        ImageUtils.ChkPictureDegree(path);

        // The compressed file, not the original, is what subclasses receive.
        File file = Compressor.getDefault(getActivity()).compressToFile(new File(path));

        dealWithPicFromCameia(file.getAbsolutePath());
    }

    protected void setImageFromCameia(Intent data)
    {
        // Path resolution order is the media-store path of the returned URI, then that URI's raw
        // path, then m_picFile. This covers cameras that write to EXTRA_OUTPUT and return no data.
        String filePath = null;

        if (data != null)
        {
            Uri file = data.getData();
            if (file != null)
            {
                filePath = getRealPathFromURI(file);
                if (filePath == null)
                    filePath = file.getPath();
            }
        }

        if (filePath == null && m_picFile != null)
            filePath = m_picFile.getPath();

        if (filePath != null)
        {
            ImageUtils.ChkPictureDegree(filePath);

            File file = Compressor.getDefault(getActivity()).compressToFile(new File(filePath));
            dealWithPicFromCameia(file.getAbsolutePath());
        }
    }

    protected void dealWithPicFromCameia(String filePath)
    {
    }

    protected void dealWithPicFromAblum(String filePath)
    {
    }

    /**
     * Returns null when the query gives no cursor or anything throws, for example a missing DATA
     * column or an empty cursor whose getString fails after moveToFirst.
     */
    private String getRealPathFromURI(Uri contentUri)
    {
        try
        {
            String[] proj =
                {
                    MediaStore.Images.Media.DATA
                };
            Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
            if (cursor == null)
                return null;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        catch (Exception e)
        {
        }
        return null;

    }

    protected void getImageFromAlbum()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // 激活系统图库，选择一张图片
        intent.setType(TYPE_IMAGE);
        // 开启一个带有返回值的Activity，请求码为REQUEST_CODE_PICK_IMAGE
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    protected void getImageFromCamera()
    {
        // 激活相机
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定照片的存储文件
        try
        {
            // The file name is the current time as digits plus .jpg, placed in the directory from
            // getPhotoPath.
            SimpleDateFormat DF = new SimpleDateFormat("yyyyMMddhhmmss");
            String sFilePath = getPhotoPath() + "/" + DF.format(new Date()) + ".jpg";
            m_picFile = Uri.fromFile(new File(sFilePath));
            // EXTRA_OUTPUT tells the camera where to write, which is why the result may arrive
            // without a data URI and m_picFile is kept as the fallback.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, m_picFile);
        }
        catch (Exception e)
        {
        }

        startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
    }

    /**
     * Returns an empty string when external storage is neither mounted nor shared, in which case
     * the caller builds "/" followed by the file name. When the directory is missing it is
     * created, and the result of mkdirs is not checked.
     */
    private String getPhotoPath()
    {
        String sPath = "";
        String sMode = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(sMode) || android.os.Environment.MEDIA_SHARED.equals(sMode))
        {
            sPath = Environment.getExternalStorageDirectory().getPath() + "/" + PHOTO_PATH;
            File destDir = new File(sPath);
            if (!destDir.exists())
                destDir.mkdirs();
        }
        return sPath;
    }
    
    /**
     * 选取日期
     * @param tv 接触点击事件的TextView
     */
    protected void datePickerClicked(final TextView tv)
    {
        // Expects text shaped like yyyy-MM-dd and reads fixed substrings 0-4, 5-7 and 8-10; a
        // value such as yyyy-07-09 gives month 6 and day 9. Shorter or non-numeric text throws.
        // Empty text starts from today.
        String date = tv.getText().toString();
        if (TextUtils.isEmpty(date))
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.format(new Date());
        }
        int year = Integer.valueOf(date.substring(0, 4));
        // DatePickerDialog takes zero-based months, so the value is shifted here and shifted back
        // in onDateSet.
        int month = Integer.valueOf(date.substring(5, 7)) - 1;// 月份应该减1
        int day = Integer.valueOf(date.substring(8, 10));

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker view, int Year, int monthOfYear, int dayOfMonth)
                    {
                        // Pads month and day to two digits, so monthOfYear 2 and day 5 give 03 and
                        // 05. This keeps the written text readable at the same fixed offsets the
                        // next time the picker opens.
                        String month = String.valueOf((monthOfYear + 1));
                        String day = String.valueOf(dayOfMonth);
                        if ((monthOfYear + 1) < 10)
                        {
                            month = "0" + month;
                        }
                        if ((dayOfMonth) < 10)
                        {
                            day = "0" + dayOfMonth;
                        }
                        String birthday = Year + "-" + month + "-" + day;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String todayTime = sdf.format(new Date());
                        tv.setText(Year + "-" + month + "-" + day);
                    }
                }, year, month, day);
        // The divider is recolored before show, while the title line is colored after show,
        // because findViewById needs the dialog's content to exist.
        setDatePickerDividerColor(datePickerDialog.getDatePicker());
        datePickerDialog.show();
        dialogTitleLineColor(datePickerDialog, R.color.main_color);
    }
    
    /** 设置日期选择控件的分割线颜色 */
    private void setDatePickerDividerColor(DatePicker datePicker)
    {

        // 获取第一层 LinearLayout
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

        // 获取 mSpinners
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        // Assumes the picker's first child layout holds, in its first child, only NumberPicker
        // views; any other layout fails the casts. Reflection replaces each picker's private
        // mSelectionDivider with a solid color drawable. Errors are printed and the loop
        // continues.
        for (int i = 0; i < mSpinners.getChildCount(); i++)
        {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields)
            {
                if (pf.getName().equals("mSelectionDivider"))
                {
                    pf.setAccessible(true);
                    try
                    {
                        pf.set(picker, new ColorDrawable(getResources().getColor(R.color.yellow_parksys)));
                    }
                    catch (IllegalArgumentException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Resources.NotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 给 AlertDialog的头部画线
     */
    private void dialogTitleLineColor(Dialog dialog, int color)
    {
        int divierId = 0;
        Context context = dialog.getContext();
        // Looks up the platform title divider id by name; getIdentifier returns 0 when no such id
        // exists, and the found view is used without a null check.
        divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        divider.setBackgroundColor(getResources().getColor(color));
    }

}
