/*
 * Shows the details of one repair request, passed in through the REPAIR_INFO intent extra, and
 * lets the user act on it. onCreate sets the layout, then initData builds a time-ordered list of
 * stage entries from the request's timestamps, and initView binds the views, fills them from
 * repairInfoExt and picks which extra controls to show from the status. initData has to run first,
 * because initView and ScheduleAdapter both read repairInfoExt and m_statuses. Clicks go through
 * onClick to phone the worker or the property office, open the payment screen with an OrderInfo
 * built from the typed amount, or open the comment screen. A successful payment result comes back
 * in onActivityResult, which posts a finished status for the order and closes the screen once the
 * server replies.
 */
package com.pelretor.homeLife.modules.property;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CircleImageView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScaledImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderStatus;
import com.pelretor.homeLife.data.OrderType;
import com.pelretor.homeLife.data.Pic;
import com.pelretor.homeLife.data.RepairInfoExt;
import com.pelretor.homeLife.data.RepairInfoType;
import com.pelretor.homeLife.data.RepairStatus;
import com.pelretor.homeLife.data.RepairWorker;
import com.pelretor.homeLife.data.TelInfo;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*****************************************
 * 报修详情页面
 ******************************************/
public class NewRepairDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvRepairType;
    private TextView tvRepairSelectCategory;
    private TextView tvRepairAddress;
    private TextView tvRepairTime;
    private TextView tvRepairDes;
    private EditText etRepairMoney;
    private TextView tvRepairWorker;
    private TextView tvRepairWorkerOrderNum;
    private TextView tvRepairWorkerTel;
    private CircleImageView ivHeader;
    private ImageView ivRepairWorkerTel;
    private RatingBar ratingbarDetail;
    private ScrollView m_scrollView;
    private ImageView ivStatus;
    private Button btnConnectProperty;
    private Button btnPay;
    private Button btnComments;
    private TextView tvWatchRepair;
    /**
     * The request being shown. It is read once from the intent in initData, and every other method
     * here reads it.
     */
    private RepairInfoExt repairInfoExt;
    private RelativeLayout rlRepairWork;
    /**
     * Intent extra key under which callers must put the RepairInfoExt to show.
     */
    public final static String REPAIR_INFO = "repairInfoExt";
    private ListView m_schedule;
    private ScheduleAdapter m_adapter;
    /**
     * Photos attached to the request. PhotoAdapter is only attached when this list is non-null and
     * non-empty, so its getCount never sees null.
     */
    private List<Pic> m_pics;
    /**
     * Stage entries built once in initData and sorted by ascending time. ScheduleAdapter shows
     * them in this order.
     */
    private List<RepairStatus> m_statuses;
    private GridView gVrepair;
    /**
     * Labels indexed in step with the timestamp array in initData: label i names timestamp i, so
     * both arrays must keep the same length and order.
     */
    private final static String[] STATUS = {"用户已提交", "物业已派单", "费用已支付", "报修已完成", "用户已评论","物业已回访"};
    /**
     * Compared case-insensitively with the "pay_result" extra returned by the payment screen.
     */
    protected static final String R_SUCCESS = "success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_repair_detail);

        // initData must come before initView, because initView dereferences repairInfoExt and
        // builds the ScheduleAdapter over m_statuses.
        initData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 40000 is handled. Every other result is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 40000) {
                // The order returned in the "order" extra supplies the id sent in the query below.
                final OrderInfo m_order = (OrderInfo) data.getSerializableExtra("order");
                String result = data.getExtras().getString("pay_result");

                if (result.equalsIgnoreCase(R_SUCCESS)) {
                    // The user token and the order id are sent as query parameters, and the JSON
                    // body carries the new status.
                    String filter = "?token=%s&id=%s";
                    String filterValue = String.format(filter, AppApplication.getInstance().getCenters()
                            .getPreferenceCenter().getUserTokenFromSharePre(), m_order.getId());
                    // The body is a one-field JSON object with status set to OrderStatus.FINISH,
                    // formatted through its string form.
                    OkHttpClientManager.postAsyn("http://svc.example/efamilySvc/gwn/s/productOrder/update" + filterValue, String.format("{\"status\":\"%s\"}", OrderStatus.FINISH), new OkHttpClientManager.ResultCallback<Return>() {

                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(Return response) {
                            // The screen closes only when the reply code is 1. Any other code, or
                            // an error, leaves it open without a message.
                            if (response.getCode() == 1) {
                                NewRepairDetailActivity.this.finish();
                            }
                        }
                    });
                    //修改报修的狀態

                } else {
                    // Any pay_result other than success only shows a toast, and no update is
                    // posted.
                    Toast.makeText(NewRepairDetailActivity.this, "未成功支付", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 初始化數據
     */
    private void initData() {
        // The extra must be present, because the next line dereferences repairInfoExt right away.
        repairInfoExt = (RepairInfoExt) getIntent().getSerializableExtra(REPAIR_INFO);
        m_statuses = new ArrayList<>();

        // Timestamps in the same order as STATUS. A value of 0 means the stage was never reached.
        long statuses[] = {repairInfoExt.getCreateTime(), repairInfoExt.getAcceptTime(), repairInfoExt.getFinishTime(), repairInfoExt.getFinishTime(),repairInfoExt.getCommentTime(),repairInfoExt.getReviewTime()};

        // For example, createTime 1000 and acceptTime 2000 with the rest 0 give two entries, 用户已提交
        // at 1000 and 物业已派单 at 2000.
        for (int i = 0; i < statuses.length; i++) {
            addStatus(statuses[i], i);
        }
        // Sorting by ascending time makes the last entry the latest stage, which ScheduleAdapter
        // highlights. Collections.sort is stable, so equal times keep their index order.
        Collections.sort(m_statuses, new Comparator() {
            public int compare(Object o1, Object o2) {
                RepairStatus a1 = (RepairStatus) o1;
                RepairStatus a2 = (RepairStatus) o2;
                return Long.compare(a1.getTime(), a2.getTime());
            }
        });
    }

    /**
     * 添加狀態條目的數據
     *
     * @param millisTime
     * @param position
     */
    private void addStatus(long millisTime, int position) {
        // A zero timestamp is treated as absent, so no entry is added for it.
        if (millisTime != 0) {
            RepairStatus status = new RepairStatus(STATUS[position], millisTime);
            m_statuses.add(status);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        tvRepairType = (TextView) findViewById(R.id.tv_repair_type);
        tvRepairSelectCategory = (TextView) findViewById(R.id.tv_repair_select_category);
        tvRepairAddress = (TextView) findViewById(R.id.tv_repair_address);
        tvRepairTime = (TextView) findViewById(R.id.tv_repair_time);
        tvRepairDes = (TextView) findViewById(R.id.tv_repair_des);
        ivStatus = (ImageView) findViewById(R.id.iv_status);
        etRepairMoney = (EditText) findViewById(R.id.et_repair_money);
        rlRepairWork = (RelativeLayout) findViewById(R.id.rl_repair_work);
        ivHeader = (CircleImageView) findViewById(R.id.iv_repair_head);
        tvRepairWorker = (TextView) findViewById(R.id.tv_repair_worker);
        tvRepairWorkerTel = (TextView) findViewById(R.id.tv_repair_worker_tel);
        ratingbarDetail = (RatingBar) findViewById(R.id.ratingbar_detail);
        tvRepairWorkerOrderNum = (TextView) findViewById(R.id.tv_repair_worker_order_num);
        ivRepairWorkerTel = (ImageView) findViewById(R.id.iv_repair_worker_tel);
        ivRepairWorkerTel.setOnClickListener(this);
        btnConnectProperty = (Button) findViewById(R.id.btn_connect_property);
        btnConnectProperty.setOnClickListener(this);
        btnPay = (Button) findViewById(R.id.btn_pay_repair);
        btnPay.setOnClickListener(this);
        btnComments = (Button) findViewById(R.id.btn_comments);
        btnComments.setOnClickListener(this);
        tvWatchRepair = (TextView) findViewById(R.id.tv_watch_repair);
        tvWatchRepair.setOnClickListener(this);

//      報修的描述內容
        if (TextUtils.isEmpty(repairInfoExt.getDesc())) {
            tvRepairDes.setVisibility(View.GONE);
        } else {
            tvRepairDes.setVisibility(View.VISIBLE);
            tvRepairDes.setText(repairInfoExt.getDesc());
        }
//      圖片現實的區域的控制
        gVrepair = (GridView) findViewById(R.id.gridview_repair);
        m_pics = repairInfoExt.getDescPics();
        // A null or empty photo list hides the grid and leaves it without an adapter.
        if (m_pics == null || m_pics.size() <= 0) {
            gVrepair.setVisibility(View.GONE);
        } else {
            gVrepair.setAdapter(new PhotoAdapter());
        }
//      報修地址的顯示   旁邊的類型顯示控制
        if (repairInfoExt.getCategory() != null) {
            tvRepairType.setText("报修类型：    " + repairInfoExt.getCategory().getName());
        } else {
            tvRepairType.setText("电话报修");
        }
        // A Public request shows only the village and hides the sub-category line. A Private
        // request adds building and room and shows its sub-category. A null or other type leaves
        // both views as the layout sets them.
        if (repairInfoExt.getType() != null && repairInfoExt.getType().equals(RepairInfoType.Public)) {
            tvRepairSelectCategory.setVisibility(View.GONE);
            tvRepairAddress.setText("报修地址：    " + repairInfoExt.getVillage().getName());
        } else if (repairInfoExt.getType() != null && repairInfoExt.getType().equals(RepairInfoType.Private)) {
            tvRepairAddress.setText("报修地址：    " + repairInfoExt.getVillage().getName() + repairInfoExt.getBuilding() + repairInfoExt.getRoom());
            tvRepairSelectCategory.setVisibility(View.VISIBLE);
            tvRepairSelectCategory.setText("报修选项：    " + repairInfoExt.getSubCategory().getName());
        }
//      報修時間的顯示
        SimpleDateFormat sdf = new SimpleDateFormat("时间：yyyy-MM-dd HH:mm");
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long
        // creation time is formatted directly.
        tvRepairTime.setText(sdf.format(repairInfoExt.getCreateTime()));

//      狀態控制
        switch (repairInfoExt.getStatus()) {
            case New:
                ivStatus.setImageResource(R.drawable.repair_submit);
                break;
            case Accept:
                ivStatus.setImageResource(R.drawable.repair_work);
                rlRepairWork.setVisibility(View.VISIBLE);
                RepairWorker worker = repairInfoExt.getRepairWorker();
                Picasso.with(this).load(worker.getHead().getUri()).into(ivHeader);
                tvRepairWorker.setText(worker.getName());
                tvRepairWorkerTel.setText(worker.getMobile());
                ratingbarDetail.setRating(worker.getScore());
                // The shown job count is the base count plus the recorded count, for example 10 +
                // 3 gives "13单".
                tvRepairWorkerOrderNum.setText((worker.getBaseJobCnt() + worker.getJobCnt()) + "单");
                break;
            case Finish:
                ivStatus.setImageResource(R.drawable.repair_done);
                btnComments.setVisibility(View.VISIBLE);
                break;
            case Cancel:
                ivStatus.setVisibility(View.GONE);
                break;
            case Comment:
                ivStatus.setImageResource(R.drawable.repair_comments);
                tvWatchRepair.setVisibility(View.VISIBLE);
                break;
            case Review:
                ivStatus.setImageResource(R.drawable.repair_visit);
                break;
        }

        m_adapter = new ScheduleAdapter();
        m_schedule = (ListView) findViewById(R.id.lv_repair_detail);
        m_schedule.setAdapter(m_adapter);
        m_schedule.setDividerHeight(0);
        m_scrollView = (ScrollView) findViewById(R.id.scrollview_detail);
        // Scrolls back to the top after the list is attached, so the screen opens at its start.
        m_scrollView.smoothScrollTo(0, 0);

    }

    /**
     * 顯示电话咨询物业对话框
     */
    private void showCallDialog() {
        MobclickAgent.onEvent(this, "CallPhone");
        // A null or empty phone list only shows a toast, and no dialog opens.
        if (repairInfoExt.getVillage().getTelInfoList() == null || repairInfoExt.getVillage().getTelInfoList().size() == 0) {
            Behaviors.toastMessage(getApplicationContext(), "暂无物业电话", null);
        } else {
            // Names are taken in list order, so the index the dialog passes back as which picks
            // the phone number from the same list entry.
            String[] version = new String[repairInfoExt.getVillage().getTelInfoList().size()];
            for (int i = 0; i < repairInfoExt.getVillage().getTelInfoList().size(); i++) {
                version[i] = ((TelInfo) repairInfoExt.getVillage().getTelInfoList().get(i)).getName();
            }
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setItems(version, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Behaviors.callPhone(NewRepairDetailActivity.this, ((TelInfo) repairInfoExt.getVillage().getTelInfoList().get(which)).getTel());
                }
            });
            ab.show();
        }
    }

    /**
     * Builds a new Repair order with status NEW from the typed amount. The repair id is used both
     * as repairInfoExtId and as payObjectId, and the user id comes from stored preferences.
     */
    private OrderInfo getOrderInfo(String repairMoney) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setType(OrderType.Repair);
        // The amount is parsed from the text accepted by onClick.
        orderInfo.setProductTotalCost(Double.parseDouble(repairMoney));
        Log.e("111", "repairMoney:" + repairMoney);
        orderInfo.setRepairInfo(repairInfoExt);
        orderInfo.setRepairInfoExtId(repairInfoExt.getId());
        orderInfo.setUserId(AppApplication.getInstance().getCenters().getPreferenceCenter().getUserInfoFromSharePre().getId());
        orderInfo.setTel(repairInfoExt.getContactTel());
        orderInfo.setName(repairInfoExt.getContactPeople());
        orderInfo.setStatus(OrderStatus.NEW);
        orderInfo.setPayObjectId(repairInfoExt.getId());
        orderInfo.setVillageId(repairInfoExt.getVillageId());
        orderInfo.setVillageName(repairInfoExt.getVillage().getName());
        return orderInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//          联系物业维修人员
            case R.id.iv_repair_worker_tel:
                Behaviors.callPhone(this, repairInfoExt.getRepairWorker().getMobile());
                break;
//          联系物业電話
            case R.id.btn_connect_property:
                showCallDialog();
                break;
            // Empty text and the exact text "0" are rejected with a toast. Any other text is
            // turned into an order and passed to the payment screen.
            case R.id.btn_pay_repair:
                String repairMoney = etRepairMoney.getText().toString();
                if (TextUtils.isEmpty(repairMoney)) {
                    Toast.makeText(this, "请输入您的维修金额", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(repairMoney)) {
                    Toast.makeText(this, "您的维修金额不能为0元", Toast.LENGTH_SHORT).show();
                } else {
                    PayEnterActivity.launchMe(this, null, this.getOrderInfo(repairMoney), 3);
                }
                break;
            case R.id.btn_comments:
                //进入评论界面
                Intent intentCount = new Intent(NewRepairDetailActivity.this,NewRepairCommentActivity.class);
                intentCount.putExtra("repairComment",repairInfoExt);
                startActivity(intentCount);
                // After opening the comment screen, the comment button closes this screen. The
                // view link below leaves it open.
                finish();
                break;
            case R.id.tv_watch_repair:
                //进入查看维修界面
                Intent intentWatch = new Intent(NewRepairDetailActivity.this,NewRepairCommentActivity.class);
                intentWatch.putExtra("repairComment", repairInfoExt);
                startActivity(intentWatch);
                break;
        }
    }

    /**
     * Feeds the stage list with one row per m_statuses entry, in sorted order.
     */
    private class ScheduleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_statuses.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused through the ViewHolder kept in the view tag,
            // so the findViewById lookups run only for new rows.
            if (convertView == null) {
                convertView = View.inflate(NewRepairDetailActivity.this, R.layout.listview_item_new_repair_detail, null);
                holder = new ViewHolder();

                holder.date = (TextView) convertView.findViewById(R.id.tv_list_repair_detail_date);
                holder.progress = (ImageView) convertView.findViewById(R.id.iv_list_repair_detail);
                holder.status = (TextView) convertView.findViewById(R.id.tv_list_repair_detail_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.status.setText(m_statuses.get(position).getStatus());
            // A new formatter is made for each row, and it formats the long time as epoch
            // milliseconds.
            holder.date.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(m_statuses.get(position).getTime()));
            // Because the list is ascending, the last row is the latest stage. It gets the
            // highlighted icon and main colour, and earlier rows are drawn in the muted colour.
            if (position == m_statuses.size() - 1) {
                holder.progress.setImageResource(R.drawable.shatian_top_progress);
                holder.status.setTextColor(getResources().getColor(R.color.app_main));
                holder.date.setTextColor(getResources().getColor(R.color.app_main));
            } else {
                holder.progress.setImageResource(R.drawable.shatian_progress_second);
                holder.status.setTextColor(getResources().getColor(R.color.app_third_word));
                holder.date.setTextColor(getResources().getColor(R.color.app_third_word));
            }

            return convertView;
        }

        class ViewHolder {
            TextView status;
            TextView date;
            ImageView progress;
        }
    }

    /**
     * Fills the photo grid with one cell per entry in m_pics.
     */
    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_pics.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Cells are reused through the ViewHolder tag, in the same way as the schedule
                // rows.
                convertView = View.inflate(NewRepairDetailActivity.this, R.layout.grid_view_item_repair_detail, null);
                holder = new ViewHolder();
                holder.photo = (ScaledImageView) convertView.findViewById(R.id.iv_repair_gridview_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Picasso loads the picture by its URI into the reused cell's image view.
            Picasso.with(NewRepairDetailActivity.this).load(m_pics.get(position).getUri()).into(holder.photo);

            return convertView;
        }

        class ViewHolder {
            ScaledImageView photo;
        }
    }
}
