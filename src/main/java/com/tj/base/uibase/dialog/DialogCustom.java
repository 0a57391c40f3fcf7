/*
 * Builds modal message dialogs from one layout, with either a single middle button or a left/right
 * pair. The public overloads resolve string resource ids, or pass null for the title or
 * description, then call one of the two showDialog builders. Each builder reveals only the views
 * whose text is not empty and wires each shown button to dismiss and then call the callback. It
 * then sets the window width to 80% of a screen dimension, shows the dialog and returns it. Back
 * and outside touches never cancel it.
 */
package com.tj.base.uibase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tj.base.utils.DeviceInfoUtil;
import com.tj.base.utils.OnClickLimitListener;
import com.tj.base.utils.StringUtil;
import com.tj.newspaper.R;

/**
 *
 * 类说明：自定义的dialog
 */

public class DialogCustom {
   public static Dialog showSingleDialog(Context context, String title, String des, String middle, CustomDialogSingle dialogCallBack) {
        return showDialog(context, title, des, middle, dialogCallBack);
    }
    public static Dialog showSingleNoTitleDialog(Context context, String des, String middle, CustomDialogSingle dialogCallBack) {
        return showDialog(context, null, des, middle, dialogCallBack);
    }
    public static Dialog showSingleNoDesDialog(Context context, String title,  String middle, CustomDialogSingle dialogCallBack) {
        return showDialog(context, title, null, middle, dialogCallBack);
    }
    /**
     * Every id must exist, since getString throws Resources.NotFoundException for an unknown id.
     * To omit the title or description, use the NoTitle or NoDes variants.
     */
    public static Dialog showSingleDialog(Context context, int titleId, int desId, int middleId, CustomDialogSingle dialogCallBack) {
        return showDialog(context, context.getResources().getString(titleId), context.getResources().getString(desId), context.getResources().getString(middleId), dialogCallBack);
    }
    public static Dialog showSingleNoTitleDialog(Context context, int desId, int middleId, CustomDialogSingle dialogCallBack) {
        return showDialog(context, null, context.getResources().getString(desId), context.getResources().getString(middleId), dialogCallBack);
    }
    public static Dialog showSingleNoDesDialog(Context context, int titleId, int middleId, CustomDialogSingle dialogCallBack) {
        return showDialog(context, context.getResources().getString(titleId),  null, context.getResources().getString(middleId), dialogCallBack);
    }


    public static Dialog showDoubleDialog(Context context, int titleId, int desId, int leftId, int rightId, CustomDialogDouble dialogCallBack) {
        return showDialog(context, context.getResources().getString(titleId), context.getResources().getString(desId), context.getResources().getString(leftId), context.getResources().getString(rightId), dialogCallBack);
    }
    public static Dialog showDoubleDialog(Context context, String title, String des, String left, String right, CustomDialogDouble dialogCallBack) {
        return showDialog(context, title, des, left, right, dialogCallBack);
    }



    /**
     * A view is made visible only when StringUtil.isEmpty is false for its text. Otherwise it
     * keeps the visibility the layout gives it, and an empty button gets no click handler.
     */
    protected static Dialog showDialog(Context context, String title, String des,
                              String left, String right, CustomDialogDouble dialogCallBack) {
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        dialog.setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (!StringUtil.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        TextView tvDes = (TextView) view.findViewById(R.id.tv_des);
        if (!StringUtil.isEmpty(des)) {
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setText(des);
        }

        TextView tvLeft = (TextView) view.findViewById(R.id.tv_left);
        if (!StringUtil.isEmpty(left)) {
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(left);
            tvLeft.setOnClickListener(new OnClickLimitListener() {
                @Override
                public void onClickLimit(View v) {
                    // The dialog is already dismissed when the callback runs. A null callback just
                    // closes the dialog.
                    dialog.dismiss();
                    if (dialogCallBack != null) {
                        dialogCallBack.leftButtonClicked();
                    }
                }
            });
        }

        TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
        // The divider line is shown only together with the right button.
        View viewLine = view.findViewById(R.id.view_line);
        if (!StringUtil.isEmpty(right)) {
            viewLine.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(right);
            tvRight.setOnClickListener(new OnClickLimitListener() {
                @Override
                public void onClickLimit(View v) {
                    dialog.dismiss();
                    if (dialogCallBack != null) {
                        dialogCallBack.rightButtonClicked();
                    }
                }
            });
        }

        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Landscape sizes the dialog from the screen height without the status bar, portrait from
        // the screen width. The division runs first, so a width of 1085 gives 1085/10 = 108, then
        // 108*8 = 864.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            lp.width = DeviceInfoUtil.getScreenHeightWithoutStatusBar(context)/10 * 8;//设置宽度
        }else{
            lp.width = DeviceInfoUtil.getScreenWidth(context)/10 * 8;//设置宽度
        }

        mWindow.setAttributes(lp);
        // Callers get back a dialog that is already showing and can dismiss it themselves.
        dialog.show();
        return dialog;
    }


    protected static Dialog showDialog(Context context, String title, String des, String middle, CustomDialogSingle dialogCallBack) {
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        dialog.setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (!StringUtil.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        TextView tvDes = (TextView) view.findViewById(R.id.tv_des);
        if (!StringUtil.isEmpty(des)) {
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setText(des);
        }

        TextView tvMiddle = (TextView) view.findViewById(R.id.tv_middle);
        // If middle is empty, no view gets a click handler. Since the dialog is not cancelable,
        // only dismissing the returned Dialog closes it.
        if (!StringUtil.isEmpty(middle)) {
            tvMiddle.setVisibility(View.VISIBLE);
            tvMiddle.setText(middle);
            tvMiddle.setOnClickListener(new OnClickLimitListener() {
                @Override
                public void onClickLimit(View v) {
                    dialog.dismiss();
                    if (dialogCallBack != null) {
                        dialogCallBack.confirm();
                    }
                }
            });
        }

        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            lp.width = DeviceInfoUtil.getScreenHeightWithoutStatusBar(context)/10 * 8;//设置宽度
        }else{
            lp.width = DeviceInfoUtil.getScreenWidth(context)/10 * 8;//设置宽度
        }

        mWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }


    /**
     * Callback for the two-button dialog. Each method runs after the dialog is dismissed, and a
     * null callback is allowed.
     */
    public interface CustomDialogDouble {
        void leftButtonClicked();

        void rightButtonClicked();
    }
    public interface CustomDialogSingle{
        void confirm();
    }
}
