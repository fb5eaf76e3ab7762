/*
 * Caches child-view lookups in each row view's tag, so recycled rows skip repeated findViewById
 * searches.
 */
package com.valvivo.borrowmanagement.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderHelper {

	/*
	 * 使用SparseArray来缓存各个ItemView下的控件View,
	 * 缓存存放在ItemView的tag中
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View converView, int id) {
		// The row's tag must hold nothing else, or this cast throws ClassCastException.
		SparseArray<View> sparseArray = (SparseArray<View>) converView.getTag();
		if (sparseArray == null) {//首次使用时创建缓存并存入tag
			sparseArray = new SparseArray<View>();
			converView.setTag(sparseArray);
		}
		View view = sparseArray.get(id);
		if (view == null) {//首次查找的控件View,查找后缓存
			view = converView.findViewById(id);
			sparseArray.put(id, view);
		}
		return (T) view;
	}
	
}
