/*
 * Property-fee query screen: the user enters an account number and a check code and picks start
 * and end months, then submits. The query first looks through the user's own finished PropertyFFT
 * orders for one with the same account number and the same "start~end" range. If one is found, the
 * detail screen opens as paid with that order. Otherwise the fee-payment service is queried, and
 * its result opens the detail screen as unpaid. The input fields, which checkOrder sets, are read
 * later by both asynchronous callbacks, so checkOrder must run before either request. Both success
 * paths close this screen.
 */
package com.pelretor.homeLife.modules.property;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.FFTPropertyPayInfo;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderStatus;
import com.pelretor.homeLife.datareturn.FFTPropertyPayReturn;
import com.pelretor.homeLife.datareturn.OrderReturn;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 物业费查询页
 */
public class FuFeiTongActivity extends Activity implements View.OnClickListener
{
    private Button btnQuery;
    private ImageView ivClose;
    private TextView tvStart;
    private TextView tvEnd;
    private EditText etCount;
    private EditText ettCode;
    // 查询到的小区名
    public static final String VILLAGENAME = "villageName";
    // 查询到的楼栋号
    public static final String BUILDINGTYPE = "buildingType";
    // 查询到的单元号
    public static final String BRHNAME = "brhName";
    // 查询出来的小区地址
    public static final String VILLAGEADDRESS = "villageAddress";
    // 缴费的时间 这里是缴费开始时间到缴费结束时间
    public static final String PAYDATE = "payDate";
    // 账单信息的个数
    public static final String UNPAYBILLSIZE = "unPayBillSize";
    // 物业管理费用
    public static final String MANAGECOST = "manageCost";
    // 要缴费的日期
    public static final String BILLDATE = "billDate";
    // 要缴费的用户分户账号信息
    public static final String CONTRACTNO = "contractNo";
    // 物业查询到的信息
    public static final String FFTPROPERTYPAYINFO = "FFTPropertyPayInfo";

    /**
     * The account number from the last query; each order's contract number is compared with it.
     */
    private String strCount;
    private String srtCode;
    private String srtStart;
    private String srtEnd;
    /**
     * The start and end months joined by "~"; an order matches only when its about value equals
     * this string exactly.
     */
    private String strBillDate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so findViewById finds the views.
        setContentView(R.layout.activity_fufeitong);
        initView();
    }

    private void initView()
    {
        ivClose = (ImageView) findViewById(R.id.iv_menu_close);
        ivClose.setOnClickListener(this);
        tvStart = (TextView) findViewById(R.id.tv_start);
        tvStart.setOnClickListener(this);
        tvEnd = (TextView) findViewById(R.id.tv_end);
        tvEnd.setOnClickListener(this);
        btnQuery = (Button) findViewById(R.id.btn_query);
        btnQuery.setOnClickListener(this);
        etCount = (EditText) findViewById(R.id.et_account);
        ettCode = (EditText) findViewById(R.id.et_code);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_menu_close:
                finish();
                break;

            case R.id.tv_start:
                showSelectDate(tvStart);
                break;

            case R.id.tv_end:
                showSelectDate(tvEnd);
                break;

            case R.id.btn_query:
                checkOrder();
                break;
        }
    }

    private void checkOrder()
    {

        // The inputs are copied into fields here because the network callbacks read them later; a
        // new query overwrites them.
        strCount = etCount.getText().toString();
        srtCode = ettCode.getText().toString();
        srtStart = tvStart.getText().toString();
        srtEnd = tvEnd.getText().toString();

        // Built before validation, so with months A and B it is always "A~B", even when one of
        // them is empty.
        strBillDate = srtStart + "~" + srtEnd;

        // The checks run in order and only the first empty field is reported; the code length and
        // the order of the months are not checked.
        if (TextUtils.isEmpty(strCount))
        {
            Toast.makeText(FuFeiTongActivity.this, "请输入您的分户账号", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(srtCode))
        {
            Toast.makeText(FuFeiTongActivity.this, "请输入您的三位查询码", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(srtStart))
        {
            Toast.makeText(FuFeiTongActivity.this, "请输入您的费用起始日期", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(srtEnd))
        {
            Toast.makeText(FuFeiTongActivity.this, "请输入您的费用终止日期", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(FuFeiTongActivity.this, "正在查询中...", Toast.LENGTH_SHORT).show();
            // 先从自己的服务器中进行查询是否有订单详情
            checkOrderFromServer();
        }
    }

    /***
     * 从付费通服务器查询物业费信息
     * ***/
    private void checkOrderFromFFTServer()
    {
        String searchUrl = "http://service.example/efamilySvc/gwn/s/fft/search";
        // The saved token and village id are sent as query parameters.
        String url = searchUrl
                + String.format("?token=%s&villageId=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), AppApplication.getInstance().getCenters().getPreferenceCenter().getVillageIdFromSharePre());
        Log.e("111","FuFeiTongActivity付费通测试链接："+searchUrl);
        // The four inputs are placed as string values in a JSON body.
        String body = String.format("{\"contractNo\":\"%s\",\"checkCode\":\"%s\",\"startDate\":\"%s\",\"endDate\":\"%s\"}", strCount, srtCode, srtStart, srtEnd);
        Log.e("111","FuFeiTongActivity付费通测试body："+body);
        OkHttpClientManager.postAsyn(url, body, new OkHttpClientManager.ResultCallback<FFTPropertyPayReturn>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                Log.e("111","出错了:"+e.getMessage());
            }

            @Override
            public void onResponse(FFTPropertyPayReturn response)
            {
                // Only code 1 counts as success; any other code, or a success without pay info,
                // shows the same not-found message.
                if (response.getCode() == 1)
                {
                    // 跳转到详情界面
                    FFTPropertyPayInfo fftPropertyPayInfo = response.getFftPropertyPayInfo();
                    if (fftPropertyPayInfo == null)
                    {
                        Toast.makeText(FuFeiTongActivity.this, "未查询到相关信息", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Log.e("111","userID:"+AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId());
                        // 查询到的分户账号
                        String cno = fftPropertyPayInfo.getContractNo();
                        // 查询到的单元号
                        String brhName = fftPropertyPayInfo.getBrhName();
                        // 查询到的小区名
                        String villageName = fftPropertyPayInfo.getVillageName();
                        // 查询到的楼栋号
                        String buildingType = fftPropertyPayInfo.getBuildingType();
                        // 查询出来的小区地址
                        String villageAddress = fftPropertyPayInfo.getVillageAddressDisp();
                        // 账单个数
                        String unPayBillSize = fftPropertyPayInfo.getBillList().size() + "";
                        // 管理费用
                        String manageCost = (fftPropertyPayInfo.getManageCost()) + "";
                        // 缴费的时间 这里是缴费开始时间到缴费结束时间
                        String payDate = (fftPropertyPayInfo.getPayMonthStart() + "~" + fftPropertyPayInfo.getPayMonthEnd());
                        // 要缴费的开始日期
                        String billDateStr = fftPropertyPayInfo.getPayMonthStart();
                        // 要缴费的结束日期
                        String endDateStr = fftPropertyPayInfo.getPayMonthEnd();

                        Intent intent = new Intent(FuFeiTongActivity.this, FuFeiTongDetailActivity.class);
                        intent.putExtra(CONTRACTNO, cno);
                        intent.putExtra(BRHNAME, brhName);
                        intent.putExtra(VILLAGENAME, villageName);
                        intent.putExtra(BUILDINGTYPE, buildingType);
                        intent.putExtra(VILLAGEADDRESS, villageAddress);
                        intent.putExtra(MANAGECOST, manageCost);
                        intent.putExtra(PAYDATE, payDate);
                        intent.putExtra(UNPAYBILLSIZE, unPayBillSize);
                        // Both PAYDATE and BILLDATE carry the range from the response, not the
                        // months the user entered.
                        intent.putExtra(BILLDATE, billDateStr + "~" + endDateStr);
                        // putExtra accepts this object only because FFTPropertyPayInfo is
                        // Serializable or Parcelable; the detail screen gets both the full object
                        // and the separate fields.
                        intent.putExtra(FFTPROPERTYPAYINFO, fftPropertyPayInfo);
                        // false tells the detail screen that this bill is still unpaid.
                        intent.putExtra("isPay", false);// 标识未支付
                        startActivity(intent);
                        // Finishing means Back from the detail screen does not return to this
                        // form.
                        FuFeiTongActivity.this.finish();
                    }

                }
                else
                {
                    Toast.makeText(FuFeiTongActivity.this, "未查询到相关信息", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * 先通过自己的服务器验证订单是否存在，不存在时再去付费通服务器查询
     */
    private void checkOrderFromServer()
    {
        final String searchUrl = "http://service.example/efamilySvc/gwn/s/productOrder/search";
        String url = searchUrl + String.format("?token=%s&sort=createTime-", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre());
        // The body asks only for PropertyFFT orders with status FINISH.
        String body = String.format("{\"type\":\"PropertyFFT\",\"status\":\"FINISH\"}", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId());
        OkHttpClientManager.postAsyn(url, body, new OkHttpClientManager.ResultCallback<OrderReturn>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
            }

            @Override
            public void onResponse(OrderReturn response)
            {
                Log.e("111","付费通自己的订单服务器："+searchUrl);
                if (response.getCode() == 1)
                {
                    if (response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0)
                    {
                        // The first order whose contract number and bill range both match, and
                        // whose status is FINISH, wins.
                        for (OrderInfo orderInfo : response.getOrderInfoList())
                        {
                            // 订单中的分户账号
                            String cno = orderInfo.getFftPropertyPayInfo().getContractNo();
                            // 进行比对
                            if (!strCount.equals(cno))
                            {
                                // 不等则继续比对下一个订单
                                Log.e("111","无订单无支付");
                                continue;
                            }
                            // 判断是否是同一个日期
                            if (!strBillDate.equals(orderInfo.getAbout()))
                            {
                                // 如果分户账号相等，但是账单日期不相等继续
                                Log.e("111","日期不对的");
                                continue;
                            }
                            // 如果账单日期相等并且订单已完成
                            if (strBillDate.equals(orderInfo.getAbout()) && OrderStatus.FINISH.equals(orderInfo.getStatus()))
                            {
                                Log.e("111","已支付了");

                                // 进行传值，如果订单已经支付就传递自己的账单
                                Intent intent = new Intent(FuFeiTongActivity.this, FuFeiTongDetailActivity.class);
                                intent.putExtra("isPay", true);
                                intent.putExtra("orderInfo", orderInfo);
                                startActivity(intent);
                                FuFeiTongActivity.this.finish();
                                // Returning stops the loop, so the fee-payment service is not
                                // queried for an order already paid.
                                return;
                            }

                        }
                        // 没有匹配的已支付订单时继续查询付费通服务器
                        Log.e("111","遍历所有订单，没有相关信息");
                        // No order matched, so the bill is looked up at the fee-payment service
                        // and shown as unpaid.
                        checkOrderFromFFTServer();
                    }
                    else
                    {
                        Log.e("111","无支付无订单的时候进行支付");
                        // 无支付无订单的时候进行支付
                        checkOrderFromFFTServer();
                    }
                }

            }
        });

    }

    /**
     * 弹出年月选择框，确定后把所选年月写入 textView
     */
    @SuppressLint("SimpleDateFormat")
    private void showSelectDate(final TextView textView)
    {
        // With the calendar view turned off, the picker shows only its spinner fields.
        DatePicker dp = new DatePicker(FuFeiTongActivity.this);
        dp.setCalendarViewShown(false);
        final Calendar calendar = Calendar.getInstance();

        // The chosen month is written as year followed by a two-digit month, so March gives
        // yyyy03.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
        // 隐藏 日
        ViewGroup rootView = (ViewGroup) dp.getChildAt(0);
        // This relies on the picker's internal view tree: the first child's first child holds the
        // fields, and the third of those is taken as the day field.
        ViewGroup detailView = (ViewGroup) rootView.getChildAt(0);
        View dayView = detailView.getChildAt(2);
        dayView.setVisibility(View.GONE);

        // The picker starts at today, and the listener copies each change into calendar, which the
        // confirm button reads.
        dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener()
        {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // The picker's month is zero-based, just as Calendar's is, so it can be passed
                // straight through.
                calendar.set(year, monthOfYear, dayOfMonth);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dp);
        builder.setTitle("请选择日期");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                // If the user never moves the picker, the current year and month are written.
                textView.setText(simpleDateFormat.format(calendar.getTime()));
            }
        });
        AlertDialog dialog = builder.create();
        // Tapping outside closes the dialog and leaves the text unchanged.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

}
