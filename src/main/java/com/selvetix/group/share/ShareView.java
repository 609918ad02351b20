/*
 * Builds and shows a share dialog at the bottom of the screen. showShareView turns each of the
 * model's custom channel types into a grid item, keeping only those that pass the shareTypes bit
 * mask and that channelResources knows. It then wires item taps and the cancel button to the two
 * listeners. Each item is a map holding the icon (a remote logo URL or a drawable id), the label
 * and the type itself, which the tap handler reads back. The shown dialog is also stored in the
 * static mDialog.
 */
package com.selvetix.group.share;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The share sheet: a dialog at the bottom of the screen with a grid of the model's channels, limited to
 * shareTypes when that is not 0, and a cancel button.
 */
public class ShareView {
    /**
     * The dialog from the latest showShareView call, replaced on each call.
     */
    public static Dialog mDialog;
    /**
     * Bit mask of allowed channels, where 0 allows every type. A type is kept when its value
     * shares a bit with the mask; for example, mask 3 keeps types with values 1 and 2 and drops 4.
     */
    public static int shareTypes = 0;

    public static void showShareView(Context context, ShareModel model, final ShareItemButtonSelectedListener itemButtonSelectedListener,
                                     final ShareCancelButtonClickedListener cancelButtonClickedListener) {
        // Labels are read through this wrapped context, while the dialog and adapter use the
        // context passed in.
        Context labels = MyContextWrapper.getContextWrapper();
        final ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        for (ShareType shareType : model.getCustomChannelTypes()) {
            if (shareTypes != 0 && (shareTypes & shareType.getValue()) == 0) {
                continue;
            }
            int[] channel = channelResources(shareType);
            if (channel == null) {
                continue;
            }
            // The icon map is keyed by the type's int value; a missing or empty URL falls back to
            // the bundled drawable.
            String logoUrl = model.getIconMap().get(shareType.getValue());
            HashMap<String, Object> item = new HashMap<>();
            // The value is either an Integer drawable id or a String URL, so whatever reads
            // "image" must handle both types.
            item.put("image", TextUtils.isEmpty(logoUrl) ? (Object) channel[0] : logoUrl);
            item.put("item", labels.getString(channel[1]));
            item.put("sharetype", shareType);
            items.add(item);
        }

        final Dialog dialog = new Dialog(context, R.style.share_sdk_dialog);
        dialog.setContentView(R.layout.share_sdk_view);
        GridView gridView = (GridView) dialog.findViewById(R.id.share_sdk_grid);
        gridView.setAdapter(new ShareCellAdapter(context, items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then passes the type stored for the tapped position; positions
                // match items because the adapter was built from the same list.
                dialog.dismiss();
                itemButtonSelectedListener.onItemButtonSelected((ShareType) items.get(position).get("sharetype"));
            }
        });
        dialog.findViewById(R.id.share_sdk_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike an item tap, the listener here is told before the dialog is dismissed.
                cancelButtonClickedListener.onCancelButtonClicked();
                dialog.dismiss();
            }
        });
        // Window settings applied after setContentView: placed at the bottom, full screen width,
        // and as tall as its content.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog = dialog;
        dialog.show();
    }

    /**
     * Icon and label of a channel, or null for a type the sheet does not offer.
     */
    private static int[] channelResources(ShareType shareType) {
        // Only these ten types get a cell; showShareView skips any other type because this returns
        // null.
        switch (shareType) {
            case ShareTypeWeixinFriend:
                return new int[]{R.drawable.share_sdk_wechat_friend, R.string.share_sdk_wechat_friend};
            case ShareTypeWeixinCircle:
                return new int[]{R.drawable.share_sdk_wechat_circle, R.string.share_sdk_wechat_circle};
            case ShareTypeSinaWeibo:
                return new int[]{R.drawable.share_sdk_weibo, R.string.share_sdk_weibo};
            case ShareTypeQQ:
                return new int[]{R.drawable.share_sdk_qq, R.string.share_sdk_qq};
            case ShareTypeQQZone:
                return new int[]{R.drawable.share_sdk_qqzone, R.string.share_sdk_qqzone};
            case ShareTypeSMS:
                return new int[]{R.drawable.share_sdk_sms, R.string.share_sdk_sms};
            case ShareTypeEmail:
                return new int[]{R.drawable.share_sdk_email, R.string.share_sdk_email};
            case ShareTypeCopy:
                return new int[]{R.drawable.share_sdk_copy, R.string.share_sdk_copy};
            case ShareTypeIM:
                return new int[]{R.drawable.share_sdk_im, R.string.share_sdk_im};
            case ShareTypeWXWork:
                return new int[]{R.drawable.share_sdk_wxwork, R.string.share_sdk_wxwork};
            default:
                return null;
        }
    }

    /**
     * Called with the chosen type after the dialog has been dismissed.
     */
    public interface ShareItemButtonSelectedListener {
        void onItemButtonSelected(ShareType shareType);
    }

    /**
     * Called when cancel is pressed, before the dialog closes.
     */
    public interface ShareCancelButtonClickedListener {
        void onCancelButtonClicked();
    }
}
