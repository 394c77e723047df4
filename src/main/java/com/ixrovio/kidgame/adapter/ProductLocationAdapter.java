/*
 * Lists a product's locations by name and detail text. Tapping a row checks which of three map
 * apps are installed and, if there is at least one, opens a dialog to choose a map for that
 * location.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.ProductLocationsBean;
import com.ixrovio.kidgame.model.dialog.DialogSelectMap;
import com.ixrovio.kidgame.util.AppInstalledUtil;

import java.util.List;

/**
 * Describe : 景点地址的适配器
 */
public class ProductLocationAdapter extends RecyclerView.Adapter<ProductLocationAdapter.ProductLocationViewHolder> {

    private static final String TAG = "log_" + ProductLocationAdapter.class.getSimpleName();


    static class ProductLocationViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout locationRL;
        TextView locationNameTV;
        TextView locationDetailTV;

        public ProductLocationViewHolder(View view) {
            super(view);
            locationRL = (RelativeLayout) view.findViewById(R.id.product_location_rl);
            locationNameTV = (TextView) view.findViewById(R.id.product_location_locationName);
            locationDetailTV = (TextView) view.findViewById(R.id.product_location_locationDetail);
        }
    }

    private Context context;
    private List<ProductLocationsBean> locationList;

    public ProductLocationAdapter(Context context, List<ProductLocationsBean> locationList) {
        this.context = context;
        this.locationList = locationList;
    }

    @Override
    public ProductLocationAdapter.ProductLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_location_item,parent,false);
        return new ProductLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductLocationViewHolder holder, int position) {
        // The bean is final so the click listener can pass the bound location to the dialog.
        final ProductLocationsBean locationBean = locationList.get(position);
        holder.locationNameTV.setText(locationBean.getLocationName());
        holder.locationDetailTV.setText(locationBean.getLocationDetail());

        holder.locationRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each installed app adds its own power of two (2, 4 or 8), so the sum records
                // exactly which apps are present. For example, the first and third apps installed
                // give 2 + 8 = 10. With none installed the flag stays 0 and the tap does nothing.
                int locationNaviFlag = 0;
                // 百度地图判断
                if (AppInstalledUtil.isAppInstalled(context, "com.baidu.BaiduMap")) {
                    locationNaviFlag = locationNaviFlag + 2;
                }
                if (AppInstalledUtil.isAppInstalled(context, "com.autonavi.minimap")) {
                    locationNaviFlag = locationNaviFlag + 4;
                }
                if (AppInstalledUtil.isAppInstalled(context, "com.tencent.map")) {
                    locationNaviFlag = locationNaviFlag + 8;
                }
                if (locationNaviFlag > 0) {
                    // The dialog gets the location and the flag sum, so it can offer only the
                    // installed apps.
                    new DialogSelectMap(context, locationBean, locationNaviFlag).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }

}
