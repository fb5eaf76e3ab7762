/*
 * Shows the menu screen and its logout entry. Tapping logout opens a confirmation dialog, and
 * confirming starts the home screen and then calls exit on the AppInitializer singleton. The
 * inflated view is kept in a field, so later calls to onCreateView reuse it instead of inflating
 * again.
 */
package com.valvivo.borrowmanagement.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.AppInitializer;
import com.valvivo.borrowmanagement.R;

public class MenuFragment extends Fragment{

	private View view;
	public MenuFragment(){
	
	}

    private AppContext appContext;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation happens only on the first call; afterwards the same view is returned, and the
		// click listener below is set on it again each time.
		if(view == null){
			view = inflater.inflate(R.layout.frag_menu, container, false);
		}
		TextView tv_logout = (TextView) view.findViewById(R.id.btn_logout);
		tv_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setCancelable(false) means the back key or an outside tap cannot dismiss the
				// dialog, so only one of its two buttons closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("退出")
					   .setMessage("确定要退出\"借阅管家\"吗?")
					   .setCancelable(false)
					   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

							// The home intent is started before exit is called, so the launcher
							// comes to the front first.
							Intent i= new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							startActivity(i);

							AppInitializer.getInstance().exit(appContext);
						}
					   })
					  .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
				builder.show();
			}
		});
		return view;
	}

	
	
}
