package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 抽象基类的Adapter
 */
public abstract class AbstractItemAdapter {
	/**
	 * Holds the context, an inflater and the raw items list for subclasses. It is not itself a
	 * ListAdapter.
	 */
	protected Context context;
	protected LayoutInflater inflater;
	protected List items;

	public AbstractItemAdapter(Context context, List items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * 获取数据
	 *
	 * @return 数据列表
	 */
	public List getItems() {
		// Returns the same list instance, so changes made through it are seen by the adapter.
		return items;
	}

	public int getItemCount() {
		// items must not be null.
		return items.size();
	}

	/**
	 * 获取视图
	 *
	 * @param position
	 *            行号
	 * @param convertView
	 *            当前视图
	 * @param parent
	 *            父容器
	 * @return 视图
	 */
	public abstract View getView2(int position, View convertView, ViewGroup parent);
}
