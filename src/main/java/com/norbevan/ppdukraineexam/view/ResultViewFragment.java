/*
 * Shows the outcome of a finished ticket or exam. A bar rises in proportion to the number of right
 * answers while a counter counts up, and then a passed or failed banner drops in with a small
 * bounce. The state arrives through the controller's "stateData" communication value, where ticket
 * number -1 means exam. For a numbered ticket, that ticket's statistic is updated and all
 * statistics are saved. The buttons get their listeners only after the banner settles, and at that
 * moment an interstitial is shown unless ads are removed.
 */
package com.norbevan.ppdukraineexam.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.model.FileManager;
import com.norbevan.ppdukraineexam.model.TicketStatistic;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController;

public class ResultViewFragment extends BaseFragment {

	private ImageView resultImageView;
	private ImageView resultRightImageView;
	private TextView resultTextView;
	private TextView resultBorderTextView;
	
	private Button mainMenuButton;
	private Button nextTicketButton;
	private Button replyButton;
	private Button ticketsButton;
	
	private View resultBorderContainer;
	
	private ExamingViewStateData stateData;	
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The state is read first because the visibility of the next-ticket button below depends
		// on it.
		stateData = (ExamingViewStateData) controller.getCommunicationValue("stateData");
		
		View view = inflater.inflate(R.layout.result_layout, null);
		
		resultImageView = (ImageView) view.findViewById(R.id.resultImageView);
		resultRightImageView = (ImageView) view.findViewById(R.id.resultRightImageView);
		resultTextView = (TextView) view.findViewById(R.id.resultTextView);
		resultBorderTextView = (TextView) view.findViewById(R.id.resultBorderTextView);
		resultBorderContainer = view.findViewById(R.id.resultBorderContainer);
		
		replyButton = (Button) view.findViewById(R.id.replyButton);
		nextTicketButton = (Button) view.findViewById(R.id.nextTicketButton);
		
		ticketsButton = (Button) view.findViewById(R.id.ticketsButton);
		mainMenuButton = (Button) view.findViewById(R.id.mainMenuButton);
		
		// Exams have no following ticket, so the next-ticket button is removed from the layout.
		if (stateData.getTicketNumber() == -1) {
			nextTicketButton.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	@Override
	protected void clearFields() {
		resultImageView.setVisibility(View.INVISIBLE);
		resultRightImageView.setVisibility(View.INVISIBLE);
		resultTextView.setVisibility(View.INVISIBLE);
		resultBorderContainer.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void init() {
		int result = stateData.getAmountRightAnswers();
		animateResult(result);
		
		// Exam results are not recorded. Only a numbered ticket's statistic is updated, and then
		// the whole statistic collection is written to file.
		if (stateData.getTicketNumber() != -1) {
			TicketStatistic ticketStatistic = controller.getStatistic(stateData.getTicketNumber());
			ticketStatistic.update(stateData);
			FileManager.saveObject(getActivity(), FileManager.STATISTIC_DATA_SAVE_PATH, controller.getStatistic());
		}
	}
	
	private void animateResult(final int result) {
		// Integer division runs before the multiplication. For example, a 600 px image with an
		// EXAM_SIZE of 20 gives 30 px per right answer, so 18 right answers raise the bar by 540
		// px.
		int goalResultHeight = resultImageView.getMeasuredHeight() / MainActivity.EXAM_SIZE * result;
		int duration = 1500;
		// Both images start shifted down by their full measured height and stop shifted by that
		// height minus goalResultHeight.
		final int fromY = resultImageView.getMeasuredHeight();
		final int toY = fromY - goalResultHeight;
		
		resultTextView.setText("");
		resultTextView.setVisibility(View.VISIBLE);
		
		resultImageView.setTranslationY(fromY);
		resultImageView.setVisibility(View.VISIBLE);
		resultImageView.animate().translationY(toY).setDuration(duration).start();
		
		resultRightImageView.setTranslationY(fromY);
		resultRightImageView.setVisibility(View.VISIBLE);
		// Only this image carries the end listener, so the verdict animation starts once.
		resultRightImageView.animate().translationY(toY).setListener(new AnimatorListenerAdapter(){
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animateTotalVerdict(result);
			}
		}).setDuration(duration).start();
		
		// The counter runs from 0 to result over the same 1500 ms as the bars, so the number and
		// the bar height finish together.
		ValueAnimator textAnimation = ValueAnimator.ofInt(0, result);
		textAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int val = (Integer) valueAnimator.getAnimatedValue();
				resultTextView.setText(val + "");
		    }
		});
		
		textAnimation.setDuration(duration);
		textAnimation.start();
	}
	
	private void animateTotalVerdict(int result) {
		resultBorderContainer.setVisibility(View.VISIBLE);
		
		int text = isPassed(result) ? R.string.passed : R.string.failed;
		resultBorderTextView.setText(controller.getString(text));
		// The banner colour follows the same isPassed test as its text: green for passed, red for
		// failed.
		int textColor = isPassed(result) ? controller.getResources().getColor(R.color.green) : controller.getResources().getColor(R.color.red);
		resultBorderTextView.setTextColor(textColor);
		
		// The banner starts 100 dp above its place. It then moves 13 px below it in 350 ms, back
		// to 5 px above in 150 ms, and settles at 0 in 150 ms. Each step starts from the previous
		// step's end callback.
		resultBorderContainer.setTranslationY(-Tools.fromDPToPX(100));
		resultBorderContainer.animate().translationY(13).setDuration(350).setListener(new AnimatorListenerAdapter(){
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				resultBorderContainer.animate().translationY(-5).setDuration(150).setListener(new AnimatorListenerAdapter(){
					
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						resultBorderContainer.animate().translationY(0).setDuration(150).setListener(new AnimatorListenerAdapter(){
							
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								screenAnimationCanceled();
							}
						});
					}
				});
			}
		});
	}
	
	public void onActivityCreated() {
			
	}
	
	/**
	 * Runs once the banner has settled. Until then no button has a listener, so taps during the
	 * animation do nothing.
	 */
	private void screenAnimationCanceled() {
		if (!controller.isADSRemoved()) {
			controller.displayInterstitial();
		}
		addListeners();
	}
	
	private void addListeners() {
		mainMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.setState(ViewStateController.VIEW_STATE.MENU);
			}
		});
		
		ticketsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.setState(ViewStateController.VIEW_STATE.TICKETS);
			}
		});
		
		nextTicketButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				/* if it's not an exam mode and not last ticket */
				if (stateData.getTicketNumber() != -1
						&& stateData.getTicketNumber() < MainActivity.TICKETS_COUNT - 1) {
					controller.setCommunicationValue("ticketNumber", stateData.getTicketNumber() + 1);
					controller.setState(ViewStateController.VIEW_STATE.TICKET_EDUCATION);
				}
				else {
					Toast.makeText(controller, R.string.no_more_tickets, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		replyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ticket number -1 means exam mode
				if (stateData.getTicketNumber() != -1) {
					// Replaying a ticket passes its own number back to the ticket screen. Exam
					// mode instead switches to the EXAM state.
					controller.setCommunicationValue("ticketNumber", stateData.getTicketNumber());
					controller.setState(ViewStateController.VIEW_STATE.TICKET_EDUCATION);
				}
				else {
					controller.setState(ViewStateController.VIEW_STATE.EXAM);
				}
			}
		});
	}
	
	/**
	 * PASSED_VALUE is inclusive, so a result equal to it counts as passed.
	 */
	private boolean isPassed(int result) {
		return result >= MainActivity.PASSED_VALUE;
	}
}
