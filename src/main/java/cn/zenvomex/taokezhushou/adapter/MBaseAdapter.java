package cn.zenvomex.taokezhushou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类: inflates the row layout once per row view, and binderView fills it.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

	private Context context;

	protected List<T> listData;

	private int resource;

	public MBaseAdapter(Context context, List<T> listData, int resource) {
		this.context = context;
		this.listData = listData;
		this.resource = resource;
	}

	protected Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public T getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		binderView(convertView, position);
		return convertView;
	}

	protected abstract void binderView(View convertView, int position);
}
