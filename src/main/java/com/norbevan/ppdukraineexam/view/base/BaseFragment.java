package com.norbevan.ppdukraineexam.view.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.norbevan.ppdukraineexam.MainActivity;

/**
 * Base of every screen. clearFields() runs when the activity is created, init() once the views
 * are laid out, so that it can read their measured sizes and positions.
 */
public class BaseFragment extends Fragment {

	protected MainActivity controller;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		controller = (MainActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		clearFields();
		final View view = getView();
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				init();
			}
		});
	}

	protected void clearFields() {
	}

	protected void init() {
	}
}
