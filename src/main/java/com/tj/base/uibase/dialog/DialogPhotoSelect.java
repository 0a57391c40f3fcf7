/*
 * Bottom sheet offering a capture option, a library option and cancel, labelled for the media type
 * "1", "2" or "3". showDialog stores the type, builds and shows a fresh AlertDialog, then sets the
 * window layout and the content. Every tap dismisses the dialog first. The two option buttons then
 * call the callback method matching the stored type, so labels and actions agree as long as
 * showDialog is not called again meanwhile.
 */
package com.tj.base.uibase.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tj.base.utils.OnClickLimitListener;
import com.tj.newspaper.R;

/**
 *
 * 类说明：选择图片对话框
 */

public class DialogPhotoSelect {
    private Activity mActivity;
    private AlertDialog dialog;
    private PhotoSelectCallBack photoSelectCallBack;
    // "1" 图片, "2" 视频, "3" 音频
    private String mType = "1";

    public DialogPhotoSelect(Activity activity, PhotoSelectCallBack callBack) {
        mActivity = activity;
        photoSelectCallBack = callBack;
    }


    /**
     * type must not be null, since the content and click code call mType.equals. Any other string
     * leaves the layout's default labels, and both option buttons only dismiss.
     */
    public void showDialog(String type) {
        mType = type;
        dialog = generateDialog();
        dialog.show();
        // Layout and content follow show, because the AlertDialog installs its own content when
        // first shown.
        setDialoglayout();
        setDialogContentView();
    }


    private AlertDialog generateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        return builder.create();
    }

    private void setDialoglayout() {
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Full display width and bottom gravity make a screen-wide bottom sheet, with content
        // behind it dimmed to half.
        lp.width = display.getWidth();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.bottomPopupAnimation);
    }

    private void setDialogContentView() {
        View view = View.inflate(mActivity, R.layout.dialog_select_photo, null);
        TextView tvCamera = (TextView) view.findViewById(R.id.tv_camera);
        TextView tvPhoto = (TextView) view.findViewById(R.id.tv_photo);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        if(mType.equals("1")){
            tvCamera.setText("拍照");
            tvPhoto.setText("相册");
        }else if(mType.equals("2")){
            tvCamera.setText("录制");
            tvPhoto.setText("视频库");
        }else if(mType.equals("3")){
            // For audio the capture button is hidden, so recordAudio is never reached from this
            // dialog, even though a label is still set.
            tvCamera.setVisibility(View.GONE);
            tvCamera.setText("录音");
            tvPhoto.setText("音频库");
        }

        tvCancle.setOnClickListener(new OnClickLimitListener() {
            @Override
            public void onClickLimit(View v) {
                dialogDismiss();

            }
        });
        tvCamera.setOnClickListener(new OnClickLimitListener() {
            @Override
            public void onClickLimit(View v) {
                dialogDismiss();
                // The type is read when the button is tapped, not when the dialog is built. The
                // callback is called without a null check, so the constructor needs a non-null
                // one.
                if(mType.equals("1")){
                    photoSelectCallBack.cameraPhoto();
                }else if(mType.equals("2")){
                    photoSelectCallBack.cameraVideo();
                }else if(mType.equals("3")){
                    photoSelectCallBack.recordAudio();
                }

            }
        });

        tvPhoto.setOnClickListener(new OnClickLimitListener() {
            @Override
            public void onClickLimit(View v) {
                dialogDismiss();
                if(mType.equals("1")){
                    photoSelectCallBack.selectPhoto();
                }else if(mType.equals("2")){
                    photoSelectCallBack.selectVideo();
                }else if(mType.equals("3")){
                    photoSelectCallBack.selectAudio();
                }

            }
        });

        dialog.getWindow().setContentView(view);
    }

    public void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Cleared so isShowing reports false and a repeated dismiss does nothing.
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    public interface PhotoSelectCallBack {
        void cameraPhoto();
        void selectPhoto();
        void cameraVideo();
        void selectVideo();
        void recordAudio();
        void selectAudio();
    }


}
