/*
 * Loading dialog showing a message over a spinning image, built on LoadingDialog with the
 * loading_ios_circle layout. The constructor stores the text and onCreate applies it, also sizing
 * the window to 180dp square. show starts the rotation animation each time the dialog appears.
 */
package com.ixrovio.kidgame.model.loading;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.util.DisplayUtils;

/**
 * 圆形加载的loading
 */
public class IosCircleLoading extends LoadingDialog {

	private Context context;
	private String content;	

	public IosCircleLoading(Context context,String content) {
		super(context, R.layout.loading_ios_circle);
		// Touches outside the dialog do not dismiss it.
		this.setCanceledOnTouchOutside(false);
		this.context = context;
		this.content = content;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置文本
		TextView contentTV = (TextView) findViewById(R.id.tips_loading_msg);
		contentTV.setText(content);
		
	    Window window = this.getWindow();
	    WindowManager.LayoutParams params = window.getAttributes();
	    // Converts 180dp to pixels for the screen density, giving the same physical size on every
	    // screen.
	    params.width = DisplayUtils.dp2px(context, 180.0F);
	    params.height = DisplayUtils.dp2px(context, 180.0F);
	    window.setAttributes(params);
	}

	@Override
	public void show() {
		// Dialog.show runs onCreate on first display, so the views exist only after this call.
		super.show();

		ImageView imageView = (ImageView) findViewById(R.id.loading_ios_circle_iv);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.iso_load);
		imageView.startAnimation(animation);
	}
	
	/**
	 * 显示dialog
	 */
	public IosCircleLoading showLoading() {
		// Returns this so that creating and showing can be chained.
		this.show();
		return this;
	}
}
