/*
 * Builds one guide page with an image chosen by position. When isEnter is set, it also shows a
 * button that saves state through UserInfo.saveopen and moves on to LoginActivity.
 */
package com.zq.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zq.kplan.R;
import com.zq.login.LoginActivity;
import com.zq.user.UserInfo;

public class NavView {
	LayoutInflater inflater;
	Context context;
	View v;
	Button btn_tiyan;
	ImageView iv_nav;
	public NavView(Context context) {
		this.context=context;
		inflater=LayoutInflater.from(context);
	}

	public View initView(int position,boolean isEnter) {
		// The view is inflated and bound once; later calls return the same view and ignore new
		// position and isEnter values.
		if(v==null){
			v = inflater.inflate(R.layout.item_nav, null);
			btn_tiyan=(Button)v.findViewById(R.id.btn_tiyan);
			iv_nav=(ImageView)v.findViewById(R.id.iv_nav);
			// Positions 0 to 4 map to n1 to n5; any other position leaves the image unset.
			switch (position) {
			case 0:
				iv_nav.setImageResource(R.drawable.n1);
				break;
			case 1:
				iv_nav.setImageResource(R.drawable.n2);
				break;
			case 2:
				iv_nav.setImageResource(R.drawable.n3);
				break;
			case 3:
				iv_nav.setImageResource(R.drawable.n4);
				break;
			case 4:
				iv_nav.setImageResource(R.drawable.n5);
				break;
			}
			if(isEnter){
				btn_tiyan.setVisibility(View.VISIBLE);
			}else{
				btn_tiyan.setVisibility(View.GONE);
			}
			btn_tiyan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//进入体验
					UserInfo.saveopen(context);
					Intent i=new Intent(context,LoginActivity.class);
					context.startActivity(i);
					((Activity)context).finish();
				}
			});
		}
		return v;
	}
}
