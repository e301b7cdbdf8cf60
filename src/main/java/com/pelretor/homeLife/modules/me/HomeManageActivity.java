/*
 * Lists, adds and removes the members of the signed-in user's house through one server resource,
 * with the user's saved token appended to every call as a query parameter. Once the layout is
 * applied, initView binds the views and the adapter, and initData asks the server for the owner's
 * house; any code other than success closes the screen. The list rows and m_members are filled in
 * the same loop, so a row's position indexes its member for the long-press delete. Adding through
 * onClick and deleting through the dialog both go through change, which on success clears the
 * mobile field and calls initData again to reload the list.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.homeLife.data.VillageAuthUser;
import com.pelretor.homeLife.data.VillageUserType;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.datareturn.VillageAuthUserReturn;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 家庭管理: the owner of an authenticated house lists its members, adds one by mobile and removes one.
 */
public class HomeManageActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {

	/**
	 * Base of the member service; "/searchOwner" and "/del" are appended before the token query.
	 */
	private static final String URL = "http://service.example/efamilySvc/gwn/s/villageAuthUser";

	private TextView m_tvAddress;
	private ListView m_lvMember;
	private EditText m_etMobile;

	/**
	 * The owner's own record from searchOwner; it stays null until that call succeeds, which keeps
	 * onClick from adding a member before the house is known.
	 */
	private VillageAuthUser m_house;
	/**
	 * Kept parallel to m_adapter's rows: the row at position p shows m_members.get(p). It starts
	 * empty, so before loading there is no row to long-press.
	 */
	private List<VillageAuthUser> m_members = new ArrayList<VillageAuthUser>();
	private ArrayAdapter<String> m_adapter;

	public static void launchMe(Activity fromActivity, Integer requestCode) {
		ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
		Intent intent = new Intent(fromActivity, HomeManageActivity.class);
		// Without a requestCode a fixed code is used, so the caller's result handling must match
		// that code.
		fromActivity.startActivityForResult(intent, requestCode == null ? 33813
				: requestCode.intValue());
	}

	@Override
	public Integer getLayoutResId() {
		return R.layout.activity_home_manage;
	}

	@Override
	public Integer getNameResId() {
		return R.string.title_home_manage;
	}

	@Override
	public AppPatternLayoutInfo createPatternLayoutInfo() {
		return new AppPatternLayoutInfo() {
		};
	}

	public HomeManageActivity() {
		// The views exist only after the layout is applied, so both calls wait for this event;
		// initView must run first because initData's callback writes to m_adapter and m_tvAddress.
		forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
			@Override
			public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> e) {
				initView();
				initData();
			}
		});
	}

	private String token() {
		// Returns the start of the query string, so callers add further parameters with "&", as
		// the delete URL does.
		return "?token=" + AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre();
	}

	protected void initView() {
		m_tvAddress = (TextView) findViewById(R.id.tv_address);
		m_lvMember = (ListView) findViewById(R.id.lv_member);
		m_etMobile = (EditText) findViewById(R.id.et_mobile);
		// Starts from an empty list that initData refills; each row is plain text.
		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		m_lvMember.setAdapter(m_adapter);
		m_lvMember.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is a valid index into m_members because both were filled by the
				// same loop in initData.
				showDeleteDialog(m_members.get(position));
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	protected void initData() {
		// The body is an empty JSON object, so the token is the only data identifying the user.
		OkHttpClientManager.postAsyn(URL + "/searchOwner" + token(), "{}",
				new OkHttpClientManager.ResultCallback<VillageAuthUserReturn>() {
			@Override
			public void onError(Request request, Exception e) {
				Behaviors.toastMessage(getActivity(), "请检查您的网络", null);
			}

			@Override
			public void onResponse(VillageAuthUserReturn response) {
				// Any code other than 1 means the user owns no authenticated house, so the screen
				// closes instead of showing an empty list.
				if (response.getCode() != 1) {
					Behaviors.toastMessage(getActivity(), "您还不是已认证房屋的户主", null);
					finish();
					return;
				}
				m_house = response.getAuthUser();
				m_tvAddress.setText(m_house.getVillageAddress().getBuilding() + m_house.getVillageAddress().getRoom());
				// A null member list becomes an empty one, so the loop below and later long
				// presses never meet null; the list is replaced, not appended to.
				m_members = response.getMemberUserList() == null ? new ArrayList<VillageAuthUser>() : response.getMemberUserList();
				// Clearing first keeps rows from piling up when initData runs again after an add
				// or a delete.
				m_adapter.clear();
				for (VillageAuthUser member : m_members) {
					m_adapter.add(member.getUserName() + "（" + typeName(member.getType()) + "）");
				}
			}
		});
	}

	private String typeName(VillageUserType type) {
		// Only Renter has its own label; every other type, null included, shows as a family
		// member.
		return type == VillageUserType.Renter ? "租户" : "家庭成员";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// There is no house to add to until initData has loaded it.
			if (m_house == null) {
				return;
			}
			JsonObject body = new JsonObject();
			body.addProperty("villageId", m_house.getVillageId());
			body.addProperty("villageAddressId", m_house.getVillageAddressId());
			// The mobile is trimmed but not validated here; an empty field is left for the server
			// to answer.
			body.addProperty("tel", m_etMobile.getText().toString().trim());
			// New members are always added as family members; renters cannot be added from this
			// screen.
			body.addProperty("type", VillageUserType.FamilyMember.toString());
			change(URL + token(), body.toString(), "添加成功", "添加失败");
			break;
		default:
			break;
		}
	}

	private void showDeleteDialog(final VillageAuthUser member) {
		new AlertDialog.Builder(this)
				.setMessage("是否删除该成员？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The member's id goes into the query after the token, with an empty JSON
						// body.
						change(URL + "/del" + token() + "&id=" + member.getId(), "{}", "删除成功", "删除失败");
					}
				})
				.setNegativeButton("取消", null).show();
	}

	private void change(String url, String body, final String done, final String failed) {
		OkHttpClientManager.postAsyn(url, body, new OkHttpClientManager.ResultCallback<Return>() {
			@Override
			public void onError(Request request, Exception e) {
				Behaviors.toastMessage(getActivity(), "请检查您的网络", null);
			}

			@Override
			public void onResponse(Return response) {
				// Code 1 shows the success text, -8 shows the text_login_unregistered string, and
				// any other code shows the failure text.
				Behaviors.toastMessage(getActivity(), response.getCode() == 1 ? done
						: response.getCode() == -8 ? getString(R.string.text_login_unregistered) : failed, null);
				// The field is cleared and the list reloaded from the server only on success, so
				// the rows always reflect the server rather than a local edit.
				if (response.getCode() == 1) {
					m_etMobile.setText("");
					initData();
				}
			}
		});
	}
}
