/*
 * Lets the user pick one bonus, or none, to apply to an order amount, and returns the choice to
 * the calling activity. A caller starts it through launchMe with the amount and any bonus chosen
 * earlier. Once the layout is applied, initView binds the widgets and listeners, and initBonusData
 * then fetches the user's bonuses asynchronously, sorts them and fills mBonus, which the adapter
 * draws row by row. The no-bonus checkbox and each bonus's select flag are kept opposed through
 * listeners. The confirm button returns RESULT_OK, with the chosen Bonus under the bonus key only
 * when one is selected.
 */
package com.pelretor.homeLife.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.Bonus;
import com.pelretor.homeLife.data.BonusStatus;
import com.pelretor.homeLife.datareturn.BonusReturn;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;
import com.pelretor.util.Arith;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 选择红包
 */
public class BonusUseActivity
        extends NormalActivityBase<AppPatternLayoutInfo>
        implements View.OnClickListener
{

    /**
     * Key for the order amount. It is reread every time eligibility is tested, with 0.00 as the
     * default, so without it no bonus with a non-negative amount passes the amount-below-money
     * test.
     */
    private static final String INTENT_MONEY = "money";
    /**
     * Key for the bonus the caller chose earlier; it may hold null.
     */
    private static final String INTENT_BONUS_FROM = "bonus_from";
    /**
     * Result key under which the chosen Bonus is returned.
     */
    private static final String INTENT_BONUS = "bonus";

    private TextView        mTvCanUse;
    private CheckBox        mCbNoUse;
    private ListView        mLvBonus;
    private BonusAdapter    mAdapter;
    /**
     * Every Active bonus in sorted order, eligible or not; list rows, select flags and
     * selectPosition all index into this list.
     */
    private List<Bonus>     mBonus    = new ArrayList<>();
    private ImageView       iv_empty;
    private RelativeLayout  mRlEmpty;
    private int             selectPosition;
    /**
     * Incoming bonus, matched by id against fetched bonuses so that the earlier choice shows as
     * already ticked.
     */
    private Bonus mSelectBonus;


    /**
     * Work runs after the layout is applied so findViewById finds the views; initView must come
     * before initBonusData because the response callback writes to mTvCanUse, mAdapter and
     * iv_empty.
     */
    public BonusUseActivity()
    {
        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase()
        {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args)
            {
                initView();
                initBonusData();
            }
        });
    }

    /**
     * A null requestCode falls back to a fixed default code. A null bonus means nothing was chosen
     * before, which later makes initView tick the no-bonus box.
     */
    public static void launchMe(Activity fromActivity, Integer requestCode, double money,Bonus bonus)
    {
        ExceptionUtil.assertArgumentNotNull(fromActivity, "fromActivity");
        final Intent intent = new Intent(fromActivity, BonusUseActivity.class);
        intent.putExtra(INTENT_MONEY, money);
        intent.putExtra(INTENT_BONUS_FROM,bonus);
        fromActivity.startActivityForResult(intent, requestCode == null ? 33905 : requestCode);

    }

    @Override
    public Integer getLayoutResId()
    {
        return R.layout.activity_bonus_use;
    }

    @Override
    public Integer getNameResId()
    {
        return R.string.title_bonus_use;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo()
    {
        return new AppPatternLayoutInfo();
    }

    /**
     * Posts an empty JSON body with the stored user token in the query string. The result arrives
     * in onResponse, and on error nothing changes, so the list keeps showing its empty view.
     */
    private void initBonusData()
    {
        OkHttpClientManager.postAsyn("http://api.homeservice.example/efamilySvc/gwn/s/bonus/searchByOwn?token="+ AppApplication
                .getInstance().getCenters().getPreferenceCenter().getUserTokenFromSharePre(), "{}",new OkHttpClientManager.ResultCallback<BonusReturn>()
        {
            @Override
            public void onError(Request request, Exception e)
            {

            }

            @Override
            public void onResponse(BonusReturn response)
            {
                Log.e("111","红包url:"+"http://api.homeservice.example/efamilySvc/gwn/s/bonus/searchByOwn");
                // Any other result code, a null list or an empty list hides the count header and
                // shows the empty image.
                if (response.getCode() == 1 && response.getBonusList()!=null && response.getBonusList().size()>0)
                {
                    // 金额从大到小，金额相同时先到期的在前
                    Collections.sort(response.getBonusList(), new Comparator<Bonus>()
                    {

                        @Override
                        public int compare(Bonus lhs, Bonus rhs)
                        {
                            // Worked example: amounts 10 and 5 give temp 5, so the result is -1
                            // and 10 sorts first. Equal amounts with end times 100 and 200 fall to
                            // Long.compare, which puts the one ending at 100 first.
                            double temp = Arith.sub(lhs.getAmount(),rhs.getAmount());
                            return temp < 0 ? 1 : temp == 0 ? Long.compare(lhs.getEndTime(), rhs.getEndTime()) : -1;
                        }
                    });

                    // Keeps every Active bonus, even ones the amount does not allow, so the list
                    // shows them; the adapter disables those rows instead.
                    for (int i = 0; i < response.getBonusList().size(); i++)
                    {
                        Bonus bonus = response.getBonusList().get(i);
                        if (bonus.getStatus().equals(BonusStatus.Active))
                        {
                            if (mSelectBonus!=null && mSelectBonus.getId().equals(bonus.getId()))
                            {
                                bonus.setSelect(true);
                            }
                            mBonus.add(bonus);
                        }
                    }


                    // Counts only usable bonuses for the header. With money 50, a 10 bonus with a
                    // threshold of 30 counts, but a 50 bonus with no threshold does not, because
                    // its amount must be strictly below the money.
                    List<Bonus> tempBonus = new ArrayList<>();
                    for (Bonus bonus : response.getBonusList())
                    {
                        if (bonus.getStatus().equals(BonusStatus.Active) && bonus.getUseFullAmount() <= getIntent().getDoubleExtra(INTENT_MONEY,0.00) &&
                                bonus.getAmount() < getIntent().getDoubleExtra(INTENT_MONEY,0.00))
                        {
                            if (mSelectBonus!=null && mSelectBonus.getId().equals(bonus.getId()))
                            {
                                bonus.setSelect(true);
                            }
                            tempBonus.add(bonus);
                        }
                    }

                    mTvCanUse.setText(String.format("可用红包(%d)", tempBonus.size()));
                    mAdapter.notifyDataSetChanged();


                    // Reached when the server returned bonuses but none were Active.
                    if (mBonus.size()==0){
                        mTvCanUse.setVisibility(View.GONE);
                        iv_empty.setImageResource(R.drawable.bonus_empty);
                    }
                }else{
                    mTvCanUse.setVisibility(View.GONE);
                    iv_empty.setImageResource(R.drawable.bonus_empty);
                }
            }
        });
    }

    protected void initView()
    {
        // Read first so the check below can decide the initial checkbox state before any data
        // arrives.
        mSelectBonus = (Bonus) getIntent().getSerializableExtra(INTENT_BONUS_FROM);
        mTvCanUse = (TextView) findViewById(R.id.tv_can_use);
        mCbNoUse = (CheckBox) findViewById(R.id.cb_no_bonus);
        mLvBonus = (ListView) findViewById(R.id.lv_bonus);
        mRlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
        iv_empty = (ImageView)findViewById(R.id.iv_empty);
        // The empty view stays visible while mBonus is empty, including the time before the
        // response.
        mLvBonus.setEmptyView(mRlEmpty);
        mAdapter = new BonusAdapter();
        mLvBonus.setAdapter(mAdapter);
        mCbNoUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (mBonus.size() == 0 || mBonus == null) {

                } else {
                    // Unchecking scans mBonus in order and stops at the first selected bonus,
                    // keeping the box unchecked and recording its index. Each unselected entry
                    // passed before that re-checks the box, which re-enters this listener with
                    // isChecked true.
                    if (!isChecked)
                    {

                        for (int i = 0; i < mBonus.size(); i++) {
                            Bonus b = mBonus.get(i);
                            Log.e("111","选中红包："+b.isSelect());
                            if (b.isSelect()) {
                                mCbNoUse.setChecked(false);
                                selectPosition = i;
                                mBonus.get(i).setSelect(true);
                                mAdapter.notifyDataSetChanged();
                                return;
                            }else{
                                mCbNoUse.setChecked(true);
                            }
                        }

                    } else {
                        // Checking the box clears every selection flag, so no-bonus and a ticked
                        // row never appear together.
                        for (Bonus b : mBonus) {
                            b.setSelect(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // With a bonus passed in, the box keeps its layout default until the list listener or a
        // row tap changes it.
        if (mSelectBonus==null){
            mCbNoUse.setChecked(true);
        }
        mLvBonus.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Leaves exactly the tapped row selected. Rows for which isEnabled returns false
                // do not deliver item clicks, so ineligible bonuses cannot be chosen this way.
                for (int i = 0; i < mBonus.size(); i++)
                {
                    mBonus.get(i).setSelect(i == position);
                    if (i == position){
                        selectPosition = i;
                    }
                }

                mAdapter.notifyDataSetChanged();
                mCbNoUse.setChecked(false);
            }
        });

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Toggles the no-bonus box; when it ends up checked, the flags are cleared here as
            // well as in the checkbox listener.
            case R.id.tv_no_bonus:
                if (mBonus != null)
                {
                    mCbNoUse.setChecked(!mCbNoUse.isChecked());
                    if (mCbNoUse.isChecked())
                    {
                        for (Bonus b : mBonus)
                        {
                            b.setSelect(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.btn_sure:
                // With no Active bonuses there is nothing to choose, so the activity returns
                // RESULT_OK with no data.
                if (mBonus!=null && mBonus.size()>0){
                    selectBonus();
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * A caller tells no bonus from a chosen one only by whether the bonus extra is present; both
     * cases return RESULT_OK.
     */
    private void selectBonus()
    {
        if (mCbNoUse.isChecked()){
            setResult(RESULT_OK);
        }else{
            Intent data = new Intent();
            selectPosition = -1;
            // Resets to -1 and rescans the flags rather than trusting the stored index; if several
            // were flagged, the last one wins.
            for (int i = 0; i < mBonus.size(); i++)
            {
                Bonus b = mBonus.get(i);
                if (b.isSelect())
                {
                    selectPosition = i;
                    Log.e("111","红包价格"+b.getAmount());
                }
            }
            if (selectPosition >= 0)
            {
                data.putExtra(INTENT_BONUS, mBonus.get(selectPosition));
                setResult(RESULT_OK,data);
            }
            else
            {
                setResult(RESULT_OK);
            }

        }
        finish();

    }

    /**
     * Reads mBonus directly instead of keeping a copy, so every change to the list or its flags
     * needs notifyDataSetChanged to redraw.
     */
    private class BonusAdapter
            extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mBonus.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Applies the same rule as the header count and getView: threshold at most the money and
         * amount strictly below it.
         */
        @Override
        public boolean isEnabled(int position)
        {
            Bonus bonus = mBonus.get(position);
            return (bonus.getUseFullAmount() <= getIntent().getDoubleExtra(INTENT_MONEY,0.00) &&
            bonus.getAmount() < getIntent().getDoubleExtra(INTENT_MONEY,0.00));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Bonus bonus = mBonus.get(position);
            ViewHolder holder;
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.listview_item_bonus_use, null);
                holder.date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.notice = (TextView) convertView.findViewById(R.id.tv_notice);
                holder.range = (TextView) convertView.findViewById(R.id.tv_range);
                holder.use = (CheckBox) convertView.findViewById(R.id.cb_use);
                holder.toast = (TextView) convertView.findViewById(R.id.tv_toast);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // A zero threshold shows the unrestricted text; a threshold of 30 shows as 30.00
            // inside the template.
            if (bonus.getUseFullAmount() ==0.00){
                holder.notice.setText("使用说明：无限制");
            }else {
                holder.notice.setText(String.format("使用说明：满%.2f元可使用",bonus.getUseFullAmount()));
            }

            // The end time is treated as epoch milliseconds and shown as a day in the device's
            // default time zone.
            holder.date.setText(Html.fromHtml(String.format("<font color='#a9a9a9'>有效期至：</font><font color='#fb5c64'>%s</font>", new SimpleDateFormat("yyyy-MM-dd").format(new Date(bonus.getEndTime())))));
            holder.money.setText(String.format("%.2f元红包", bonus.getAmount()));
            // Usable rows show the checkbox; others hide it and show the toast text instead.
            if (bonus.getUseFullAmount() <= getIntent().getDoubleExtra(INTENT_MONEY,0.00) &&
                    bonus.getAmount() < getIntent().getDoubleExtra(INTENT_MONEY,0.00))
            {
                holder.use.setVisibility(View.VISIBLE);
                holder.toast.setVisibility(View.GONE);
            } else
            {
                holder.use.setVisibility(View.GONE);
                holder.toast.setVisibility(View.VISIBLE);
            }
            // Set on every bind because recycled rows would otherwise keep another bonus's tick.
            holder.use.setChecked(bonus.isSelect());
            return convertView;
        }

        /**
         * Holds the row's child views so that findViewById runs once per inflated row.
         */
        class ViewHolder
        {
            TextView date;
            TextView money;
            TextView notice;
            TextView range;
            TextView toast;
            CheckBox use;
        }
    }
}
