/*
 * Runs the study mode for one ticket: it shows its questions one at a time, takes answer
 * selections and reports progress to the result screen through the controller. Progress is kept in
 * an ExamingViewStateData, a current question index plus a QUESTION or INFORMATION state, and
 * every redraw is chosen by that state. A right answer moves straight to the next question. A
 * wrong one advances the index but first shows the answered question in INFORMATION state, with
 * the right option marked and an explanation dialog. Answer clicks and the Next button are wired
 * only after the entry animation of each question ends. Tapping an earlier number in the top strip
 * reviews that question read-only until Continue returns to the current one.
 */
package com.norbevan.ppdukraineexam.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbevan.advertisingplatform.ADSPlatform;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData.State;
import com.norbevan.ppdukraineexam.model.QuestionData;
import com.norbevan.ppdukraineexam.model.TicketData;
import com.norbevan.ppdukraineexam.model.TicketStatistic;
import com.norbevan.ppdukraineexam.model.UserAnswerData;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.view.base.BitmapPreviewDialogFragment;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController;

import java.util.ArrayList;
import java.util.List;

public class TicketEducationView extends BaseFragment {

	protected ExamingViewStateData stateData;
	private Animation animationFadeIn;
	private Animation animationFadeOut;
	protected TicketData ticketData;
	public TextView ticketNumberTextView;
	private TextView questionTextView;
	private LinearLayout answerOptions;
	private QuestionData questionData;
	private Button nextButton;
	private Button explainButton;
	private List<Integer> choosedAnswers;
	private Button continueButton;
	private HorizontalScrollView questionNumersScrollView;
	private LinearLayout informationPanel;
	private TextView helpTextView;
	private TextView rightAnswerTextView;
	private LinearLayout questionNumbersLayout;
	private View[] questionNumbers;
	/**
	 * Step in milliseconds for the staggered entry animations, and the duration of the slide of a
	 * selected option.
	 */
	private long delay = 250;
	private AdView adView;
	protected TicketStatistic ticketStatistic;
	private ImageView imageView;
	private ScrollView educationViewScrollView;
    /**
     * Passed to TextView.setTextSize(float), which reads it in scaled pixels.
     */
    private int textSize = 14;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.examing_view, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		createTicketData(savedInstanceState);
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ADSPlatform
				.getInstance());
		// Counts every creation of this screen, recreations included, in a persistent counter.
		defaultSharedPreferences.edit()
				.putInt("tests", defaultSharedPreferences.getInt("tests", 0) + 1).commit();
		questionNumbersLayout = (LinearLayout) getView().findViewById(R.id.examinViewQuestionNumbers);
		// One cell per exam question. Its tag holds the zero-based index that the strip's click
		// handler compares with the current question.
		questionNumbers = new View[MainActivity.EXAM_SIZE];
		int questionNumberViewSize = Tools.fromDPToPX(34);
		for (int i = 0; i < questionNumbers.length; i++) {
			TextView view = new TextView(getActivity());
			view.setGravity(Gravity.CENTER);
			view.setBackgroundResource(R.drawable.question_number_default);
			view.setText(String.valueOf(i + 1));
			view.setTextColor(Color.WHITE);
			view.setTextSize(textSize);
            view.setTag(i);
			LinearLayout.LayoutParams params = new LayoutParams(questionNumberViewSize, questionNumberViewSize);
			params.setMargins(5, 0, 5, 0);
			questionNumbersLayout.addView(view, params);
			questionNumbers[i] = view;
		}
		ticketNumberTextView = (TextView) getView().findViewById(R.id.examingViewTicketNumberTextView);
		imageView = (ImageView) getView().findViewById(R.id.examingViewImageView);
		questionTextView = (TextView) getView().findViewById(R.id.examingViewQuestionTextView);
		answerOptions = (LinearLayout) getView().findViewById(R.id.examingViewAnswerOptions);
		questionNumersScrollView = (HorizontalScrollView) getView().findViewById(R.id.examingViewQuestionNumersScrollView);
		informationPanel = (LinearLayout) getView().findViewById(R.id.examingViewInformationPanel);
		rightAnswerTextView = (TextView) getView().findViewById(R.id.examingViewRightAnswerTextView);
		helpTextView = (TextView) getView().findViewById(R.id.examingViewHelpTextView);
		continueButton = (Button) getView().findViewById(R.id.examingViewNextButton);
		nextButton = (Button) getView().findViewById(R.id.nextButton);
		explainButton = (Button) getView().findViewById(R.id.explainButton);
		educationViewScrollView = (ScrollView) getView().findViewById(R.id.educationViewScrollView);
		// Must run after every view is bound above, because both render paths use them.
		updateComponents();
		addAdmob();
	}

    /**
     * Read-only review of an earlier question. The right option gets the right drawable, all
     * others the error drawable, and none accepts clicks. Setting INFORMATION makes the Next
     * button act as Continue, which rebuilds the current question from stateData, since
     * questionData here points at the reviewed question.
     */
    private void showPrevQuestion(View v){
        int selectNumber = (int) v.getTag();
        nextButton.setVisibility(View.GONE);
        explainButton.setVisibility(View.GONE);
        answerOptions.removeAllViews();
        questionData = getQuestionData(selectNumber);
        updateTicketNumberTextView();
        questionTextView.setText(questionData.getContent());
        for (int i = 0; i < questionNumbers.length; i++) {
            questionNumbers[i].setBackgroundResource(stateData.getQuestionState(i));
        }
        int j = 0;
        for (String answerOption : questionData.getAnswerOptions()) {
            TextView button = new TextView(controller);
            LinearLayout.LayoutParams buttonParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(Tools.fromDPToPX(34), 0, Tools.fromDPToPX(34), Tools.fromDPToPX(5));
            button.setText(answerOption);
            button.setTextColor(Color.WHITE);
            button.setTextSize(textSize);
            button.setGravity(Gravity.CENTER);
            int padding = Tools.fromDPToPX(10);
            button.setPadding(padding, padding, padding, padding);
            // j is the option's position. Only the single index from getRightAnswer is marked
            // right.
            button.setBackgroundResource((questionData.getRightAnswer() == j) ? R.drawable.question_number_right
                    : R.drawable.question_number_error);
            button.setOnClickListener(null);
            answerOptions.addView(button, buttonParams);
            j++;
        }
        stateData.setState(State.INFORMATION);
        nextButton.setText(R.string.continue_education);
        explainButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showExplainDialog();
            }
        });
        if (questionData.getImage(getActivity()) == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Bitmap bitmap = questionData.getImage(getActivity());
            imageView.setImageBitmap(bitmap);
            imageView.setTag(bitmap);
        }
        playAnimation();
    }

	/**
	 * Called from Continue. With no next question left it goes to results instead of redrawing.
	 */
	private void openCurrentQuestion() {
		if (stateData.hasNext()) {
			updateComponents();
		} else {
			showResultView();
		}
	}

	private QuestionData getQuestionData(int number) {
		return ticketData.getQuestion(number);
	}

	private void addAdmob() {
		adView = (AdView) getView().findViewById(R.id.adView);
		// With ads removed, the banner keeps its place in the layout but is collapsed to zero
		// height.
		if (controller.isADSRemoved()) {
			adView.getLayoutParams().height = 0;
		} else {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("YOUR_TEST_DEVICE_ID").build();
			adView.loadAd(adRequest);
		}

	}

	@Override
	public void onPause() {
		// adView is assigned only in addAdmob, so the lifecycle forwarding checks for null first.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * ticketNumber is the list position chosen on the ticket list, and it indexes both statistics
	 * and tickets. MainActivity restores no screen after recreation, so each run starts anew.
	 */
	protected void createTicketData(Bundle savedInstanceState) {
		// Throws if no ticket number was stored, because a null cannot unbox to int.
		int ticketNumber = (Integer) controller.getCommunicationValue("ticketNumber");
        ticketStatistic = controller.getStatistic(ticketNumber);
		ticketData = controller.getTickets().get(ticketNumber);
		if (savedInstanceState != null) {
			stateData = (ExamingViewStateData) savedInstanceState.getSerializable("stateData");
		} else {
			stateData = new ExamingViewStateData(ticketStatistic.getNumber());
		}
	}

	protected void updateComponents() {
		switch (stateData.getState()) {
		case QUESTION:
			updateQuestionComponents();
			break;
		case INFORMATION:
			updateInformationComponents();
			break;
		}
	}

	/**
	 * Expects answerOptions to still hold the options of the question just answered, and
	 * choosedAnswers to hold the user's picks. The right option is marked, wrong picks get the
	 * error drawable and the rest stay default. All clicks are removed so the answer is locked.
	 */
	private void updateInformationComponents() {
		int rightAnswer = questionData.getRightAnswer();
		for (int i = 0; i < answerOptions.getChildCount(); i++) {
			View button = answerOptions.getChildAt(i);
			button.setBackgroundResource((rightAnswer == i) ? R.drawable.question_number_right
					: (choosedAnswers.contains(i)) ? R.drawable.question_number_error
							: R.drawable.question_number_default);
			button.setOnClickListener(null);
		}
		nextButton.setText(R.string.continue_education);
		explainButton.setVisibility(View.VISIBLE);
		explainButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showExplainDialog();
			}
		});
	}

	private void showExplainDialog() {
		final Dialog explainDialog = new Dialog(controller);
		explainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		explainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		explainDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		explainDialog.setContentView(R.layout.explain_dialog_layout);
		TextView explainTextView = (TextView) explainDialog.findViewById(R.id.explainTextView);
		ImageView closeImageView = (ImageView) explainDialog.findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				explainDialog.dismiss();
			}
		});
		explainTextView.setText(questionData.getHelp());
		explainDialog.show();
	}

	private void updateQuestionComponents() {
		// When stateData reports no next question, the screen is left unchanged.
		if (stateData.hasNext()) {
			// Each new question starts with an empty selection.
			choosedAnswers = new ArrayList<Integer>();
			answerOptions.removeAllViews();
			questionData = getQuestionData();
			updateTicketNumberTextView();
			questionTextView.setText(questionData.getContent());
			for (String answerOption : questionData.getAnswerOptions()) {
				TextView button = new TextView(controller);
				LinearLayout.LayoutParams buttonParams = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				buttonParams.setMargins(Tools.fromDPToPX(34), 0, Tools.fromDPToPX(34), Tools.fromDPToPX(5));
				button.setBackgroundResource(R.drawable.default_button_selector);
				button.setText(answerOption);
				button.setTextColor(Color.WHITE);
				button.setTextSize(textSize);
				button.setTag(answerOption);
				button.setGravity(Gravity.CENTER);
				answerOptions.addView(button, buttonParams);
			}
			for (int i = 0; i < questionNumbers.length; i++) {
				questionNumbers[i].setBackgroundResource(stateData.getQuestionState(i));
                questionNumbers[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only questions before the current one open a review. For example, with
                        // current question 3, tapping cell 1 reviews it, while tapping 3 or 5 does
                        // nothing.
                        if (stateData.getCurrentQuestion() > (int)v.getTag()){
                            showPrevQuestion(v);
                        }
                    }
                });
			}
			if (questionData.getImage(getActivity()) == null) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
				Bitmap bitmap = questionData.getImage(controller);
				imageView.setImageBitmap(bitmap);
				imageView.setTag(bitmap);
			}
			// Scrolls the strip so the current cell's right edge is on screen. For example, left
			// 400 plus width 34 minus screen width 320 scrolls by 114. A cell already inside the
			// screen gives a negative value, clamped to 0.
			View currentQuestionNumberView = questionNumbers[stateData.getCurrentQuestion()];
			int previewWidth = currentQuestionNumberView.getLeft() + currentQuestionNumberView.getWidth()
					- MainActivity.SCREEN_WIDTH;
			questionNumersScrollView.scrollTo((previewWidth > 0) ? previewWidth : 0, 0);
			// Both buttons stay hidden until playAnimation's last animation ends and
			// answerAnimationCanceled shows them.
			nextButton.setVisibility(View.GONE);
			explainButton.setVisibility(Button.GONE);
			playAnimation();
		}
	}

	private void updateTicketNumberTextView() {
		// Indexes are zero-based and shown from 1. Ticket 0 and question 4 display as 1 and 5.
		ticketNumberTextView.setText(String.format(getString(R.string.ticket_question_number),
				questionData.getTicketNumber() + 1, questionData.getQuestionNumber() + 1));
	}

	/**
	 * Staggers the entry: the image slides in, the question text follows after one delay, then the
	 * options fade in one by one. Without an image, option i starts at 250*(i+1)+250 ms, so 500,
	 * 750 and so on. With an image each option starts 250 ms later.
	 */
	private void playAnimation() {
		Animation anim;
		// Ticket image translate animation
		if (questionData.getImage(getActivity()) != null) {
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Image preview becomes clickable only after the slide ends. The bitmap is
					// read from the tag set when the question was drawn.
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bitmap bitmap = (Bitmap) v.getTag();
							controller.setCommunicationValue("bitmapToPreview", bitmap);
							DialogFragment newFragment = new BitmapPreviewDialogFragment();
							controller.showDialogFragment(newFragment);
						}
					});
				}
			});
			imageView.startAnimation(anim);
		}
		// Question text translate animation
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate);
		anim.setStartOffset(delay);
		questionTextView.startAnimation(anim);
		// Answer buttons alpha animation
		for (int i = 0; i < answerOptions.getChildCount(); i++) {
			View button = answerOptions.getChildAt(i);
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_button);
			if (questionData.getImage(getActivity()) == null) {
				anim.setStartOffset(delay * (i + 1) + delay);
			} else {
				anim.setStartOffset(delay * (i + 1) + delay * 2);
			}
			button.startAnimation(anim);
		}
		// anim is now the last option's animation, or the question text's when there are no
		// options, so interaction is enabled after everything has appeared.
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				answerAnimationCanceled();
			}
		});
	}

	/**
	 * In QUESTION state it wires option selection and labels the button Next. In INFORMATION it
	 * shows the explain button instead. The Next handler reads the state at click time, so one
	 * listener serves both the answer and the Continue actions.
	 */
	private void answerAnimationCanceled() {
		// Allow answer selection
		if (stateData.getState() != ExamingViewStateData.State.INFORMATION) {
			for (int i = 0; i < answerOptions.getChildCount(); i++) {
				{
					View button = answerOptions.getChildAt(i);
					// Boxed as Integer so that remove below removes this value from the list, not
					// the element at this position.
					final Integer answerIndex = i;
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (choosedAnswers.contains(answerIndex)) {
								choosedAnswers.remove(answerIndex);
							} else {
								// At the limit, the list is cut to its first length-1 entries
								// before adding. With one required answer, [2] then a tap on 0
								// gives [0], so the choice is swapped. With two, [1,3] then a tap
								// on 0 gives [1,0].
								if (choosedAnswers.size() == questionData.getAnswerLength()) {
									choosedAnswers = choosedAnswers.subList(0, questionData.getAnswerLength() - 1);
								}
								choosedAnswers.add(answerIndex);
							}
							updateAnswerComponent();
						}
					});
				}
			}
			nextButton.setText(R.string.next);
		} else {
			explainButton.setVisibility(View.VISIBLE);
		}
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (stateData.getState()) {
				case QUESTION:
					userMakeAnswer();
					break;
				case INFORMATION:
					// Show current question
					stateData.setState(State.QUESTION);
					openCurrentQuestion();
					break;
				}
			}
		});
		// Returns to the top so the newly shown question or information is in view.
		educationViewScrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	private void updateAnswerComponent() {
		updateAnswerComponent(choosedAnswers);
	}

	private void updateAnswerComponent(List<Integer> choosedAnswers) {
		for (int i = 0; i < answerOptions.getChildCount(); i++) {
			View button = answerOptions.getChildAt(i);
			boolean isSelected = choosedAnswers.contains(i);
			button.setBackgroundResource((isSelected) ? R.drawable.current_button_selector
					: R.drawable.default_button_selector);
			// Selected options slide 21 dp to the right and unselected ones slide back, each over
			// one delay step.
			button.animate().translationX(Tools.fromDPToPX((isSelected) ? 21 : 0)).setDuration(delay).start();
		}
	}

	protected void userMakeAnswer() {
		// Exactly getAnswerLength options must be chosen. Fewer only shows a hint, and nothing is
		// recorded.
		if (choosedAnswers.size() != questionData.getAnswerLength()) {
			Toast.makeText(controller, R.string.makemark, Toast.LENGTH_LONG).show();
		} else {
			UserAnswerData answer = new UserAnswerData(choosedAnswers, questionData);
			stateData.setUserAnswer(answer, questionData.getQuestionNumber());
			if (answer.isRight()) {
				next();
			} else {
				// The index moves on now, but questionData and the option views still belong to
				// the answered question, and the INFORMATION render displays them.
				stateData.nextQuestion();
				stateData.setState(ExamingViewStateData.State.INFORMATION);
				updateComponents();
			}
		}
	}

	protected void next() {
		// nextQuestion returning false means the ticket is finished, so the results open.
		if (stateData.nextQuestion()) {
			stateData.setState(ExamingViewStateData.State.QUESTION);
			updateComponents();
		} else {
			answerOptions.removeAllViews();
			showResultView();
		}
	}

	protected void showResultView() {
		// The result screen gets the progress through this communication value.
		controller.setCommunicationValue("stateData", stateData);
		controller.setState(ViewStateController.VIEW_STATE.RESULT);
	}

	/**
	 * Reads the question at stateData's current index.
	 */
	public QuestionData getQuestionData() {
		return ticketData.getQuestion(stateData.getCurrentQuestion());
	}

}
