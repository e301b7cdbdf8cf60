/*
 * Lets the user fill in a product's title, details, date range, preferential tags and photos, then
 * uploads the photos and posts the product to the service. Once the layout is applied, it binds
 * the views, fetches the tag list and, if a product was passed in the intent, fills the form from
 * it and downloads that product's photos to local files. m_photoPaths is the shared list behind
 * the photo grid: album picks, camera shots and downloaded photos are all added to it. Publishing
 * uploads every path in order before sending the product JSON. The delete button either removes a
 * draft or archives an active product.
 */
package com.pelretor.homeLife.modules.me;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FlowLayout;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TagAdapter;
import android.widget.TagFlowLayout;
import android.widget.TagView;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.ProductPreferential;
import com.pelretor.homeLife.data.ProductStatus;
import com.pelretor.homeLife.data.ProductType;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.datareturn.PreferentialReturn;
import com.pelretor.homeLife.datareturn.ProductReturn;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.modules.property.PhotoActivity;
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
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class ProductPublishActivity extends
		NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {
	/**
	 * Directory relative to the external storage root where camera shots and downloaded product
	 * photos are written.
	 */
	public static final String PHOTO_PATH = "efamily/photo";
	private static final String INTENT_PRODUCT = "product";
	private static final String TYPE_IMAGE = "image/*";
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
	/**
	 * Used to display, parse and compare dates. Because the fields are zero-padded, comparing two
	 * such strings as text gives the same order as comparing the dates.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private TagFlowLayout m_flowLayout;
	/**
	 * Tag list from the last successful preferential search. Selected indexes in
	 * m_selectedPosition point into this list, so both must come from the same response.
	 */
	private List<ProductPreferential> m_productPreferentials;
	/**
	 * Indexes of checked tags. The flow layout's listener replaces the whole set on each change,
	 * and initTag adds the tags that match the edited product.
	 */
	private Set<Integer> m_selectedPosition = new HashSet<Integer>();
	private TextView m_tvEnd, m_tvStart;
	private EditText m_etTitle, m_etDetail;
	private GridView m_photos;
	private PhotoAdapter m_photoAdapter;
	/**
	 * Local file paths shown in the grid and uploaded on publish. Their order decides which upload
	 * becomes the top picture.
	 */
	private List<String> m_photoPaths;
	/**
	 * Target file handed to the camera, kept so the shot can still be found when the camera
	 * returns no data.
	 */
	private Uri m_picFile;
	/**
	 * Product being edited, or null for a new one. getProductJson creates it on first publish.
	 */
	private Product m_product;
	private Button m_btnDel;

	/**
	 * Starts this screen for a new product. A fixed request code is substituted when requestCode
	 * is null.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, ProductPublishActivity.class);
		fromActivity.startActivityForResult(intent,
				requestCode == null ? 33810 : requestCode);
	}

	/**
	 * Starts this screen to edit product, which travels in the intent as a Serializable extra
	 * under INTENT_PRODUCT.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode,
			Product product) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");

		Intent intent = new Intent(fromActivity, ProductPublishActivity.class);
		intent.putExtra(INTENT_PRODUCT, product);
		fromActivity.startActivityForResult(intent,
				requestCode == null ? 33810 : requestCode);
	}

	public ProductPublishActivity() {
		// Runs after the layout is applied. initView must come first because initTag and setView
		// use the views and the photo list it creates.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(
					IActivityExtender sender,
					StateEventArgs<Bundle> args) {
				initView();
				initTag();

				// setView runs only after initView has created m_photoPaths, since the photo
				// download task adds to that list.
				m_product = (Product) getIntent().getSerializableExtra(
						INTENT_PRODUCT);
				if (m_product != null) {
					setView();
				}
			}
		});
		// Sends album results to the path lookup and camera results to the capture handler, using
		// the request codes given by getImageFromAlbum and getImageFromCamera.
		registerResultHandler(this, new ActivityResultHandlerListenerBase(null,
				RESULT_OK) {
			@Override
			protected void handleActivityResult(IActivityExtender activity,
					int requestCode, int resultCode, Intent data) {
				if (requestCode == REQUEST_CODE_PICK_IMAGE) {
					setImageFromAblum(data);
				} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
					setImageFromCameia(data);
				}
			}

		});
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_product_publish;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_product_publish;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		// Supplies no right-hand navigation view.
		return new AppPatternLayoutInfo() {
			@Override
			public View createRightNavigation(FrameLayout layout) {
				return null;
			}
		};
	}

	/**
	 * Creates the adapter and the path list before any result or download can add photos, and
	 * keeps the selection set in step with the tag layout.
	 */
	protected void initView() {
		m_photoAdapter = new PhotoAdapter();
		m_photoPaths = new ArrayList<String>();

		m_flowLayout = (TagFlowLayout) findViewById(R.id.flowlayout);
		m_tvEnd = (TextView) findViewById(R.id.tv_end_hint);
		m_tvStart = (TextView) findViewById(R.id.tv_start_hint);
		m_etTitle = (EditText) findViewById(R.id.et_title);
		m_photos = (GridView) findViewById(R.id.gridview_photo);
		m_photos.setAdapter(m_photoAdapter);
		m_etDetail = (EditText) findViewById(R.id.et_detail);
		m_flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
			@Override
			public void onSelected(Set<Integer> selectPosSet) {
				m_selectedPosition = selectPosSet;
			}
		});
	}

	/**
	 * Posts an empty search and, on code 1, shows each preferential as a tag. When editing, it
	 * checks every tag whose text equals the name of one of the product's preferentials. On a
	 * network error nothing is shown and no tags can be selected.
	 */
	private void initTag() {
		OkHttpClientManager
				.postAsyn(
						"http://service.example/efamilySvc/gwn/product/preferential/search",
						"{}",
						new OkHttpClientManager.ResultCallback<PreferentialReturn>() {
							@Override
							public void onError(Request request, Exception e) {
							}

							@Override
							public void onResponse(PreferentialReturn response) {
								if (response.getCode() == 1) {
									m_productPreferentials = response
											.getProductPreferentialList();
									m_flowLayout
											.setAdapter(new TagAdapter<ProductPreferential>(
													response.getProductPreferentialList()) {
												@Override
												public View getView(
														FlowLayout parent,
														int position,
														ProductPreferential t) {
													TextView tv = (TextView) LayoutInflater
															.from(getActivity())
															.inflate(
																	R.layout.textview_tag,
																	m_flowLayout,
																	false);
													tv.setText(t.getName());
													return tv;
												}
											});

									if (m_product != null
											&& m_product.getPreferentialList() != null
											&& m_product.getPreferentialList()
													.size() > 0) {
										// Matching is by displayed name, so a tag is checked when
										// any of the product's preferentials has that name. Its
										// index is also added to m_selectedPosition so publishing
										// keeps it even if the user never touches the tags.
										for (int i = 0; i < m_flowLayout
												.getChildCount(); i++) {
											TagView tagView = (TagView) m_flowLayout
													.getChildAt(i);
											TextView tv = (TextView) tagView
													.getChildAt(0);
											for (ProductPreferential preferential : m_product
													.getPreferentialList()) {
												if (tv.getText()
														.toString()
														.equals(preferential
																.getName())) {
													tagView.setChecked(true);
													m_selectedPosition.add(i);
												}

											}
										}
									}
								}
							}
						});
	}

	/**
	 * Fills the form from m_product. A zero begin or end time leaves that date empty, which
	 * mirrors convert2long returning 0 for text it cannot parse. The photo download then runs
	 * under a loading mask.
	 */
	private void setView() {
		m_btnDel = (Button) findViewById(R.id.btn_del);
		m_btnDel.setVisibility(View.VISIBLE);
		// Only drafts get the delete label. Other statuses keep the button's label from the
		// layout.
		if (m_product.getStatus().equals(ProductStatus.NEW)) {
			m_btnDel.setText(R.string.text_publish_delete);
		}
		m_etTitle.setText(m_product.getName());
		m_etDetail.setText(m_product.getDesc());
		if (m_product.getEndTime() != 0) {
			m_tvEnd.setText(new SimpleDateFormat(DATE_FORMAT).format(new Date(m_product.getEndTime())));
		}
		if (m_product.getBeginTime() != 0) {
			m_tvStart.setText(new SimpleDateFormat(DATE_FORMAT).format(new Date(m_product.getBeginTime())));
		}
		new SavePhotoTask().execute();
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks on the two date fields, the publish button and the delete button. Only
		// drafts (NEW) and published products (ACTIVE) react to delete, and each asks for
		// confirmation first.
		switch (v.getId()) {
		case R.id.tv_start_hint:
			datePickerClicked(v, true);
			break;
		case R.id.tv_end_hint:
			datePickerClicked(v, false);
			break;
		case R.id.btn_publish:
			doPublish();
			break;
		case R.id.btn_del:
			if (m_product.getStatus().equals(ProductStatus.NEW)) {
				// 草稿 删除
				new AlertDialog.Builder(this).setMessage("是否确认删除该产品")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doDel();
							}
						}).setNegativeButton("取消", null).show();
			} else if (m_product.getStatus().equals(ProductStatus.ACTIVE)) {
				// 发布 下架
				new AlertDialog.Builder(this).setMessage("是否确认下架该产品")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doUndercarriage();
							}
						}).setNegativeButton("取消", null).show();
			}
			break;
		}
	}

	/**
	 * Takes the product off sale by setting its status to ARCHIVE and posting the whole product to
	 * the same save endpoint used for publishing, with the user token in the query. Any response
	 * closes the screen; the success toast appears only for code 1.
	 */
	private void doUndercarriage() {
		m_product.setStatus(ProductStatus.ARCHIVE);
		OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/product"
				+ String.format("?token=%s", AppApplication.getInstance()
						.getCenters().getPreferenceCenter()
						.getUserTokenFromSharePre()), GsonUtil
				.toJson(m_product), new OkHttpClientManager.ResultCallback<ProductReturn>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(ProductReturn response) {
				if (response.getCode() == 1) {
					Behaviors.toastMessage(getApplicationContext(), "下架成功",
							null);
				}
				finish();
			}

		});

	}

	/**
	 * Deletes the draft by passing the token, product id and the user's organization id as query
	 * parameters with an empty JSON body. Any response closes the screen.
	 */
	private void doDel() {
		OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/product/del"
				+ String.format("?token=%s&id=%s&orgId=%s", AppApplication
						.getInstance().getCenters().getPreferenceCenter()
						.getUserTokenFromSharePre(), m_product.getId(),
						AppApplication
								.getInstance().getCenters()
								.getPreferenceCenter().getUserInfoFromSharePre().getOrganizationId()),
				"{}", new OkHttpClientManager.ResultCallback<Return>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(Return response) {
						if (response.getCode() == 1) {
							Behaviors.toastMessage(getApplicationContext(),
									"删除成功", null);
						}
						finish();
					}
				});
	}

	/**
	 * Checks in this order: title, both dates, at least one photo. Only the first failing check is
	 * reported. Passing all of them starts the upload as ACTIVE.
	 */
	private void doPublish() {
		if (TextUtils.isEmpty(m_etTitle.getText().toString())) {
			Behaviors.toastMessage(getApplicationContext(), "请填写标题", null);
		} else if (TextUtils.isEmpty(m_tvStart.getText().toString())
				|| TextUtils.isEmpty(m_tvEnd.getText().toString())) {
			Behaviors.toastMessage(getApplicationContext(), "请选择日期", null);
		} else if (m_photoPaths.size() == 0) {
			Behaviors.toastMessage(getApplicationContext(), "请上传至少一张图片",
					null);
		} else {
			new UpLoadTask(ProductStatus.ACTIVE).execute();
		}

	}

	/**
	 * When the camera was given EXTRA_OUTPUT it often returns no intent data, so the path falls
	 * back to m_picFile. A content Uri is resolved through the media store first, then taken as a
	 * raw path. ChkPictureDegree runs before the path is listed.
	 */
	protected void setImageFromCameia(Intent data) {
		String filePath = null;
		if (data != null) {
			// 拍摄拍照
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
			ImageUtils.ChkPictureDegree(filePath);
			m_photoPaths.add(filePath);
			m_photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Album results go straight to getBitmapFromUri, which records the file path rather than
	 * decoding a bitmap.
	 */
	protected void setImageFromAblum(Intent data) {
		Uri uri = data.getData();
		getBitmapFromUri(uri);
	}

	/**
	 * Looks up the file path in the media store DATA column. If the cursor is missing, empty or
	 * lacks that column, the pick is ignored.
	 */
	private void getBitmapFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
			return;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		ImageUtils.ChkPictureDegree(path);
		m_photoPaths.add(path);
		m_photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Decodes twice: the first pass with inJustDecodeBounds reads only the size, and the second
	 * decodes at the reduced scale, so full-size photos are not loaded for thumbnails.
	 */
	private Bitmap decodeSampledBitmapFromResource(String path, int reqWidth,
			int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);

	}

	/**
	 * Uses the smaller of the two rounded ratios, so neither side drops much below the request.
	 * For a 1600x1200 image and 200x200: height ratio round(1200/200)=6, width ratio 8, result 6.
	 * Images already within the request keep 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Returns null on a missing cursor or on any exception, so the caller can fall back to the
	 * Uri's own path.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.MediaColumns.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = getActivity().managedQuery(contentUri, proj, null,
					null, null);
			if (cursor == null) {
				return null;
			}
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Creates the photo directory if needed. When external storage is neither mounted nor shared
	 * it returns an empty string, and callers' paths then start at "/".
	 */
	private String getPhotoPath() {
		String sPath = "";
		String sMode = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sMode)
				|| Environment.MEDIA_SHARED.equals(sMode)) {// sd卡正常使用
			sPath = Environment.getExternalStorageDirectory().getPath() + "/"
					+ PHOTO_PATH;
			File destDir = new File(sPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
		}
		return sPath;
	}

	/**
	 * position is the index clicked in the grid; confirming removes that path and refreshes the
	 * grid.
	 */
	private void showDeletePhotoDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.text_repair_delete)
				.setPositiveButton(R.string.text_common_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								m_photoPaths.remove(position);
								m_photoAdapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(R.string.text_common_cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Bottom sheet offering album, camera or cancel. Each button dismisses the popup, and
	 * focusable/outside-touchable with a background lets a touch outside close it.
	 */
	protected void showPhotoSelectPopupwindow() {
		View bottomView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_photo_selection, null);
		Button selectByAlbum = (Button) bottomView
				.findViewById(R.id.btn_select_by_album);
		Button selectByCamera = (Button) bottomView
				.findViewById(R.id.btn_select_by_camera);
		Button cancel = (Button) bottomView.findViewById(R.id.btn_cancel);
		final PopupWindow popupWindow = new PopupWindow(bottomView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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

	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType(TYPE_IMAGE);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Names the file from the current time and keeps its Uri in m_picFile for setImageFromCameia.
	 * If building the path throws, the camera is still started, just without EXTRA_OUTPUT.
	 */
	protected void getImageFromCamera() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			SimpleDateFormat DF = new SimpleDateFormat("yyyyMMddhhmmss");
			String sFilePath = getPhotoPath() + "/" + DF.format(new Date())
					+ ".jpg";
			m_picFile = Uri.fromFile(new File(sFilePath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, m_picFile);
		} catch (Exception e) {
		}
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	/**
	 * Grid of photos plus one trailing "add" cell, hence a count of paths + 1. Position ==
	 * m_photoPaths.size() is always that extra cell.
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled cells keep their old listeners, so both branches below set or clear click
			// and long-click handlers on every bind.
			if (convertView == null) {
				convertView = View.inflate(ProductPublishActivity.this,
						R.layout.grid_view_item, null);
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) convertView
						.findViewById(R.id.iv_repair_gridview_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position == m_photoPaths.size()) {
				// 最后一个
				viewHolder.photo.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_add_photo));
				final ViewHolder holder = viewHolder;
				viewHolder.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPhotoSelectPopupwindow();
						// Hides the keyboard so the popup is not covered while the title or detail
						// field has focus.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(holder.photo
								.getWindowToken(), 0);
					}
				});
				viewHolder.photo.setOnLongClickListener(null);
			} else {
				// Decodes at about 200x200 on each bind, matching the shrunk size used for upload.
				viewHolder.photo.setImageBitmap(decodeSampledBitmapFromResource(
						m_photoPaths.get(position), 200, 200));
				viewHolder.photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 图片预览
						PhotoActivity.launchMe(ProductPublishActivity.this,
								null, m_photoPaths.get(position));
					}
				});
				// A long press offers to delete the photo at this index; a plain click previews
				// it.
				viewHolder.photo.setOnLongClickListener(new View.OnLongClickListener() {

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
	 * Downloads the edited product's pictures into the photo directory and adds their local paths,
	 * so they are shown and uploaded again just like new photos. The grid refreshes only once, in
	 * onExecuteOk.
	 */
	private class SavePhotoTask extends AppTaskBase<Void, List<Pic>> {

		protected SavePhotoTask() {
			super(ProductPublishActivity.this,
					new TaskProgressViewerByMask(R.string.text_common_loading));
		}

		@Override
		protected List<Pic> doExecute() throws Exception {
			for (Pic pic : m_product.getPics()) {
				String localPath = getLocalPhotoPath(pic.getUri());
				if (localPath == null) {
					continue;
				}
				// Picasso's get() loads the image synchronously before it is written to localPath.
				ImageUtils.saveFile(
						Picasso.with(ProductPublishActivity.this)
								.load(pic.getUri())
								.get(),
						localPath);
				m_photoPaths.add(localPath);
			}
			return null;
		}

		/**
		 * Builds the local name from the part of the uri starting at its first "R". The path is
		 * kept only if its canonical form stays inside the photo directory; otherwise null makes
		 * the caller skip this picture.
		 */
		private String getLocalPhotoPath(String uri) throws IOException {
			String dir = getPhotoPath();
			String path = dir + "/" + uri.substring(uri.indexOf("R"));
			String base = new File(dir + "/").getCanonicalPath();
			// The trailing separator stops a sibling directory whose name merely starts with the
			// same text from passing the prefix check.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			if (!target.startsWith(base)) {
				return null;
			}
			return path;
		}

		@Override
		protected void onExecuteOk(List<Pic> result) {
			m_photoAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Uploads a 200x200 shrunk copy of each path as a multipart form, with a text description and
	 * one file entry, and parses each response into a Pic. The returned list follows m_photoPaths
	 * order.
	 */
	private List<Pic> doUpLoad() throws Exception {
		List<Pic> pics = new ArrayList<Pic>();
		for (String path : m_photoPaths) {
			File file = ImageUtils.saveShrunkCopy(getApplicationContext(), path, 200, 200);
			Map<String, String> textMap = new HashMap<String, String>();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			textMap.put("description",
					"{title:" + file.getName() + ",introduction:}");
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
	 * Uploads the photos first, then, in onExecuteOk, posts the product JSON built from the
	 * returned pics. The screen closes only when the save returns code 1; errors leave it open
	 * with the form intact.
	 */
	private class UpLoadTask extends AppTaskBase<Void, List<Pic>> {

		private ProductStatus productStatus;

		protected UpLoadTask(ProductStatus productStatus) {
			super(ProductPublishActivity.this,
					new TaskProgressViewerByMask(R.string.text_common_loading));
			this.productStatus = productStatus;
		}

		@Override
		protected List<Pic> doExecute() throws Exception {
			List<Pic> pics = new ArrayList<Pic>();
			if (m_photoPaths.size() > 0) {
				pics = doUpLoad();
			}

			return pics;
		}

		@Override
		protected void onExecuteOk(List<Pic> result) {
			OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/s/product"
					+ String.format("?token=%s", AppApplication
							.getInstance().getCenters().getPreferenceCenter()
							.getUserTokenFromSharePre()),
					getProductJson(result, productStatus),
					new OkHttpClientManager.ResultCallback<ProductReturn>() {

						@Override
						public void onError(Request request, Exception e) {
						}

						@Override
						public void onResponse(ProductReturn response) {
							if (response.getCode() == 1) {
								// The toast depends on the status the task was created with. Other
								// statuses still close the screen silently.
								switch (productStatus) {
								case NEW:
									Behaviors.toastMessage(
											ProductPublishActivity.this.getApplicationContext(), "已保存至草稿中",
											null);
									break;
								case ACTIVE:
									Behaviors.toastMessage(
											ProductPublishActivity.this.getApplicationContext(), "发布成功",
											null);
									break;

								default:
									break;
								}
								ProductPublishActivity.this.finish();
							}
						}

					});
		}
	}

	/**
	 * Returns 0 when the text cannot be parsed, for example an empty date field; setView treats 0
	 * as no date.
	 */
	private long convert2long(String date) {
		SimpleDateFormat sf = new SimpleDateFormat(DATE_FORMAT);
		long time;
		try {
			time = sf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			time = 0L;
		}
		return time;
	}

	/**
	 * Copies the form into m_product, creating one when this is a new product, and sets type,
	 * organization and user from the stored user info. The first uploaded pic becomes the top
	 * picture and the rest become pics. Selected tag indexes are turned back into preferential
	 * objects from m_productPreferentials.
	 */
	public String getProductJson(List<Pic> result, ProductStatus productStatus) {
		User user = AppApplication.getInstance().getCenters()
				.getPreferenceCenter().getUserInfoFromSharePre();
		if (m_product == null) {
			m_product = new Product();
		}
		m_product.setName(m_etTitle.getText().toString());
		m_product.setDesc(m_etDetail.getText().toString());
		m_product.setStatus(productStatus);
		m_product.setType(ProductType.EFamily_Business);
		m_product.setOrganization(user.getOrganization());
		m_product.setOrganizationId(user.getOrganization().getId());
		m_product.setBeginTime(convert2long(m_tvStart.getText().toString()));
		m_product.setEndTime(convert2long(m_tvEnd.getText().toString()));
		// With no uploads the product's existing pictures are left unchanged.
		if (result != null && result.size() > 0) {
			m_product.setTopPic(result.get(0));
			m_product.setPics(result.subList(1, result.size()));
		}
		List<ProductPreferential> selected = new ArrayList<ProductPreferential>();
		for (Integer position : m_selectedPosition) {
			selected.add(m_productPreferentials.get(position));
		}
		m_product.setPreferentialList(selected);
		m_product.setUserId(user.getId());
		return GsonUtil.toJson(m_product);
	}

	/**
	 * A chosen end date before today is replaced by today. An end date before a non-empty start
	 * date is replaced by the start. Otherwise it is accepted.
	 */
	private void compareDateForEnd(String endDate) {
		String startStr = m_tvStart.getText().toString();
		String currentStr = new SimpleDateFormat(DATE_FORMAT)
				.format(new Date());
		int result = currentStr.compareTo(endDate);
		if (result > 0) {
			Behaviors.toastMessage(getApplicationContext(), "结束日期不得小于当前日期",
					null);

			m_tvEnd.setText(currentStr);
		} else {
			if (TextUtils.isEmpty(startStr)
					|| startStr.compareTo(endDate) <= 0) {
				m_tvEnd.setText(endDate);
			} else {
				Behaviors.toastMessage(getApplicationContext(), "结束时间不得小于起始时间",
						null);

				m_tvEnd.setText(startStr);
			}
		}
	}

	/**
	 * Mirrors compareDateForEnd: a start before today becomes today, and a start after a non-empty
	 * end becomes the end date.
	 */
	private void compareDateForStart(String startDate) {
		String endStr = m_tvEnd.getText().toString();
		String currentStr = new SimpleDateFormat(DATE_FORMAT)
				.format(new Date());
		int result = currentStr.compareTo(startDate);
		if (result > 0) {
			Behaviors.toastMessage(getApplicationContext(), "起始日期不得小于当前日期",
					null);
			m_tvStart.setText(currentStr);
		} else {
			if (TextUtils.isEmpty(endStr) || endStr.compareTo(startDate) >= 0) {
				m_tvStart.setText(startDate);
			} else {
				Behaviors.toastMessage(getApplicationContext(), "结束日期不得小于起始日期",
						null);
				m_tvStart.setText(endStr);
			}
		}
	}

	/**
	 * Opens the picker at the field's current date, or at today when empty. Characters 0–4, 5–7
	 * and 8–10 of the yyyy-MM-dd text give year, month and day. The month is reduced by one
	 * because the picker counts months from 0.
	 */
	private void datePickerClicked(View view, final boolean isStart) {
		String date = ((TextView) view).getText().toString();
		if (TextUtils.isEmpty(date)) {
			date = new SimpleDateFormat(DATE_FORMAT).format(new Date());
		}
		int year = Integer.valueOf(date.substring(0, 4));
		int month = Integer.valueOf(date.substring(5, 7)) - 1;
		int day = Integer.valueOf(date.substring(8, 10));
		DatePickerDialog dialog = new DatePickerDialog(this,
				DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker picker, int year,
							int monthOfYear, int dayOfMonth) {
						// Zero-pads month and day so the result matches DATE_FORMAT and compares
						// correctly as text, e.g. monthOfYear 2 and day 7 give "03" and "07".
						String monthStr = String.valueOf(monthOfYear + 1);
						String dayStr = String.valueOf(dayOfMonth);
						if (monthOfYear + 1 < 10) {
							monthStr = "0" + monthStr;
						}
						if (dayOfMonth < 10) {
							dayStr = "0" + dayOfMonth;
						}
						if (isStart) {
							compareDateForStart(year + "-" + monthStr + "-"
									+ dayStr);
						} else {
							compareDateForEnd(year + "-" + monthStr + "-"
									+ dayStr);
						}
					}
				}, year, month, day);
		setDatePickerDividerColor((DatePicker) dialog.getDatePicker());
		dialog.show();
		// Called after show() so the dialog's view hierarchy exists when the divider is looked up.
		dialogTitleLineColor(dialog, R.color.main_color);
	}

	/**
	 * Finds the platform title divider by resource name and recolors it. Themes without one yield
	 * no view and are left alone.
	 */
	private void dialogTitleLineColor(Dialog dialog, int color) {
		Context context = dialog.getContext();
		int divierId = context.getResources().getIdentifier(
				"android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		// Not every dialog theme has a title divider
		if (divider != null) {
			divider.setBackgroundColor(getResources().getColor(color));
		}
	}

	/**
	 * 设置滚轮分割线颜色
	 * 
	 * @param datePicker
	 */
	private void setDatePickerDividerColor(DatePicker datePicker) {
		// Divider changing:

		LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

		// 获取 mSpinners
		LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
		// Relies on the picker being laid out as LinearLayout, then a LinearLayout of spinners,
		// then one NumberPicker per column. Each picker gets the main color.
		for (int i = 0; i < mSpinners.getChildCount(); i++) {
			// 获取 NumberPicker
			NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

			// The selection divider has no public setter, so reflection finds the field by name
			// and replaces its drawable. Failures are only logged, and the loop stops at the first
			// match.
			Field[] pickerFields = NumberPicker.class.getDeclaredFields();
			for (Field pf : pickerFields) {
				if (pf.getName().equals("mSelectionDivider")) {
					pf.setAccessible(true);
					try {
						pf.set(picker, new ColorDrawable(getResources()
								.getColor(R.color.main_color)));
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
}
