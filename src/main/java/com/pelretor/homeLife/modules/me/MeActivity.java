/*
 * Shows the user's "me" screen: a logged-out panel with the app version, or a scrolling profile
 * with name, avatar, points and a daily sign-in button. The constructor registers two lifecycle
 * listeners: one binds the views once the layout is applied, and one refreshes everything on each
 * resume. The resume refresh toggles the panels, asks the server whether the sign rule is active,
 * loads the points and sets the sign button's look. Tapping sign runs initUser, then initSign,
 * then initDialog, which shows the streak and reloads the points. onClick sends the other rows to
 * their screens, and some of those rows read m_preferenceCenter, which initUserPoints fills on
 * every resume.
 */
package com.pelretor.homeLife.modules.me;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CircleImageView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.app.AppPreferenceCenter;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserDaySign;
import com.pelretor.homeLife.data.UserPointsType;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.datareturn.UserDaySignReturn;
import com.pelretor.homeLife.datareturn.UserPointsReturn;
import com.pelretor.homeLife.datareturn.UserPointsRuleReturn;
import com.pelretor.homeLife.datareturn.UserReturn;
import com.pelretor.homeLife.modules.address.AddressNewManageActivity;
import com.pelretor.homeLife.modules.home.DataActivity;
import com.pelretor.homeLife.modules.home.LoginActivity;
import com.pelretor.homeLife.modules.homepage.MsgActivity;
import com.pelretor.homeLife.modules.homepage.WebViewActivity;
import com.pelretor.homeLife.modules.property.NewRepairHistoryActivity;
import com.pelretor.homeLife.modules.property.PayHistoryActivity;
import com.pelretor.homeLife.modules.property.RepairHistoryActivity;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.MD5tool;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.ActivityCommonEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.event.EventArgs;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 我的界面
 */
public class MeActivity extends NormalActivityBase<AppPatternLayoutInfo> implements View.OnClickListener {
  private CircleImageView m_ivHead;
  private TextView m_tvName;
  private TextView m_tvVersion;
  private TextView m_tvUserPoints;
  private RelativeLayout m_rlLogout;
  private ScrollView m_scroll;
  private AppPreferenceCenter m_preferenceCenter;

  private static final int TYPE_FROM_ME = 0x0002;
  private Button btnSign;
  /**
   * Points text from the last successful initSign response, read by initDialog.
   */
  private String point;
  /**
   * Sign-in streak from the last successful initSign response; initDialog shows "连续签到" only when
   * it is above 1.
   */
  private int cnt;


  @Override
  public Integer getLayoutResId() {
    return R.layout.activity_me;
  }

  @Override
  public Integer getNameResId() {
    return R.string.title_me;
  }

  @Override
  public AppPatternLayoutInfo createPatternLayoutInfo() {
    return new AppPatternLayoutInfo() {
      @Override
      public View createLeftNavigation(FrameLayout patternLeftLayout) {
        return null;
      }
    };
  }

  /**
   * Work is hooked to framework events rather than done here, because the views do not exist until
   * the layout has been applied.
   */
  public MeActivity() {
    // Binds the views after the layout is inflated, so setView and the network callbacks can use
    // the fields.
    forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
      @Override
      public void onEvent(IActivityExtender extender, StateEventArgs<Bundle> eventArgs) {
        initView();
      }
    });

    // Runs on every resume, so coming back from login or profile editing redraws the screen and
    // re-queries the server.
    forResume().add(this, new ActivityCommonEventListenerBase() {
      @Override
      public void onEvent(IActivityExtender extender, EventArgs eventArgs) {
        setView();
        //再次进入显示/隐藏登录签到
        if (!TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre())) {
          // Asks for the points rule of type UserPointsType.SIGN, passing the stored token in the
          // query string and an empty JSON body.
          String path = "http://api.example/efamilySvc/gwn/s/userPointsRule/search" + String.format("?token=%s&type=%s",
              AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), UserPointsType.SIGN);
          OkHttpClientManager.postAsyn(path, "{}", new OkHttpClientManager.ResultCallback<UserPointsRuleReturn>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(UserPointsRuleReturn response) {
              if (response.getCode() == 1) {
                // Only the first returned rule decides the button: status 1 shows it, and any
                // other status or a code other than 1 hides it.
                int status = response.getUserPointsRuleList().get(0).getStatus();
                if (status == 1) {
                  btnSign.setVisibility(View.VISIBLE);
                } else {
                  btnSign.setVisibility(View.GONE);
                }
              } else {
                btnSign.setVisibility(View.GONE);
              }
            }
          });
        }

        //获取积分
        initUserPoints();
        //签到按钮状态设置
        if (!TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre())) {
          // Only a logged-in user gets the sign state query, which picks between the enabled and
          // the disabled button look.
          initUserSign();
        }

      }
    });
  }

  /**
   * Caches the preference center into m_preferenceCenter, which replaceUrl and several onClick
   * branches read, then shows "积分：N" when the response code is 1. Errors leave the old text in
   * place.
   */
  protected void initUserPoints() {
    m_preferenceCenter = AppApplication.getInstance().getCenters().getPreferenceCenter();

    String path = "http://api.example/efamilySvc/gwn/s/userPoints/get" + String.format("?token=%s", m_preferenceCenter.getUserTokenFromSharePre());
    // The log line prints the base path only, without the token.
    Log.e("111", "获取积分：" + "http://api.example/efamilySvc/gwn/s/userPoints/get");
    OkHttpClientManager.postAsyn(path, "{}", new OkHttpClientManager.ResultCallback<UserPointsReturn>() {
      @Override
      public void onError(Request request, Exception e) {

      }

      @Override
      public void onResponse(UserPointsReturn response) {
        if (response.getCode() == 1) {
          int points = response.getPoints();
          m_tvUserPoints.setText("积分：" + points);
        }
      }
    });
  }

  private void initView() {

    m_rlLogout = (RelativeLayout) findViewById(R.id.rl_logout);
    m_scroll = (ScrollView) findViewById(R.id.sv_me);
    m_tvName = (TextView) findViewById(R.id.tv_name);
    m_ivHead = (CircleImageView) findViewById(R.id.iv_head);
    m_tvVersion = (TextView) findViewById(R.id.tv_version);
    m_tvUserPoints = (TextView) findViewById(R.id.tv_user_points);
    btnSign = (Button) findViewById(R.id.btn_sign);

  }

  /**
   * An empty stored token means logged out: the logout panel and version are shown and the profile
   * scroll is hidden. Otherwise the name falls back from real name to nickname to blank. For
   * example, an empty real name and the nickname "Tom" show "Tom".
   */
  protected void setView() {
    if (TextUtils.isEmpty(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre())) {
      m_rlLogout.setVisibility(View.VISIBLE);
      m_tvVersion.setText("Ver " + getVersion());
      m_scroll.setVisibility(View.GONE);
    } else {
      m_rlLogout.setVisibility(View.GONE);
      m_scroll.setVisibility(View.VISIBLE);
      User user = AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre();
      if (!TextUtils.isEmpty(user.getUserProfile().getRealname())) {
        m_tvName.setText(user.getUserProfile().getRealname());
      } else if (!TextUtils.isEmpty(user.getUserProfile().getNickname())) {
        m_tvName.setText(user.getUserProfile().getNickname());
      } else {
        m_tvName.setText("");
      }

      // A missing head image resets to the default drawable, so a previous user's avatar does not
      // stay after switching accounts.
      if (user.getUserProfile().getHead() != null) {
        Picasso.with(this).load(user.getUserProfile().getHead().getUri()).into(m_ivHead);
      }else {
        m_ivHead.setImageResource(R.drawable.head_default);
      }
    }
  }

  /**
   * 获取版本号
   */
  public String getVersion() {
    String versionName = null;
    try {
      PackageManager packageManager = getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
      versionName = packageInfo.versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionName;
  }

  /**
   * Fills {1} with the user id, {2} with the real name, or "" when the profile or the real name is
   * null, and {3} with the mobile. For example, "...?mobile={3}" with mobile 123 becomes
   * "...?mobile=123".
   */
  private String replaceUrl(String url) {
    String uName = "";
    if (m_preferenceCenter.getUserInfoFromSharePre().getUserProfile() != null) {
      if (m_preferenceCenter.getUserInfoFromSharePre().getUserProfile().getRealname() != null) {
        uName = m_preferenceCenter.getUserInfoFromSharePre().getUserProfile().getRealname();
      }

    }

    String newUrl = url.replace("{1}", m_preferenceCenter.getUserInfoFromSharePre().getId()).replace("{2}", uName).replace("{3}", m_preferenceCenter
        .getUserInfoFromSharePre().getMobile());

    return newUrl;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_head:
        DataActivity.launchMe(this, null, false);
        break;
      case R.id.rl_banner:
        MsgActivity.launchMe(this, null);
        break;
      case R.id.btn_login:
        LoginActivity.launchMe(this, null, false);
        break;
      case R.id.iv_user_points:
        // Shows the points rules text in a dialog with a single confirm button.
        AlertDialog.Builder dialog = new AlertDialog.Builder(MeActivity.this);
        dialog.setTitle("积分规则说明");
        dialog.setIcon(R.drawable.logo72);
        dialog.setMessage(R.string.point_agreement);
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        dialog.show();
        break;
      case R.id.btn_sign:
        //签到
        initUser();
        break;
      case R.id.rl_property:
        // A null company name, or any name other than the one compared here, opens
        // RepairHistoryActivity with true. Only an exact match opens NewRepairHistoryActivity with
        // false.
        Village village1 = m_preferenceCenter.getCurrentVillageInfoFromSharePre();
        if (village1.getPropertyCompanyName() == null || !village1.getPropertyCompanyName().equals("沙田物业")) {
          RepairHistoryActivity.launchMe(this, null, true);
          Log.e("111", "非沙田物业");
        } else {
          NewRepairHistoryActivity.launchMe(this, null, false);
          Log.e("111", "沙田物业");
          Log.e("111", "物业公司名：" + village1.getPropertyCompanyName());
        }
        break;
      case R.id.rl_property_pay:
        // PayHistoryActivity gets 1 here and 3 for parking pay below.
        PayHistoryActivity.launchMe(getActivity(), null, 1);
        break;
      case R.id.rl_parking_pay:
        PayHistoryActivity.launchMe(getActivity(), null, 3);
        break;
      case R.id.rl_order:
        //订单列表
        String url = replaceUrl("http://mall.example/m-Wap/Member/Center?mobile={3}");

        String urlToken = "";
        // The hash covers the filled URL plus a fixed suffix, lowercased, and is computed before
        // the token, timestamp and orderToken parameters are appended, so the appended parts are
        // not part of the hash.
        urlToken = MD5tool.MD5(url + "YOUR_MD5_SECRET").toLowerCase();
        url = url + "&token=" + urlToken + "&timeStamp=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "&orderToken=" +
            m_preferenceCenter.getUserTokenFromSharePre();
        WebViewActivity.launchMe(MeActivity.this, null, url);
        break;
      case R.id.rl_activity:
        WebViewActivity.launchMe(this, null, "http://api.example/efamily/web/mobile/#/mineManage/myEvents?token=" + m_preferenceCenter
            .getUserTokenFromSharePre());
        break;
      case R.id.rl_cash:
        BonusActivity.launchMe(this, null);
        break;
      case R.id.rl_seller:
        SellerActivity.launchMe(this, null);
        break;
      case R.id.rl_auth:
        AuthenticationActivity.launchMe(this, null);
        break;
      case R.id.rl_home_manage:
        HomeManageActivity.launchMe(this, null);
        break;
      case R.id.rl_address_manage:
        startActivity(new Intent(this, AddressNewManageActivity.class));
        break;
      case R.id.rl_data:
        DataActivity.launchMe(this, null, false);
        break;
      case R.id.rl_security:
        ContactUsActivity.launchMe(this, null);
        break;
      case R.id.rl_setting:
        SettingActivity.launchMe(this, null);
        break;
    }
  }

  /**
   * Disabled, grey "已签到" look used once today's sign is recorded.
   */
  private void initHasSigned() {
    btnSign.setBackgroundResource(R.drawable.btn_sign_shape_normal);
    btnSign.setEnabled(false);
    btnSign.setText("已签到");
    btnSign.setTextColor(Color.parseColor("#959595"));
  }

  /**
   * Enabled "签到" look used when today's sign is still open.
   */
  private void initSigned() {
    btnSign.setBackgroundResource(R.drawable.btn_sign_shape_pressed);
    btnSign.setEnabled(true);
    btnSign.setText("签到");
    btnSign.setTextColor(Color.parseColor("#4f4f4f"));
  }

  /**
   * Re-fetches the user before signing. If the user has already signed today it only disables the
   * button. Otherwise it fires the asynchronous initSign and disables the button right away,
   * before that request answers. Errors and codes other than 1 leave the button unchanged.
   */
  private void initUser() {
    String path = "http://api.example/efamilySvc/gwn/s/user/token" + String.format("?token=%s",
        AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre());
    Log.e("111", "签到：" + "http://api.example/efamilySvc/gwn/s/user/token");
    OkHttpClientManager.postAsyn(path, "{}", new OkHttpClientManager.ResultCallback<UserReturn>() {
      @Override
      public void onError(Request request, Exception e) {

      }

      @Override
      public void onResponse(UserReturn response) {
        if (response.getCode() == 1) {
          if (response.getUser() != null) {
            if (response.getUser().getIsSignToday() == 1) {//已签到
              initHasSigned();
            } else {
              initSign();
              initHasSigned();
            }
          }
        }
      }
    });
  }

  /**
   * Same user query as initUser, but it only sets the button look and never posts a sign.
   */
  private void initUserSign() {
    String path = "http://api.example/efamilySvc/gwn/s/user/token" + String.format("?token=%s",
        AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre());
    OkHttpClientManager.postAsyn(path, "{}", new OkHttpClientManager.ResultCallback<UserReturn>() {
      @Override
      public void onError(Request request, Exception e) {

      }

      @Override
      public void onResponse(UserReturn response) {
        if (response.getCode() == 1) {
          if (response.getUser() != null) {
            if (response.getUser().getIsSignToday() == 1) {//已签到
              initHasSigned();
            } else {
              initSigned();
            }
          }
        }
      }
    });
  }

  /**
   * Shows the sign result. For example, cnt 3 and point "5" show "连续签到", "3天" and "积分+5".
   */
  private void initDialog() {
    Dialog dialog = new Dialog(MeActivity.this);
    LayoutInflater inflater = LayoutInflater.from(MeActivity.this);
    View layoutView = inflater.inflate(R.layout.sign_point_dialog, null);
    layoutView.setAlpha(200);

    TextView tvSign = (TextView) layoutView.findViewById(R.id.tv_sign);
    TextView tvSignDay = (TextView) layoutView.findViewById(R.id.tv_sign_day);
    TextView tvSignPoint = (TextView) layoutView.findViewById(R.id.tv_sign_point);

    if (cnt>1){
      tvSign.setText("连续签到");
    }else{
      tvSign.setText("签到");
    }

    tvSignDay.setText(cnt + "天");
    tvSignPoint.setText("积分+" + point);
    // The title feature must be requested before setContentView, or the window request fails.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(layoutView);
    dialog.setTitle(null);
    dialog.show();

    // The size is set after show() from the display: on a 1920x1080 portrait screen that is 384
    // pixels tall and 378 wide.
    Window dialogWindow = dialog.getWindow();
    WindowManager windowManager = MeActivity.this.getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.height = (int) (display.getHeight() * 0.2);
    lp.width = (int) (display.getWidth() * 0.35);
    dialogWindow.setAttributes(lp);
    // Reloads the points so the header shows the newly earned total.
    initUserPoints();
  }

  /**
   * Posts today's sign. On code 1 it stores the streak and the points text, then opens the dialog.
   * Errors and other codes show nothing.
   */
  private void initSign() {
    String path = "http://api.example/efamilySvc/gwn/s/userDaySign/add" + String.format("?token=%s",
        AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre());

    OkHttpClientManager.postAsyn(path, "{}", new OkHttpClientManager.ResultCallback<UserDaySignReturn>() {
      @Override
      public void onError(Request request, Exception e) {

      }

      @Override
      public void onResponse(UserDaySignReturn response) {
        if (response.getCode() == 1) {
          UserDaySign userDaySign = response.getUserDaySign();
          cnt = userDaySign.getCnt();
          Log.e("111", "连续累计签到天数:" + cnt);
          point = response.getPoints();
          Log.e("111", "当前签到积分:" + point);
          initDialog();
        }
      }
    });
  }

}
