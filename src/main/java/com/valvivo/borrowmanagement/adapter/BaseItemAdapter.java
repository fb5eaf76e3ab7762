/*
 * Backs a list view with a list of items: subclasses build each row in createView, and getView
 * then attaches each registered click listener to the matching child view of that row. Listeners
 * are keyed by view id in clickListeners, which callers assign directly; while it is null, no
 * listeners are attached.
 */
package com.valvivo.borrowmanagement.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class BaseItemAdapter<E> extends BaseAdapter {
	public LayoutInflater inflater;
	public List<E> items;
	public Context context;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public Map<Integer, ViewClickListener> clickListeners;
	public BaseItemAdapter(Context context, List<E> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	public interface ViewClickListener{
		public void onClick(View parent,View v,Integer position,Object values);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the items list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = createView(position, convertView, parent);
		// Listeners are re-attached on every call, so a recycled row drops listeners bound to its
		// former position.
		attachListeners(view, position, items.get(position));
		return view;
	}

	private void attachListeners(final View parent,final Integer position,final Object values){
		if (clickListeners != null) {
			Iterator<Integer> itt =  clickListeners.keySet().iterator();
			while (itt.hasNext()) {
				Integer id = itt.next();
				View view = parent.findViewById(id);
				final ViewClickListener listener = clickListeners.get(id);
				// Ids with no matching child in this row, and null listener entries, are skipped.
				if (view != null && listener != null) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The callback receives the row view, the clicked child, the row
							// position and that row's item.
							listener.onClick(parent,v,position,values);
						}
					});
				}					
			}			
		}
	}
	
	public abstract View createView(int position, View convertView, ViewGroup parent);

}
