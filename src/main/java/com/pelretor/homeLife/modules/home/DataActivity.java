/*
 * Edits the signed-in user's profile. Once the layout is applied, the listener added in the
 * constructor binds the fields and fills them from the user record cached in preferences. Taps
 * open a sex chooser, a date picker clamped to today, or a popup that picks a head image from the
 * album or camera. Picked images come back through the result handler, which stores the file path
 * in m_path and shows a sampled preview. Submit validates lengths, then UpLoadTask uploads the
 * image if m_path is set, posts the user JSON, caches the returned user and either finishes or
 * moves on to the bonus page during registration.
 */
package com.pelretor.homeLife.modules.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CircleImageView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.BonusFromType;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserProfile;
import com.pelretor.homeLife.datareturn.UserReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.cyrarex.AppTaskBase;
import com.pelretor.homeLife.cyrarex.TaskProgressViewerByMask;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.ImageUtils;
import com.pelretor.util.OkHttpClientManager;
import com.pelretor.util.UploadUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * @description 个人资料
 */
public class DataActivity extends NormalActivityBase<AppPatternLayoutInfo>
		implements View.OnClickListener {

	/**
	 * Boolean extra marking the registration flow. It is read by the left navigation, the back key
	 * handling and the post-save step, and it defaults to false when absent.
	 */
	private static final String INTENT_FROMREG = "fromreg";
	private static final int FROM_REG = 1;
	private static final String INTENT_PHONE = "phone";

	/**
	 * Path of the chosen head image. It stays null until the album or camera returns a picture,
	 * and UpLoadTask only uploads an image when it is set.
	 */
	private String m_path;
	private CircleImageView m_ivHead;
	private EditText m_etEmail;
	private TextView m_etAge;
	private EditText m_etRealName;
	private TextView m_tvSex;
	private EditText m_etPhone;
	private EditText m_etNickName;
	/**
	 * File Uri handed to the camera as EXTRA_OUTPUT. setImageFromCameia falls back to it when the
	 * returned intent carries no data Uri.
	 */
	private Uri m_picFile;
	/**
	 * Request codes dispatched by the result handler registered in the constructor. They must stay
	 * distinct from the code used for BonusGetActivity.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
	private static final String TYPE_IMAGE = "image/*";

	/**
	 * Relative to the external storage root; getPhotoPath creates the directory on demand.
	 */
	public static final String PHOTO_PATH = "efamily/photo";

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_data;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_data;
	}
	
	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo(){
		
		// Overrides only the left navigation so that the registration flow shows none.
		return new AppPatternLayoutInfo(){

			@Override
			public View createLeftNavigation(FrameLayout container) {
				Intent intent = DataActivity.this.getIntent();
				boolean fromReg = intent.getBooleanExtra(INTENT_FROMREG, false);
				//注册过程中不显示左侧导航
				if (fromReg){
					return null;
				}else{
					return super.createLeftNavigation(container);
				}
			}
		};
	}

	public DataActivity() {
		// The views exist only after the layout is applied, so both calls run from this event.
		// initView must come first because setView dereferences the fields it assigns.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> args) {
				initView();
				setView();
			}
		});

		// The handler is built with Activity.RESULT_OK. Album and camera codes refresh the head
		// image, and the code passed to BonusGetActivity ends this screen with RESULT_OK.
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null,
				Activity.RESULT_OK) {

			@Override
			protected void handleActivityResult(IActivityExtender activity,
					int requestCode, int resultCode, Intent data) {
				if (requestCode == REQUEST_CODE_PICK_IMAGE) {
					setImageFromAblum(data);
				} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
					setImageFromCameia(data);
				}else if (requestCode == 33811) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	/**
	 * 初始化view
	 */
	protected void initView() {
		m_ivHead = (CircleImageView) findViewById(R.id.iv_head);
		m_etNickName = (EditText) findViewById(R.id.et_nickname);
		m_etEmail = (EditText) findViewById(R.id.et_email);
		m_etAge = (TextView) findViewById(R.id.et_age);
		m_etRealName = (EditText) findViewById(R.id.et_realname);
		m_tvSex = (TextView) findViewById(R.id.et_sex);
		m_etPhone = (EditText) findViewById(R.id.et_phone);
	}

	/**
	 * view上设置数据
	 */
	private void setView() {

		// getUserProfile() is dereferenced without a check below, so the cached user must carry a
		// profile.
		User userInfo = AppApplication.getInstance().getCenters()
				.getPreferenceCenter().getUserInfoFromSharePre();
		m_etPhone.setText(userInfo.getMobile());
		if (!TextUtils.isEmpty(userInfo.getUserProfile().getNickname())) {
			m_etNickName.setText(userInfo.getUserProfile().getNickname());
		}
		if (!TextUtils.isEmpty(userInfo.getUserProfile().getSex())) {
			m_tvSex.setText(userInfo.getUserProfile().getSex());
		}
		// Birthday is epoch milliseconds, and 0 means unset. The yyyy-MM-dd text written here is
		// the format that datePickerClicked slices and getUserJson parses back.
		if (userInfo.getUserProfile().getBirthday() != 0) {
			m_etAge.setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date(userInfo.getUserProfile().getBirthday())));
		}
		if (!TextUtils.isEmpty(userInfo.getEmail())) {
			m_etEmail.setText(userInfo.getEmail());
		}
		if (!TextUtils.isEmpty(userInfo.getUserProfile().getRealname())) {
			m_etRealName.setText(userInfo.getUserProfile().getRealname());
		}
		if (userInfo.getUserProfile().getHead() != null) {
			m_ivHead.setImage(userInfo.getUserProfile().getHead().getUri(),
					this);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_submit:

			// Checks run in order: empty nickname, then a nickname over 10 characters, then a real
			// name over 6 characters. The upload task starts only when all pass; for example, an
			// 11-character nickname gets the 10-character toast, while an empty real name passes.
			if (TextUtils.isEmpty(m_etNickName.getText().toString())) {
				Behaviors.toastMessage(getApplicationContext(), null,
						R.string.text_data_input_nickname);
			} else if(m_etNickName.getText().toString().length() > 10){
				
				Behaviors.toastMessage(getApplicationContext(), "昵称不得多于10个字", null);
			}else if(m_etRealName.getText().toString().length() > 6){
				
				Behaviors.toastMessage(getApplicationContext(), "姓名不得多于6个字", null);
			}
			else {

				new UpLoadTask().execute();
			}
			break;
		case R.id.iv_head:

			showPhotoSelectPopupwindow();

			// Hides any keyboard left open by the edit texts so it does not stay over the bottom
			// popup.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			
			break;
		case R.id.et_sex:
			// 请选择性别
			// 男  女
			showSexSelectDialog();
			break;

		case R.id.et_age:
			datePickerClicked(v);
			break;

		default:
			break;
		}
	}
/**选择性别
 */
private void showSexSelectDialog(){
	
	// The negative button sets 男 and the positive sets 女, written straight into m_tvSex, whose
	// text getUserJson saves.
	new AlertDialog.Builder(this).setMessage("请选择性别")
			.setNegativeButton("男", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_tvSex.setText("男");
				}
			}).setPositiveButton("女", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_tvSex.setText("女");
					
				}
			}).show();
}
	/**
	 * 日期控件样式更改
	 * @param datePicker
	 */
	private void setDatePickerDividerColor(DatePicker datePicker) {
		// Divider changing:

		// 获取 mSpinners
		LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

		// 获取 NumberPicker
		LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
		// Assumes the DatePicker's first child holds a LinearLayout whose children are all
		// NumberPickers. Each picker's private mSelectionDivider field is found by reflection and
		// replaced with a main_color drawable. The inner loop breaks once the field is set.
		for (int i = 0; i < mSpinners.getChildCount(); i++) {
			NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

			Field[] pickerFields = NumberPicker.class.getDeclaredFields();
			for (Field pf : pickerFields) {
				if (pf.getName().equals("mSelectionDivider")) {
					pf.setAccessible(true);
					try {
						pf.set(picker, new ColorDrawable(getResources().getColor(R.color.main_color)));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}

		}
	}
	/**
	 * 日期选择事件
	 * @param view
	 */
	private void datePickerClicked(final View view) {

		int year;
		int month;
		int day;
		// The substrings assume yyyy-MM-dd, with today used when the field is empty. For example,
		// "1990-07-05" gives year 1990, month 6 (DatePickerDialog months are zero-based) and day
		// 5.
		String date = ((TextView) view).getText().toString();
		if (TextUtils.isEmpty(date)) {
			date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		year = Integer.valueOf(date.substring(0, 4));
		month = Integer.valueOf(date.substring(5, 7)) - 1;
		day = Integer.valueOf(date.substring(8, 10));
		DatePickerDialog dialog = new DatePickerDialog(this, 3,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int yearOfYear,
							int monthOfYear, int dayOfMonth) {
						// Zero-padding keeps the text in yyyy-MM-dd, so the lexicographic
						// compareTo below matches chronological order. For example, month index 2
						// becomes "03" and day 7 becomes "07".
						String month_str = String.valueOf(monthOfYear + 1);
						String day_str = String.valueOf(dayOfMonth);
						if ((monthOfYear + 1) < 10) {
							month_str = "0" + month_str;
						}
						if (dayOfMonth < 10) {
							day_str = "0" + dayOfMonth;
						}
						String date = yearOfYear + "-" + month_str + "-"
								+ day_str;
						// 判断日期大小，不晚于今天
						String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
						// A picked date later than today is replaced by today's date, so the field
						// never holds a future birthday.
						if (date.compareTo(currentDate) > 0) {
							((TextView) view).setText(currentDate);
						} else {
							((TextView) view)
									.setText(yearOfYear
											+ "-"
											+ (month_str)
											+ "-"
											+ day_str);
						}
					}
				}, year, month, day);
		// Divider styling is applied before show, while the title line is recoloured after show
		// because the dialog's title views are looked up on the shown dialog.
		setDatePickerDividerColor(dialog.getDatePicker());
		dialog.show();
		dialogTitleLineColor(dialog, R.color.main_color);
	}

	/**
	 * Resolves the platform id titleDivider by name in the dialog's resources and paints that view
	 * with the given color resource.
	 */
	private void dialogTitleLineColor(Dialog dialog, int color) {
		Context context = dialog.getContext();
		// 获取标题分割线
		int divierId = context.getResources().getIdentifier(
				"android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		divider.setBackgroundColor(getResources().getColor(color));
	}

	/**
	 * 上传图片
	 */
	private Pic doUpLoad() throws Exception {
		// Sends a copy of the image shrunk via ImageUtils with 200, 200 as a multipart form. The
		// text part "description" carries the file name, and the file part "file" is a map of
		// filepath and filename. The JSON reply is parsed into a Pic, and any exception propagates
		// to UpLoadTask.
		File file = ImageUtils.saveShrunkCopy(getApplicationContext(), m_path, 200, 200);
		Map<String, String> textMap = new HashMap<String, String>();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		textMap.put("description", "{title:" + file.getName()
				+ ",introduction:" + "}");
		Map<String, Object> fileMap = new HashMap<String, Object>();
		paramMap.clear();
		paramMap.put("filepath", file.getAbsolutePath());
		paramMap.put("filename", file.getName());
		fileMap.put("file", paramMap);
		String ret = UploadUtil
				.formUpload("http://api.example/efamilySvc/gwn/pic", textMap, fileMap);
		Pic pic = (Pic) GsonUtil.fromJson(ret, Pic.class);
		return pic;
	}

	/**
	 * 转换为json
	 * 
	 * @param head
	 * @return
	 */
	private String getUserJson(Pic head) {
		// Starts from the cached user so fields not shown on screen keep their stored values. The
		// head is replaced only when a new Pic was uploaded. An unparsable or empty birthday text
		// throws ParseException, which is swallowed, leaving the stored birthday unchanged. The
		// phone field is never copied back.
		User user = AppApplication.getInstance().getCenters()
				.getPreferenceCenter().getUserInfoFromSharePre();

		user.setEmail(m_etEmail.getText().toString());

		UserProfile profile = user.getUserProfile();
		profile.setNickname(m_etNickName.getText().toString());
		profile.setSex(m_tvSex.getText().toString());
		if (head != null) {
			profile.setHead(head);
		}
		long millionSeconds;
		//设置生日
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			millionSeconds = sdf.parse(m_etAge.getText().toString()).getTime();
			profile.setBirthday(millionSeconds);
		} catch (ParseException e) {
			
		}
		profile.setRealname(m_etRealName.getText().toString());
		user.setUserProfile(profile);

		return GsonUtil.toJson(user);

	}

	/**
	 * 启动个人资料页
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode,boolean fromReg) {
		// A null requestCode falls back to 33605.
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, DataActivity.class);
		intent.putExtra(INTENT_FROMREG, fromReg);
		fromActivity.startActivityForResult(intent, requestCode == null? 33605 : requestCode);
	}

	/**
	 * 显示头像弹框
	 */
	protected void showPhotoSelectPopupwindow() {

		
		View bottomView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_photo_selection, null);
		Button selectByAlbum = (Button) bottomView
				.findViewById(R.id.btn_select_by_album);
		Button selectByCamera = (Button) bottomView
				.findViewById(R.id.btn_select_by_camera);
		Button cancel = (Button) bottomView.findViewById(R.id.btn_cancel);
		// The popup spans the full width with wrapped height. Focusable, outside-touchable and a
		// background drawable are set together, so a tap outside dismisses it. Each button
		// dismisses the popup after starting its action.
		final PopupWindow popupWindow = new PopupWindow(bottomView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		selectByAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromAlbum();
				popupWindow.dismiss();
			}
		});
		selectByCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromCamera();
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ll_bg_shape));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 从相册选取图片
	 */
	protected void getImageFromAlbum() {
		// The picked image returns under REQUEST_CODE_PICK_IMAGE and is handled by
		// setImageFromAblum.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(TYPE_IMAGE);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 拍照获取图片
	 */
	protected void getImageFromCamera() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			SimpleDateFormat DF = new SimpleDateFormat("yyyyMMddhhmmss");
			// The name comes from the current time. If getPhotoPath returns an empty string
			// because storage is unavailable, the path becomes "/" plus that name.
			String sFilePath = getPhotoPath() + "/" + DF.format(new Date())
					+ ".jpg";
			m_picFile =

			Uri.fromFile(new File(sFilePath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, m_picFile);
		} catch (Exception e) {

		}
		// The camera is launched even if building the output Uri threw. In that case only the
		// returned intent can supply the image path.
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	/**
	 * 从相机设置图片
	 * 
	 * @param data
	 */
	protected void setImageFromCameia(Intent data) {
		// The image path is resolved in order: the result's data Uri through MediaStore, then that
		// Uri's raw path, then m_picFile. If none is found, m_path and the preview stay unchanged.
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
		if (filePath == null && m_picFile != null) {
			filePath = m_picFile.getPath();
		}
		if (filePath != null) {
			m_path = filePath;
			// 图片解码
			ImageUtils.ChkPictureDegree(m_path);
			m_ivHead.setImageBitmap(decodeSampledBitmapFromResource(m_path,
					100, 100));

		}

	}

	/**
	 * 解析bitmap
	 * 
	 * @param path
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private Bitmap decodeSampledBitmapFromResource(String path, int reqWidth,
			int reqHeight) {
		
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions without allocating pixels. The second pass
		// decodes with the sample size computed from them.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片设置比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// An image no larger than the requested size keeps 1. For a width of 3000 and height of
		// 4000 with 100x100 requested, the height ratio is 40 and the width ratio is 30; 30 is
		// chosen, so the decode is about 100 by 133.
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee a final image with both dimensions larger than or equal
			// to the requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 获取相册图片并转为bitmap
	 * 
	 * @param data
	 */
	protected void setImageFromAblum(Intent data) {
		// Expects a non-null result intent, which the handler passes through for album picks.
		Uri uri = data.getData();
		getBitmapFromUri(uri);
	}

	/**
	 * 将返回的uri生成一张新的照片
	 * 
	 * @param uri
	 */
	private void getBitmapFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };

		// managedQuery ties the cursor to this activity's lifecycle. When there is no cursor, no
		// first row or no DATA column, the method returns silently, leaving m_path and the preview
		// as they were.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
			return;
		}

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		String path = cursor.getString(column_index);
		m_path = path;
		// 图片解码
		ImageUtils.ChkPictureDegree(m_path);
		m_ivHead.setImageBitmap(decodeSampledBitmapFromResource(m_path, 100,
				100));
	}

	/**
	 * 根据uri查找url路径
	 * 
	 * @param contentUri
	 * @return
	 */
	private String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Any failure, including a missing DATA column, returns null so that
			// setImageFromCameia can fall back to the Uri path.
			Cursor cursor = getActivity().managedQuery(contentUri, proj, null,
					null, null);
			if (cursor == null)
				return null;
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns an empty string unless external storage is mounted or shared. Otherwise it creates
	 * the photo directory if needed and returns its path.
	 */
	private String getPhotoPath() {
		String sPath = "";
		String sMode = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(sMode)
				|| android.os.Environment.MEDIA_SHARED.equals(sMode)) {
			sPath = Environment.getExternalStorageDirectory().getPath()
					+ "/"+PHOTO_PATH;
			File destDir = new File(sPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
		}
		return sPath;
	}
		
		private long exitTime = 0;
		
		/**  
         * 注册流程中屏蔽返回键  
         */    
        @Override    
        public boolean onKeyDown(int keyCode, KeyEvent event) {  
        	
        	// During registration a back press returns false without reaching super.onKeyDown, so
        	// the default back handling does not run and the screen stays open.
        	if(keyCode == KeyEvent.KEYCODE_BACK 
        			&& event.getAction() == KeyEvent.ACTION_DOWN
        			&& getIntent().getBooleanExtra(INTENT_FROMREG, false)){
        		return false;
        	}else{
        		return super.onKeyDown(keyCode, event);
        	}
        } 
        
        /**
         * 个人资料异步任务
         * 
         */
        private class UpLoadTask extends AppTaskBase<Void, Pic> {

    		/**
    		 * The progress mask with the loading text is shown while the task runs.
    		 */
    		protected UpLoadTask() {
    			super(DataActivity.this, new TaskProgressViewerByMask(
    					R.string.text_common_loading));
    		}

    		@Override
    		protected Pic doExecute() throws Exception {
    			// Stays null when no new image was chosen; getUserJson then keeps the cached head.
    			Pic pic = null;
    			if (m_path != null) {
    				pic = doUpLoad();
    			}

    			return pic;

    		}

    		@Override
    		protected void onExecuteOk(Pic result) {
    			
    			android.util.Log.e("111", "个人资料修改url:"+"http://api.example/efamilySvc/gwn/s/user/save");
    			android.util.Log.e("111", "个人资料修补body:"+getUserJson(result));
    			// The stored token is appended as a query parameter, and the body is rebuilt from
    			// the current fields plus the uploaded Pic. On error the failure is only logged
    			// and the screen stays open.
    			OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/user/save"+String.format("?token=%s",AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()), getUserJson(result),
    					new OkHttpClientManager.ResultCallback<UserReturn>() {
    						@Override
    						public void onError(Request request, Exception e) {
    							Log.d("MapActivity", e.toString());
    						}

    						@Override
    						public void onResponse(UserReturn response) {
    							// Code 1 means success. The returned user replaces the cached one,
    							// so a later setView shows the saved values.
    							if (response.getCode() == 1) {
    								AppApplication
    										.getInstance()
    										.getCenters()
    										.getPreferenceCenter()
    										.setUserInfoToSharePre(
    												response.getUser());
    								//是否是第一次注册，是则提示获得注册赠送积分
    								if (getIntent().getBooleanExtra(INTENT_FROMREG, false)) {
    									// In registration, a bonus allowance of 1 for Register
    									// opens BonusGetActivity with 33811. Its OK result reaches
    									// the handler in the constructor, which then finishes this
    									// screen. With any other allowance, the screen finishes at
    									// once.
    									if(AppApplication
												.getInstance().getCenters().getPreferenceCenter().getBonusAllow(BonusFromType.Register.toString()) == 1){
    									
    										//如果是注册进入个人资料，则直接到积分领取页
        									BonusGetActivity.launchMe(DataActivity.this,33811,BonusFromType.Register,null);
    									}else {
    										setResult(RESULT_OK);
    			    						finish();
									}	
    								}else{
    								setResult(RESULT_OK);
    								finish();
									}
    							}
    						}
    					});
    		}
    	}
}
