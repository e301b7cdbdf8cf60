/*
 * Runs a form for submitting a property repair request, from loading the data through to posting
 * it. It loads the user's addresses and a two-level repair category list from the server, lets the
 * user pick a category, sub-item, address and appointment time, and lets them attach photos.
 * initView must run first because it allocates the lists that the asynchronous callbacks of
 * initUserAddress and initCategory later fill. Pickers, dialogs and onActivityResult write the
 * shared selection fields (m_village, m_currentUserAddress, m_selectPropertyCate, workTime,
 * m_photoPaths). Submitting reads them: UpLoadTask uploads each photo, then getRepairInfoJson
 * builds the request body that is posted to the server.
 */
package com.pelretor.homeLife.modules.property;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Category;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.RepairInfoExt;
import com.pelretor.homeLife.data.RepairInfoStatus;
import com.pelretor.homeLife.data.RepairInfoType;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserAddress;
import com.pelretor.homeLife.data.UserAddressType;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.datareturn.CategoryReturn;
import com.pelretor.homeLife.datareturn.RepairInfoExtReturn;
import com.pelretor.homeLife.datareturn.UserAddressListReturn;
import com.pelretor.homeLife.modules.address.AddressAddActivity;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.cyrarex.AppTaskBase;
import com.pelretor.homeLife.cyrarex.TaskProgressViewerByMask;
import com.pelretor.util.GsonUtil;
import com.pelretor.util.ImageUtils;
import com.pelretor.util.OkHttpClientManager;
import com.pelretor.util.UploadUtil;
import com.pelretor.util.timedialog.TimePickerDialog;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.pickerview.OptionsPickerView;

/**
 * Acts as the click listener for every clickable row and button wired in initView; onClick
 * dispatches on the view id.
 */
public class NewRepairApplyActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * MIME filter for the album picker, matching any image type.
	 */
	private static final String TYPE_IMAGE = "image/*";
	/**
	 * Request code for the album pick; onActivityResult handles it whatever the result code and
	 * relies on a null Intent to detect cancellation.
	 */
	private final static int REQUEST_CODE_PICK_IMAGE = 0;
	/**
	 * Request code for the camera capture; handled only when the result is RESULT_OK.
	 */
	private final static int REQUEST_CODE_CAPTURE_CAMEIA = 1;

	private ImageView ivMenu,ivSearch;
	private RelativeLayout rlRepairCall,rlPropertyItem,rlPropertySelectItem,rlAddress,rlAppointmentTime;
	private TextView tvRepairProperty,tvRepairSelectItem,tvRepairAddress,tvRepairAppointmentHint,tvLine,tvLine2,btnHistorySearch;
	private EditText etRepairUser,etRepairPhone ,etRepairWhat;
	private Button btnSubmit;
	private ImageView ivRepairUser,ivRepairPhone;

	private GridView m_photos;
	/**
	 * File paths of attached photos, in the order they were added; PhotoAdapter shows one cell per
	 * entry and doUpLoad uploads them in this order.
	 */
	private List<String> m_photoPaths;

	/**
	 * Output Uri handed to the camera in getImageFromCamera; setImageFromCameia falls back to it
	 * when the result Intent carries no usable Uri.
	 */
	private Uri m_picFile;
	// 上传凭证
	private PhotoAdapter m_photoAdapter;
	/**
	 * Directory under the external storage root where camera shots are written.
	 */
	public static final String PHOTO_PATH = "efamily/sPhoto";

	/**
	 * The two pickers exist only after the category response arrives, so onClick checks them for
	 * null before showing them.
	 */
	private OptionsPickerView<Category> mPickerView,mSecondPickerView;
	/**
	 * Current first-level and second-level choices; getRepairInfoJson reads both when building the
	 * request.
	 */
	private Category m_selectPropertyCate,m_secondSelectPropertyCate;
	/**
	 * m_parentCategory holds categories with no parent; m_secondParentCategory holds every child
	 * whose parent is not "公共区域", and is not narrowed by the first-level choice.
	 */
	private ArrayList<Category> m_parentCategory,m_secondParentCategory;
	private List<Category> m_allCategory;
	/**
	 * Addresses kept by initUserAddress; null until the first response, then an empty list if the
	 * server returned none.
	 */
	private List<UserAddress> mUserAddresses;
	/**
	 * Village addresses appended by initAddressData; onActivityResult clears it before a reload so
	 * entries are not duplicated.
	 */
	private List<VillageAddress> m_addressList;
	/**
	 * Parallel to m_address: index i of this list is the address shown as item i in the selection
	 * dialog.
	 */
	private List<UserAddress> m_displayUserAddresses;

	/**
	 * Appointment time in epoch milliseconds, set by the time picker in onClick.
	 */
	private long workTime;
	private String villageName;
	private Village m_village;
	private User m_user;
	private String m_token;
	private String[] m_address;
	/**
	 * Address whose building and room go into a private repair request; it defaults to the first
	 * loaded address and changes in showSelectAddressDialog.
	 */
	private UserAddress m_currentUserAddress;// 用于提交多个用户地址时确定当前的地址

	/**
	 * Id returned by the address-add screen; initUserAddress compares each address id with it to
	 * react to the newly added address.
	 */
	private String userAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and lists are set up before the two network calls start, because their callbacks
		// write into those lists and views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_repair_apply);
		initView();
		// Passing true moves addresses in the current village to the top on this first load.
		initUserAddress(true);
		initCategory();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 33804 is the request code used by both address-add launches; the old address lists are
		// cleared so the reload starts empty.
		if (resultCode== RESULT_OK&&requestCode==33804) {
			if (mUserAddresses!=null&&mUserAddresses.size()>0){
				mUserAddresses.clear();
			}
			if (m_addressList!=null&&m_addressList.size()>0){
				m_addressList.clear();
			}
			userAddressId = data.getStringExtra("userAddressId");
			// Reloads without reordering, so the server's order is kept after an address is added.
			initUserAddress(false);
		}

		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			if(data!=null)
				setImageFromAblum(data);
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
			setImageFromCameia(data);
		}
	}

	private void initView() {
		// The village name, user and token are read once from preferences; the token read here is
		// the one used later for submission.
		villageName = AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getName();
		m_user = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre();
		m_token = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
		btnSubmit = (Button)findViewById(R.id.btn_submit_online);
		btnSubmit.setOnClickListener(this);
		rlRepairCall = (RelativeLayout)findViewById(R.id.btn_repair_call);
		rlRepairCall.setOnClickListener(this);
		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(this);
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		ivSearch.setOnClickListener(this);
		etRepairUser = (EditText)findViewById(R.id.et_repair_user);
		etRepairPhone = (EditText)findViewById(R.id.et_repair_phone);

		ivRepairUser = (ImageView)findViewById(R.id.iv_repair_user);
		ivRepairUser.setOnClickListener(this);
		ivRepairPhone = (ImageView)findViewById(R.id.iv_repair_phone);
		ivRepairPhone.setOnClickListener(this);

		rlPropertyItem = (RelativeLayout)findViewById(R.id.rl_property_item);
		rlPropertyItem.setOnClickListener(this);
		rlPropertySelectItem = (RelativeLayout)findViewById(R.id.rl_property_select_item);
		rlPropertySelectItem.setOnClickListener(this);

		tvRepairProperty = (TextView)findViewById(R.id.tv_repair_property);
		tvRepairSelectItem = (TextView)findViewById(R.id.tv_repair_select_item);
		rlAddress = (RelativeLayout)findViewById(R.id.rl_address);
		rlAddress.setOnClickListener(this);
		tvRepairAddress = (TextView)findViewById(R.id.tv_repair_address);
		rlAppointmentTime = (RelativeLayout)findViewById(R.id.rl_appointment_time);
		rlAppointmentTime.setOnClickListener(this);
		tvRepairAppointmentHint = (TextView)findViewById(R.id.tv_repair_appointment_hint);

		tvLine = (TextView)findViewById(R.id.tv_line);
		tvLine2 = (TextView)findViewById(R.id.tv_line2);

		m_photos = (GridView)findViewById(R.id.gridview_repair);

		etRepairWhat = (EditText)findViewById(R.id.et_repair_what);

		btnHistorySearch = (TextView) findViewById(R.id.btn_history_search);
		btnHistorySearch.setOnClickListener(this);
		if (m_user != null) {
			// Prefills the contact name with the real name, falling back to the nickname when the
			// real name is empty.
			if (!TextUtils.isEmpty(m_user.getUserProfile().getRealname())) etRepairUser.setText(m_user.getUserProfile().getRealname());
			else etRepairUser.setText(m_user.getUserProfile().getNickname());
		}
		if(m_user!=null)
		etRepairPhone.setText(m_user.getMobile());

		// Allocated here so that the asynchronous callbacks never add to a null list.
		m_allCategory = new ArrayList<Category>();
		m_parentCategory = new ArrayList<Category>();
		m_secondParentCategory = new ArrayList<>();
		m_addressList = new ArrayList<>();

		m_photoPaths = new ArrayList<String>();
		m_photoAdapter = new PhotoAdapter();
		m_photos.setAdapter(m_photoAdapter);

	}

	/**
	 * Posts a JSON body {"type":"EFamily_Repair_Ext"} and, on response, splits the returned flat
	 * list into the two picker lists. Errors are ignored, so the pickers stay unbuilt.
	 */
	private void initCategory() {
		final String url = "http://service.example/efamilySvc/gwn/category/search?sort=sort+";
		final String categoryName = "EFamily_Repair_Ext";
		final String body = "{" + "\"type\":" + "\"" + categoryName + "\""
				+ "}";

		OkHttpClientManager.postAsyn(url, body,
				new OkHttpClientManager.ResultCallback<CategoryReturn>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(CategoryReturn response) {
						m_allCategory = response.getCategoryList();
						// Top-level categories are those with a null parent.
						for (Category category:m_allCategory){
							if (category.getParent()==null){
								m_parentCategory.add(category);
							}
						}

						// Ascending by getSort; for example, sorts 3, 1, 2 come out in the order
						// 1, 2, 3.
						Collections.sort(m_parentCategory, new Comparator<Category>() {
							@Override
							public int compare(Category lhs, Category rhs) {
								return lhs.getSort()-rhs.getSort();
							}
						});
						// Children under the "公共区域" parent are dropped; every other child goes
						// into a single second-level list.
						for (Category category:m_allCategory){
							if (category.getParent()!=null){
								if (!category.getParent().getName().equals("公共区域"))
								m_secondParentCategory.add(category);
							}
						}
						Collections.sort(m_secondParentCategory, new Comparator<Category>() {
							@Override
							public int compare(Category lhs, Category rhs) {
								return lhs.getSort()-rhs.getSort();
							}
						});
						// Pickers are built only here, once both lists are filled and sorted.
						initOptionsPickerView();
						initSecondOptionsPickerView();
					}

				});

	}

	/**
	 * Builds the first-level picker. Choosing "公共区域" hides the sub-item row, the address row and
	 * their divider lines, because a public-area request needs no sub-category or room; any other
	 * choice shows them again.
	 */
	private void initOptionsPickerView() {
		mPickerView = new OptionsPickerView<>(this);
		mPickerView.setPicker(m_parentCategory);
		mPickerView.setCancelable(true);

		mPickerView.setCyclic(false);
		//默认选中第一项
		mPickerView.setSelectOptions(0,0);
		mPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 indexes m_parentCategory, the same sorted list the picker was given.
				m_selectPropertyCate = m_parentCategory.get(options1);
				tvRepairProperty.setText(m_selectPropertyCate.getName());
				if ("公共区域".equals(m_selectPropertyCate.getName())) {
					rlPropertySelectItem.setVisibility(View.GONE);
					rlAddress.setVisibility(View.GONE);
					tvLine.setVisibility(View.GONE);
					tvLine2.setVisibility(View.GONE);
				}else{
					rlPropertySelectItem.setVisibility(View.VISIBLE);
					rlAddress.setVisibility(View.VISIBLE);
					tvLine.setVisibility(View.VISIBLE);
					tvLine2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Builds the second-level picker over every non-public child category; a choice stores the
	 * category and shows its name.
	 */
	private void initSecondOptionsPickerView() {
		mSecondPickerView = new OptionsPickerView<>(this);
		mSecondPickerView.setPicker(m_secondParentCategory);
		mSecondPickerView.setCancelable(true);
		mSecondPickerView.setCyclic(false);
		//默认选中第一项
		mSecondPickerView.setSelectOptions(0,0);
		mSecondPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				m_secondSelectPropertyCate = m_secondParentCategory.get(options1);
				tvRepairSelectItem.setText(m_secondSelectPropertyCate.getName());
			}

		});
	}

	/**
	 * True only when a response has set mUserAddresses to a non-empty list.
	 */
	private boolean isHaveAddress() {
		if (mUserAddresses != null && mUserAddresses.size() > 0)
			return true;
		return false;
	}

	/**
	 * Fetches the user's addresses and classifies each one. AUTH addresses of one named property
	 * company are kept. Another AUTH address whose id equals userAddressId sends the user to login
	 * or offers RepairApplyActivity. A matching VILLAGE address shows its phone list. A matching
	 * address of any other type finishes with a toast. On the first load userAddressId is null, so
	 * only the kept AUTH addresses have any effect.
	 */
	protected void initUserAddress(final boolean isCurrent) {
			String url = "http://service.example/efamilySvc/gwn/s/userAddress/get" + String.format("?token=%s",AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre());
			OkHttpClientManager.postAsyn(url, "{}", new OkHttpClientManager.ResultCallback<UserAddressListReturn>() {
				@Override
				public void onError(Request request, Exception e) {
				}

				@Override
				public void onResponse(UserAddressListReturn response) {
					if (response.getCode() == 1){
						mUserAddresses = new ArrayList<>();
						// The list is reset to empty before this early return, so isHaveAddress
						// reports false when the server sends no addresses.
						if (response.getUserAddressList()==null||response.getUserAddressList().size()==0) return;
						for (final UserAddress userAddress:response.getUserAddressList()){
							if (userAddress.getType() == UserAddressType.AUTH){
								if (userAddress.getVillage().getPropertyCompanyName()!= null&&userAddress.getVillage().getPropertyCompanyName().equals("沙田物业")){
									mUserAddresses.add(userAddress);
								}
								else if (userAddress.getId().equals(userAddressId)){
									if (TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre())){
										LoginActivity.launchMe(NewRepairApplyActivity.this,null,null);
										// Returning here skips the rest of the loop and the
										// default-address setup.
										return;
									}
									Behaviors.confirmMessage(NewRepairApplyActivity.this, "是否进入物业呼叫?", null, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											startActivity(new Intent(NewRepairApplyActivity.this,RepairApplyActivity.class));
											finish();
										}
									}, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
											finish();
										}
									});
									// Stops processing: the user either moves to
									// RepairApplyActivity or cancels, and both paths finish this
									// screen.
									return;
								}
							}else if (userAddress.getType() == UserAddressType.VILLAGE){
								final Village m_currentVillage = userAddress.getVillage();
								if (userAddress.getId().equals(userAddressId)){
									// With no phone entries there is nothing to call, so the
									// screen closes.
									if (m_currentVillage.getTelInfoList() == null || m_currentVillage.getTelInfoList().size() == 0) {
										Behaviors.toastMessage(getApplicationContext(), "暂无物业电话", null);
										finish();
										return;
									}
									String[] telNames = new String[m_currentVillage.getTelInfoList().size()];
									for (int i = 0; i < m_currentVillage.getTelInfoList().size(); i++) {
										telNames[i] = m_currentVillage.getTelInfoList().get(i).getName();
									}

									new AlertDialog.Builder(NewRepairApplyActivity.this)
											.setItems(telNames, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// The dialog index maps directly to the village's
													// phone list, because telNames was built in that
													// order.
													Behaviors.callPhone(NewRepairApplyActivity.this, m_currentVillage.getTelInfoList().get(which).getTel());
													finish();
												}
											}).show();
								}else {
									continue;
								}
							}else if (userAddress.getId().equals(userAddressId)){//当前景点不支持本功能
								Behaviors.toastMessage(getApplicationContext(), "你所添加的小区暂不支持本功能", null);
								finish();
								return;
							}
						}//for结束


						// Reordering is a stable partition: with the current village A and
						// addresses [B, A1, C, A2], the result is [A1, A2, B, C].
						if (isHaveAddress()) {
							if (isCurrent){
								//把当前景点的地址移到顶部
								List<UserAddress> mAuserAddresses = new ArrayList<>();
								List<UserAddress> mBuserAddresses = new ArrayList<>();
								for (UserAddress address :mUserAddresses) {
									if (address.getVillage().getName().equals(villageName))
										mAuserAddresses.add(address);
									else {
										mBuserAddresses.add(address);
									}
								}
								mUserAddresses.clear();
								mUserAddresses.addAll(mAuserAddresses);
								mUserAddresses.addAll(mBuserAddresses);
							}

							// The first address becomes the default, and its contact person and
							// phone overwrite the prefilled user values.
							m_currentUserAddress = mUserAddresses.get(0);
							m_village = m_currentUserAddress.getVillage();
							etRepairPhone.setText(m_currentUserAddress.getContactTel());
							etRepairUser.setText(m_currentUserAddress.getContactPeople());
							initAddressData();
						}
						return;
					}

				}
			});
	}

	/**
	 * Builds the labels for the address dialog as "village building room", skipping addresses that
	 * lack a village or village address. m_displayUserAddresses stays index-aligned with
	 * m_address. One extra final label prompts for a new address; for example, two valid addresses
	 * give three items, and index 2 opens the add screen.
	 */
	private void initAddressData() {

		List<String> address = new ArrayList<String>();
		m_displayUserAddresses = new ArrayList<>();
		for (UserAddress userAddress : mUserAddresses) {
			if (userAddress.getVillageAddress() == null || userAddress.getVillage() == null) {
				continue;
			} else {
				address.add(userAddress.getVillage().getName() + " "
						+ userAddress.getVillageAddress().getBuilding() + " " + userAddress.getVillageAddress().getRoom());
				m_addressList.add(userAddress.getVillageAddress());
				m_displayUserAddresses.add(userAddress);
			}
		}
		m_address = new String[address.size() + 1];
		for (int i = 0; i < address.size(); i++) {
			m_address[i] = address.get(i);
		}
		m_address[m_address.length - 1] = "是否设置新的物业报修地址";
		// The first label is shown only if some address was displayable; otherwise the address
		// text stays empty and submission is blocked.
		if (m_addressList.size() > 0)
			tvRepairAddress.setText(m_address[0]);
	}

	/**
	 * Shown when no address is available; confirming opens the add screen under the same request
	 * code that onActivityResult listens for.
	 */
	private void doSelectAddressDialog(){
		new AlertDialog.Builder(this).setMessage("暂无地址,是否前去设置?").setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(NewRepairApplyActivity.this,AddressAddActivity.class);
						intent.putExtra("FormType", "fromRepair");
						startActivityForResult(intent, 33804);
					}
				}).show();
	}
	private void showSelectAddressDialog() {
		new AlertDialog.Builder(this).setItems(m_address, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The last item is the add prompt appended in initAddressData; every other index
				// selects the matching displayable address.
				if (which == m_address.length - 1) {
					Intent intent = new Intent(
							NewRepairApplyActivity.this,
							AddressAddActivity.class);
					intent.putExtra("FormType", "fromRepair");
					startActivityForResult(intent, 33804);
				} else {
					m_currentUserAddress = m_displayUserAddresses.get(which);
					m_village = m_displayUserAddresses.get(which).getVillage();
					tvRepairAddress.setText(m_address[which]);
					etRepairUser.setText(m_displayUserAddresses.get(which).getContactPeople());
					etRepairPhone.setText(m_displayUserAddresses.get(which).getContactTel());
				}

			}
		}).show();
	}

	/**
	 * Looks up the image's file path through the media DATA column; returns null when the query
	 * gives no cursor or throws.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA};
			Cursor cursor = this.managedQuery(contentUri, proj, null, null,
					null);

			if (cursor == null) {
				return null;
			} else {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resolves the captured photo path in order: the result Uri's media path, then the Uri's raw
	 * path, then the Uri saved before launch. Nothing is added when all three are missing.
	 */
	protected void setImageFromCameia(Intent data) {
		String path = null;
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				path = getRealPathFromURI(uri);
				if (path == null) {
					path = uri.getPath();
				}
			}
		}

		if (path == null && m_picFile != null) {
			path = m_picFile.getPath();
	     }

		if (path != null) {
			// Each path goes through ImageUtils.ChkPictureDegree before it is stored.
			ImageUtils.ChkPictureDegree(path);
			m_photoPaths.add(path);
			m_photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A Uri with an authority is resolved through the media store; one without an authority is
	 * used as a plain file path.
	 */
	protected void setImageFromAblum(Intent data) {
		Uri selectedImageUri = data.getData();
		if (!TextUtils.isEmpty(selectedImageUri.getAuthority())) {
			getBitmapFromUri(selectedImageUri);
			return;
		}

		String path = selectedImageUri.getPath();
		ImageUtils.ChkPictureDegree(path);
		m_photoPaths.add(path);
		m_photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Resolves the Uri to a file path through the DATA column and adds it to the photo list,
	 * without decoding an image. It shows a toast and adds nothing when the row or column is
	 * missing.
	 */
	private void getBitmapFromUri(Uri selectedImageUri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.managedQuery(selectedImageUri, filePathColumn, null, null, null);

		if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			return;
		}

		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(columnIndex);
		ImageUtils.ChkPictureDegree(path);
		m_photoPaths.add(path);
		m_photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes at the
	 * sample size computed from them, which keeps memory low for the 200x200 grid cells.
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
	 * Picks the smaller of the two rounded ratios, so neither side falls much below the request. A
	 * 4000x3000 image at 200x200 gives ratios 20 and 15, so the sample size is 15; images already
	 * within the bounds keep 1.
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
	 * position is the index captured when the grid cell was bound; removing it shifts later photos
	 * down one.
	 */
	private void showDeletePhotoDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.text_repair_delete)
				.setPositiveButton(R.string.text_common_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						m_photoPaths.remove(position);
						m_photoAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.text_common_cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Makes this activity's window half transparent while the photo popup is open; the popup's
	 * dismiss listener restores it.
	 */
	private void setScreenBgDarken() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		lp.dimAmount = 0.5f; // dimAmount在0.0f和1.0f之间，0.0f完全不暗，1.0f全暗
		getWindow().setAttributes(lp);
	}

	private void setScreenBgLight() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}

	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TYPE_IMAGE);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	private String getPhotoPath() {
		// Returns an empty string when external storage is neither mounted nor shared; otherwise
		// it creates the directory if needed.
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

	/**
	 * Names the shot by a timestamp and stores its Uri in m_picFile before launching, so
	 * onActivityResult can find the file. If building the path throws, the camera still opens
	 * without an output location.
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

	protected void showPhotoSelectPopupwindow() {
		// Dims the screen before showing the popup; every close path runs the dismiss listener,
		// which undoes the dimming.
		setScreenBgDarken();

		View bottomView = LayoutInflater.from(this).inflate(R.layout.popupwindow_photo_selection, null);
		Button selectByAlbum = (Button) bottomView.findViewById(R.id.btn_select_by_album);
		Button selectByCamera = (Button) bottomView.findViewById(R.id.btn_select_by_camera);
		Button cancel = (Button) bottomView.findViewById(R.id.btn_cancel);

		final PopupWindow popupWindow = new PopupWindow(bottomView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		selectByAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getImageFromAlbum();
				popupWindow.dismiss();
			}
		});

		selectByCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getImageFromCamera();
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				setScreenBgLight();
			}
		});

		// Focusable plus outside-touchable lets a tap outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ll_bg_shape));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Lists the phone entries of the selected village and dials the one tapped. The analytics
	 * event is logged on every tap, even when the method then returns early because no address or
	 * phone list is available.
	 */
	private void showCallDialog() {
		MobclickAgent.onEvent(this, "CallPhone");// 统计呼叫次数
		if (m_village == null) {
			Behaviors.toastMessage(getApplicationContext(), "请添加保修地址", null);
			return;
		}
		if (m_village.getTelInfoList() == null || m_village.getTelInfoList().size() == 0) {
			Behaviors.toastMessage(getApplicationContext(), "暂无物业电话", null);
			return;
		}

		String[] telNames = new String[m_village.getTelInfoList().size()];
		for (int i = 0; i < m_village.getTelInfoList().size(); i++) {
			telNames[i] = m_village.getTelInfoList().get(i).getName();
		}

		new AlertDialog.Builder(this)
				.setItems(telNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Behaviors.callPhone(NewRepairApplyActivity.this,
								m_village.getTelInfoList().get(which).getTel());
					}
				}).show();
	}


	/**
	 * Builds the JSON request from the form and the current selections. It needs m_village and
	 * m_selectPropertyCate to be set. For "公共区域" the village is replaced with the current village
	 * from preferences and the type is Public. Otherwise the type is Private, with the
	 * sub-category and the selected address's building and room. The only call passes isPhone as
	 * false, so the category is always set.
	 */
	private String getRepairInfoJson(List<Pic> pics,boolean isPhone) {
		RepairInfoExt repairInfo = new RepairInfoExt();
		repairInfo.setVillage(m_village);
		repairInfo.setVillageId(m_village.getId());
		if (!isPhone) repairInfo.setCategory(m_selectPropertyCate);
		repairInfo.setDesc(etRepairWhat.getText().toString());
		repairInfo.setContactPeople(etRepairUser.getText().toString());
		repairInfo.setContactTel(etRepairPhone.getText().toString());
		repairInfo.setDescPics(pics);
		repairInfo.setStatus(RepairInfoStatus.New);
		repairInfo.setWorkTime(workTime);
		String middleJson;
		if ("公共区域".equals(m_selectPropertyCate.getName())){
			repairInfo.setVillage(AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre());
			repairInfo.setVillageId(AppApplication.getInstance().getCenters().getPreferenceCenter().getCurrentVillageInfoFromSharePre().getId());
			repairInfo.setType(RepairInfoType.Public);
			middleJson = GsonUtil.toJson(repairInfo);
			return middleJson;
		}else{
			repairInfo.setType(RepairInfoType.Private);
			repairInfo.setSubCategory(m_secondSelectPropertyCate);
			repairInfo.setBuilding(m_currentUserAddress.getVillageAddress().getBuilding());
			repairInfo.setRoom(m_currentUserAddress.getVillageAddress().getRoom());
			middleJson = GsonUtil.toJson(repairInfo);
			return middleJson;
		}
	}

	/**
	 * Uploads each attached photo as a multipart form to the picture endpoint and parses every
	 * response into a Pic, keeping the photo order. Any exception propagates to UpLoadTask and
	 * stops the remaining uploads.
	 */
	private List<Pic> doUpLoad() throws Exception {
		List<Pic> pics = new ArrayList<Pic>();
		for (String path : m_photoPaths) {
			// Each original is first copied through ImageUtils.saveShrunkCopy with 200, 200, and
			// the returned file is what gets uploaded.
			File file = ImageUtils.saveShrunkCopy(getApplicationContext(), path, 200, 200);

			Map<String, String> textMap = new HashMap<String, String>();
			Map<String, Object> paramMap = new HashMap<String, Object>();// file类型
			// Text part sent with each file, carrying the file name as its title.
			textMap.put("description", "{title:" + file.getName() + ",introduction:}");
			Map<String, Object> fileMap = new HashMap<String, Object>();
			paramMap.clear();
			paramMap.put("filepath", file.getAbsolutePath());
			paramMap.put("filename", file.getName());
			// fileMap maps the form field "file" to the path and name of the file to send.
			fileMap.put("file", paramMap);

			String ret = UploadUtil.formUpload("http://service.example/efamilySvc/gwn/pic", textMap, fileMap);

			Pic pic = (Pic) GsonUtil.fromJson(ret, Pic.class);
			pics.add(pic);
		}

		return pics;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_menu: {
				finish();
			}
			break;
			case R.id.btn_history_search:
				NewRepairHistoryActivity.launchMe(this,null,false);
				break;
			case R.id.btn_repair_call:
				showCallDialog();
				break;
			case R.id.rl_property_item :
				if (m_parentCategory != null && mPickerView != null)
					mPickerView.show();
				break;
			case R.id.rl_property_select_item:
				// The first-level choice is detected through its displayed text, which only the
				// first picker sets.
				if (TextUtils.isEmpty(tvRepairProperty.getText())){
					Toast.makeText(NewRepairApplyActivity.this, "请先选择报修类型", Toast.LENGTH_SHORT).show();
					return;
				}
				if (m_secondParentCategory != null&&mSecondPickerView != null)
					mSecondPickerView.show();
				break;
			case R.id.rl_address:
				// The list dialog needs both loaded addresses and at least one displayable
				// address; otherwise the user is offered the add screen.
				if (isHaveAddress() && m_addressList.size() > 0) {
					showSelectAddressDialog();
				}else {
					doSelectAddressDialog();
				}
				break;
			case R.id.rl_appointment_time:
				TimePickerDialog mTimePickerDialog = new TimePickerDialog(this);
				mTimePickerDialog.show();
				mTimePickerDialog.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
					@Override
					public void onClick(int year, int month, int day, String hour, String min) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						ParsePosition pos = new ParsePosition(0);
						// Builds a "year-month-day hour:min:00" string from the picker values and
						// parses it in the device time zone.
						Date currentDate = formatter.parse(year + "-" + month + "-" + day + " " + hour + ":" + min + ":00", pos);
						workTime = currentDate.getTime();
						tvRepairAppointmentHint.setText(year + "-" + month + "-" + day + " " + hour + ":" + min);
					}
				});
				break;

			case R.id.iv_repair_user:
				etRepairUser.setText("");
				break;

			case R.id.iv_repair_phone:
				etRepairPhone.setText("");
				break;

			case R.id.btn_submit_online: {
				// Checks run in a fixed order and stop at the first failure, with a toast naming
				// the missing field. The sub-item is required only when a non-public category is
				// chosen.
				if (TextUtils.isEmpty(tvRepairAddress.getText().toString())) {
					Behaviors.toastMessage(getApplicationContext(), "请添加报修地址", null);
					return;
				}

				if (TextUtils.isEmpty(etRepairUser.getText().toString())) {
					Behaviors.toastMessage(getApplicationContext(), "请添加联系用户", null);
					return;
				}

				if (TextUtils.isEmpty(etRepairPhone.getText().toString())) {
					Behaviors.toastMessage(getApplicationContext(), "请添加联系电话", null);
					return;
				}

				if (m_selectPropertyCate!= null &&!"公共区域".equals(m_selectPropertyCate.getName()) &&TextUtils.isEmpty(tvRepairSelectItem.getText().toString())) {
					Behaviors.toastMessage(getApplicationContext(), "请选择报修选项", null);
					return;
				}

				if (TextUtils.isEmpty(tvRepairProperty.getText().toString())) {
					Behaviors.toastMessage(getApplicationContext(), "请选择报修类型", null);
					return;
				}

				if (TextUtils.isEmpty(tvRepairAppointmentHint.getText().toString())) {
					Behaviors.toastMessage(getApplicationContext(), "请添加预约", null);
					return;
				}
				// Passing all the checks starts the photo upload, and the repair request itself is
				// posted after the upload succeeds.
				new UpLoadTask().execute();

			}
				break;
		default:
			break;
		}
	}

	/**
	 * Runs the upload under a loading mask through AppTaskBase: doExecute produces the uploaded
	 * Pic list, and onExecuteOk posts the repair request with it.
	 */
	private class UpLoadTask extends AppTaskBase<Void, List<Pic>>{

		protected UpLoadTask() {
			super(NewRepairApplyActivity.this, new TaskProgressViewerByMask(R.string.text_common_loading));
		}

		@Override
		protected List<Pic> doExecute() throws Exception {
			// Without photos an empty list is returned, so the request still carries a non-null
			// picture list.
			List<Pic> pics = new ArrayList<Pic>();
			if (m_photoPaths.size() > 0) {
				pics = doUpLoad();
			}
			return pics;
		}

		@Override
		protected void onExecuteOk(List<Pic> result) {
			final String json = getRepairInfoJson(result,false);
			// Uses the token read in initView.
			String summbitUrl = "http://service.example/efamilySvc/gwn/s/repairInfoExt/create" + String.format("?token=%s", m_token );
			Log.e("111", "示例物业url:http://service.example/efamilySvc/gwn/s/repairInfoExt/create");

			Log.e("111", "示例物业body:"+json);

			OkHttpClientManager.postAsyn(summbitUrl, json, new OkHttpClientManager.ResultCallback<RepairInfoExtReturn>() {

				@Override
				public void onError(Request request, Exception e) {
				}

				@Override
				public void onResponse(RepairInfoExtReturn response) {
					// A code of 1 means success: the returned record opens the success screen and
					// this form closes; any other code only shows a failure toast.
					if (response.getCode() == 1) {
						NewProSuccessActivity.launchMe(NewRepairApplyActivity.this, null,response.getRepairInfoExt());
						finish();
					}else {
						Behaviors.toastMessage(getApplicationContext(), "提交失败", null);
					}
				}
			});
		}
	}

	//上传凭证
	private class PhotoAdapter extends BaseAdapter {
		/**
		 * Caches the cell's ImageView so a recycled view skips findViewById.
		 */
		class ViewHolder {
			ImageView photo;
		}

		@Override
		public int getCount() {
			// One cell per photo plus a trailing add cell; with two photos there are three cells,
			// and position 2 is the add button.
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

		/**
		 * Rebinds both listeners on every call, because a recycled view can move between the add
		 * cell and a photo cell; the long-click listener is cleared on the add cell.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(NewRepairApplyActivity.this, R.layout.grid_view_item, null);
				viewHolder = new ViewHolder();

				viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_repair_gridview_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (position == m_photoPaths.size()) {
				viewHolder.photo.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_photos));
				viewHolder.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPhotoSelectPopupwindow();
						// Hides the soft keyboard so it does not cover the popup anchored at the
						// bottom.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(viewHolder.photo.getWindowToken(), 0);
					}
				});
				viewHolder.photo.setOnLongClickListener(null);
			} else {
				// Decodes a downsampled bitmap on each bind instead of caching it.
				viewHolder.photo.setImageBitmap(decodeSampledBitmapFromResource(m_photoPaths.get(position), 200, 200));
				viewHolder.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoActivity.launchMe(NewRepairApplyActivity.this, null,m_photoPaths.get(position));
					}
				});

				viewHolder.photo.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so the click listener does not
						// also fire.
						showDeletePhotoDialog(position);
						return true;
					}
				});
			}
			return convertView;
		}

	}

}
