/*
 * Drives the app's screen flow: each VIEW_STATE maps either to a fragment that setState swaps into
 * R.id.content_frame with a slide animation, or, for EXIT, RULES and RATE, to an action on the
 * activity. setState records the previous state, builds and commits the fragment transaction, then
 * stores the new state and its fragment in the fragments map. onBackPressed either asks for
 * confirmation through a dialog during an exam or ticket study, or maps the current state to its
 * back target with getBackState and calls setState again. The class is Serializable, but the
 * activity and current fragment are transient, so after it is restored controller stays null until
 * setController is called.
 */
package com.norbevan.ppdukraineexam.viewcontroller;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.view.ExamingView;
import com.norbevan.ppdukraineexam.view.MenuViewFragment;
import com.norbevan.ppdukraineexam.view.ResultViewFragment;
import com.norbevan.ppdukraineexam.view.SplashViewFragment;
import com.norbevan.ppdukraineexam.view.TicketEducationView;
import com.norbevan.ppdukraineexam.view.TicketsViewFrarment;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ViewStateController implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as SPLASH and only changes to states that show a fragment.
	 */
	private VIEW_STATE state = VIEW_STATE.SPLASH;
	/**
	 * The state before the latest setState call; EXAM and TICKET_EDUCATION read it to slide in
	 * from the left when returning from RESULT.
	 */
	private VIEW_STATE prevState;
	private transient MainActivity controller;
	private FragmentManager manager;
	private transient BaseFragment currentFragment;
	/**
	 * Latest fragment created for each state; a revisit replaces the entry with a new instance.
	 */
	private Map<VIEW_STATE, BaseFragment> fragments;

	public void setController(MainActivity controller) {
		this.controller = controller;
	}

	/**
	 * Takes the activity's support FragmentManager once; every transaction in setState goes
	 * through it.
	 */
	public ViewStateController(MainActivity controller) {
		this.controller = controller;
		manager = controller.getSupportFragmentManager();
		fragments = new HashMap<VIEW_STATE, BaseFragment>();
	}

	public void setState(VIEW_STATE newState) {
		setState(newState, null);
	}

	public void setState(VIEW_STATE newState, Bundle bundle) {
		// Saved even for EXIT, RULES and RATE, which leave state unchanged, so prevState then
		// equals state.
		prevState = state;
		switch (newState) {
		case RESULT:
			FragmentTransaction fragmentTransaction = manager
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.right_to_center,
					R.anim.center_to_left);
			currentFragment = new ResultViewFragment();
			// The bundle, null by default, becomes the new fragment's arguments; MENU, TICKETS and
			// SPLASH ignore it.
			currentFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.content_frame, currentFragment);
			fragmentTransaction.commit();
			break;

		case EXAM:
			FragmentTransaction fragmentTransactionExam = manager
					.beginTransaction();
			// Coming back from RESULT slides the screen in from the left; from anywhere else, e.g.
			// MENU, it enters from above.
			if (prevState == VIEW_STATE.RESULT)
				fragmentTransactionExam.setCustomAnimations(R.anim.left_to_center,
						R.anim.center_to_right);
			else
				fragmentTransactionExam.setCustomAnimations(R.anim.up_to_center,
						R.anim.center_to_down);
			currentFragment = new ExamingView();
			currentFragment.setArguments(bundle);
			fragmentTransactionExam.replace(R.id.content_frame, currentFragment);
			fragmentTransactionExam.commit();
			break;
		case TICKET_EDUCATION:
			FragmentTransaction fragmentTransactionEducation = manager
					.beginTransaction();
			if (prevState == VIEW_STATE.RESULT)
				fragmentTransactionEducation.setCustomAnimations(R.anim.left_to_center,
						R.anim.center_to_right);
			else
				fragmentTransactionEducation.setCustomAnimations(R.anim.up_to_center,
						R.anim.center_to_down);
			currentFragment = new TicketEducationView();
			currentFragment.setArguments(bundle);
			fragmentTransactionEducation.replace(R.id.content_frame, currentFragment);
			fragmentTransactionEducation.commit();
			break;
		case MENU:
			FragmentTransaction fragmentTransactionMenu = manager
					.beginTransaction();
			fragmentTransactionMenu.setCustomAnimations(R.anim.left_to_center,
					R.anim.center_to_right);
			currentFragment = new MenuViewFragment();
			fragmentTransactionMenu.replace(R.id.content_frame, currentFragment);
			fragmentTransactionMenu.commit();
			break;
		case TICKETS:
			FragmentTransaction fragmentTransactionTicket = manager
					.beginTransaction();
			fragmentTransactionTicket.setCustomAnimations(
					android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			currentFragment = new TicketsViewFrarment();
			fragmentTransactionTicket.replace(R.id.content_frame,
					currentFragment);
			fragmentTransactionTicket.commit();
			break;
		case SPLASH:
			FragmentTransaction fragmentTransactionSplash = manager
					.beginTransaction();
			currentFragment = new SplashViewFragment();
			fragmentTransactionSplash.replace(R.id.content_frame,
					currentFragment);
			fragmentTransactionSplash.commit();
			break;
		// EXIT finishes the activity; like RULES and RATE it leaves state unchanged, as the check
		// after the switch shows.
		case EXIT:
			controller.finish();
			break;

		// RULES and RATE open other apps and create no fragment, so the previous screen and its
		// state stay.
		case RULES:
			final String appPackageName = "com.norbevan.pddukraine";
			boolean LaunchedOtherApp = false;
			// getLaunchIntentForPackage returns null when the package is not installed, which
			// leads to the store link instead.
			Intent LaunchIntent = controller.getPackageManager()
					.getLaunchIntentForPackage(appPackageName);

			if (LaunchIntent != null) {// app is installed;
				LaunchedOtherApp = true;
				controller.startActivity(LaunchIntent);
			}

			if (!LaunchedOtherApp) {
				// app not installed. Launch market link
				try {
					// The market URI needs a store app; without one, ActivityNotFoundException
					// falls back to the web page of the same listing.
					controller.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					controller
							.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ appPackageName)));
				}
			}
			break;

		case RATE:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=com.norbevan.pddukraineexam"));
			// Same fallback as RULES, done through MyStartActivity: store app first, then the web
			// page, and a toast if neither opens.
			if (!MyStartActivity(intent)) {
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.norbevan.pddukraineexam"));
				if (!MyStartActivity(intent)) {
					Toast.makeText(
							controller,
							"Could not open Android market, please install the market app.",
							Toast.LENGTH_SHORT).show();
				}
			}

			break;

		}
		// Only fragment-showing states are recorded, paired with the fragment the switch just
		// created.
		if (newState != VIEW_STATE.EXIT && newState != VIEW_STATE.RULES && newState != VIEW_STATE.RATE) {
			state = newState;
			if (currentFragment != null)
				fragments.put(state, currentFragment);
		}
	}

	/**
	 * During EXAM or TICKET_EDUCATION, back asks for confirmation first; elsewhere it moves
	 * straight to the back target.
	 */
	public void onBackPressed() {
		if (isNeedAlert()) {
			showAlert();
		} else {
			doBackState();
		}
	}

	private void doBackState() {
		// A null target, as for SPLASH, makes back do nothing.
		VIEW_STATE newState = getBackState(state);
		if (newState != null)
			setState(newState);
	}

	private void showAlert() {
		// The dialog is built anew on each guarded back press; its yes button performs the same
		// doBackState as an unguarded back, while the close and no buttons only dismiss it.
		final Dialog explainDialog = new Dialog(controller);
		explainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		explainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		explainDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		explainDialog.setContentView(R.layout.back_state_dialog_layout);
		TextView explainTextView = (TextView) explainDialog
				.findViewById(R.id.explainTextView);
		ImageView closeImageView = (ImageView) explainDialog
				.findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				explainDialog.dismiss();
			}
		});
		// TICKET_EDUCATION gets its own warning text; EXAM uses the general one.
		if (state == VIEW_STATE.TICKET_EDUCATION)
			explainTextView.setText(controller
					.getString(R.string.test_back_alert_in_ticket));
		else
			explainTextView
					.setText(controller.getString(R.string.test_back_alert));
		explainDialog.findViewById(R.id.yesButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						doBackState();
						explainDialog.dismiss();
					}
				});
		explainDialog.findViewById(R.id.noButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						explainDialog.dismiss();
					}
				});
		explainDialog.show();

	}

	private boolean isNeedAlert() {
		return (state == VIEW_STATE.EXAM)
				|| (state == VIEW_STATE.TICKET_EDUCATION);
	}

	/**
	 * Maps each screen to where back leads: RESULT, EXAM and TICKETS go to MENU, TICKET_EDUCATION
	 * to TICKETS, and MENU to EXIT, which finishes the activity. Other states yield null. The
	 * local variable hides the field.
	 */
	private VIEW_STATE getBackState(VIEW_STATE currentState) {
		VIEW_STATE state = null;
		switch (currentState) {
		case RESULT:
			state = VIEW_STATE.MENU;
			break;
		case EXAM:
			state = VIEW_STATE.MENU;
			break;
		case TICKET_EDUCATION:
			state = VIEW_STATE.TICKETS;
			break;
		case MENU:
			state = VIEW_STATE.EXIT;
			break;
		case TICKETS:
			state = VIEW_STATE.MENU;
			break;
		}
		return state;
	}

	/**
	 * Null after deserialization until the next setState, because the field is transient.
	 */
	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	/**
	 * SPLASH, MENU, TICKETS, EXAM, TICKET_EDUCATION and RESULT show fragments; EXIT, RULES and
	 * RATE trigger actions and are never stored as state.
	 */
	public static enum VIEW_STATE {
		SPLASH, EXIT, MENU, TICKETS, EXAM, RULES, RATE, TICKET_EDUCATION, RESULT
	}

	/**
	 * Returns false instead of throwing when no activity can handle the intent, so callers can try
	 * another URI.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try {
			controller.startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
