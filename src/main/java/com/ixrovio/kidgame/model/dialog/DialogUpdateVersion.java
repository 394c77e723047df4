/*
 * Shows update details from a ResultBean (version number, size and description) in the
 * dialog_update_version layout, and reports the user's choice through UpdateVersionCallBack. Each
 * button calls its callback method first and then dismisses the dialog. Outside taps do not close
 * it.
 */
package com.ixrovio.kidgame.model.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.UpdateAppBean;

public class DialogUpdateVersion extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ResultBean<UpdateAppBean> updateAppBean;
    private UpdateVersionCallBack callBack;

    public DialogUpdateVersion(Context context, ResultBean<UpdateAppBean> updateAppBean, UpdateVersionCallBack mListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.updateAppBean = updateAppBean;
        this.callBack = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_version);

        // Order matters: the layout is set first, and loadInnerWidget must run before the lines
        // below, which use the widget fields it fills.
        setDialogWindowsWidth();
        setCanceledOnTouchOutside(false);
        loadInnerWidget();

        updateLaterIV.setOnClickListener(this);
        updateNowBtn.setOnClickListener(this);
        // getData() on the result must be non-null here, since all three texts read from it.
        versionNameTV.setText("版本编号：" + updateAppBean.getData().getVersion());
        versionsizeTV.setText("版本大小：" + updateAppBean.getData().getVersionSize());
        updateContentTV.setText(updateAppBean.getData().description);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_version_update_later:
                // The callback runs before dismiss, so it is called while the dialog is still
                // showing.
                callBack.updateLater();
                dismiss();
                break;
            case R.id.update_version_update_now:
                callBack.updateNow();
                dismiss();
                break;
            default:
                break;

        }

    }

    /**
     * Both methods are called from onClick and are followed by dismissal, so neither needs to
     * close the dialog.
     */
    public interface UpdateVersionCallBack{
        void updateLater();
        void updateNow();
    }

    private void setDialogWindowsWidth() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 80% of the display width, truncated: 1080 pixels gives 864.
        attributes.width=(int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.8);
        window.setAttributes(attributes);
    }

    private TextView versionsizeTV;
    private TextView versionNameTV;
    private TextView updateContentTV;

    /**
     * The update-later control is an ImageView, so the layout must define that id as an image view
     * for the cast in loadInnerWidget.
     */
    private ImageView updateLaterIV;
    private Button updateNowBtn;

    private void loadInnerWidget() {
        updateLaterIV =  (ImageView) findViewById(R.id.update_version_update_later);
        updateNowBtn = (Button) findViewById(R.id.update_version_update_now);
        versionNameTV = (TextView) findViewById(R.id.update_version_name);
        versionsizeTV = (TextView) findViewById(R.id.update_version_size);
        updateContentTV = (TextView) findViewById(R.id.tv_update_content);

    }
}
