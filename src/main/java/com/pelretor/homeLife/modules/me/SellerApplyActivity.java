/*
 * Runs the seller application screen in two modes, company (one business licence photo) or person
 * (front and back ID card photos), and also lets a business user edit the contact details of an
 * existing organization. A post-layout listener set up in the constructor loads the stored user,
 * binds the views and prefills them. Tapping a photo opens a popup that starts the album or the
 * camera, and the result handlers store the chosen file path for the slot in m_currentImageView
 * and show a thumbnail. On submit the form is validated, the recorded photos are uploaded in a
 * task, and organization JSON is built and posted. The person path first saves the user with the
 * new ID pics and only then posts the organization. isCompany, set when the title is resolved from
 * the intent extra, decides every mode branch.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScaledImageView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Business;
import com.pelretor.homeLife.data.Organization;
import com.pelretor.homeLife.data.OrganizationCategory;
import com.pelretor.homeLife.data.OrganizationStatus;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserType;
import com.pelretor.homeLife.datareturn.OrganizationReturn;
import com.pelretor.homeLife.datareturn.UserReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.cyrarex.AppTaskBase;
import com.pelretor.homeLife.cyrarex.TaskProgressViewerByMask;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.ImageUtils;
import com.pelretor.util.OkHttpClientManager;
import com.pelretor.util.UploadUtil;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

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

public class SellerApplyActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener{

	private static final int REQUEST_CODE_PICK_IMAGE = 0x00;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 0x01;
	private static final String INTENT_TYPE = "intent_type";
	private static final String TYPE_IMAGE = "image/*";
	/**
	 * The slot the next picked image belongs to. It is set on each photo tap and read by both
	 * result handlers, which compare it by identity with m_ivBack and m_ivCompany and treat
	 * anything else as the front slot.
	 */
	private ImageView m_currentImageView;
	
    /**
     * Output URI handed to the camera, kept so the camera result can fall back to it when the
     * returned intent carries no URI.
     */
    private Uri m_picFile;
    /**
     * Local file paths of the latest pick for each slot. Each stays null until something is
     * picked, and null means nothing new to upload for that slot.
     */
    private String m_companyPath;
    private String m_backPath;
    private String m_frontPath;
    public static final String PHOTO_PATH = "efamily/photo";
	private ImageView m_ivCompany;
	private ScaledImageView m_ivBack;
	private ScaledImageView m_ivFront;
	private EditText m_etShopName;
	private EditText m_etShopAddress;
	private EditText m_etServiceTel;
	private EditText m_etContactName;
	private EditText m_etContactTel;
	private EditText m_etShopDesc;
	private User m_user;
	/**
	 * Assigned only in getNameResId and read by initView, setView, checkInfo and getOrgJson.
	 */
	private boolean isCompany;
	private RelativeLayout m_rlCompany;
	private RelativeLayout m_rlSingleBack;
	private RelativeLayout m_rlSingleFront;
	/**
	 * Upload queue rebuilt on each submit as [company] or [front, back]. Entries may be null and
	 * are skipped by doUpLoad, so a Pic's index in the result depends on which entries were
	 * non-null.
	 */
	private List<String> m_photoPaths = new ArrayList<String>();
	public SellerApplyActivity() {
		super();
		// m_user is loaded before initView and setView because both dereference it. initView also
		// needs isCompany to have been set by getNameResId already.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			
			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> args) {
				m_user = AppApplication.getInstance().getCenters()
						.getPreferenceCenter().getUserInfoFromSharePre();
				initView();
				setView();
			}
		});
		// Results are routed by request code to the album or camera handler, and any other code is
		// ignored here. The handler is built with Activity.RESULT_OK.
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null,
				Activity.RESULT_OK) {

			@Override
			protected void handleActivityResult(IActivityExtender activity,
					int requestCode, int resultCode, Intent data) {
				if (requestCode == REQUEST_CODE_PICK_IMAGE) {
					setImageFromAblum(data);
				}
				if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {

					setImageFromCameia(data);
				}
			}
		});
	}
	/**
	 * Passes the category as an extra and starts the screen for a result. A null requestCode is
	 * replaced by the fixed default 33803.
	 */
	public static void launchMe(Activity fromActivity ,Integer requestCode,OrganizationCategory type) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity ,SellerApplyActivity.class);
		intent.putExtra(INTENT_TYPE, type);
		fromActivity.startActivityForResult(intent, requestCode == null ? 33803 : requestCode);
	}
	
	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_seller_apply;
	}

	@Override
	public Integer getNameResId() {
		// The extra must be present. The person category selects the single title and clears
		// isCompany, and any other value is treated as company.
		if(getIntent().getSerializableExtra(INTENT_TYPE).equals(OrganizationCategory.EFamily_Business_Person)){
			isCompany = false;
			return R.string.title_seller_apply_single;
		}
		isCompany = true;
		return R.string.title_seller_apply_company;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	protected void initView() {
		m_rlCompany = (RelativeLayout)findViewById(R.id.rl_company);
		m_rlSingleBack = (RelativeLayout)findViewById(R.id.rl_single_back);
		m_rlSingleFront = (RelativeLayout)findViewById(R.id.rl_single_front);
		// Person mode hides the licence block, and company mode hides both ID card blocks.
		if(isCompany == false){
			m_rlCompany.setVisibility(View.GONE);
		}else{
			m_rlSingleBack.setVisibility(View.GONE);
			m_rlSingleFront.setVisibility(View.GONE);
		}
		m_ivCompany = (ImageView)findViewById(R.id.iv_add_photo_company);
		m_ivBack = (ScaledImageView)findViewById(R.id.iv_add_photo_back);
		m_ivFront = (ScaledImageView)findViewById(R.id.iv_add_photo_front);
		// Stored profile ID pics are shown as they are, but the path fields stay null, so they are
		// uploaded again only if the user picks new images.
		if(m_user.getUserProfile().getBackIdCardPic()!=null){
			m_ivBack.setImage(m_user.getUserProfile().getBackIdCardPic().getUri(), this);
		}
		if(m_user.getUserProfile().getFrontIdCardPic()!=null){
			m_ivFront.setImage(m_user.getUserProfile().getFrontIdCardPic().getUri(), this);
		}
		m_etShopName = (EditText)findViewById(R.id.et_shop_name);
		m_etShopAddress = (EditText)findViewById(R.id.et_shop_address);
		m_etServiceTel = (EditText)findViewById(R.id.et_service_tel);
		m_etContactName = (EditText)findViewById(R.id.et_contact_name);
		m_etContactTel = (EditText)findViewById(R.id.et_contact_tel);
		m_etShopDesc = (EditText)findViewById(R.id.et_shop_desc);
	}
	
	private void setView(){
		// An existing organization means an application was already made. Name, address and photos
		// are locked, and the other four fields are prefilled and stay editable for changeInfo.
		Organization organization =m_user.getOrganization();
		if(organization !=null){
			m_etShopName.setText(organization.getName());
			m_etShopName.setEnabled(false);
			m_etShopAddress.setText(organization.getBusiness().getAddress());
			m_etShopAddress.setEnabled(false);
			if(isCompany){
				Picasso.with(this)
				.load(organization.getBusiness().getBusinessLicPic().getUri())
				.into(m_ivCompany);
				m_ivCompany.setClickable(false);
			}else{
				Picasso.with(this)
				.load(m_user.getUserProfile().getFrontIdCardPic().getUri())
				.into(m_ivFront);
				Picasso.with(this)
				.load(m_user.getUserProfile().getBackIdCardPic().getUri())
				.into(m_ivBack);
				m_ivBack.setClickable(false);
				m_ivFront.setClickable(false);
			}
			m_etShopDesc.setText(organization.getBusiness().getDescription());
			m_etServiceTel.setText(organization.getBusiness().getServiceTel());
			m_etContactName.setText(organization.getBusiness().getContectPeople());
			m_etContactTel.setText(organization.getBusiness().getTel());
		}
	}
	@Override
	public void onClick(View v) {
		// The popup is shown before the slot is recorded, but album or camera only starts after a
		// popup button is tapped. So m_currentImageView is always set before any result arrives.
		switch (v.getId()) {
		case R.id.iv_add_photo_front:
			showPhotoSelectPopupwindow();
			m_currentImageView = m_ivFront;
			break;
		case R.id.iv_add_photo_back:
			showPhotoSelectPopupwindow();
			m_currentImageView = m_ivBack;
			break;
		case R.id.iv_add_photo_company:
			showPhotoSelectPopupwindow();
			m_currentImageView = m_ivCompany;
			break;
		case R.id.btn_submit:
			// Business users edit their existing organization, and everyone else goes through the
			// full application.
			if(m_user.getType().equals(UserType.BUSINESSUSER)){
				changeInfo();
			}else{
				checkInfo();
			}
			
			break;
		default:
			break;
		}
	}
	@SuppressWarnings("deprecation")
	private void changeInfo(){
		Organization organization = m_user.getOrganization();
		if(TextUtils.isEmpty(m_etContactTel.getText().toString())||TextUtils.isEmpty(m_etContactName.getText().toString())){
			Behaviors.toastMessage(getApplicationContext(), "联系人或联系电话不能为空", null);
			return;
		}
		organization.getBusiness().setServiceTel(m_etServiceTel.getText().toString());
		organization.getBusiness().setDescription(m_etShopDesc.getText().toString());
		organization.getBusiness().setContectPeople(m_etContactName.getText().toString());
		organization.getBusiness().setTel(m_etContactTel.getText().toString());
		OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/organization"
				+ "?token="
				+ AppApplication.getInstance().getCenters()
				.getPreferenceCenter().getUserTokenFromSharePre(), GsonUtil
				.toJson(organization),
				new OkHttpClientManager.ResultCallback<OrganizationReturn>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(OrganizationReturn response) {
						if (response.getCode() == 1) {
							Behaviors.toastMessage(
									getApplicationContext(),
									"申请成功", null);
							m_user.setOrganization(response.getOrganization());
							AppApplication.getInstance().getCenters()
							.getPreferenceCenter().setUserInfoToSharePre(m_user);
							finish();
						}
					}
				});
	}
	@SuppressWarnings("deprecation")
	private void checkInfo(){
		// Fields are checked in a fixed order and only the first empty one is reported. Photos are
		// checked afterwards, in the submit methods.
		if(TextUtils.isEmpty(m_etContactName.getText().toString())){
			Behaviors.toastMessage(getApplicationContext(), "联系人姓名不能为空", null);
		}else if(TextUtils.isEmpty(m_etContactTel.getText().toString())){
			Behaviors.toastMessage(getApplicationContext(), "联系人电话不能为空", null);
		}else if(TextUtils.isEmpty(m_etShopAddress.getText().toString())){
			Behaviors.toastMessage(getApplicationContext(), "店铺地址不能为空", null);
		}else if(TextUtils.isEmpty(m_etShopName.getText().toString())){
			Behaviors.toastMessage(getApplicationContext(), "店铺名称不能为空", null);
		}else{
			if(isCompany){
				doCompanySubmit();
			}else{
				doSingleSubmit();
			}
		}
	}
	@SuppressWarnings("deprecation")
	private void doCompanySubmit() {
		// A newly picked licence is required, so the queue holds exactly one path and getOrgJson
		// can read the result at index 0.
		if(m_companyPath == null){
			Behaviors.toastMessage(getApplicationContext(), "请上传营业执照", null);
			return;
		}
		m_photoPaths.clear();
		m_photoPaths.add(m_companyPath);
		new UpCompanyLoadTask().execute();
	}
	@SuppressWarnings("deprecation")
	private void doSingleSubmit() {
		// Submission is blocked only when the new pair is incomplete and the profile has neither
		// stored pic. For example, with front picked, back not picked and a stored back pic in the
		// profile, it passes with queue [front, null], and only the front is uploaded.
		if((m_backPath==null||m_frontPath == null)&&m_user.getUserProfile().getBackIdCardPic()==null&&m_user.getUserProfile().getFrontIdCardPic()==null){
			Behaviors.toastMessage(getApplicationContext(), "请上传身份证", null);
			return;
		}

		m_photoPaths.clear();
		m_photoPaths.add(m_frontPath);
		m_photoPaths.add(m_backPath);
		new UpSingleLoadTask().execute();
	}
	
	/**
	 * For each non-null path this writes a shrunk copy (arguments 200, 200), posts it as the
	 * multipart field "file" with a description text field, and parses the response into a Pic.
	 * Result order follows the non-null queue entries, and exceptions are not caught here but
	 * passed to the calling task's doExecute.
	 */
	private List<Pic> doUpLoad() throws Exception{
		List<Pic> pics = new ArrayList<Pic>();
		for(String p : m_photoPaths){

			if(p!=null){
			File file = ImageUtils.saveShrunkCopy(getApplicationContext(), p, 200, 200);
			Map<String, String> textMap = new HashMap<String, String>();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			textMap.put("description",
					"{title:" + file.getName() + ",introduction:}");
			Map<String, Object> fileMap = new HashMap<String, Object>();
			paramMap.clear();
			paramMap.put("filepath", file.getAbsolutePath());
			paramMap.put("filename", file.getName());
			fileMap.put("file",  paramMap);
			String ret = UploadUtil.formUpload("http://service.example/efamilySvc/gwn/pic", textMap, fileMap);
			Pic pic = GsonUtil.fromJson(ret, Pic.class);
			pics.add(pic);
	        }
		}
		return pics;
	}
	
	/**
	 * Uploads the licence in doExecute, then builds the organization JSON from the returned Pic in
	 * onExecuteOk and posts it.
	 */
	private class UpCompanyLoadTask extends AppTaskBase<Void, List<Pic>>{

		protected UpCompanyLoadTask() {
			super(SellerApplyActivity.this, new TaskProgressViewerByMask(R.string.text_common_loading));
		}

		@Override
		protected List<Pic> doExecute() throws Exception {
			List<Pic> pics = doUpLoad();
			return pics;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onExecuteOk(List<Pic> result) {
			final String json = getOrgJson(result);
			OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/organization"
					+ "?token="
					+ AppApplication.getInstance().getCenters()
					.getPreferenceCenter().getUserTokenFromSharePre(), json,
					new OkHttpClientManager.ResultCallback<OrganizationReturn>() {

						@Override
						public void onError(Request request, Exception e) {
						}

						@Override
						public void onResponse(OrganizationReturn response) {
							// Code 1 shows success, resets the stored flag for the current user id
							// to false, returns RESULT_OK to the launcher and closes. Code -3
							// reports an application already under review, any other code reports
							// that the shop exists, and in both cases the screen stays open.
							if (response.getCode() == 1) {
								Behaviors.toastMessage(
										getApplicationContext(),
										"申请成功", null);
								AppApplication
								.getInstance()
								.getCenters()
								.getPreferenceCenter()
								.setIsFailedShowedToSharePre(
										AppApplication
										.getInstance()
										.getCenters()
										.getPreferenceCenter()
										.getUserInfoFromSharePre()
										.getId(), false);
								setResult(RESULT_OK);
								finish();
							}
							else if(response.getCode()==-3){
								Behaviors.toastMessage(getApplicationContext(),
										"正在审核中，请勿重复提交", null);
							}else{
								Behaviors.toastMessage(getApplicationContext(),
										"店铺已存在", null);
							}

						}
					});
		}
		
	}
	
	/**
	 * Chains two posts: first the stored user is saved with any new ID pics, and only when that
	 * save returns code 1 does doSubmit post the organization.
	 */
	private class UpSingleLoadTask extends AppTaskBase<Void, List<Pic>>{

		protected UpSingleLoadTask() {
			super(SellerApplyActivity.this, new TaskProgressViewerByMask(R.string.text_common_loading));
		}

		@Override
		protected List<Pic> doExecute() throws Exception {
			List<Pic> pics = doUpLoad();
			return pics;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onExecuteOk(List<Pic> result) {
			// The JSON is built before the user is changed. A person organization carries no pic,
			// so the result is used only for the profile.
			final String json = getOrgJson(result);
			User user = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre();
			// Pics are matched back to slots by consuming the result in queue order. With front
			// null and back picked there is one Pic, i stays 0 and back gets result[0]. With both
			// picked, front gets result[0] and back gets result[1]. An empty result leaves the
			// user unchanged, but the user is still posted.
			if(result.size()>0){
			int i = 0;
			if(m_frontPath != null){
				user.getUserProfile().setFrontIdCardPic(result.get(i++));
			}
			if(m_backPath != null && i < result.size()){
				user.getUserProfile().setBackIdCardPic(result.get(i));
			}
			AppApplication.getInstance().getCenters().getPreferenceCenter().setUserInfoToSharePre(user);
			}
			OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/user/save" + String.format("?token=%s", 
					AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()),
					GsonUtil.toJson(user),
					new OkHttpClientManager.ResultCallback<UserReturn>() {
						@Override
						public void onError(Request request, Exception e) {
						}

						@Override
						public void onResponse(UserReturn userResult) {
							if (userResult.getCode() == 1) {
								doSubmit(json);

						}}
			});
		
		}
		/**
		 * Posts the prepared organization JSON and handles the response codes the same way as the
		 * company task.
		 */
		private void doSubmit(String json){
			OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/organization"
					+ "?token="
					+ AppApplication.getInstance().getCenters()
					.getPreferenceCenter().getUserTokenFromSharePre(), json,
					new OkHttpClientManager.ResultCallback<OrganizationReturn>() {

						@Override
						public void onError(Request request, Exception e) {
						}

						@SuppressWarnings("deprecation")
						@Override
						public void onResponse(OrganizationReturn response) {
							if (response.getCode() == 1) {
								Behaviors.toastMessage(
										getApplicationContext(),
										"申请成功", null);
								AppApplication
								.getInstance()
								.getCenters()
								.getPreferenceCenter()
								.setIsFailedShowedToSharePre(
										AppApplication
										.getInstance()
										.getCenters()
										.getPreferenceCenter()
										.getUserInfoFromSharePre()
										.getId(), false);
								setResult(RESULT_OK);
								finish();
							}
							else if(response.getCode()==-3){
								Behaviors.toastMessage(getApplicationContext(),
										"正在审核中，请勿重复提交", null);
							}else{
								Behaviors.toastMessage(getApplicationContext(),
										"店铺已存在", null);
							}

						}
					});
		}
		
	}
	
	/**
	 * Builds a fresh organization in NEW status with the stored user's id as applicant, and copies
	 * the form into a new Business; the shop name fills both the organization name and the
	 * business full name. Company mode needs a non-empty result because it reads index 0, while
	 * person mode ignores the result.
	 */
	public String getOrgJson(List<Pic> result){
		Organization organization = new Organization();
		organization.setStatus(OrganizationStatus.NEW);
			organization.setName(m_etShopName.getText().toString());
			organization.setApplicantId(AppApplication.getInstance().getCenters()
					.getPreferenceCenter().getUserInfoFromSharePre().getId());
		Business business = new Business();
		if (isCompany) {
			organization.setCategory(OrganizationCategory.EFamily_Business_Company);
			business.setBusinessLicPic(result.get(0));
		} else {
			organization.setCategory(OrganizationCategory.EFamily_Business_Person);
		}
		business.setFullname(m_etShopName.getText().toString());
		business.setDescription(m_etShopDesc.getText().toString());
		business.setServiceTel(m_etServiceTel.getText().toString());
		business.setAddress(m_etShopAddress.getText().toString());
		business.setContectPeople(m_etContactName.getText().toString());
		business.setTel(m_etContactTel.getText().toString());
		organization.setBusiness(business);
		return GsonUtil.toJson(organization);
	}
	/**
	 * The popup sits at the bottom of the screen and is focusable and outside-touchable. Each
	 * button dismisses it after starting its action.
	 */
	protected void showPhotoSelectPopupwindow(){
		View bottomView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_photo_selection, null);
		Button m_btnSelectByAlbum = (Button) bottomView
				.findViewById(R.id.btn_select_by_album);
		Button m_btnSelectByCamera = (Button) bottomView
				.findViewById(R.id.btn_select_by_camera);
		Button m_btnCancel = (Button) bottomView.findViewById(R.id.btn_cancel);
		final PopupWindow popupWindow = new PopupWindow(bottomView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		m_btnSelectByAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromAlbum();
				popupWindow.dismiss();
			}
		});
		m_btnSelectByCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromCamera();
				popupWindow.dismiss();
			}
		});
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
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
	 * Picks any image type, and the result comes back under REQUEST_CODE_PICK_IMAGE to
	 * setImageFromAblum.
	 */
	protected void getImageFromAlbum() {

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType(TYPE_IMAGE);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Names the output file by the current timestamp under getPhotoPath. If building it throws,
	 * the exception is swallowed, the camera starts without EXTRA_OUTPUT and m_picFile keeps its
	 * previous value.
	 */
	protected void getImageFromCamera() {

		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmss");
			String sFilePath = getPhotoPath() + "/"
					+ dateFormat.format(new Date()) + ".jpg";
			m_picFile = Uri.fromFile(new File(sFilePath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, m_picFile);
		} catch (Exception e) {
		}
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}
	
	/**
	 * The path is resolved in order: the media-store path of the returned URI, then that URI's own
	 * path, then the camera output m_picFile. If none resolves, no slot or thumbnail changes.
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
        if (filePath == null && m_picFile != null) {
                filePath = m_picFile.getPath();
        }
        if (filePath != null) {
        	if(m_currentImageView == m_ivBack){
        		m_backPath = filePath;
        	}else if(m_currentImageView == m_ivCompany){
        		m_companyPath = filePath;
        	}else{
        		m_frontPath = filePath;
        	}
    		// The thumbnail is decoded for a 100x100 target, while the full-size path is kept for
    		// the later upload.
    		m_currentImageView.setImageBitmap(decodeSampledBitmapFromResource(filePath, 100, 100));
            
        }
        
	}
	
   
	protected void setImageFromAblum(Intent data) {
		Uri uri = data.getData();  
	    getBitmapFromUri(uri);  
	}
	
	/**
	 * Reads the DATA column through a managed query, and falls back to the path of a file: URI. If
	 * neither gives a path it returns without touching any slot or image.
	 */
	private void getBitmapFromUri(Uri uri) {

		String[] proj = { MediaColumns.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		String path = null;
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0) {
				path = cursor.getString(column_index);
			}
		}
		if (path == null && "file".equals(uri.getScheme())) {
			path = uri.getPath();
		}
		if (path == null) {
			return;
		}
		if(m_currentImageView == m_ivBack){
    		m_backPath = path;
    	}else if(m_currentImageView == m_ivCompany){
    		m_companyPath = path;
    	}else{
    		m_frontPath = path;
    	}
		m_currentImageView.setImageBitmap(decodeSampledBitmapFromResource(path, 100, 100));
	}
	/**
	 * Decodes in two passes, bounds first and then the pixels at the computed sample size, so the
	 * full-size bitmap is never held in memory.
	 */
	private Bitmap decodeSampledBitmapFromResource(String path,int reqWidth, int reqHeight) {

	     // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
	     final BitmapFactory.Options options = new BitmapFactory.Options();
	     options.inJustDecodeBounds = true;
	     BitmapFactory.decodeFile(path, options);
	     // 调用上面定义的方法计算inSampleSize值
	     options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	     // 使用获取到的inSampleSize值再次解析图片
	     options.inJustDecodeBounds = false;
	     Bitmap bitmap = BitmapFactory.decodeFile(path, options);
	     return bitmap;
	}
   private int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
	     // 源图片的高度和宽度
	     final int height = options.outHeight;
	     final int width = options.outWidth;
	     int inSampleSize = 1;
	     // For example, a 4000x3000 source with a 100x100 target gives heightRatio 30 and
	     // widthRatio 40, so 30. A 150x120 source gives round(1.2)=1 and round(1.5)=2, so 1. A
	     // source already within the target keeps 1.
	     if (height > reqHeight || width > reqWidth) {
	         // 计算出实际宽高和目标宽高的比率
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	       // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
	       // 一定都会大于等于目标的宽和高。
	       inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	 }

	/**
	 * Any exception from the query, the column lookup or the cursor read is swallowed and yields
	 * null, which setImageFromCameia treats as a cue to fall back.
	 */
	private String getRealPathFromURI(Uri contentUri) {

		String filePath = null;
		try {
			String[] proj = { MediaColumns.DATA };
			Cursor cursor = getActivity().managedQuery(contentUri, proj, null,
					null, null);
			if (cursor == null) {
				filePath = null;
			} else {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
			}

		} catch (Exception e) {
		}

		return filePath;

	}
	
	/**
	 * Builds the external storage directory plus PHOTO_PATH and creates it when missing. When
	 * storage is neither mounted nor shared it returns an empty string.
	 */
	private String getPhotoPath() {
	    String sPath = "";
	    String sMode = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(sMode) || Environment.MEDIA_SHARED.equals(sMode)) {
	      sPath = Environment.getExternalStorageDirectory().getPath() + '/'
	          + PHOTO_PATH;
	      File destDir = new File(sPath);
	      if (!destDir.exists()) {
	        destDir.mkdirs();
	      }
	    }

	    return sPath;
	  }
}
