/*
 * Shows a countdown as hour, minute and second fields inflated from timecount_layout.
 * setMillisInFuture creates a timer that ticks once per second, and start runs it, so
 * setMillisInFuture has to be called first. On each tick, the remaining time is split across the
 * three text fields.
 */
package android.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.pelretor.homeLife.R;

public class TimeCountView extends LinearLayout
{

    private TimeCount count;
    private TextView tvSec, tvMin, tvHour;

    public TimeCountView(Context context)
    {
        this(context, null);
    }

    public TimeCountView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TimeCountView(Context context, AttributeSet attrs, int defStyle)
    {

        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as the root attaches the layout's children to it. That is why
        // the three fields can be found from the returned view.
        View view = inflater.inflate(R.layout.timecount_layout, this);
        tvSec = (TextView) view.findViewById(R.id.tv_sec);
        tvMin = (TextView) view.findViewById(R.id.tv_min);
        tvHour = (TextView) view.findViewById(R.id.tv_hour);
    }

    public void start()
    {
        count.start();
    }

    /**
     * Only the seconds field is changed.
     */
    public void setText(String text)
    {
        tvSec.setText(text);
    }

    public void setMillisInFuture(long millisInFuture)
    {
        // Each call replaces the timer that start will run.
        count = new TimeCount(millisInFuture, 1000);
    }

    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish()
        {// 计时完毕时触发
        }

        @Override
        public void onTick(long millisUntilFinished)
        {// 计时过程显示
            // For example, 3725 seconds remaining shows 05 seconds, 02 minutes and hour 1. The
            // hour field is neither padded nor wrapped.
            int time = (int) (millisUntilFinished / 1000);
            tvSec.setText(String.format("%02d", time % 60));
            tvMin.setText(String.format("%02d", (time / 60) % 60));
            tvHour.setText(String.format("%d", time / 60 / 60));
        }
    }
}
