/*
 * Lets the user apply for a door key by attaching a proof photo, entering a name, uploading the
 * photo and then posting the application. The constructor registers initView to run after the
 * layout is applied. It also registers a result handler that routes picker and camera results into
 * the two image setters, which store mPhotoPath and show a thumbnail. Submitting checks the photo
 * and the name, then runs UploadTask: its background step uploads a shrunk copy of the photo, and
 * on success it posts a JSON application built from userAddress and the stored user info. A
 * village search then fetches a phone number to show before the activity finishes.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.VillageDoorValidate;
import com.pelretor.homeLife.datareturn.VillageDoorValidateReturn;
import com.pelretor.homeLife.datareturn.VillageReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.cyrarex.AppTaskBase;
import com.pelretor.homeLife.cyrarex.TaskProgressViewerByMask;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.ImageUtils;
import com.pelretor.util.OkHttpClientManager;
import com.pelretor.util.UploadUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class KeyApplyActivity extends NormalActivityBase<AppPatternLayoutInfo> implements
        View.OnClickListener {

    /**
     * Request codes compared against requestCode in the constructor's result handler to tell a
     * gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;

    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;

    private static final String TYPE_IMAGE = "image/*";

    /**
     * Dialog items, where index 0 opens the album picker and index 1 the camera, matching the
     * inner switch in onClick.
     */
    private static final String[] STRING_CHOOSE = {"相册", "拍照"};

    /**
     * Extra key written by both launchMe overloads and read back in initView.
     */
    private static final String INTENT_ADDRESS = "address";

    /**
     * Directory relative to the external storage root, used by getPhotoPath for camera output
     * files.
     */
    public static final String PHOTO_PATH = "efamily/photo";

    private EditText mEtName;

    private ImageView mIvProve;

    /**
     * Local path of the chosen proof image. Both image handlers set it, and doSubmit refuses to
     * upload while it is empty.
     */
    private String mPhotoPath;

    /**
     * Output Uri handed to the camera through EXTRA_OUTPUT. It is kept so setImageFromCameia can
     * fall back to it when the camera returns no data Uri.
     */
    private Uri m_picFile;

    /**
     * Read from the intent in initView. It supplies the village id, building and room for the
     * application and the village id for the phone lookup.
     */
    private UserAddress userAddress;


    /**
     * Starts this screen for a result, using 33812 as the request code when requestCode is null.
     * fromActivity must be non-null or the assertion fails before any intent is built.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode, UserAddress address) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
        Intent intent = new Intent(fromActivity, KeyApplyActivity.class);
        intent.putExtra(INTENT_ADDRESS, address);
        fromActivity.startActivityForResult(intent,
                requestCode == null ? 33812 : requestCode);
    }

    /**
     * Same as the overload above, but it stores a VillageAddressInfo under the same extra key.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode,
            VillageAddressInfo address) {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
        Intent intent = new Intent(fromActivity, KeyApplyActivity.class);
        intent.putExtra(INTENT_ADDRESS, address);
        fromActivity.startActivityForResult(intent,
                requestCode == null ? 33812 : requestCode);
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_key_apply;
    }

    @Override
    public Integer getNameResId() {
        return R.string.title_key_apply;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return new AppPatternLayoutInfo() {};
    }

    /**
     * Listeners are registered in the constructor so they exist before the lifecycle runs.
     * initView is deferred until after the layout is applied, so findViewById can resolve the
     * views.
     */
    public KeyApplyActivity() {
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                initView();
            }
        });
        // Results are dispatched only on the request code. Any other code is ignored here.
        registerResultHandler(this, new ActivityResultHandlerListenerBase(null, -1) {
            @Override
            protected void handleActivityResult(IActivityExtender activity, int requestCode,
                    int resultCode, Intent data) {
                if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                    setImageFromAblum(data);
                } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
                    setImageFromCameia(data);
                }
            }
        });
    }

    /**
     * Must run before any submit, because UploadTask reads userAddress and mEtName.
     */
    protected void initView() {
        userAddress = (UserAddress) getIntent().getSerializableExtra(INTENT_ADDRESS);
        mEtName = (EditText) findViewById(R.id.et_name);
        mIvProve = (ImageView) findViewById(R.id.iv_prove);
    }

    /**
     * Handles the submit button and the proof image. Tapping the image asks for the photo source
     * rather than picking directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                doSubmit();
                break;
            case R.id.iv_prove:

                new AlertDialog.Builder(getActivity()).setItems(STRING_CHOOSE,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        getImageFromAlbum();
                                        break;
                                    case 1:
                                        getImageFromCamera();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the photo first and then the name. The first failure shows a toast and returns, so
     * the user sees one message at a time, and the upload only starts when both are present.
     */
    private void doSubmit() {
        if (TextUtils.isEmpty(mPhotoPath)) {
            Behaviors.toastMessage(getApplicationContext(), "请上传凭证", null);
            return;
        }
        if (TextUtils.isEmpty(mEtName.getText().toString())) {
            Behaviors.toastMessage(getApplicationContext(), "姓名不能为空", null);
            return;
        }

        // AppTaskBase runs doUpLoad in the background and delivers the Pic to onExecuteOk.
        new UploadTask().execute();

    }

    /**
     * The picked item's content Uri is resolved to a file path and thumbnail by getBitmapFromUri.
     */
    protected void setImageFromAblum(Intent data) {
        Uri uri = data.getData();
        getBitmapFromUri(uri);
    }

    /**
     * Camera apps may return an intent with a Uri, an intent without one, or no intent. The path
     * is tried from the content resolver, then the raw Uri path, then m_picFile. If all are null,
     * the previous mPhotoPath and thumbnail stay unchanged.
     */
    protected void setImageFromCameia(Intent data) {
        String filePath = null;
        if (data != null) {
            Uri file = data.getData();
            if (file != null) {
                filePath = getRealPathFromURI(file);
                if (filePath == null) {
                    filePath = file.getPath();
                }
            }
        }
        // fall back to the output file handed to the camera
        if (filePath == null && m_picFile != null) {
            filePath = m_picFile.getPath();
        }
        if (filePath != null) {
            mPhotoPath = filePath;
            mIvProve.setImageBitmap(decodeSampledBitmapFromResource(filePath, 100, 100));
        }
    }

    /**
     * Looks up the DATA column for the Uri. If the cursor is null, empty or lacks that column, it
     * returns without changing the current photo.
     */
    private void getBitmapFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
            return;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        mPhotoPath = path;
        mIvProve.setImageBitmap(decodeSampledBitmapFromResource(path, 100, 100));

    }

    /**
     * Decodes in two passes: the first with inJustDecodeBounds only reads the dimensions, without
     * allocating pixels, so the sample size can be chosen before the real decode.
     */
    private Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so neither side drops far below
     * the request. For example, a 3000x4000 image with a 100x100 request gives a heightRatio of 40
     * and a widthRatio of 30, so 30 is chosen and the result is about 100x133. Images no larger
     * than the request keep a value of 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Opens an image picker whose result comes back under REQUEST_CODE_PICK_IMAGE.
     */
    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(TYPE_IMAGE);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Builds a timestamp-named jpg path under getPhotoPath, records it in m_picFile and passes it
     * as EXTRA_OUTPUT. If building the path throws, the camera is still launched without an output
     * extra.
     */
    protected void getImageFromCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            SimpleDateFormat DF = new SimpleDateFormat("yyyyMMddhhmmss");
            String sFilePath = getPhotoPath() + "/" + DF.format(new Date()) + ".jpg";
            m_picFile = Uri.fromFile(new File(sFilePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, m_picFile);
        } catch (Exception e) {
        }
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
    }

    /**
     * Returns the DATA column of the first row, or null when the cursor is null or any step
     * throws.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String s = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
            if (cursor == null)
                s = null;
            else {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                s = cursor.getString(column_index);
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Returns the photo directory under external storage and creates it if missing. It returns an
     * empty string when storage is neither mounted nor shared.
     */
    private String getPhotoPath() {
        String sPath = "";
        String sMode = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sMode) || Environment.MEDIA_SHARED.equals(sMode)) {
            sPath = Environment.getExternalStorageDirectory().getPath() + "/" + PHOTO_PATH;
            File destDir = new File(sPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        }
        return sPath;
    }

    // 开始上传
    private Pic doUpLoad() throws Exception {
        File file = ImageUtils.saveShrunkCopy(getApplicationContext(), mPhotoPath, 200, 200);
        Map<String, String> textMap = new HashMap<String, String>();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        textMap.put("description",
                "{title:" + file.getName() + ",introduction:" + "" + "}");
        Map<String, Object> fileMap = new HashMap<String, Object>();
        paramMap.clear();
        paramMap.put("filepath", file.getAbsolutePath());
        paramMap.put("filename", file.getName());
        fileMap.put("file", paramMap);
        String ret =
                UploadUtil.formUpload("http://homelife.example/efamilySvc/gwn/pic", textMap, fileMap);
        Pic pic = (Pic) GsonUtil.fromJson(ret, Pic.class);
        return pic;
    }

    /**
     * Background upload task that shows a loading mask while running. Its result is the Pic
     * returned by the server.
     */
    private class UploadTask extends AppTaskBase<Void, Pic> {

        protected UploadTask() {
            super(KeyApplyActivity.this, new TaskProgressViewerByMask(R.string.text_common_loading));
        }

        @Override
        protected Pic doExecute() throws Exception {
            Pic pics = doUpLoad();
            return pics;
        }

        /**
         * Posts the key application with the user's stored token as a query parameter. A response
         * code of 1 continues to showDialog, and any other code shows a failure toast. The JSON
         * body is built twice, once for the log and once for the request.
         */
        @Override
        protected void onExecuteOk(Pic result) {
            Log.e("111", "申请钥匙url:" + "http://homelife.example/efamilySvc/gwn/s/opendoor/key/apply");
            Log.e("111", "申请钥匙body:" + getValidateJson(result));
            OkHttpClientManager.postAsyn("http://homelife.example/efamilySvc/gwn/s/opendoor/key/apply" + "?token="
                    + AppApplication.getInstance().getCenters().getPreferenceCenter()
                            .getUserTokenFromSharePre(), getValidateJson(result),
                    new OkHttpClientManager.ResultCallback<VillageDoorValidateReturn>() {

                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(VillageDoorValidateReturn response) {
                            if (response.getCode() == 1) {
                                showDialog();
                            } else {
                                Behaviors
                                        .toastMessage(KeyApplyActivity.this.getActivity(), "申请失败", null);
                            }
                        }
                    });
        }

        /**
         * Before any dialog, looks up the village by userAddress's village id. When the reply has
         * code 1 and the first village has a phone list, it shows the first number with call and
         * close buttons, and both finish the activity. With code 1 but no phone, it finishes at
         * once. With any other code, the screen stays open.
         */
        protected void showDialog() {
            OkHttpClientManager.postAsyn("http://homelife.example/efamilySvc/gwn/village/search" + "?isNearby=0",
                    String.format("{\"id\":\"%s\"}", userAddress.getVillageId()),
                    new OkHttpClientManager.ResultCallback<VillageReturn>() {

                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(final VillageReturn response) {
                            if (response.getCode() == 1) {
                                if (response.getVillageList() != null
                                        && response.getVillageList().size() > 0
                                        && response.getVillageList().get(0).getTelOpenDoorList() != null
                                        && response.getVillageList().get(0).getTelOpenDoorList()
                                                .size() > 0) {

                                    new AlertDialog.Builder(KeyApplyActivity.this.getActivity())
                                            .setMessage(String.format("您的申请已向物业管理处提交，物业管理处将在24小时内完成审核，如需联系物业管理处，请拨打%s",
                                                    response.getVillageList().get(0)
                                                            .getTelOpenDoorList().get(0)))
                                            .setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {

                                                    Behaviors
                                                            .callPhone(KeyApplyActivity.this.getActivity(), response
                                                                    .getVillageList().get(0)
                                                                    .getTelOpenDoorList().get(0));
                                                    KeyApplyActivity.this.getActivity().finish();
                                                }
                                            })
                                            .setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {

                                                    KeyApplyActivity.this.getActivity().finish();
                                                }
                                            }).show();
                                } else {
                                    KeyApplyActivity.this.getActivity().finish();
                                }
                            }
                        }
                    });
        }

        /**
         * Building and room are set only when the village address is present. The name is read
         * from the field at call time, the user id and mobile come from stored user info, and the
         * uploaded Pic is sent as a one-element otherPics list.
         */
        private String getValidateJson(Pic result) {
            VillageDoorValidate doorValidate = new VillageDoorValidate();
            doorValidate.setVillageId(userAddress.getVillageId());
            if (userAddress.getVillageAddress() != null) {
                doorValidate.setBuilding(userAddress.getVillageAddress().getBuilding());
                doorValidate.setRoom(userAddress.getVillageAddress().getRoom());
            }
            doorValidate.setUserName(mEtName.getText().toString());
            doorValidate.setUserId(AppApplication.getInstance().getCenters().getPreferenceCenter()
                    .getUserInfoFromSharePre().getId());
            doorValidate.setTel(AppApplication.getInstance().getCenters().getPreferenceCenter()
                    .getUserInfoFromSharePre().getMobile());
            List<Pic> pics = new ArrayList<Pic>();
            pics.add(result);
            doorValidate.setOtherPics(pics);
            return GsonUtil.toJson(doorValidate);
        }
    }

}
