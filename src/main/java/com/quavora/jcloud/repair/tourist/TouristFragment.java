/*
 * Builds a screen with two tappable entries, each opening a different activity: one leads to
 * RegisterManagerActivity and the other to the TouristRegisterActivity form.
 */
package com.quavora.jcloud.repair.tourist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.register.RegisterManagerActivity;

/**
 * Screen for users without a role; its actions lead to registration.
 */
public class TouristFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tourist_fragment, container, false);

		View registerLayout = rootView.findViewById(R.id.register_layout);
		registerLayout.setVisibility(View.VISIBLE);
		registerLayout.setOnClickListener(this);

		View dispatchEngineer = rootView.findViewById(R.id.dispatch_engineer);
		dispatchEngineer.setOnClickListener(this);

		return rootView;
	}

	/**
	 * Dispatches on the view id, because both views share this fragment as their listener; any
	 * other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// This entry opens the manager registration screen, not the tourist form.
			case R.id.dispatch_engineer:
				startActivity(new Intent(getContext(), RegisterManagerActivity.class));
				break;
			case R.id.register_layout:
				startActivity(new Intent(getContext(), TouristRegisterActivity.class));
				break;
		}
	}
}
