/*
 * Seller hub screen that decides which seller entries to show from the server's record of the
 * user's organization applications. Once the base class applies the layout, it reads the stored
 * user and searches organizations by applicant id. The last organization returned decides the
 * state: NEW shows the pending-review alert. ACTIVE shows the manage, publish and close entries
 * and syncs the stored user. REJECT shows the apply entry and may open SellerFailedActivity once.
 * Closing the shop calls the close endpoint and reverts the stored user to a normal user. Result
 * handlers react to the application screen (33808) and the failure screen (33899).
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.OrganizationStatus;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserType;
import com.pelretor.homeLife.datareturn.OrganizationReturn;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityResultHandlerListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

public class SellerActivity extends
		NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

	private User m_user;// 当前用户
	private RelativeLayout m_rlsellerApply;// 店家申请按钮
	private TextView m_tvAlert;// 申请正在审核提示
	private RelativeLayout m_rlsellerManage;// 店家管理按钮
	private RelativeLayout m_rlpublish;// 上架服务按钮
	private RelativeLayout m_rlpublishManage;// 发布管理按钮
	private RelativeLayout m_rlclose;// 关闭商家入口
	/**
	 * Set only when the last organization is ACTIVE; doClose falls back to the stored user's
	 * organization id when this is empty.
	 */
	private String m_orgId;// 申请关闭的商家id
	private ProgressBar m_loading;// loading

	/**
	 * The default request code is 33802 when none is given.
	 */
	public static void launchMe(Activity fromActivity, Integer requestCode) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, SellerActivity.class);
		fromActivity
				.startActivityForResult(intent,
						requestCode == null ? 33802
								: requestCode);
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_seller;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_seller;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		// This anonymous subclass overrides nothing, so the screen uses the default pattern
		// layout.
		return new AppPatternLayoutInfo() {

		};
	}

	public SellerActivity() {
		// View lookup is deferred until the base class has applied the layout, since findViewById
		// needs the content view in place.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {

			@Override
			public void onEvent(IActivityExtender sender,
					StateEventArgs<Bundle> args) {
				initView();
			}
		});

		// 商家申请提交后的返回
		registerResultHandler(this, new ActivityResultHandlerListenerBase(
				33808,
				Activity.RESULT_OK) {

			@Override
			protected void handleActivityResult(IActivityExtender activity,
					int requestCode, int resultCode, Intent data) {
				// After an application is submitted and returns RESULT_OK for 33808, the screen
				// switches to the pending state locally without re-querying the server.
				m_tvAlert.setVisibility(View.VISIBLE);
				m_rlsellerApply.setVisibility(View.GONE);
			}
		});

		// 审核失败页面的返回
		registerResultHandler(this, new ActivityResultHandlerListenerBase(
				33899, Activity.RESULT_OK) {

			@Override
			protected void handleActivityResult(IActivityExtender activity,
					int requestCode, int resultCode, Intent data) {
				// 33899 is SellerFailedActivity's default code, and that screen returns RESULT_OK
				// when left by back or the header nav, so this screen closes with it.
				finish();
			}
		});

	}

	protected void initView() {
		// A snapshot of the stored user; later branches mutate it and write it back to
		// preferences.
		m_user = AppApplication.getInstance().getCenters()
				.getPreferenceCenter().getUserInfoFromSharePre();
		m_rlclose = (RelativeLayout) findViewById(R.id.rl_seller_close);
		m_rlpublish = (RelativeLayout) findViewById(R.id.rl_seller_publish);
		m_rlpublishManage = (RelativeLayout) findViewById(R.id.rl_seller_publish_manage);
		m_rlsellerApply = (RelativeLayout) findViewById(R.id.rl_seller_apply);
		m_rlsellerManage = (RelativeLayout) findViewById(R.id.rl_seller_data_manage);
		m_loading = (ProgressBar) findViewById(R.id.progress_loading);
		m_tvAlert = (TextView) findViewById(R.id.tv_alert);

		// The query starts only after every view field is bound, because both callbacks touch
		// those views.
		searchOrgStatus();
	}

	private void searchOrgStatus() {
		OkHttpClientManager
				.postAsyn(
						"http://api.service.example/efamilySvc/gwn/organization/search",
						String.format("{\"applicantId\":\"%s\"}",
								m_user.getId()),
						new OkHttpClientManager.ResultCallback<OrganizationReturn>() {

							@Override
							public void onError(Request request, Exception e) {
								m_loading.setVisibility(View.GONE);
								Behaviors.toastMessage(
										getApplicationContext(), "加载失败，请稍后重试",
										null);
							}

							@Override
							public void onResponse(OrganizationReturn response) {
								m_loading.setVisibility(View.GONE);
								// With a code other than 1, no entry's visibility changes and the
								// layout's defaults remain.
								if (response.getCode() == 1) {
									if (response.getOrganizationList() != null
											&& response.getOrganizationList().size() > 0) {
										// Only the last organization in the list counts. For
										// example, a list of REJECT then NEW shows the pending
										// alert.
										if (response.getOrganizationList()
												.get(response.getOrganizationList()
														.size() - 1)
												.getStatus()
												.equals(OrganizationStatus.NEW)) {
											// For NEW only the alert is shown; the apply entry is
											// not made visible here.
											m_tvAlert.setVisibility(View.VISIBLE);
										} else if (response.getOrganizationList()
												.get(response.getOrganizationList()
														.size() - 1)
												.getStatus()
												.equals(OrganizationStatus.ACTIVE)) {
											// The id is kept so that closing targets the
											// organization the server reported, even if
											// preferences are stale.
											m_orgId = response.getOrganizationList().get(response.getOrganizationList().size()-1).getId();
											m_rlclose.setVisibility(View.VISIBLE);
											m_rlpublish
													.setVisibility(View.VISIBLE);
											m_rlsellerManage
													.setVisibility(View.VISIBLE);
											m_rlpublishManage
													.setVisibility(View.VISIBLE);
											m_loading
													.setVisibility(View.GONE);
											// 如果sharepre里更新信息
											if (m_user.getOrganizationId() == null
													|| !m_user
															.getOrganizationId()
															.equals(response.getOrganizationList()
																	.get(response.getOrganizationList()
																	.size() - 1)
																	.getId())) {
												m_user.setOrganization(response
														.getOrganizationList()
														.get(response
																.getOrganizationList()
																.size() - 1));
												m_user.setOrganizationId(response
														.getOrganizationList()
														.get(response
																.getOrganizationList()
																.size() - 1)
														.getId());
												// Marking the user as BUSINESSUSER is part of the
												// write-back, so other screens reading preferences
												// see the seller state.
												m_user.setType(UserType.BUSINESSUSER);

												AppApplication
														.getInstance()
														.getCenters()
														.getPreferenceCenter()
														.setUserInfoToSharePre(
																m_user);
											}

										} else if (response.getOrganizationList()
												.get(response.getOrganizationList()
														.size() - 1)
												.getStatus()
												.equals(OrganizationStatus.REJECT)) {
											// The failure screen opens only while the per-user
											// flag is unset. SellerFailedActivity sets that flag
											// when its return button is pressed, so afterwards
											// only the apply entry appears.
											if (!AppApplication
													.getInstance()
													.getCenters()
													.getPreferenceCenter()
													.getIsFailedShowedFromSharePre(
															AppApplication
																	.getInstance()
																	.getCenters()
																	.getPreferenceCenter()
																	.getUserInfoFromSharePre()
																	.getId())) {
												SellerFailedActivity
														.launchMe(
																SellerActivity.this,
																null,
																response.getOrganizationList()
																		.get(response.getOrganizationList()
																				.size() - 1)
																		.getRejectReason());
											}

											// A rejected applicant is offered the apply entry
											// again.
											m_rlsellerApply
													.setVisibility(View.VISIBLE);
										} else {
											// Statuses other than NEW, ACTIVE or REJECT also fall
											// back to the apply entry.
											m_rlsellerApply
													.setVisibility(View.VISIBLE);
										}
									} else {
										// A null or empty list means no application exists, so
										// only applying is offered.
										m_rlsellerApply
												.setVisibility(View.VISIBLE);
									}
									m_loading.setVisibility(View.GONE);
								}
							}
						});
	}

	private void showCloseDialog() {
		new AlertDialog.Builder(this)
				.setMessage("是否确认关闭商户？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doClose();
							}
						}).show();
	}

	private void doClose() {
		// The id from the last search is preferred; otherwise the stored user's organization id is
		// used.
		String id = "";
		if(!TextUtils.isEmpty(m_orgId)){
			id = m_orgId;
		}else{
			id = m_user.getOrganizationId();
		}
		// The token and id travel in the query string and the body is an empty JSON object. Errors
		// are ignored, so a failed close leaves the screen unchanged.
		OkHttpClientManager
				.postAsyn(
						"http://api.service.example/efamilySvc/gwn/s/organization/close" + String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), id),
						"{}", new OkHttpClientManager.ResultCallback<Return>() {

							@Override
							public void onError(Request request, Exception e) {

							}

							@Override
							public void onResponse(Return response) {
								// On success the screen returns to the not-a-seller state. The
								// stored user is saved as NORMALUSER with no organization object.
								if (response.getCode() == 1) {
									m_rlsellerApply
											.setVisibility(View.VISIBLE);
									m_rlclose.setVisibility(View.GONE);
									m_rlpublish.setVisibility(View.GONE);
									m_rlsellerManage.setVisibility(View.GONE);
									m_rlpublishManage.setVisibility(View.GONE);
									m_user.setType(UserType.NORMALUSER);
									m_user.setOrganization(null);
									AppApplication
											.getInstance()
											.getCenters()
											.getPreferenceCenter()
											.setUserInfoToSharePre(m_user);

									Behaviors.toastMessage(
											getApplicationContext(), "商户关闭成功",
											null);
								}
							}

						});

	}

	@Override
	public void onClick(View v) {
		// Routes taps by view id; ids not listed are ignored.
		switch (v.getId()) {
		case R.id.rl_seller_apply:
			WhoAmIActivity.launchMe(SellerActivity.this, null);
			break;
		case R.id.rl_seller_data_manage:
			// The data and publish entries need an organization object on the user. That object is
			// set by the ACTIVE sync or by earlier stored data; otherwise the tap does nothing.
			if (m_user.getOrganization() != null) {
				SellerApplyActivity.launchMe(SellerActivity.this, null,
						m_user.getOrganization().getCategory());
			}
			break;
		case R.id.rl_seller_publish:
			if (m_user.getOrganization() != null) {
				ProductPublishActivity.launchMe(SellerActivity.this, null);
			}
			break;
		case R.id.rl_seller_publish_manage:
			// The publish management entry has no organization check.
			ProductListActivity.launchMe(SellerActivity.this, null);
			break;
		case R.id.rl_seller_close:
			showCloseDialog();
			break;
		}
	}
}
