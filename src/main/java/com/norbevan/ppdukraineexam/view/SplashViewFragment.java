/*
 * Plays a logo intro while tickets and statistics load on a background thread, and opens the menu
 * only once both have finished. The load and the animation chain start together in init and run
 * independently. Each one sets its own flag when it completes and then calls tryOpenMenu, so
 * whichever finishes second triggers the switch. If loading fails, a toast shows the error and the
 * menu is never opened.
 */
package com.norbevan.ppdukraineexam.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController;

public class SplashViewFragment extends BaseFragment {

	private View logoImageView;
	/**
	 * Both flags are written only from the main thread, in onPostExecute and the animator end
	 * callbacks, so no locking is needed between them.
	 */
	private boolean isAnimationCanceled, isDataLoaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.splash_layout, null);
		logoImageView = view.findViewById(R.id.logoImageView);
		return view;
	}

	public void onActivityCreated() {
	}

	@Override
	public void init() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A non-empty result is the message, or the name, of the exception that stopped
				// loading. The data flag then stays false, so the menu is never opened from here.
				if (result.isEmpty()) {
					isDataLoaded = true;
					tryOpenMenu();
				} else {
					Toast.makeText(controller, result, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					controller.loadTickets();
					controller.loadStatistic();
				} catch (Exception ex) {
					// Exceptions with a null or empty message fall back to toString, so a failure
					// never yields the empty string that means success.
					result = TextUtils.isEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage();
					ex.printStackTrace();
				}
				return result;
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Started after the task is queued, so loading runs in parallel with the 1500 ms intro
		// instead of after it.
		startAnimation();
	}

	private void startAnimation() {
		// animate title image
		logoImageView.setScaleX(0);
		logoImageView.setScaleY(0);
		logoImageView.setAlpha(0);
		// First stage, 1000 ms: grow from nothing to full size, fade in and spin once. Its end
		// starts a 250 ms pulse up to 1.25, then a 250 ms return to 1.
		logoImageView.animate().scaleX(1).scaleY(1).alpha(1).rotation(360).setDuration(1000)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						logoImageView.animate().scaleX(1.25f).scaleY(1.25f).setDuration(250)
								.setListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										super.onAnimationEnd(animation);
										logoImageView.animate().scaleX(1).scaleY(1).setDuration(250)
												.setListener(new AnimatorListenerAdapter() {
													@Override
													public void onAnimationEnd(Animator animation) {
														super.onAnimationEnd(animation);
														animationCanceled();
													}
												}).start();
									}
								}).start();
					}
				}).start();
	}

	/**
	 * Reached only when the final shrink stage ends normally.
	 */
	private void animationCanceled() {
		isAnimationCanceled = true;
		tryOpenMenu();
	}

	private void tryOpenMenu() {
		if (isAnimationCanceled && isDataLoaded) {
			controller.setState(ViewStateController.VIEW_STATE.MENU);
		}
	}

}
