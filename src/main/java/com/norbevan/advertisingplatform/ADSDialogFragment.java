/*
 * Shows the platform's current ad unit as a full-screen dialog and opens the unit's target when it
 * is tapped. onCreateView reads the unit from the ADSPlatform singleton, chooses the site or app
 * layout and looks up the views. onActivityCreated then styles the window, fills the views and
 * attaches the listeners, so it relies on the unit and views set up before it. The close icon
 * dismisses the dialog, while a tap on the main or scroll container calls launchADSAction, which
 * logs a click and starts an activity through the platform's stored activity.
 */
package com.norbevan.advertisingplatform;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ADSDialogFragment extends DialogFragment {

    private TextView titleTextView;
    private ImageView closeImageView;
    private ImageView iconImageView;
    private TextView descriptionTextView;
    /**
     * Read from ADSPlatform each time the view is created, so a recreated view shows whatever unit
     * the platform holds at that moment.
     */
    private ADSUnit adsUnit;
    private View mainContainer;
    private View scrollView;
    private View scrollContainer;

    public ADSDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is attached, so it is
        // done here rather than in onActivityCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        adsUnit = ADSPlatform.getInstance().getADSUnitToShow();
        // The site layout is used when the unit's target is a URL, and the app layout otherwise.
        View view = inflater.inflate(adsUnit.isSite() ? R.layout.ads_layout_site : R.layout.ads_layout, container, false);

        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
        iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        mainContainer = view.findViewById(R.id.mainContainer);
        scrollView = view.findViewById(R.id.scrollView);
        // findViewById returns null when the chosen layout has no such id; addListeners checks for
        // that before attaching a listener.
        scrollContainer = view.findViewById(R.id.scrollContainer);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.DialogAnimation;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A transparent background and MATCH_PARENT size let the ad layout cover the whole screen
        // instead of sitting in a default dialog frame.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(true);

        updateComponents();
        addListeners();
    }

    private void updateComponents() {
        mainContainer.setClickable(true);
        titleTextView.setText(adsUnit.name);
        descriptionTextView.setText(adsUnit.description);
        iconImageView.setImageBitmap(adsUnit.icon);
    }

    private void addListeners() {
        closeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mainContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchADSAction();
            }
        });
        if (scrollContainer != null) {
            scrollContainer.setClickable(true);
            scrollContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchADSAction();
                }
            });
        }
    }

    /**
     * Opens the unit's target in one of three ways: a URL in a viewer, an installed app through
     * its launch intent, or else that package's Play Store page. The activity comes from
     * ADSPlatform, so it is the one passed to the latest load call. The Click event carries the
     * unit name as its label.
     */
    public void launchADSAction() {
        Tracker tracker = ADSPlatform.getInstance().getTracker();
        FragmentActivity context = ADSPlatform.getInstance().getContext();
        String target = adsUnit.target;

        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder().setCategory(context.getPackageName()).setAction("Click").setLabel(adsUnit.name).build());

        if (adsUnit.isSite()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } else {
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(target);
            // A non-null launch intent means the target app is installed now, even though load
            // skipped apps that were installed at fetch time.
            if (LaunchIntent != null)
                context.startActivity(LaunchIntent);
            else {
                // Fall back to the web store page when no market app is available
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + target)));
                }
            }
        }
    }
}
