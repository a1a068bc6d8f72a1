/*
 * Builds a three-column region picker from a JSON resource and keeps the columns consistent.
 * Choosing a province refills the cities and selects the first one, which in turn refills the
 * counties. The dialog and its lists are built once on the first show and reused, so later shows
 * start from the last checks. On confirm, the checked positions are read back into the current
 * province, city and county arrays, and the names and ids go to the listener.
 */
package indi.shengl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import indi.shengl.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择：对话框里并排三列（省、市、区县），数据来自res/raw/city.json。
 * 点“确定”时把选中的名称和id交给OnBackClickListener；没有区县的市，区县名称和id为""。
 */
public class CityChoose {

    /**
     * 选择结果
     */
    public interface OnBackClickListener {
        void OnBack(String provinceName, String provinceID, String citieName, String citieID, String countyName, String countyID);
    }

    /**
     * Height of each column, converted to pixels when the view is built.
     */
    private static final int LIST_HEIGHT_DP = 240;

    private Activity mActivity;
    private OnBackClickListener mListener;
    private AlertDialog mDialog;

    /**
     * [{"id","name","cities":[{"id","name","counties":[{"id","name"}]}]}]
     */
    private JSONArray mProvinces;
    /**
     * Cities of the checked province and counties of the checked city, replaced on each selection
     * so the lists' checked positions index into them.
     */
    private JSONArray mCities = new JSONArray();
    private JSONArray mCounties = new JSONArray();

    private ListView lv_province, lv_city, lv_county;
    private ArrayAdapter<String> mProvinceAdapter, mCityAdapter, mCountyAdapter;

    public CityChoose(Activity activity) {
        this.mActivity = activity;
        // The whole file is read and parsed here, before any dialog exists.
        mProvinces = JSONArray.parseArray(readCityData());
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 显示选择框，再次打开时保留上次的选择
     */
    public void showView() {
        // The view is built only once; selectProvince(0) then fills the city and county columns,
        // so the first show already has a complete selection.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mActivity)
                    .setTitle("选择地区")
                    .setView(initView())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            back();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            selectProvince(0);
        }
        mDialog.show();
    }

    private View initView() {
        int height = SystemUtil.dip2px(mActivity, LIST_HEIGHT_DP);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        mProvinceAdapter = newAdapter();
        mCityAdapter = newAdapter();
        mCountyAdapter = newAdapter();
        lv_province = newList(layout, mProvinceAdapter, height);
        lv_city = newList(layout, mCityAdapter, height);
        lv_county = newList(layout, mCountyAdapter, height);

        // Only provinces are added here; cities and counties come from selectProvince.
        mProvinceAdapter.addAll(names(mProvinces));

        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectProvince(position);
            }
        });
        // The county list has no click listener; its single-choice mode records the tap, and
        // back() reads it.
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(position);
            }
        });
        return layout;
    }

    private ArrayAdapter<String> newAdapter() {
        return new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
    }

    private ListView newList(LinearLayout layout, ArrayAdapter<String> adapter, int height) {
        ListView listView = new ListView(mActivity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        // Zero width with weight 1 splits the row into three equal columns.
        layout.addView(listView, new LinearLayout.LayoutParams(0, height, 1));
        return listView;
    }

    /**
     * 选中省，市列表换成该省的市并选中第一个
     */
    private void selectProvince(int position) {
        lv_province.setItemChecked(position, true);
        mCities = mProvinces.getJSONObject(position).getJSONArray("cities");
        mCityAdapter.clear();
        mCityAdapter.addAll(names(mCities));
        // setSelection only scrolls the list to its top; checking the first city is left to
        // selectCity.
        lv_city.setSelection(0);
        selectCity(0);
    }

    /**
     * 选中市，区县列表换成该市的区县并选中第一个
     */
    private void selectCity(int position) {
        lv_city.setItemChecked(position, true);
        mCounties = mCities.getJSONObject(position).getJSONArray("counties");
        mCountyAdapter.clear();
        mCountyAdapter.addAll(names(mCounties));
        lv_county.setSelection(0);
        // A city without counties leaves nothing checked; back() then reports empty strings for
        // the county.
        if (!mCounties.isEmpty()) {
            lv_county.setItemChecked(0, true);
        }
    }

    private void back() {
        // Checked positions index the same arrays the adapters were filled from, so the reported
        // names and ids match what was shown.
        JSONObject province = mProvinces.getJSONObject(lv_province.getCheckedItemPosition());
        JSONObject city = mCities.getJSONObject(lv_city.getCheckedItemPosition());
        String countyName = "";
        String countyId = "";
        if (!mCounties.isEmpty()) {
            JSONObject county = mCounties.getJSONObject(lv_county.getCheckedItemPosition());
            countyName = county.getString("name");
            countyId = county.getString("id");
        }
        mListener.OnBack(province.getString("name"), province.getString("id"),
                city.getString("name"), city.getString("id"), countyName, countyId);
    }

    /**
     * Keeps the array order, so list position i is element i of the array.
     */
    private static List<String> names(JSONArray array) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            names.add(array.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private String readCityData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream. All bytes are gathered before decoding, so UTF-8
        // characters split across reads stay whole.
        try (InputStream in = mActivity.getResources().openRawResource(R.raw.city)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
