/*
 * Shows a bottom sheet from the dialog_select_picture layout that lets the user pick a picture
 * source, passing FROM_CAMERA or FROM_ALBUM to the listener given at construction. Each choice
 * dismisses the dialog before calling the listener. The cancel view and outside taps only dismiss
 * it.
 */
package com.ixrovio.kidgame.model.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrovio.kidgame.R;

public class DialogSelectPictureMode extends Dialog {
	
	public DialogSelectPictureMode(Context context,SelectPictureModeListener mListener) {
		super(context, R.style.dialog);
		this.mListener = mListener;
		
	}

	public  DialogSelectPictureMode(Context context, int theme,SelectPictureModeListener mListener) {
		super(context, theme);
		this.mListener = mListener;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_picture);
		setCanceledOnTouchOutside(true);
		Window window = getWindow(); 
		WindowManager.LayoutParams attributes = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = window.getWindowManager();
		Display defaultDisplay = windowManager.getDefaultDisplay();
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Width comes from the display's metrics: 90% of widthPixels, truncated, so a
		// 1080-pixel-wide display gives 972.
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		attributes.width= (int)(outMetrics.widthPixels*0.9); 
		window.setAttributes(attributes);
		

		findViewById(R.id.dialog_select_picture_camera).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.selectPictureMode(FROM_CAMERA);
			}
		});
		
		findViewById(R.id.dialog_select_picture_album).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.selectPictureMode(FROM_ALBUM);
			}
		});
		findViewById(R.id.dialog_select_picture_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	

	/**
	 * Receives one of the two string constants below and is not called when the user cancels.
	 */
	public interface SelectPictureModeListener{
		public void selectPictureMode(String mode);
	}
	
	/**
	 * These strings are the only values the click handlers pass to selectPictureMode.
	 */
	public static final String FROM_ALBUM = "album";
	public static final String FROM_CAMERA = "camera";

	
	/**
	 * Set only in the constructors and read at click time.
	 */
	private SelectPictureModeListener mListener;
}
