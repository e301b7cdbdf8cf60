/*
 * Lets the user pick a street inside the district passed in the "DistrictId" extra. onCreate shows
 * a loading dialog and then posts the district id to the street search service; a successful reply
 * fills mStreets and the list. Tapping a row returns that street's name and the Street object with
 * RESULT_OK and closes the screen.
 */
package com.pelretor.homeLife.modules.address;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.Street;
import com.pelretor.homeLife.datareturn.StreetReturn;
import com.pelretor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.List;

public class AddressStreetActivity extends AppCompatActivity implements View.OnClickListener
{
    private ImageView ivMenu;
    private ListView lvStreet;
    private ProgressDialog pd;
    /**
     * Set from the server reply and indexed by the tapped position, so clicks only make sense
     * after a successful load.
     */
    private List<Street> mStreets;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_street);
        initView();
        // The extra is passed through as is; if it is missing, String.format writes "null" into
        // the JSON.
        String DistrictId = getIntent().getStringExtra("DistrictId");
        initStreetData(DistrictId);
    }

    private void initView()
    {
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);
        lvStreet = (ListView) findViewById(R.id.lv_street);
        lvStreet.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Street street = mStreets.get(position);
                Intent intent = new Intent();
                intent.putExtra("streetName", street.getName());
                // The caller reads "streetName" and "street" from the result intent.
                intent.putExtra("street", street);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Showing the dialog here means it is already visible when onCreate starts the request.
        initDialog();
    }

    protected void initStreetData(String districtId)
    {
        Log.e("111", "districtId222:" + districtId);
        // For example, a district id of 42 gives the body {"districtId":"42"}.
        String reqJson = String.format("{\"districtId\":\"%s\"}", districtId);
        OkHttpClientManager.postAsyn("http://service.example/efamilySvc/gwn/street/search", reqJson,
                new OkHttpClientManager.ResultCallback<StreetReturn>()
                {
                    @Override
                    public void onError(Request request, Exception e)
                    {
                    }

                    @Override
                    public void onResponse(StreetReturn response)
                    {
                        // The loading dialog is dismissed in this success branch; it is
                        // cancelable, so the user can also close it.
                        if (response.getCode() == 1)
                        {
                            dissmisDialog();
                            mStreets = response.getStreetList();
                            // A null or empty street list sets no adapter, so the list stays
                            // blank.
                            if (mStreets != null && mStreets.size() > 0)
                            {
                                Log.e("111", "mStreets.size():" + mStreets.size());
                                lvStreet.setAdapter(new StreetAdapter(mStreets,
                                        AddressStreetActivity.this));
                            }

                        }
                    }
                });
    }

    private void initDialog()
    {
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        pd.setCancelable(true);
        pd.show();
    }

    private void dissmisDialog()
    {
        if (null != pd && pd.isShowing())
            pd.dismiss();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_menu:
                finish();
                break;
        }
    }

    class StreetAdapter extends BaseAdapter
    {
        /**
         * Holds the same list object that the activity stores in mStreets.
         */
        private List<Street> mStreets;
        private LayoutInflater inflater;

        public StreetAdapter(List<Street> pList, Context context)
        {
            this.mStreets = pList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mStreets.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mStreets.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (null == convertView)
            {
                viewHolder = new ViewHolder();
                // Reuses the province row layout, writing the street name into its tv_province
                // text view.
                convertView = inflater.inflate(R.layout.listview_province_litem, parent, false);
                viewHolder.tvStreet = (TextView) convertView.findViewById(R.id.tv_province);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Street street = mStreets.get(position);
            viewHolder.tvStreet.setText(street.getName());
            return convertView;
        }
    }

    /**
     * Declared on the activity rather than inside the adapter; it caches the single text view of
     * each recycled row.
     */
    class ViewHolder
    {
        public TextView tvStreet;
    }
}
