/*
 * Feeds a share panel's platform cells from a list of maps. Each map is read for "item" (label
 * text), "image" (a URL string or a drawable resource id) and "sharetype" (a ShareType). getView
 * reuses recycled views through a CellHolder kept as the view tag. Web icons load in an AsyncTask
 * and are set when it finishes, while resource icons are set at once.
 */
package com.selvetix.group.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.corpfoundation.ui.CtripCircleImageView;
import com.selvetix.group.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareCellAdapter extends BaseAdapter{

	/**
	 * Held by reference; the adapter reads the caller's list directly.
	 */
	private ArrayList<HashMap<String, Object>> listItems;//item数组
	private Context mContext;
	
	public ShareCellAdapter(Context context,ArrayList<HashMap<String, Object>> list) {
		super();
		listItems = list;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HashMap<String,Object> data = listItems.get(position);
		System.out.println(parent.getChildCount()+"/"+position);
		CellHolder holder = null;
		// This final copy of the holder lets the anonymous AsyncTask reach it after getView
		// returns.
		final CellHolder iconHolder;
		if (convertView == null) {
			convertView = RelativeLayout.inflate(mContext, R.layout.alter_share_sdk_item, null);
			holder = new CellHolder();
			holder.icon = (CtripCircleImageView) convertView.findViewById(R.id.item_imageView_share_sdk);
			holder.label = (TextView) convertView.findViewById(R.id.item_textView_share_sdk);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CellHolder) convertView.getTag();
		}
        
		// Binds the cell to this position's item on every call, whatever view it recycles.
		iconHolder = holder;
		// A holder whose icon is already loaded for this item skips reloading; one recycled from
		// another item loads its own.
		if (!holder.setted || holder.tag != ((ShareType)data.get("sharetype")).getValue()) {
			Object iconObject = data.get("image");
			// Any image value that is not a String is cast to Integer as a resource id, so any
			// other type would throw ClassCastException.
			if (iconObject instanceof String) {
				// 网络图标在后台加载
				new AsyncTask<String, Void, Bitmap>(){

					@Override
					protected Bitmap doInBackground(String... params) {
						return loadIcon(params);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						showIcon(result);
					}
					
					protected Bitmap loadIcon(String... params)
					{
						if (params.length < 1) 
							return null;
						return ShareUtil.getShareIconFromWeb(mContext, params[0]);
					}

					protected void showIcon(Bitmap icon)
					{
						super.onPostExecute(icon);
						iconHolder.icon.setImageBitmap(icon);
						// The holder is marked loaded only once the download completes, so a view
						// bound again before then starts another load.
						iconHolder.setted = true;
					}
				}.execute((String)iconObject);
			}
			else
				holder.icon.setImageDrawable(mContext.getResources().getDrawable(((Integer)iconObject).intValue()));
		}
		
		String text = (String)data.get("item");
		// In English only, two long labels get smaller fonts: 8 for WXWork and 11 for WeChat
		// circle.
		if (com.selvetix.group.corpfoundation.base.Config.CURRENT_LANGUAGE.equals("en")) {
			if (MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_wxwork).equals(text)){
				holder.label.setTextSize(8f);
			}
			if (MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_wechat_circle).equals(text)) {
				holder.label.setTextSize(11f);
			}
		}
		holder.label.setText(text);
		// This is recorded after the icon check, so the next call for this view compares against
		// this item's type.
		holder.tag = ((ShareType)data.get("sharetype")).getValue();
		
		return convertView;
	}
}
