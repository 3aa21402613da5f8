/*
 * Dialog fragment that shows a titled list of operations from a string array and passes the tapped
 * index to a single registered callback. The callback field is read at click time, so it can be
 * set before or after the dialog is shown. With no callback set, a tap only closes the list.
 */
package com.garrano.player.views.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garrano.player.R;

/**
 * 列表item的操作
 */
public class ItemOperationDialog extends DialogFragment {
    private OnItemAction mOnItemAction = null;

    public void setOnItemAction(OnItemAction action) {
        mOnItemAction = action;
    }

    /**
     * 覆盖，去自定义dialog
     *
     * @param savedInstanceState
     * @return dialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //标题
        builder.setTitle(R.string.dialog_item_operation);
        //内容
        builder.setItems(R.array.operation_item, new ItemDialogClickedListener());
        //创建dialog
        return builder.create();
    }

    /**
     * 对话框点击监听
     */
    private class ItemDialogClickedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //对外部显示
            if (mOnItemAction != null)
                mOnItemAction.onAction(dialog, which);
        }
    }

    public interface OnItemAction {
        void onAction(DialogInterface dialog, int which);
    }
}
