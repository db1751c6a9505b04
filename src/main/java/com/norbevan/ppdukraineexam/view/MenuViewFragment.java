/*
 * Main menu screen. It binds the menu views, flies three option views in from the bottom of the
 * screen, routes each button to a controller state, and switches the content language between
 * Ukrainian and Russian. clearFields hides the options and highlights the active language button.
 * init starts the fly-in and then attaches the listeners. optionsList is shared by clearFields and
 * startAnimation and holds the rules, rate and tickets views in that order.
 */
package com.norbevan.ppdukraineexam.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController;

import java.util.ArrayList;

public class MenuViewFragment extends BaseFragment {
	
	private ImageView examImageView;
	private TextView rateImageView;
	private TextView pddImageView;
	private TextView ticketsImageView;
	private RelativeLayout mainLayout;
	private ImageView logoImageView;
	private View uaButton;
	private View ruButton;
	
	private ArrayList<View> optionsList;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the root view's layout_ attributes are not applied against the
		// container.
		View view = inflater.inflate(R.layout.menu_layout, null);
		
		examImageView = (ImageView) view.findViewById(R.id.examImageView);
		rateImageView = (TextView) view.findViewById(R.id.rateImageView);
		pddImageView = (TextView) view.findViewById(R.id.pddImageView);
		ticketsImageView = (TextView) view.findViewById(R.id.ticketsImageView);
		uaButton = view.findViewById(R.id.uaButton);
		ruButton = view.findViewById(R.id.ruButton);
		mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
		logoImageView = (ImageView) view.findViewById(R.id.logoImageView);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The list is built before super.onActivityCreated, so it already exists if the base class
		// reaches clearFields or init from there.
		optionsList = new ArrayList<View>();
		optionsList.add(pddImageView);
		optionsList.add(rateImageView);
		optionsList.add(ticketsImageView);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected void clearFields() {
		for (View view : optionsList){
			// INVISIBLE rather than GONE keeps the views laid out, so startAnimation still reads
			// their final positions with getX and getY.
			view.setVisibility(View.INVISIBLE);
		}
		updateLanguageButtons();
	}
	
	@Override
	public void init() {
		startAnimation();
		addListeners();
	}
	
	private void updateLanguageButtons() {
		// Exactly one of the two language buttons gets the active background, chosen by the
		// controller's current language.
		if (controller.isUkranian()) {
			uaButton.setBackgroundResource(R.drawable.white_circle_active_button);
			ruButton.setBackgroundResource(R.drawable.white_circle_button);
		}
		else {
			ruButton.setBackgroundResource(R.drawable.white_circle_active_button);
			uaButton.setBackgroundResource(R.drawable.white_circle_button);
		}
	}
	
	private void addListeners() {
		examImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controller.setState(ViewStateController.VIEW_STATE.EXAM);
			}
		});
		
		pddImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.setState(ViewStateController.VIEW_STATE.RULES);
			}
		});
		
		rateImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.setState(ViewStateController.VIEW_STATE.RATE);
			}
		});
		
		ticketsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.setState(ViewStateController.VIEW_STATE.TICKETS);
			}
		});
		
		uaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code string is handed to controller.getLocale. For "uk_UA", a Locale whose
				// toString is "uk_UA" is what makes TicketsDataParser pick the Ukrainian file.
				changeLocale("uk_UA");
			}
		});
		
		ruButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeLocale("ru_RU");
			}
		});
	}
	
	/**
	 * Changes the locale off the UI thread while the loader is shown. An empty result means
	 * success. Any other result is the exception message, or its name when it has none, shown as
	 * a toast, and the UI is left as it was.
	 */
	private void changeLocale(final String languageCode) {
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				controller.showLoader();
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				controller.hideLoader();
				// An empty result is the success signal from doInBackground. Only then are the
				// texts, images and language highlight refreshed.
				if (result.isEmpty()) {
					updateComponents();
					updateLanguageButtons();
				}
				else {
					Toast.makeText(controller, result, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					// Runs off the UI thread. Any exception is turned into the returned string
					// instead of being thrown.
					controller.changeLocale(controller.getLocale(languageCode));
				}
				catch (Exception ex) {
					result = TextUtils.isEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage();
					ex.printStackTrace();
				}
				return result;
			}
		}
		.execute();
	}
	
	/**
	 * Re-reads the start button drawable, the logo and the three option labels from resources, so
	 * the views show what the resources resolve to after the locale change.
	 */
	private void updateComponents() {
		Drawable drawable = getResources().getDrawable(R.drawable.start_button_selector);
		examImageView.setImageDrawable(drawable);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		logoImageView.setImageBitmap(bitmap);
		rateImageView.setText(R.string.rate);
		pddImageView.setText(R.string.rules);
		ticketsImageView.setText(R.string.tickets);
	}
	
	private void removeADS() {
		// When ads are already removed, only a toast is shown. Otherwise controller.removeADS is
		// called first and then a dialog explains the result.
		if (controller.isADSRemoved()) {
			Toast.makeText(controller, controller.getString(R.string.ads_already_removed), Toast.LENGTH_LONG).show();
		}
		else {
			controller.removeADS();
			final Dialog explainDialog = new Dialog(controller);	
			
			explainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			explainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The window animation style is set on the dialog before show, so it applies when the
			// dialog opens.
			explainDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			explainDialog.setContentView(R.layout.explain_dialog_layout);
			
			TextView explainTextView = (TextView) explainDialog.findViewById(R.id.explainTextView);
			ImageView closeImageView = (ImageView) explainDialog.findViewById(R.id.closeImageView);
			// The close image is the dialog's only dismiss action wired here.
			closeImageView.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							explainDialog.dismiss();
						}
			});
			
			explainTextView.setText(controller.getString(R.string.remove_ads_congratulations)); //here is text description
			((TextView) explainDialog.findViewById(R.id.titleTextView)).setText("MESSAGE");
			explainDialog.show();
		}
	}
	
	/**
	 * Each option starts offset so that its left edge sits at half the screen width and its top at
	 * the screen bottom. It then returns to its laid-out place while spinning one full turn. For
	 * example, a view at x = 100 on a 720-wide screen starts with translationX 260, so its left
	 * edge begins at 360.
	 */
	private void startAnimation() {
		float fromX;
		float fromY;
		int duration = 250;
		int delay = 0;
		
		for (View view : optionsList){
			fromX = view.getX();
			fromY = view.getY();
			
			view.setTranslationX(MainActivity.SCREEN_WIDTH / 2 - fromX);
			view.setTranslationY(MainActivity.SCREEN_HEIGHT - fromY);
			view.setVisibility(View.VISIBLE);
			view.animate().translationX(0).translationY(0).rotation(360).setDuration(duration).setStartDelay(delay).start();
			
			// The start delays grow by 100 ms per view, giving 0, 100 and 200 ms for the three
			// options.
			delay += 100;
		}
	}
	
}
