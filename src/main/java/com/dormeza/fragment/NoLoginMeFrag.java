/*
 * Inflates a layout with two buttons and starts LoginActivity or RegisterActivity from them with
 * plain intents carrying no extras; the fragment keeps no state of its own.
 */
package com.dormeza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormeza.activitys.LoginActivity;
import com.dormeza.activitys.RegisterActivity;
import com.dormeza.gangxinapp.R;

/**
 * 描述：未登录时"我"的Fragment：登录、注册
 */
public class NoLoginMeFrag extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.frag_nologin_me, container, false);
		view.findViewById(R.id.btn_no_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});
		view.findViewById(R.id.btn_no_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Neither click finishes the host, so going back returns to this screen.
				startActivity(new Intent(getActivity(), RegisterActivity.class));
			}
		});
		return view;
	}
}
