/*
 * Collects identity-card photos, and for owners a house-certificate photo, then submits a
 * verification application for a village address. launchMe puts the user type, the address and the
 * village id into the intent. Tapping a photo slot records it as the target, and a popup starts
 * the gallery or camera. The returned file path is stored in that slot's path field and previewed.
 * On submit the paths are uploaded in back, front, home order; the resulting pictures are written
 * into the stored and server-side user profile, and doSubmit then posts the application.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScaledImageView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.data.VillageAuthUser;
import com.pelretor.homeLife.data.VillageAuthUserStatus;
import com.pelretor.homeLife.data.VillageUserType;
import com.pelretor.homeLife.datareturn.UserReturn;
import com.pelretor.homeLife.datareturn.VillageAuthUserReturn;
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

public class AuthActivity extends NormalActivityBase<AppPatternLayoutInfo> implements
		View.OnClickListener
{
	/**
	 * Folder under the external storage root where getPhotoPath puts camera output files.
	 */
	public static final String PHOTO_PATH = "efamily/photo";

	/**
	 * Both request codes are checked in the result handler registered by the constructor to tell
	 * gallery results from camera results.
	 */
	private final static int REQUEST_CODE_PICK_IMAGE = 0;
	private final static int REQUEST_CODE_CAPTURE_CAMEIA = 1;

	private static final String TYPE_IMAGE = "image/*";

	private static final String INTENT_TYPE = "type";
	private static final String INTENT_ADDRESS = "address";
	private static final String INTENT_ADDRESS_VILLAGE = "address_village";
	private static final String INTENT_VILLAGE_ID = "Intent_village_id";

	/**
	 * Set by onClick before the popup opens; the returned image fills the path field of this view,
	 * and any view that is not the back or house-card view counts as the front.
	 */
	private ImageView m_currentImageView;

	private RelativeLayout m_rlHomeCard;
	private ScaledImageView m_ivFront, m_ivHomeCard, m_ivBack;

	private User m_user;
	/**
	 * Local file paths of images picked in this session; each stays null until its slot gets an
	 * image.
	 */
	private String m_frontPath, m_backPath, m_homePath;
	private VillageUserType m_type;
	/**
	 * Rebuilt on every submit in back, front, home order and may hold nulls; the upload tasks rely
	 * on that order to map results back to slots.
	 */
	private List<String> m_photoPaths = new ArrayList<String>();

	public AuthActivity()
	{
		// initView is deferred to this post-layout event so that findViewById finds the inflated
		// views.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
		{
			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> args)
			{
				initView();
			}
		});

		// Sends returned intents to the gallery or camera handler by request code; other request
		// codes are ignored.
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null,
				Activity.RESULT_OK)
		{
			@Override
			protected void handleActivityResult(IActivityExtender activity,
					int requestCode, int resultCode, Intent data)
			{
				if (requestCode == REQUEST_CODE_PICK_IMAGE)
					setImageFromAblum(data);
				else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA)
					setImageFromCameia(data);
			}
		});
	}

	/**
	 * Variant with a free-text address, which getAuthUserJson uses whenever it is non-empty; a
	 * null request code falls back to 33809.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode,
			VillageUserType type, String address, String villageId)
	{
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, AuthActivity.class);
		intent.putExtra(INTENT_ADDRESS, address);
		intent.putExtra(INTENT_TYPE, type);
		intent.putExtra(INTENT_VILLAGE_ID, villageId);
		fromActivity.startActivityForResult(intent, requestCode == null
				? 33809
				: requestCode);
	}

	/**
	 * Variant with a structured address, which is stored as a Serializable extra and read back
	 * with getSerializableExtra.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode,
			VillageUserType type, VillageAddress address, String villageId)
	{
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, AuthActivity.class);
		intent.putExtra(INTENT_ADDRESS_VILLAGE, address);
		intent.putExtra(INTENT_TYPE, type);
		intent.putExtra(INTENT_VILLAGE_ID, villageId);
		fromActivity.startActivityForResult(intent, requestCode == null
				? 33809
				: requestCode);
	}

	@Override
	public Integer getLayoutResId()
	{
		return R.layout.activity_auth;
	}

	@Override
	public Integer getNameResId()
	{
		// m_type is only assigned here, and initView and updateUser both switch on it, so they
		// depend on this having run first; switching on a missing extra throws
		// NullPointerException.
		m_type = (VillageUserType) getIntent().getSerializableExtra(INTENT_TYPE);

		Integer result;

		// Owner and Renter get their own titles; every other type, FamilyMember included, gets the
		// relative title.
		switch (m_type)
		{
			case Owner:
				result = R.string.text_authentication_master;
				break;

			case Renter:
				result = R.string.text_authentication_customer;
				break;

			default:
				result = R.string.text_authentication_relative;
				break;
		}

		return result;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo()
	{
		return new AppPatternLayoutInfo()
		{
		};
	}

	protected void initView()
	{
		// The stored user's existing ID-card pictures pre-fill the front and back previews.
		m_user = AppApplication.getInstance().getCenters().getPreferenceCenter()
				.getUserInfoFromSharePre();

		m_rlHomeCard = (RelativeLayout) findViewById(R.id.rl_home_card);

		// Renters and family members do not submit a house certificate, so that section is hidden
		// for them; all other types keep it.
		switch (m_type)
		{

			case Renter:
			case FamilyMember:
				m_rlHomeCard.setVisibility(View.GONE);
				break;
		}

		m_ivFront = (ScaledImageView) findViewById(R.id.iv_add_photo_front);
		m_ivHomeCard = (ScaledImageView) findViewById(R.id.iv_add_photo_home_card);
		m_ivBack = (ScaledImageView) findViewById(R.id.iv_add_photo_back);

		// Only the preview is set; the path fields stay null, so an already stored picture lets
		// updateUser pass without a new upload.
		if (m_user.getUserProfile().getFrontIdCardPic() != null)
		{
			m_ivFront.setImage(m_user.getUserProfile().getFrontIdCardPic().getUri(), this);
		}

		if (m_user.getUserProfile().getBackIdCardPic() != null)
		{
			m_ivBack.setImage(m_user.getUserProfile().getBackIdCardPic().getUri(), this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// All three slots share one popup, so the target view is recorded first to route the
		// result.
		switch (v.getId())
		{
			case R.id.iv_add_photo_front:
				m_currentImageView = m_ivFront;
				showPhotoSelectPopupwindow();
				break;

			case R.id.iv_add_photo_back:
				m_currentImageView = m_ivBack;
				showPhotoSelectPopupwindow();
				break;

			case R.id.iv_add_photo_home_card:
				m_currentImageView = m_ivHomeCard;
				showPhotoSelectPopupwindow();
				break;

			case R.id.btn_submit:
				updateUser();
				break;
		}
	}

	private void updateUser()
	{
		// Cleared so a repeated submit does not append to the previous list.
		m_photoPaths.clear();
		switch (m_type)
		{
			case Owner:

				// The ID prompt shows only when a path is missing and the profile has neither
				// stored picture; for example, a new front photo plus a stored back picture
				// passes.
				if ((m_backPath == null || m_frontPath == null)
						&& m_user.getUserProfile().getBackIdCardPic() == null
						&& m_user.getUserProfile().getFrontIdCardPic() == null)
				{
					Behaviors.toastMessage(getApplicationContext(), "请上传证件照",
							null);
				}
				else if (m_homePath == null)
				{
					Behaviors.toastMessage(getApplicationContext(), "请上传房产证照",
							null);
				}
				else
				{
					// 上传证照
					m_photoPaths.add(m_backPath);
					m_photoPaths.add(m_frontPath);
					m_photoPaths.add(m_homePath);

					new UpLoadOwnerTask().execute();
				}
				break;

			case Renter:
			case FamilyMember:
				if ((m_backPath == null || m_frontPath == null)
						&& m_user.getUserProfile().getBackIdCardPic() == null
						&& m_user.getUserProfile().getFrontIdCardPic() == null)
				{
					Behaviors.toastMessage(getApplicationContext(), "请上传证件照",
							null);
				}
				else
				{
					// 上传证照
					m_photoPaths.add(m_backPath);
					m_photoPaths.add(m_frontPath);

					new UpLoadOtherTask().execute();
				}

				break;
		}
	}

	/**
	 * Posts the application JSON with the stored token. Errors are ignored. Only code 1 returns
	 * RESULT_OK and closes the screen; the listed negative codes show a toast and keep the screen
	 * open, and any other code does nothing.
	 */
	private void doSubmit(Pic houseCertificate)
	{
		OkHttpClientManager.postAsyn("https://api.service.example/efamilySvc/gwn/s/villageAuthUser/apply?token="
				+ AppApplication.getInstance().getCenters()
						.getPreferenceCenter().getUserTokenFromSharePre(),
				getAuthUserJson(houseCertificate),
				new OkHttpClientManager.ResultCallback<VillageAuthUserReturn>()
				{
					@Override
					public void onError(Request request, Exception e)
					{
					}

					@Override
					public void onResponse(VillageAuthUserReturn response)
					{
						// Each listed negative code maps to its own status message; 1 is the only
						// success value handled.
						switch (response.getCode())
						{
							case -28:
								Behaviors.toastMessage(
										getApplicationContext(), "该房屋还没业主认证", null);
								break;

							case -27:
								Behaviors.toastMessage(
										getApplicationContext(), "该房屋已被其他用户认证", null);
								break;

							case -26:
								Behaviors.toastMessage(
										getApplicationContext(), "用户认证被退回", null);
								break;

							case -25:
								Behaviors.toastMessage(
										getApplicationContext(), "用户没有认证过", null);
								break;

							case -24:
								Behaviors.toastMessage(
										getApplicationContext(), "用户认证已通过", null);
								break;

							case -23:
								Behaviors.toastMessage(
										getApplicationContext(), "正在认证中,请勿重复提交", null);
								break;

							case 1:
								Behaviors.toastMessage(
										getApplicationContext(), "申请成功,请耐心等待", null);

								// Lets the launching activity see the application as sent.
								setResult(RESULT_OK);
								finish();
								break;
						}
					}
				});
	}

	private String getAuthUserJson(Pic houseCertificate)
	{
		// Every application starts with status New and the type this screen was opened with.
		VillageAuthUser authUser = new VillageAuthUser();

		User user = AppApplication.getInstance().getCenters().getPreferenceCenter()
				.getUserInfoFromSharePre();

		authUser.setUserId(user.getId());
		authUser.setStatus(VillageAuthUserStatus.New);
		authUser.setType(m_type);

		// A non-empty text address wins; otherwise the structured address and its id are sent, and
		// that branch reads getId from the village extra.
		String address = getIntent().getStringExtra(INTENT_ADDRESS);
		VillageAddress villageAddress = (VillageAddress) getIntent()
				.getSerializableExtra(INTENT_ADDRESS_VILLAGE);

		if (!TextUtils.isEmpty(address))
		{
			authUser.setAddress(address);
		}
		else
		{
			authUser.setVillageAddress(villageAddress);
			authUser.setVillageAddressId(villageAddress.getId());
		}

		authUser.setVillageId(getIntent().getStringExtra(INTENT_VILLAGE_ID));

		// Only the owner flow passes a certificate; the other flow calls this with null.
		if (houseCertificate != null)
		{
			authUser.setHouseCertificate(houseCertificate);
		}

		// The real name is preferred, with the nickname as fallback.
		if (user.getUserProfile().getRealname() != null)
		{
			authUser.setUserName(user.getUserProfile().getRealname());
		}
		else
		{
			authUser.setUserName(user.getUserProfile().getNickname());
		}

		return GsonUtil.toJson(authUser);
	}

	/**
	 * Runs on the task's background thread. Each non-null path is shrunk into a copy in the cache
	 * for upload, so the picked image on disk stays. The result can be shorter than m_photoPaths,
	 * and any exception goes to the task.
	 */
	private List<Pic> doUpLoad() throws Exception
	{
		List<Pic> pics = new ArrayList<Pic>();

		// Null paths are skipped, so the result has one Pic per picked image, in list order.
		for (String path : m_photoPaths)
		{

			if (path != null)
			{
				File file = ImageUtils.saveShrunkCopy(getApplicationContext(), path, 200, 200);

				Map<String, String> textMap = new HashMap<String, String>();
				Map<String, Object> paramMap = new HashMap<String, Object>();

				// The description text is built from the uploaded file's name.
				textMap.put("description", "{title:" + file.getName()
						+ ",introduction:}");

				Map<String, Object> fileMap = new HashMap<String, Object>();

				paramMap.clear();
				paramMap.put("filepath", file.getAbsolutePath());
				paramMap.put("filename", file.getName());

				// Each request carries one file under the "file" key, described by its absolute
				// path and name.
				fileMap.put("file", paramMap);

				String ret = UploadUtil.formUpload("https://api.service.example/efamilySvc/gwn/pic",
						textMap, fileMap);

				// The server reply is parsed straight into a Pic; no status check happens here.
				Pic pic = GsonUtil.fromJson(ret, Pic.class);
				pics.add(pic);
			}
		}

		return pics;
	}

	protected void showPhotoSelectPopupwindow()
	{
		View bottomView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_photo_selection, null);
		Button selectByAlbum = (Button) bottomView
				.findViewById(R.id.btn_select_by_album);
		Button selectByCamera = (Button) bottomView
				.findViewById(R.id.btn_select_by_camera);
		Button cancel = (Button) bottomView.findViewById(R.id.btn_cancel);

		// Full-width popup sized to its content and shown anchored at the bottom of the screen.
		final PopupWindow popupWindow = new PopupWindow(bottomView, // 要显示的viewDialog
				LinearLayout.LayoutParams.MATCH_PARENT, // 宽
				LinearLayout.LayoutParams.WRAP_CONTENT); // 高

		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ll_bg_shape));
		// 设置动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		selectByAlbum.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each button starts its action and then dismisses the popup; cancel only
				// dismisses.
				getImageFromAlbum();
				popupWindow.dismiss();
			}
		});
		selectByCamera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getImageFromCamera();
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);

	}

	protected void getImageFromAlbum()
	{
		// Any image type may be picked; the result arrives under REQUEST_CODE_PICK_IMAGE and goes
		// to setImageFromAblum.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(TYPE_IMAGE);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	protected void getImageFromCamera()
	{
		Intent intent = new Intent();
		{

			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			try
			{
				// The output file is named from the current time to the second and kept in
				// m_picFile, because the camera may return no intent data when EXTRA_OUTPUT is
				// given.
				SimpleDateFormat DF = new SimpleDateFormat("yyyyMMddhhmmss");
				String sFilePath = getPhotoPath() + "/" + DF.format(new Date())
						+ ".jpg";
				m_picFile = Uri.fromFile(new File(sFilePath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, m_picFile);
			} catch (Exception e)
			{
			}
		}
		// If building the output path throws, the camera is still started, just without
		// EXTRA_OUTPUT.
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	protected void setImageFromCameia(Intent data)
	{
		// Path resolution order: media-store path of the returned URI, then the raw URI path, then
		// the m_picFile saved before capture; if all are null, nothing changes.
		String filePath = null;

		if (data != null)
		{
			Uri file = data.getData();
			if (file != null)
			{
				filePath = getRealPathFromURI(file);
				if (filePath == null)
				{
					filePath = file.getPath();
				}
			}
		}

		if (filePath == null && m_picFile != null)
		{
			filePath = m_picFile.getPath();
		}

		if (filePath != null)
		{
			ImageUtils.ChkPictureDegree(filePath);

			// Same slot mapping as the gallery path: the back or house view gets its field,
			// anything else the front.
			if (m_currentImageView == m_ivBack)
			{
				m_backPath = filePath;
			}
			else if (m_currentImageView == m_ivHomeCard)
			{
				m_homePath = filePath;
			}
			else
			{
				m_frontPath = filePath;
			}

			// The preview is decoded with sampling aimed at roughly 100x100 rather than at full
			// size.
			m_currentImageView.setImageBitmap(decodeSampledBitmapFromResource(
					filePath, 100, 100));
		}
	}

	protected void setImageFromAblum(Intent data)
	{
		Uri uri = data.getData();

		getBitmapFromUri(uri);
	}

	/**
	 * Camera output URI kept between getImageFromCamera and setImageFromCameia; it keeps its last
	 * value across later captures.
	 */
	private Uri m_picFile;

	private void getBitmapFromUri(Uri uri)
	{
		String[] proj = {MediaStore.Images.Media.DATA};
		android.database.Cursor cursor = managedQuery(uri, proj, null, null, null);
		// Returns silently with no path change when the URI yields no row or no DATA column.
		if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0)
		{
			return;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();

		String path = cursor.getString(column_index);
		ImageUtils.ChkPictureDegree(path);

		if (m_currentImageView == m_ivBack)
		{
			m_backPath = path;
		}
		else if (m_currentImageView == m_ivHomeCard)
		{
			m_homePath = path;
		}
		else
		{
			m_frontPath = path;
		}

		m_currentImageView.setImageBitmap(decodeSampledBitmapFromResource(path,
				100, 100));
	}

	/**
	 * Two-pass decode: the first pass reads only the dimensions into options, and the second
	 * decodes pixels with the computed sample size.
	 */
	private Bitmap decodeSampledBitmapFromResource(String path, int reqWidth,
			int reqHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The smaller of the two rounded ratios is used, so neither side drops far below the request:
	 * 3000x4000 against 100x100 gives ratios 30 and 40, sample 30, about 100x133. Rounding can
	 * undershoot: 150 against 100 rounds to 2, giving 75.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{

			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Returns null when the query fails or throws, so the caller can fall back to the URI's own
	 * path.
	 */
	private String getRealPathFromURI(Uri contentUri)
	{
		try
		{
			String[] proj = {MediaStore.Images.Media.DATA};
			android.database.Cursor cursor = getActivity().managedQuery(
					contentUri, proj, null, null, null);

			if (cursor == null)
			{
				return null;
			}

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * Returns an empty string unless external storage is mounted or shared; the folder is created
	 * on demand.
	 */
	private String getPhotoPath()
	{
		String sPath = "";
		String sMode = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sMode)
				|| Environment.MEDIA_SHARED.equals(sMode))
		{
			sPath = Environment.getExternalStorageDirectory().getPath() + "/"
					+ PHOTO_PATH;
			File destDir = new File(sPath);
			if (!destDir.exists())
			{
				destDir.mkdirs();
			}
		}
		return sPath;
	}

	/**
	 * Upload flow for renters and family members: doExecute uploads up to two ID photos, and
	 * onExecuteOk writes them into the profile, saves the user and then applies without a
	 * certificate.
	 */
	private class UpLoadOtherTask extends AppTaskBase<Void, List<Pic>>
	{
		protected UpLoadOtherTask()
		{
			super(AuthActivity.this, new TaskProgressViewerByMask(
					R.string.text_common_loading));
		}

		@Override
		protected List<Pic> doExecute() throws Exception
		{
			List<Pic> pics = doUpLoad();

			return pics;
		}

		@Override
		protected void onExecuteOk(List<Pic> Pic)
		{

			User user = AppApplication.getInstance().getCenters()
					.getPreferenceCenter().getUserInfoFromSharePre();

			// With two results, index 0 is back and 1 front. With one result, a null m_backPath
			// means the front was the one uploaded. With none, the profile is saved unchanged.
			if (Pic.size() == 2)
			{
				user.getUserProfile().setFrontIdCardPic(Pic.get(1));
				user.getUserProfile().setBackIdCardPic(Pic.get(0));
				AppApplication.getInstance().getCenters().getPreferenceCenter()
						.setUserInfoToSharePre(user);
			}
			else if (Pic.size() == 1)
			{
				if (m_backPath == null)
				{
					user.getUserProfile().setFrontIdCardPic(Pic.get(0));
				}
				else
				{
					user.getUserProfile().setBackIdCardPic(Pic.get(0));
				}

				AppApplication.getInstance().getCenters().getPreferenceCenter()
						.setUserInfoToSharePre(user);
			}

			// The user is saved to the server even when no picture changed; only code 1 continues
			// to doSubmit, and errors end the flow silently.
			OkHttpClientManager.postAsyn("https://api.service.example/efamilySvc/gwn/s/user/save"
					+ String.format("?token=%s", AppApplication.getInstance().getCenters()
							.getPreferenceCenter().getUserTokenFromSharePre()),
					GsonUtil.toJson(user), new OkHttpClientManager.ResultCallback<UserReturn>()
					{
						@Override
						public void onError(Request request, Exception e)
						{
						}

						@Override
						public void onResponse(UserReturn response)
						{
							if (response.getCode() == 1)
							{
								doSubmit(null);
							}
						}
					});

		}
	}

	/**
	 * Upload flow for owners: the same as the other task, except the house certificate is uploaded
	 * last and passed to doSubmit.
	 */
	private class UpLoadOwnerTask extends AppTaskBase<Void, List<Pic>>
	{
		protected UpLoadOwnerTask()
		{
			super(AuthActivity.this, new TaskProgressViewerByMask(
					R.string.text_common_loading));
		}

		@Override
		protected List<Pic> doExecute() throws Exception
		{
			List<Pic> pics = doUpLoad();

			return pics;
		}

		@Override
		protected void onExecuteOk(final List<Pic> Pic)
		{
			User user = AppApplication.getInstance().getCenters()
					.getPreferenceCenter().getUserInfoFromSharePre();

			// Owners must pick m_homePath, so the last element here is the house certificate and the
			// ID photos come before it as in the other task.
			if (Pic.size() == 3)
			{
				user.getUserProfile().setFrontIdCardPic(Pic.get(1));
				user.getUserProfile().setBackIdCardPic(Pic.get(0));
				AppApplication.getInstance().getCenters().getPreferenceCenter()
						.setUserInfoToSharePre(user);
			}
			else if (Pic.size() == 2)
			{
				// Two results here mean one ID photo plus the certificate; a null m_backPath means
				// the ID photo is the front.
				if (m_backPath == null)
				{
					user.getUserProfile().setFrontIdCardPic(Pic.get(0));
				}
				else
				{
					user.getUserProfile().setBackIdCardPic(Pic.get(0));
				}

				AppApplication.getInstance().getCenters().getPreferenceCenter()
						.setUserInfoToSharePre(user);
			}

			OkHttpClientManager.postAsyn("https://api.service.example/efamilySvc/gwn/s/user/save"
					+ String.format("?token=%s", AppApplication.getInstance().getCenters()
							.getPreferenceCenter().getUserTokenFromSharePre()),
					GsonUtil.toJson(user), new OkHttpClientManager.ResultCallback<UserReturn>()
					{
						@Override
						public void onError(Request request, Exception e)
						{
						}

						@Override
						public void onResponse(UserReturn response)
						{
							if (response.getCode() == 1)
							{
								// the house certificate is uploaded last
								if (Pic.size() > 1)
								{
									// With a single result, the only uploaded picture is the house
									// certificate.
									doSubmit(Pic.get(Pic.size() - 1));
								}
								else
								{
									doSubmit(Pic.get(0));
								}
							}
						}
					});
		}
	}
}
