/*
 * A Dialog with the R.style.dialog theme whose content is the given layout, set when the dialog is
 * first created rather than in the constructor.
 */
package com.ixrovio.kidgame.model.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ixrovio.kidgame.R;

public class LoadingDialog extends Dialog {

    private int layoutResId;

    public LoadingDialog(Context context, int layoutResId) {
        super(context, R.style.dialog);
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
    }
}
