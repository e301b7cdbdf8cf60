/*
 * Runs a repair request screen that loads the user's saved addresses and the repair category tree
 * from remote services, pre-fills contact fields, and lets the user attach photos from the gallery
 * or camera. Submitting first uploads every photo through a masked task, then posts a repair
 * record built from the form fields and the returned pictures. Picking a property phone number
 * instead dials it and posts the same record without categories or pictures. The asynchronous
 * callbacks fill shared fields (addresses, m_village, the category lists, m_photoPaths) that the
 * click handlers read later. As a result, the address and category pickers only work once their
 * responses have arrived, and some address results close or redirect the screen before the form is
 * used.
 */
package com.pelretor.homeLife.modules.property;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Category;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.RepairInfo;
import com.pelretor.homeLife.data.RepairInfoStatus;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.UserAddressType;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.datareturn.CategoryReturn;
import com.pelretor.homeLife.datareturn.RepairInfoReturn;
import com.pelretor.homeLife.datareturn.UserAddressListReturn;
import com.pelretor.homeLife.modules.address.AddressAddActivity;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.cyrarex.AppTaskBase;
import com.pelretor.homeLife.cyrarex.TaskProgressViewerByMask;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.ImageUtils;
import com.pelretor.util.OkHttpClientManager;
import com.pelretor.util.UploadUtil;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.pickerview.OptionsPickerView;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * Function: 报修申请activity
 */
public class RepairApplyActivity extends NormalActivityBase<AppPatternLayoutInfo> implements OnClickListener {
	/**
	 * Sub-folder under external storage where camera shots are written; getPhotoPath creates it on
	 * demand.
	 */
	public static final String PHOTO_PATH = "efamily/photo";
	private static final String TYPE_IMAGE = "image/*";
	/**
	 * Request codes for the two image sources; the result handler registered in the constructor
	 * branches on them.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
	/**
	 * Response code that both submit paths (form upload and phone call) treat as a successful
	 * post.
	 */
	private static final int SUBMIT_SUCCESS = 1;
	/**
	 * Flat category list from the server; the parent and child lists below are derived from it on
	 * each response.
	 */
	private List<Category> m_allCategory;
	private ArrayList<Category> m_parentCategory;
	/**
	 * Index-aligned with m_parentCategory: entry i holds the sorted children of parent i, and the
	 * list may be empty. The picker listener relies on this alignment.
	 */
	private ArrayList<ArrayList<Category>> m_childrenCategory;
	private Category m_selectParentCate;
	/**
	 * Set only by the picker listener; stays null when the chosen parent has no children.
	 */
	private Category m_selectChildCate;

	private String m_token;
	private EditText m_etRepairWhat;
	private EditText m_etName;
	private EditText m_etPhone;
	private User m_user;
	private TextView m_etAddress;
	/**
	 * Village addresses appended by initAddressData; the add-address result handler clears it
	 * before reloading so entries are not duplicated.
	 */
	private List<VillageAddress> m_addressList;
	/**
	 * Kept user addresses after filtering in initUserAddress; null until the first successful
	 * response, which isHaveAddress checks.
	 */
	private List<UserAddress> mUserAddresses;
	/**
	 * Same order as the entries of m_address except its trailing add-new entry, so a dialog index
	 * maps straight to an address.
	 */
	private List<UserAddress> m_displayUserAddresses;
	private String[] m_address;
	private GridView m_photos;
	private PhotoAdapter m_photoAdapter;
	/**
	 * Local file paths of the attached photos; the adapter shows one cell per path plus a trailing
	 * add cell.
	 */
	private List<String> m_photoPaths;

	private TextView m_tvSelectedItem;
	private PopupWindow m_popItems;
	private OptionsPickerView<Category> mPickerView;
	private TextView m_tvPropertyPhone;

	/**
	 * Village of the chosen address. getRepairInfoJson and showCallDialog read its id, name and
	 * phone list.
	 */
	private Village m_village;
	/**
	 * Output URI handed to the camera, kept so setImageFromCameia can fall back to it when the
	 * returned intent has no usable URI.
	 */
	private Uri m_picFile;
	private String villageName;// 当前选中小区的名称,用于地址排序
	private boolean isClick;
	/**
	 * Id returned by the address-add screen. On the first load it is null, so no address matches
	 * it and none of the redirect branches in initUserAddress fire.
	 */
	private String userAddressId;

	/**
	 * Reads the current village name, user and token from stored preferences and binds the form
	 * views. The name field gets the real name, or the nickname when the real name is empty.
	 */
	protected void initView() {
		villageName = AppApplication.getInstance().getCenters().getPreferenceCenter()
				.getCurrentVillageInfoFromSharePre().getName();
		m_user = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre();
		m_token = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
		m_etName = (EditText) findViewById(R.id.et_repair_user);
		if (m_user != null && !TextUtils.isEmpty(m_user.getUserProfile().getRealname())) {
			m_etName.setText(m_user.getUserProfile().getRealname());
		} else if (m_user != null) {
			m_etName.setText(m_user.getUserProfile().getNickname());
		}

		// Starts empty here; initAddressData only appends to it.
		m_addressList = new ArrayList<VillageAddress>();

		m_etPhone = (EditText) findViewById(R.id.et_repair_phone);
		m_etRepairWhat = (EditText) findViewById(R.id.et_repair_what);
		m_etAddress = (TextView) findViewById(R.id.tv_repair_address);
		m_photos = (GridView) findViewById(R.id.gridview_repair);
		m_tvSelectedItem = (TextView) findViewById(R.id.tv_leftmenu_selected);
		m_tvPropertyPhone = (TextView) findViewById(R.id.tv_repair_property_phone);
		if (m_user != null) {
			m_etPhone.setText(m_user.getMobile());
		}
		m_photoPaths = new ArrayList<String>();

		m_parentCategory = new ArrayList<Category>();
		m_allCategory = new ArrayList<Category>();
		m_childrenCategory = new ArrayList<ArrayList<Category>>();
		// The adapter reads m_photoPaths for its count, so the list is created before the adapter
		// is attached.
		m_photoAdapter = new PhotoAdapter();
		m_photos.setAdapter(m_photoAdapter);
	}

	/**
	 * Posts a filter for repair-type categories, splits the response into parents and per-parent
	 * children, and sorts both by their sort field before building the picker. Example: parents A
	 * (sort 2) and B (sort 1) become [B, A], and child list 0 then holds B's children. On error
	 * nothing is built, so mPickerView stays null and the category row click does nothing.
	 */
	private void initCategory() {
		OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/category/search?sort=sort+",
				"{\"type\":\"EFamily_Repair\"}",
				new OkHttpClientManager.ResultCallback<CategoryReturn>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(CategoryReturn response) {
						m_allCategory = response.getCategoryList();
						// 分离一级类型
						for (Category category : m_allCategory) {
							// A parent has no parent object; children are matched later by
							// comparing their parentId string with a parent's id.
							if (category.getParent() == null) {
								m_parentCategory.add(category);
							}
						}
						Collections.sort(m_parentCategory, new Comparator<Category>() {
							@Override
							public int compare(Category lhs, Category rhs) {
								return lhs.getSort() - rhs.getSort();
							}
						});

						// Adds exactly one list per parent, even an empty one, so
						// m_childrenCategory stays aligned with m_parentCategory by index.
						for (int i = 0; i < m_parentCategory.size(); i++) {
							ArrayList<Category> list = new ArrayList<Category>();
							m_childrenCategory.add(list);
							for (int j = 0; j < m_allCategory.size(); j++) {
								if (m_parentCategory.get(i).getId().equals(m_allCategory.get(j).getParentId())) {
									list.add(m_allCategory.get(j));
								}
							}
						}
						for (ArrayList<Category> i : m_childrenCategory) {
							Collections.sort(i, new Comparator<Category>() {
								@Override
								public int compare(Category lhs, Category rhs) {
									return lhs.getSort() - rhs.getSort();
								}
							});
						}

						// The picker exists only from here on; the category-row click checks
						// mPickerView for null until then.
						initOptionsPickerView();
					}
				});
	}

	/**
	 * Builds a linked two-level, non-cyclic picker over the parent and child lists, starting at
	 * the first parent and its first child.
	 */
	private void initOptionsPickerView() {
		mPickerView = new OptionsPickerView<Category>(getActivity());
		mPickerView.setPicker(m_parentCategory, m_childrenCategory, true);
		mPickerView.setCancelable(true);
		mPickerView.setCyclic(false);
		mPickerView.setSelectOptions(0, 0);
		mPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 indexes the parent and option2 the child. A parent with no children
				// yields a label with only its name; otherwise the label is "Parent - Child". A
				// non-empty label is what the submit check accepts as a chosen category.
				ArrayList<Category> children = m_childrenCategory.get(options1);
				m_selectChildCate = children.isEmpty() ? null : children.get(option2);
				m_selectParentCate = m_parentCategory.get(options1);
				m_tvSelectedItem.setText(m_selectChildCate == null ? m_selectParentCate.getName()
						: m_selectParentCate.getName() + " - " + m_selectChildCate.getName());
			}
		});
	}

	/**
	 * Registers lifecycle listeners with the activity base class; nothing below runs until the
	 * layout has been applied or the matching event fires.
	 */
	public RepairApplyActivity() {
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
				// The address request starts first with isCurrent true, so addresses in the
				// current village are moved to the front; views and categories are set up while it
				// is in flight.
				initUserAddress(true);
				initView();
				initCategory();// 初始化二级分类
			}
		});
		forResume().add(this, new ActivityCommonEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				// Analytics page and duration tracking, paired with the onPageEnd/onPause calls in
				// the pause listener.
				MobclickAgent.onPageStart(getClass().getName()); // 统计页面
				MobclickAgent.onResume(RepairApplyActivity.this);// 统计时长
			}
		});
		forPause().add(this, new ActivityCommonEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, EventArgs args) {
				MobclickAgent.onPageEnd(getClass().getName());
				MobclickAgent.onPause(RepairApplyActivity.this);
			}
		});
		// 通过相册或拍照选照片的回调方法
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null, Activity.RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {

				if (requestCode == REQUEST_CODE_PICK_IMAGE) {
					setImageFromAblum(data);
				} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
					setImageFromCameia(data);
				}
			}
		});
		// 添加报修地址返回的回调方法
		registerResultHandler(this, new ActivityResultHandlerListenerBase(33804, Activity.RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity, int requestCode, int resultCode, Intent data) {
				
				if (mUserAddresses != null && mUserAddresses.size() > 0) {
					mUserAddresses.clear();
				}
				if (m_addressList != null && m_addressList.size() > 0) {
					m_addressList.clear();
				}
				userAddressId = data.getStringExtra("userAddressId");
				initUserAddress(false);
			}
		});
	}

	// 获取地址列表
	protected void initUserAddress(final boolean isCurrent) {
		OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/userAddress/get" + String.format("?token=%s",
				AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre()), "{}",
				new OkHttpClientManager.ResultCallback<UserAddressListReturn>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(final UserAddressListReturn response) {
						if (response.getCode() == 1) {
							mUserAddresses = new ArrayList<UserAddress>();
							if (response.getUserAddressList() != null && response.getUserAddressList().size() > 0) {
								for (UserAddress userAddress : response.getUserAddressList()) {
									if (userAddress.getType() == UserAddressType.AUTH) {
										// Only AUTH addresses without a property company name are
										// kept; VILLAGE and other types never enter the list.
										if (userAddress.getVillage().getPropertyCompanyName() == null) {
											mUserAddresses.add(userAddress);
										}
										if (userAddress.getId().equals(userAddressId)) {
											if (userAddress.getVillage().getPropertyCompanyName() != null) {
												// A newly added AUTH address under this one company
												// name leads away from this screen.
												if ("沙田物业".equals(userAddress.getVillage().getPropertyCompanyName())) {
													// With no token, the login screen opens and the loop
													// stops. With a token, a confirm dialog opens;
													// confirming starts NewRepairApplyActivity and
													// cancelling closes the dialog, and both paths then
													// finish this screen.
													if (TextUtils.isEmpty(AppApplication.getInstance().getCenters()
															.getPreferenceCenter().getUserTokenFromSharePre())) {
														LoginActivity.launchMe(RepairApplyActivity.this, null, null);
														return;
													} else {
														Behaviors.confirmMessage(RepairApplyActivity.this,
																"是否进入沙田物业报修?", null,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,
																			int which) {
																		startActivity(new Intent(RepairApplyActivity.this,
																				NewRepairApplyActivity.class));
																		finish();
																	}
																}, new DialogInterface.OnCancelListener() {
																	@Override
																	public void onCancel(DialogInterface dialog) {
																		dialog.dismiss();
																		finish();
																	}
																});
														return;
													}
												}
											}
										}
									} else if (userAddress.getType() == UserAddressType.VILLAGE) {
										final Village m_currentVillage = userAddress.getVillage();
										// A newly added VILLAGE address offers no form: choosing a
										// phone name dials it and closes the screen. After the
										// dialog is shown, the loop continues.
										if (userAddress.getId().equals(userAddressId)) {// 如果等于当前选中的地址列表
											if (m_currentVillage.getTelInfoList() != null
													&& m_currentVillage.getTelInfoList().size() != 0) {
												String[] telNames = new String[m_currentVillage.getTelInfoList().size()];
												for (int i = 0; i < m_currentVillage.getTelInfoList().size(); i++) {
													telNames[i] = m_currentVillage.getTelInfoList().get(i).getName();
												}
												new AlertDialog.Builder(RepairApplyActivity.this)
														.setItems(telNames, new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																Behaviors.callPhone(RepairApplyActivity.this,
																		m_currentVillage.getTelInfoList().get(which)
																				.getTel());
																finish();
															}
														}).show();
											} else {
												Behaviors.toastMessage(getApplicationContext(), "暂无物业电话", null);
												finish();
												return;
											}
										}
									} else {
										if (userAddress.getId().equals(userAddressId)) {
											Behaviors.toastMessage(getApplicationContext(), "你所添加的小区暂不支持本功能", null);
											finish();
											return;
										}
									}
								}
								// Stable partition by village name. Example: [X in another
								// village, Y and Z in the current one] becomes [Y, Z, X]. This
								// only happens on the first load, when isCurrent is true.
								if (isHaveAddress()) {
									if (isCurrent) {
										List<UserAddress> mAuserAddresses = new ArrayList<UserAddress>();
										List<UserAddress> mBuserAddresses = new ArrayList<UserAddress>();
										for (UserAddress address : mUserAddresses) {
											if (address.getVillage().getName().equals(villageName)) {
												mAuserAddresses.add(address);
											} else {
												mBuserAddresses.add(address);
											}
										}
										mUserAddresses.clear();
										mUserAddresses.addAll(mAuserAddresses);
										mUserAddresses.addAll(mBuserAddresses);
									}
									// The first kept address becomes the default; its contact
									// phone and person overwrite the values pre-filled from the
									// user profile.
									UserAddress userAddress = mUserAddresses.get(0);
									m_village = userAddress.getVillage();
									m_tvPropertyPhone.setText(m_village.getName());
									m_etPhone.setText(userAddress.getContactTel());
									m_etName.setText(userAddress.getContactPeople());
									initAddressData();
								}
							}
						}
					}
				});
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_repair_apply;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_repair_apply;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		// Adds a history entry to the right of the title bar; the click listener is set on the
		// container layout rather than on the returned text view.
		return new AppPatternLayoutInfo() {
			@Override
			public View createRightNavigation(FrameLayout layout) {
				TextView ret = (TextView) getInflater().inflate(R.layout.text_history_query, layout, false);
				layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						RepairHistoryActivity.launchMe(RepairApplyActivity.this, null, false);
					}
				});
				return ret;

			}
		};
	}

	/**
	 * 
	 * @param fromActivity
	 *            parent activity
	 * @param requestCode
	 *            request code set to parent activity to fetch return data
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode) {
		// Starts the screen for a result and uses 33500 as the request code when none is given.
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, RepairApplyActivity.class);

		fromActivity.startActivityForResult(intent, requestCode == null ? 33500 : requestCode);
	}

	/**
	 * Dims the whole window while the photo popup is shown; setScreenBgLight restores it when the
	 * popup is dismissed.
	 */
	private void setScreenBgDarken() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		lp.dimAmount = 0.5f;// 0.0-1.0
		getWindow().setAttributes(lp);
	}

	private void setScreenBgLight() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;// 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 通过相册获取图片
	 * 
	 */
	protected void getImageFromAlbum() {
		// Opens an image picker; the result arrives with REQUEST_CODE_PICK_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(TYPE_IMAGE);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 通过拍照
	 */
	protected void getImageFromCamera() {
		// 直接通过相机获取拍摄的图片文件
		Intent intent = new Intent();
		// Builds a timestamped JPEG path under the photo folder and passes it as EXTRA_OUTPUT. If
		// storage is unavailable, getPhotoPath returns "", so the path starts directly with "/".
		// Any exception here still launches the camera, just without an output URI.
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// 根据时间构造图片名称
			SimpleDateFormat DF = new SimpleDateFormat("yyyyMMddhhmmss");
			String sFilePath = getPhotoPath() + "/" + DF.format(new Date()) + ".jpg";

			m_picFile = Uri.fromFile(new File(sFilePath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, m_picFile);

		} catch (Exception e) {
		}
		// 开启一个带有返回值的Activity，请求码为REQUEST_CODE_CAPTURE_CAMEIA
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	/**
	 * 通过相机拍下照片后的回调方法
	 * 
	 * @param data
	 */
	protected void setImageFromCameia(Intent data) {
		// Tries three sources in order: the returned URI resolved through MediaStore, then that
		// URI's raw path, then the path of the URI set up in getImageFromCamera. A photo is added
		// only if one of them yields a path.
		String filePath = null;
		if (data != null) {
			// 获取用户选择文件的URI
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
			// Corrects rotation before the path is stored, so later thumbnails and uploads read
			// the fixed file.
			ImageUtils.ChkPictureDegree(filePath);// 如果是横拍图片中的角度处理
			m_photoPaths.add(filePath);
			m_photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从相册中选取图片后的回调方法
	 * 
	 * @param data
	 */
	protected void setImageFromAblum(Intent data) {
		// A URI with an authority (a content URI) is resolved through MediaStore; one without an
		// authority is treated as a direct file path.
		Uri uri = data.getData();

		if (!TextUtils.isEmpty(uri.getAuthority())) {
			getBitmapFromUri(uri);
		} else {
			String path = uri.getPath();
			ImageUtils.ChkPictureDegree(path);// 如果是横拍图片中的角度处理
			m_photoPaths.add(path);
			m_photoAdapter.notifyDataSetChanged();
		}
	}

	private void getBitmapFromUri(Uri uri) {

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// When no row or no data column is found, a toast is shown and nothing is added.
		if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			return;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		ImageUtils.ChkPictureDegree(path);// 如果是横拍图片中的角度处理
		m_photoPaths.add(path);
		m_photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes at the sampling
	 * factor computed from them.
	 */
	private Bitmap decodeSampledBitmapFromResource(String res, int reqWidth, int reqHeight) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(res, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(res, options);
		return bm;
	}

	/**
	 * Example with 1600x1200 pixels and a 200x200 target: the ratios are 8 and 6, and 6 is
	 * returned. The decoder then uses a power of two at or below it, so 4 is applied. An image
	 * within the target in both dimensions keeps 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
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
	 * Returns null when there is no cursor or the query throws, letting the caller fall back to
	 * the raw URI path.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String result = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
			if (cursor == null) {
				result = null;
			} else {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 获取拍照图片的保存目录(不存在则创建)，并返回路径
	 */
	private String getPhotoPath() {
		// Returns an empty string unless external storage is mounted or shared; the folder is
		// created when missing.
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

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view.
		switch (v.getId()) {
			case R.id.btn_submit:
				// Checks run in order (address, name, phone, then category label), and the first
				// empty one shows a toast and stops.
				if (!isClick) {
					if (TextUtils.isEmpty(m_etAddress.getText().toString())) {
						Behaviors.toastMessage(getApplicationContext(), "请添加报修地址", null);
					} else if (TextUtils.isEmpty(m_etName.getText().toString())) {
						Behaviors.toastMessage(getApplicationContext(), "请添加联系用户", null);
					} else if (TextUtils.isEmpty(m_etPhone.getText().toString())) {
						Behaviors.toastMessage(getApplicationContext(), "请添加联系电话", null);
					} else {
						if (!TextUtils.isEmpty(m_tvSelectedItem.getText().toString())) {
							new UpLoadTask().execute();
						} else {
							Behaviors.toastMessage(getApplicationContext(), "请选择报修选项", null);
						}
					}
				}
				break;
			case R.id.btn_repair_call:
				showCallDialog();
				break;
			case R.id.rl_property_select_item:
				if (m_parentCategory != null && mPickerView != null) {
					mPickerView.show();
				}
				break;
			case R.id.rl_address:
				// Shows the existing-address list only when both address lists are non-empty;
				// otherwise offers to add a new address.
				if (isHaveAddress() && m_addressList.size() > 0) {
					showSelectAddressDialog();
				} else {
					doSelectAddressDialog();
				}
				break;
			case R.id.iv_repair_user:
				m_etName.setText("");
				break;
			case R.id.iv_repair_phone:
				m_etPhone.setText("");
			default:
				break;
		}

	}

	/**
	 * Opens the address-add screen with code 33804, whose result handler reloads the addresses.
	 */
	private void doSelectAddressDialog() {
		new AlertDialog.Builder(this).setMessage("暂无地址,是否前去设置?").setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(RepairApplyActivity.this, AddressAddActivity.class);
						intent.putExtra("FormType", "fromRepair");
						startActivityForResult(intent, 33804);
					}
				}).show();
	}

	/**
	 * Keeps only addresses that have both a village and a village address. Each is labelled as
	 * village, building and room. Example: two valid addresses give m_address of length 3, with
	 * index 2 being the add-new entry. The field text is set only when at least one address is
	 * valid.
	 */
	private void initAddressData() {
		List<String> address = new ArrayList<String>();
		m_displayUserAddresses = new ArrayList<>();
		for (UserAddress userAddress : mUserAddresses) {
			if (userAddress.getVillageAddress() != null && userAddress.getVillage() != null) {
				address.add(userAddress.getVillage().getName() + " " + userAddress.getVillageAddress().getBuilding()
						+ " " + userAddress.getVillageAddress().getRoom());
				m_addressList.add(userAddress.getVillageAddress());
				m_displayUserAddresses.add(userAddress);
			}
		}
		m_address = new String[address.size() + 1];
		for (int i = 0; i < address.size(); i++) {
			m_address[i] = address.get(i);
		}
		m_address[m_address.length - 1] = "是否设置新的物业报修地址";
		if (m_addressList.size() > 0)
			m_etAddress.setText(m_address[0]);
	}
	
	/**
	 * 选择已有地址
	 */
	private void showSelectAddressDialog() {

		// Index which maps straight into m_displayUserAddresses; the last index opens the
		// address-add screen instead.
		new AlertDialog.Builder(this).setItems(m_address, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == m_address.length - 1) {
					Intent intent = new Intent(RepairApplyActivity.this, AddressAddActivity.class);
					intent.putExtra("FormType", "fromRepair");
					startActivityForResult(intent, 33804);
				} else {
					UserAddress selected = m_displayUserAddresses.get(which);
					m_village = selected.getVillage();
					m_etAddress.setText(m_address[which]);
					m_tvPropertyPhone.setText(m_village.getName());
					m_etPhone.setText(selected.getContactTel());
					m_etName.setText(selected.getContactPeople());
				}
			}
		}).show();
		
	}

	private boolean isHaveAddress() {
		if (mUserAddresses != null && mUserAddresses.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Serialises the form into a new RepairInfo. It needs m_user and m_village to be set. When
	 * isPhone is true the categories stay unset; the phone path also passes null pictures.
	 */
	private String getRepairInfoJson(List<Pic> pics, boolean isPhone) {
		RepairInfo repairInfo = new RepairInfo();
		repairInfo.setAddress(m_etAddress.getText().toString());
		repairInfo.setContent(m_etRepairWhat.getText().toString());
		repairInfo.setUserId(m_user.getId());
		repairInfo.setVillageId(m_village.getId());
		repairInfo.setTel(m_etPhone.getText().toString());
		if(!isPhone){
			repairInfo.setCategory(m_selectParentCate);
			repairInfo.setSubCategory(m_selectChildCate);
		}
		repairInfo.setUserPics(pics);
		repairInfo.setVillageName(m_village.getName());
		repairInfo.setStatus(RepairInfoStatus.New);
		repairInfo.setContactPeople(m_etName.getText().toString());
		return GsonUtil.toJson(repairInfo);

	}

	// 上传图片
	private List<Pic> doUpLoad() throws Exception {
		// Shrinks each photo to a 200x200 copy and uploads it as a multipart form, parsing each
		// reply into a Pic. The result keeps the order of m_photoPaths, and any exception ends the
		// loop and propagates to the task.
		List<Pic> pics = new ArrayList<Pic>();
		for (String path : m_photoPaths) {
			File file = ImageUtils.saveShrunkCopy(getApplicationContext(), path, 200, 200);
			Map<String, String> textMap = new HashMap<String, String>();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			textMap.put("description", "{title:" + file.getName() + ",introduction:" + "}");
			Map<String, Object> fileMap = new HashMap<String, Object>();
			paramMap.clear();
			paramMap.put("filepath", file.getAbsolutePath());
			paramMap.put("filename", file.getName());
			fileMap.put("file", paramMap);
			String ret = UploadUtil.formUpload("http://service.example/efamilySvc/gwn/pic", textMap, fileMap);
			Pic pic = GsonUtil.fromJson(ret, Pic.class);
			pics.add(pic);
		}
		return pics;
	}

	/**
	 * doExecute uploads the photos under a loading mask; onExecuteOk then posts the repair record
	 * with the uploaded pictures.
	 */
	private class UpLoadTask extends AppTaskBase<Void, List<Pic>> {

		protected UpLoadTask() {
			super(RepairApplyActivity.this, new TaskProgressViewerByMask(R.string.text_common_loading));
		}

		@Override
		protected List<Pic> doExecute() throws Exception {
			List<Pic> pics = new ArrayList<Pic>();
			// With no photos, nothing is uploaded and the record is posted with an empty picture
			// list.
			if (m_photoPaths.size() > 0) {
				pics = doUpLoad();
			}
			return pics;
		}

		@Override
		protected void onExecuteOk(List<Pic> result) {
			String json = getRepairInfoJson(result, false);
			OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/repairInfo"
					+ String.format("?token=%s", m_token), json,
					new OkHttpClientManager.ResultCallback<RepairInfoReturn>() {

						@Override
						public void onError(Request request, Exception e) {

						}

						@Override
						public void onResponse(RepairInfoReturn response) {
							// On success, opens the success screen with the returned record and
							// closes this one; any other code only shows a toast.
							if (response.getCode() == SUBMIT_SUCCESS) {
								ProSuccessActivity.launchMe(getActivity(), null, response.getRepairInfo());
								getActivity().finish();
							} else {
								Behaviors.toastMessage(getApplicationContext(), "提交失败", null);
							}

						}

					});
		}
	}

	protected void dismissPopupWindow() {
		if (m_popItems != null) {
			m_popItems.dismiss();
			m_popItems = null;
		}
	}

	/**
	 * Reports one cell per photo plus an add cell. Example: two photos fill positions 0 and 1 with
	 * thumbnails, and position 2 is the add button.
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 多写一个按钮
			return m_photoPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return m_photoPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(RepairApplyActivity.this, R.layout.grid_view_item, null);
				viewHolder = new ViewHolder();
				viewHolder.photo = ((ImageView) convertView.findViewById(R.id.iv_repair_gridview_item));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Recycled views may come from a photo cell, so the long-click listener is cleared
			// here and both listeners are reset on every bind.
			if (position == m_photoPaths.size()) {
				viewHolder.photo.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_photos));
				final ViewHolder holder = viewHolder;
				viewHolder.photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPhotoSelectPopupwindow();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(holder.photo.getWindowToken(), 0);
					}
				});
				viewHolder.photo.setOnLongClickListener(null);
			} else {
				// Decodes a 200x200-bounded thumbnail each time the cell is bound.
				viewHolder.photo.setImageBitmap(decodeSampledBitmapFromResource(m_photoPaths.get(position), 200, 200));
				viewHolder.photo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoActivity.launchMe(RepairApplyActivity.this, null, m_photoPaths.get(position));
					}
				});
				viewHolder.photo.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showDeletePhotoDialog(position);
						return true;
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			ImageView photo;
		}

	}

	/**
	 * Needs a chosen address, because m_village supplies the phone list. Choosing a number dials
	 * it and posts a category-less record; on success the screen closes.
	 */
	private void showCallDialog() {
		MobclickAgent.onEvent(this,"CallPhone");
		if (m_village == null) {
			Behaviors.toastMessage(getApplicationContext(), "请添加报修地址", null);
		} else if (m_village.getTelInfoList() != null && m_village.getTelInfoList().size() != 0) {
			String[] telNames = new String[m_village.getTelInfoList().size()];
			for (int i = 0; i < m_village.getTelInfoList().size(); i++) {
				telNames[i] = m_village.getTelInfoList().get(i).getName();
			}
			new AlertDialog.Builder(RepairApplyActivity.this).setItems(telNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Behaviors.callPhone(RepairApplyActivity.this, m_village.getTelInfoList().get(which).getTel());
							String json = getRepairInfoJson(null, true);
							OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/repairInfo"
									+ String.format("?token=%s", m_token), json,
									new OkHttpClientManager.ResultCallback<RepairInfoReturn>() {

										@Override
										public void onError(Request request, Exception e) {

										}

										@Override
										public void onResponse(RepairInfoReturn response) {
											if (response.getCode() == SUBMIT_SUCCESS)
												getActivity().finish();
											else {
												Behaviors.toastMessage(getApplicationContext(), "提交失败", null);
											}

										}

									});
						}
					}).show();
		} else {
			Behaviors.toastMessage(getApplicationContext(), "暂无物业电话", null);
		}
	}
	
	private void showCallAlertDialog() {
		// Cannot be dismissed by back or an outside touch: confirming opens the phone list, and
		// cancelling closes the screen.
		new AlertDialog.Builder(this).setCancelable(false).setMessage(getResources().getString(R.string.text_alert_call))
				.setPositiveButton(R.string.text_common_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showCallDialog();
					}
				}).setNegativeButton(R.string.text_common_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * 提醒删除图片
	 */
	private void showDeletePhotoDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.text_repair_delete).setPositiveButton(R.string.text_common_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes by the position captured when the cell was bound, then rebinds
						// so later cells shift down.
						m_photoPaths.remove(position);
						m_photoAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.text_common_cancel, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 显示选择照片的popwindow
	 */
	protected void showPhotoSelectPopupwindow() {
		// Darkens the window, then shows the source picker at the bottom at full width and content
		// height.
		setScreenBgDarken();
		View bottomView = LayoutInflater.from(RepairApplyActivity.this)
				.inflate(R.layout.popupwindow_photo_selection, null);
		Button selectByAlbum = (Button) bottomView.findViewById(R.id.btn_select_by_album);
		Button selectByCamera = (Button) bottomView.findViewById(R.id.btn_select_by_camera);
		Button cancel = (Button) bottomView.findViewById(R.id.btn_cancel);
		final PopupWindow popupWindow = new PopupWindow(bottomView, -1, -2);
		selectByAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromAlbum();
				popupWindow.dismiss();
			}
		});
		selectByCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromCamera();
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Any dismissal, whether from a button or an outside touch, restores window brightness.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setScreenBgLight();
			}
		});
		popupWindow.setFocusable(true);
		// Focusable and outside-touchable with a background set, so touches outside the popup
		// close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ll_bg_shape));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
	}
}
