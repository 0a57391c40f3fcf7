/*
 * Bottom-sheet dialog listing audio items. showDialog copies the given items into list, builds a
 * fresh AlertDialog, shows it, then sizes the window and installs the content. Tapping a row
 * dismisses the dialog and hands that item to the callback. The inner adapter reads the same list
 * for its count and rows, so list must not change while the dialog is up.
 */
package com.tj.base.uibase.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.base.utils.OnClickLimitListener;
import com.tj.newspaper.R;
import com.tj.newspaper.vo.AudioVo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类说明：选择音频的对话
 */

public class DialogAudioSelect {
    private Activity mActivity;
    private AlertDialog dialog;
    private AudioSelectCallBack audioSelectCallBack;
    /**
     * Copy of the data last passed to showDialog. Both the adapter and the row click handler index
     * into it.
     */
    private List<AudioVo> list = new ArrayList<>();

    public DialogAudioSelect(Activity activity, AudioSelectCallBack callBack) {
        mActivity = activity;
        audioSelectCallBack = callBack;
    }

    public void showDialog(List<AudioVo> data) {
        // list is initialized and never reassigned, so the data is always copied. A null argument
        // makes addAll throw NullPointerException.
        if(list != null) {
            list.clear();
            list.addAll(data);
        }
        // Every call builds a new dialog. A previous one still showing is not dismissed here; the
        // field simply points at the new one.
        dialog = generateDialog();
        dialog.show();
        // Window settings and content are applied after show, because an AlertDialog installs its
        // own content when first shown and would replace a view set earlier.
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
        // The full default display width makes the sheet span the screen. Together with the bottom
        // gravity below, it sits along the lower edge, with content behind it dimmed to half.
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
        View view = View.inflate(mActivity, R.layout.dialog_select_audio, null);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        tvCancle.setOnClickListener(new OnClickLimitListener() {
            @Override
            public void onClickLimit(View v) {
                dialogDismiss();

            }
        });


        ListView listView = (ListView) view.findViewById(R.id.listview);
        ListAdapter adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Dismisses first, then reads the tapped item by position. The callback is invoked
                // without a null check, so the constructor needs a non-null callback.
                dialogDismiss();
                AudioVo audioVo = list.get(position);
                audioSelectCallBack.selectAudio(audioVo);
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

    public interface AudioSelectCallBack {
        void selectAudio(AudioVo audioVo);
    }

    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder mViewHolder;
            // A row view is inflated only when none is passed in for reuse. Its holder is kept in
            // the view tag so a recycled row skips the findViewById calls.
            if (view == null) {
                mViewHolder = new ViewHolder();
                view = LayoutInflater.from(mActivity).inflate(R.layout.item_audio_layout, null);
                mViewHolder.tvName =  (TextView) view.findViewById(R.id.tv_name);
                mViewHolder.tvPath = (TextView) view.findViewById(R.id.tv_path);
                view.setTag(mViewHolder);
            }else {
                mViewHolder = (ViewHolder)view.getTag();
            }
            mViewHolder.tvName.setText(list.get(position).getDisplayName());
            mViewHolder.tvPath.setText(list.get(position).getPath());

            return view;
        }

        class ViewHolder{
            private TextView tvName;
            private TextView tvPath;
        }
    }
}
