/*
 * Grid adapter that shows each detail app's name and icon in a freshly inflated cell. It loads the
 * icon through the shared ImageLoader, falls back to the default drawable, and hides the delete
 * marker in every cell.
 */
package com.caldanor.gsp.imp.framework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.framework.utils.HandleUri;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DetaiFunGridAdapter extends BaseAdapter {
	private Context context;
	private List<GetDetailFuncResult.DetailApp> myAppList = new ArrayList<GetDetailFuncResult.DetailApp>();
	private DisplayImageOptions options;
	public int gonePosition;
	private String serverIP;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected final static int DELETE_APP_FAIL = 0;
	protected final static int DELETE_APP_SUCCESS = 1;
	public DetaiFunGridAdapter(Context context, List<GetDetailFuncResult.DetailApp> appList) {
		this.context = context;
		// The empty list from the field initialiser is replaced by the caller's list, which is
		// held rather than copied. Changes to that list show after notifyDataSetChanged, and a
		// null list makes getCount throw.
		this.myAppList = appList;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Like the app-center adapter, this needs a selected server instance at construction, or
		// the call throws NullPointerException.
		serverIP = ((NativeApplication)context.getApplicationContext()).getServerInstance().getServerIP();
	}

	public int getCount() {
		return myAppList.size();
	}

	public Object getItem(int position) {
		return myAppList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	@SuppressLint({ "NewApi", "ResourceAsColor" }) 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cell is inflated without a parent and convertView is never reused, so every call
		// builds a new cell.
		View view = LayoutInflater.from(context).inflate(
				R.layout.myapp_item_view, null);
		TextView appName = (TextView) view.findViewById(R.id.name_text);
		ImageView appIcon = (ImageView) view.findViewById(R.id.icon_image);
		ImageView deleteimage = (ImageView) view.findViewById(R.id.delete_markView);

		String iconUrl = HandleUri.getUri(context, myAppList.get(position).getIcon());
		String name = myAppList.get(position).getName();
		// HandleUri resolves the path before the check, but only a non-empty icon value is loaded.
		// A null or empty one shows icon_default directly, since TextUtils.isEmpty treats both as
		// empty.
		if(!TextUtils.isEmpty(myAppList.get(position).getIcon())) 
			imageLoader.displayImage(iconUrl,appIcon,options);
		else
			appIcon.setImageResource(R.drawable.icon_default);
		appName.setText(name);
		deleteimage.setVisibility(View.GONE);
		return view;
	}

}
