/*
 * Shows one tab of an order history screen as a filtered list of orders that arrive through
 * EventBus. The fragment registers in onCreate and unregisters in onDestroy. Each EventManager
 * event replaces m_allOrderList, hides one of two ListViews, and rebuilds m_currentOrderList
 * through initData using the tab id given to newInstance. PayAdapter draws property and parking
 * bill rows with pay and delete buttons, and MeAdapter draws activity and group-buy orders; both
 * read the same m_currentOrderList. Deleting posts a CANCEL status update and, on success, asks
 * the PayHistoryActivity host to reload. doPay fetches a transaction number and hands it to
 * PayTask to start UnionPay.
 */
package com.pelretor.homeLife.modules.property;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.OrderInfo;
import com.pelretor.homeLife.data.OrderStatus;
import com.pelretor.homeLife.data.OrderType;
import com.pelretor.homeLife.data.PropertyPayInfo;
import com.pelretor.homeLife.datareturn.PayReturn;
import com.pelretor.homeLife.datareturn.Return;
import com.pelretor.homeLife.modules.community.OrderWatchActivity;
import com.pelretor.homeLife.pay.PayEnterActivity;
import com.pelretor.homeLife.cyrarex.AppTaskBase;
import com.pelretor.util.EventManager;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per tab; onEvent relies on the views and adapters built in onCreateView, so events
 * are only handled safely once the view exists.
 */
public class PayFragment extends Fragment {

    private static final String INTENT_ARGS = "args";
    /**
     * Tab key read from the arguments; initData switches on it, comparing it with drawable
     * resource ids, so callers must pass one of those four ids.
     */
    private int id;
    /**
     * Filtered rows that both adapters index by position. It is created once per view and only
     * cleared and refilled, so the adapters always hold the same list object.
     */
    private List<OrderInfo> m_currentOrderList;
    /**
     * Unfiltered orders from the latest event, replaced wholesale each time.
     */
    private List<OrderInfo> m_allOrderList;
    private ListView m_lvDetail;
    private ListView m_lvOrder;
    private MeAdapter m_meAdapter;
    private PayAdapter m_payAdapter;
    private ProgressBar m_bar;
    /**
     * Passed unchanged as the mode argument to both UPPayAssistEx start calls in PayTask.
     */
    private static final String PAY_MODE = "00";
    private OrderInfo m_order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits event delivery to the fragment's
        // lifetime, which is what makes onEvent get called at all.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments always exist when the fragment comes from newInstance; the suppression
        // above covers the lint warning about getArguments possibly being null.
        id = getArguments().getInt(INTENT_ARGS);

        m_currentOrderList = new ArrayList<OrderInfo>();
        // Inflated without a parent and returned as the fragment's root view; the progress bar
        // inside stays visible until the first event arrives.
        final RelativeLayout rl = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_detail, null);
        m_lvDetail = (ListView) rl.findViewById(R.id.lv_detail);

        m_lvOrder = (ListView) rl.findViewById(R.id.lv_order_list);
        m_lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int position, long l) {
                // Position maps straight into m_currentOrderList because MeAdapter's getCount is
                // that list's size.
                OrderWatchActivity.launchMe(PayFragment.this.getActivity(), null, m_currentOrderList.get(position), false);
            }
        });

        // Returning true consumes the long press, so the normal item click does not also open the
        // order.
        m_lvOrder.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final OrderInfo info = m_currentOrderList.get(i);
                showDeleteOrderDialog(info);

                return true;
            }
        });

        m_bar = (ProgressBar) rl.findViewById(R.id.progress_loading);
        m_meAdapter = new MeAdapter();
        m_payAdapter = new PayAdapter();
        // The detail list uses PayAdapter and the order list uses MeAdapter. onEvent hides
        // whichever list does not match the event type, so only one is visible per tab.
        m_lvDetail.setAdapter(m_payAdapter);
        m_lvOrder.setAdapter(m_meAdapter);

        return rl;
    }

    /**
     * After confirmation, posts the user token and order id in the query with a body setting
     * status CANCEL. A response code of 1 counts as success and triggers a full reload through the
     * host activity. The null check covers a response that arrives after the fragment has been
     * detached.
     */
    protected void showDeleteOrderDialog(final OrderInfo info) {
        new AlertDialog.Builder(getActivity()).setMessage("是否确认删除?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/productOrder/update"
                        + String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), info.getId()), "{\"status\":\"CANCEL\"}",
                        new OkHttpClientManager.ResultCallback<Return>() {
                            @Override
                            public void onError(Request request, Exception e) {

                            }

                            @Override
                            public void onResponse(Return response) {
                                if (response.getCode() == 1) {
                                    PayHistoryActivity parent = (PayHistoryActivity) getActivity();
                                    if (parent != null) {
                                        parent.initMeData();
                                    }
                                }
                            }
                        });
            }
        }).setCancelable(true).show();
    }

    /**
     * Stores the tab id in the arguments bundle instead of a field, so the framework can recreate
     * the fragment with the same id.
     */
    public static PayFragment newInstance(int id) {
        final Bundle bundle = new Bundle();
        bundle.putInt(INTENT_ARGS, id);
        final PayFragment fragment = new PayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Two event types select the mode. Pay history hides the order list and refreshes PayAdapter;
     * pay-me hides the detail list and refreshes MeAdapter. Any other type is ignored and leaves
     * the spinner showing.
     */
    public void onEvent(EventManager eventManager) {
        if (eventManager.getType() == EventManager.TYPE_PAY_HISTORY) {
            m_lvOrder.setVisibility(View.GONE);
            m_allOrderList = eventManager.getOrders();

            // initData must run before notifyDataSetChanged, because the adapters read
            // m_currentOrderList directly.
            initData();
            m_payAdapter.notifyDataSetChanged();
            m_bar.setVisibility(View.GONE);
        } else if (eventManager.getType() == EventManager.TYPE_PAY_ME) {
            m_lvDetail.setVisibility(View.GONE);
            m_allOrderList = eventManager.getOrders();

            initData();
            m_meAdapter.notifyDataSetChanged();
            m_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the shared list, then copies matching orders in their original order. For example,
     * take [PropertyFFT NEW, Parking FINISH, Property FAILED]: the all tab gets Parking FINISH and
     * Property FAILED, done gets Parking FINISH, failed gets Property FAILED, and waiting gets
     * nothing. An id matching no case leaves the list empty.
     */
    private void initData() {
        if (m_currentOrderList.size() > 0) {
            m_currentOrderList.clear();
        }
        switch (id) {
            case R.drawable.viewpager_title_all_selector:
                for (OrderInfo orderInfo : m_allOrderList) {
                    // PropertyFFT orders that are NEW or FAILED are also excluded from the failed
                    // and waiting tabs, so no tab shows them. A PropertyFFT order that is FINISH
                    // still appears under all and done.
                    if (OrderType.PropertyFFT.equals(orderInfo.getType())) {
                        if (OrderStatus.NEW.equals(orderInfo.getStatus())||OrderStatus.FAILED.equals(orderInfo.getStatus())) {
                            continue;
                        }
                    }
                    m_currentOrderList.add(orderInfo);
                }
                break;
            case R.drawable.viewpager_title_done_selector:
                for (OrderInfo orderInfo : m_allOrderList) {
                    // Here equals is called on the status itself, so every order must have a
                    // non-null status for this tab and the two below.
                    if (orderInfo.getStatus().equals(OrderStatus.FINISH)) {
                        m_currentOrderList.add(orderInfo);
                    }
                }
                break;
            case R.drawable.viewpager_title_failed_selector:
                for (OrderInfo orderInfo : m_allOrderList) {
                    if (orderInfo.getStatus().equals(OrderStatus.FAILED)&&!OrderType.PropertyFFT.equals(orderInfo.getType())) {
                        m_currentOrderList.add(orderInfo);
                    }
                }
                break;
            case R.drawable.viewpager_title_waiting_selector:
                for (OrderInfo orderInfo : m_allOrderList) {
                    if (orderInfo.getStatus().equals(OrderStatus.NEW)&&!OrderType.PropertyFFT.equals(orderInfo.getType())) {
                        m_currentOrderList.add(orderInfo);
                    }
                }
                break;
        }
    }

    /**
     * Sends the token and order id with an empty JSON body. On response code 1, the returned
     * transaction number is passed to a new PayTask, which starts the UnionPay flow.
     */
    private void doPay(String id) {
        OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/netpay/order" + String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), id),
                "{}",
                new OkHttpClientManager.ResultCallback<PayReturn>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(PayReturn response) {
                        if (response.getCode() == 1) {
                            PayTask pay = new PayTask(response.getTn());
                            pay.execute();
                        }
                    }
                });
    }

    /**
     * Runs the UnionPay launch through AppTaskBase, constructed with the current activity, so
     * getActivity must be non-null when doPay's response arrives.
     */
    private class PayTask extends AppTaskBase<String, Void> {

        /**
         * Transaction number from the netpay response; it is the only order data UnionPay
         * receives.
         */
        private String tn;

        public PayTask(String tn) {
            super(getActivity());
            this.tn = tn;
        }

        @Override
        protected Void doExecute() throws Exception {
            // Fall back to the bundled UnionPay plugin when the payment app is unavailable
            if (UPPayAssistEx.startPay(getActivity(), null, null, tn, PAY_MODE) == -1) {
                UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, PAY_MODE);
            }

            return null;
        }
    }

    /**
     * Binds property, parking and other bill orders to rows with amount, period, address, status,
     * order code and pay/delete actions.
     */
    class PayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_currentOrderList.size();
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
        public View getView(final int position, View contentView, ViewGroup parent) {
            MyViewHolder mViewHolder;
            // View holder pattern: views are looked up once per inflated row and reused through
            // the tag when the ListView recycles it.
            if (contentView == null) {
                contentView = View.inflate(getActivity(), R.layout.listview_item_pay_history, null);
                mViewHolder = new MyViewHolder();
                mViewHolder.money = (TextView) contentView.findViewById(R.id.tv_money);
                mViewHolder.date = (TextView) contentView.findViewById(R.id.tv_date);
                mViewHolder.tn = (TextView) contentView.findViewById(R.id.tv_tn);
                mViewHolder.address = (TextView) contentView.findViewById(R.id.tv_address);
                mViewHolder.status = (TextView) contentView.findViewById(R.id.tv_status);
                mViewHolder.rl = (RelativeLayout) contentView.findViewById(R.id.rl_pay);
                mViewHolder.pay = (TextView) contentView.findViewById(R.id.tv_pay);
                mViewHolder.del = (TextView) contentView.findViewById(R.id.tv_del);
                mViewHolder.carNum = (TextView) contentView.findViewById(R.id.tv_pay_car_num);
                contentView.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder) contentView.getTag();
            }
            final OrderInfo info = m_currentOrderList.get(position);

            // Parking rows show the plate from the first PropertyPayInfo. This needs a list with
            // at least one entry; a null entry shows a bare placeholder and an empty plate shows a
            // placeholder after the label.
            if (info.getType() == OrderType.Parking) {
                mViewHolder.carNum.setVisibility(View.VISIBLE);
                final PropertyPayInfo mInfo = info.getPropertyPayInfoList().get(0);
                if (mInfo != null) {
                    if (TextUtils.isEmpty(mInfo.getPlateNumber())) {
                        mViewHolder.carNum.setText("车牌号码:  无");
                    } else {

                        mViewHolder.carNum.setText("车牌号码: " + mInfo.getPlateNumber());
                    }
                } else {
                    mViewHolder.carNum.setText("无");
                }
            } else {
                mViewHolder.carNum.setVisibility(View.GONE);
            }

            // Listeners are re-set on every bind so a recycled row acts on the order now at this
            // position, not the one it last showed.
            mViewHolder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pay button opens PayEnterActivity with the whole order and a fixed mode
                    // argument of 1.
                    PayEnterActivity.launchMe(getActivity(), null, info, 1);
                }
            });

            // The delete flow uses the same CANCEL request as showDeleteOrderDialog. The reload
            // instead depends on the order type: Property reloads pay data, Parking reloads
            // parking data, and other types trigger no reload.
            mViewHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setMessage("是否确认删除?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs the request address with only the id, not the token, under tag
                            // "111".
                            Log.e("111", "删除订单：" + "http://api.example/efamilySvc/gwn/s/productOrder/update" + String.format("?id=%s", info.getId()));
                            OkHttpClientManager.postAsyn("http://api.example/efamilySvc/gwn/s/productOrder/update"
                                            + String.format("?token=%s&id=%s", AppApplication.getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), info.getId()), "{\"status\":\"CANCEL\"}",
                                    new OkHttpClientManager.ResultCallback<Return>() {
                                        @Override
                                        public void onError(Request request, Exception e) {

                                        }

                                        @Override
                                        public void onResponse(Return response) {
                                            if (response.getCode() == 1) {
                                                PayHistoryActivity parent = (PayHistoryActivity) getActivity();
                                                if (parent == null) {
                                                    return;
                                                }

                                                if (info.getType() == OrderType.Property) {
                                                    parent.initPayData();
                                                } else if (info.getType() == OrderType.Parking) {
                                                    parent.initParkingData();
                                                }
                                            }
                                        }
                                    });
                        }
                    }).setCancelable(true).show();
                }
            });

            String state = null;
            // Only NEW, FAILED and FINISH set a label and button visibility. Any other status
            // leaves state null, which clears the status text, and keeps the buttons as the
            // recycled row last had them.
            switch (info.getStatus()) {
                case NEW:
                    state = "待付款";
                    mViewHolder.pay.setVisibility(View.VISIBLE);
                    mViewHolder.del.setVisibility(View.VISIBLE);
                    break;
                case FAILED:
                    state = "支付失败";
                    mViewHolder.pay.setVisibility(View.VISIBLE);
                    mViewHolder.pay.setText("重新支付");
                    mViewHolder.del.setVisibility(View.VISIBLE);
                    break;
                case FINISH:
                    state = "已付款";
                    mViewHolder.pay.setVisibility(View.GONE);
                    mViewHolder.del.setVisibility(View.GONE);
                    break;
            }

            // Property and parking orders build the period from their PropertyPayInfo list. A
            // payTimeType of 1 means a quarter format and anything else a month format. For year Y
            // and period 3, a single entry shows "Y 第3季度" or "Y 3月". With several entries, only
            // the first and last are used, giving a range such as "Y 11月-Z 1月".
            String date = "";
            if (OrderType.Property == info.getType()) {
                final List<PropertyPayInfo> list = info.getPropertyPayInfoList();
                // Either branch reads list.get(0), so the list must not be empty for these types.
                if (list.size() == 1) {
                    if (list.get(0).getPayTimeType() == 1) {
                        date = String.format("%d 第%d季度", list.get(0).getPayYear(), list.get(0).getPeriod());
                    } else {
                        date = String.format("%d %d月", list.get(0).getPayYear(), list.get(0).getPeriod());
                    }
                } else {
                    if (list.get(0).getPayTimeType() == 1) {
                        date = String.format("%d 第%d季度-%d 第%d季度", list.get(0).getPayYear(), list.get(0).getPeriod(), list.get(list.size() - 1).getPayYear(), list.get(list.size() - 1).getPeriod());
                    } else {
                        date = String.format("%d %d月-%d %d月", list.get(0).getPayYear(), list.get(0).getPeriod(), list.get(list.size() - 1).getPayYear(), list.get(list.size() - 1).getPeriod());
                    }
                }
            } else if (OrderType.Parking == info.getType()) {
                final List<PropertyPayInfo> list = info.getPropertyPayInfoList();
                date = "";
                if (list.size() == 1) {
                    if (list.get(0).getPayTimeType() == 1) {
                        date = String.format("%d 第%d季度", list.get(0).getPayYear(), list.get(0).getPeriod());
                    } else {
                        date = String.format("%d %d月", list.get(0).getPayYear(), list.get(0).getPeriod());
                    }
                } else {
                    if (list.get(0).getPayTimeType() == 1) {
                        date = String.format("%d 第%d季度-%d 第%d季度", list.get(0).getPayYear(), list.get(0).getPeriod(), list.get(list.size() - 1).getPayYear(), list.get(list.size() - 1).getPeriod());
                    } else {
                        date = String.format("%d %d月-%d %d月", list.get(0).getPayYear(), list.get(0).getPeriod(), list.get(list.size() - 1).getPayYear(), list.get(list.size() - 1).getPeriod());
                    }
                }

            } else {
                // Orders of any other type show their about text in place of a period.
                date = info.getAbout();
            }
            mViewHolder.date.setText(date);
            mViewHolder.address.setText(info.getAddress());
            mViewHolder.status.setText(state);
            // The total is shown with String.valueOf, so its digits follow the default Java
            // formatting of the value.
            mViewHolder.money.setText("¥  " + String.valueOf(info.getProductTotalCost()));
            // The order code goes into the field named tn; it is not the UnionPay transaction
            // number.
            mViewHolder.tn.setText(info.getCode());
            return contentView;
        }

        /**
         * Holds one row's child views. rl is looked up but not otherwise used in binding.
         */
        class MyViewHolder {
            TextView money;
            TextView date;
            TextView address;
            TextView tn;
            TextView status;
            RelativeLayout rl;
            TextView pay;
            TextView del;
            TextView carNum;
        }
    }

    /**
     * Binds activity and group-buy orders with a title, price, picture and status. Other order
     * types only get a status label.
     */
    class MeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_currentOrderList.size();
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
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (contentView == null) {
                contentView = View.inflate(getActivity(), R.layout.listview_item_order_list, null);
                mViewHolder = new ViewHolder();
                mViewHolder.price = (TextView) contentView.findViewById(R.id.tv_price);
                mViewHolder.title = (TextView) contentView.findViewById(R.id.tv_title);
                mViewHolder.product = (ImageView) contentView.findViewById(R.id.iv_product);
                mViewHolder.status = (TextView) contentView.findViewById(R.id.tv_status);
                mViewHolder.category = (TextView) contentView.findViewById(R.id.tv_category);
                mViewHolder.orderId = (TextView) contentView.findViewById(R.id.tv_order_id);
                contentView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) contentView.getTag();
            }
            final OrderInfo info = m_currentOrderList.get(position);

            // Activity orders take their name, total and picture URI from the order itself.
            // Picasso loads the image asynchronously into the recycled ImageView.
            if (info.getType().equals(OrderType.Activity)) {
                mViewHolder.title.setText(info.getActivityName());
                mViewHolder.price.setText("¥ " + String.valueOf(info.getProductTotalCost()));
                Picasso.with(getActivity()).load(String.valueOf(info.getActivityPic().getUri())).into(mViewHolder.product);
            } else if (info.getType().equals(OrderType.GroupBuy)) {
                // Group-buy rows read only the first entry of the order's product list for name,
                // count, picture and option name.
                mViewHolder.title.setText(info.getOrderProductList().get(0).getProduct().getName());
                // The format needs an integer count and a floating-point total. For example, count
                // 2 and total 39.5 give "共2份，实付¥39.50".
                mViewHolder.price.setText(String.format("共%d份，实付¥%.2f", info.getOrderProductList().get(0).getCnt(), info.getProductTotalCost()));
                Picasso.with(getActivity()).load(String.valueOf(info.getOrderProductList().get(0).getProduct().getTopPic().getUri())).into(mViewHolder.product);
                // The option name is set only when present, so a recycled row whose order has none
                // keeps the previous row's category text.
                if (info.getOrderProductList().get(0).getOtherParam() != null) {
                    mViewHolder.category.setText(info.getOrderProductList().get(0).getOtherParam().getName());
                }
            }

            String status = null;
            // Send, Received, ReceiveFailed and FINISH share one paid label. Statuses not listed
            // leave the label null, which clears the text.
            switch (info.getStatus()) {
                case NEW:
                    status = "待付款";
                    break;
                case FAILED:
                    status = "支付失败";
                    break;
                case Send:
                case Received:
                case ReceiveFailed:
                case FINISH:
                    status = "已付款";
                    break;
            }

            mViewHolder.status.setText(status);
            return contentView;
        }

        /**
         * Holds one order row's child views. orderId is looked up but never given text here.
         */
        class ViewHolder {
            TextView title;
            TextView price;
            ImageView product;
            TextView status;
            TextView category;
            TextView orderId;
        }
    }

}
