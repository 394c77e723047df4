/*
 * Shows the static dialog_integral_explain layout with no data passed in, and closes it from its
 * close view or a tap outside.
 */
package com.ixrovio.kidgame.model.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixrovio.kidgame.R;

public class DialogIntegralExplain extends Dialog{
	
	private Context mContext;
	private DialogIntegralExplain dialogIntegralExplain;

	public DialogIntegralExplain(Context context) {
		super(context, R.style.dialog);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_integral_explain);
		setCanceledOnTouchOutside(true);
		// The field holds this dialog so the anonymous listener below can dismiss it, and it is
		// set before the listener is attached.
		dialogIntegralExplain=this;
		findViewById(R.id.integral_explain_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogIntegralExplain.dismiss();
			}
		});
		
	}
}
