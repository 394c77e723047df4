/*
 * Offers route navigation to one stored location through up to three external map apps, showing a
 * row for each app whose flag is set in showApp. Tapping a row dismisses the dialog and starts an
 * activity for a URI that carries the location name and coordinates. The stored coordinates go
 * unchanged into one URI and are converted through the map SDK's CoordinateConverter for the other
 * two. The row handlers read locationsBean, which only the three-argument constructor sets.
 */
package com.ixrovio.kidgame.model.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.ProductLocationsBean;

public class DialogSelectMap extends Dialog {
	private Context mContext;
	private ProductLocationsBean locationsBean;
	private int showApp=0;
	public DialogSelectMap(Context context,ProductLocationsBean locationsBean,int showApp) {
		super(context,R.style.dialog);
		this.mContext=context;
		this.locationsBean = locationsBean;
		this.showApp=showApp;
	}

	public  DialogSelectMap(Context context, int theme) {
		super(context,theme);
		this.mContext=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_map);
		setCanceledOnTouchOutside(false);
		Window window = getWindow(); 
		WindowManager.LayoutParams attributes = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		attributes.width=(int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.9); 
		window.setAttributes(attributes);

		// showApp is a bit mask: 8 = Tencent, 4 = AutoNavi, 2 = Baidu
		int count = 3;
		// Tests flags from highest to lowest, subtracting each one it finds. For showApp 10: 10 >=
		// 8 shows the first row and leaves 2, 2 < 4 skips the second, and 2 >= 2 shows the third
		// and leaves 0. The loop stops before count reaches 0, so a value of 1 is never tested.
		do{
			double value = Math.pow(2, count);

			if (showApp >= value){

				if(count == 3){
					// Rows are only made visible here, so a row whose flag is absent keeps the
					// visibility the layout gives it.
					findViewById(R.id.select_tencent_map).setVisibility(View.VISIBLE);
				}else if(count == 2){
					findViewById(R.id.select_autonavi_map).setVisibility(View.VISIBLE);
				}else if(count == 1){
					findViewById(R.id.select_baidu_map).setVisibility(View.VISIBLE);
				}

				// This changes the field itself, so after onCreate showApp holds only what was not
				// matched.
				showApp-=value;
			}

			count--;

		}while (count > 0);

		findViewById(R.id.select_map_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		findViewById(R.id.select_baidu_map).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				startBaiduMap();
			}
		});
		findViewById(R.id.select_autonavi_map).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				startGaodeMap();
			}
		});
		findViewById(R.id.select_tencent_map).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				startTencentMap();
			}
		});
	}
	
	private void startBaiduMap(){
		Intent intent = new Intent();
		// The stored latitude and longitude go in unchanged, labelled with the same coordinate
		// type the converter below takes as input.
		intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:"+
				locationsBean.getLatitude()+","+locationsBean.getLongitude()+
				"|name:"+locationsBean.getLocationName()+"&coord_type=bd09"));
		mContext.startActivity(intent);
	}
	
	private void startTencentMap(){
		Intent intent = new Intent();
		LatLng gpsPoint = BD09CaseToGPS();
		intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&to="+
				locationsBean.getLocationName()+
				"&tocoord="+gpsPoint.latitude+","+gpsPoint.longitude+
				"&coord_type=1&policy=1"+
				"&referer="+"多乐亲子游"));
		mContext.startActivity(intent);
	}
	private void startGaodeMap(){
		Intent intent = new Intent();
		LatLng gpsPoint = BD09CaseToGPS();
		intent.setData(Uri.parse("androidamap://navi?" +
			"&poiname="+locationsBean.getLocationName()+
			" &lat="+gpsPoint.latitude+"&lon="+gpsPoint.longitude));
		mContext.startActivity(intent);
	}
	
	/**
	 * 百度坐标系 (BD-09)转火星坐标系  GCJ-02
	 */
	private LatLng BD09CaseToGPS(){
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.BAIDU);
		LatLng sourceLatLng = new LatLng(locationsBean.getLatitude(), locationsBean.getLongitude());
		converter.coord(sourceLatLng);
		return converter.convert();
	}
	
	
	
}
