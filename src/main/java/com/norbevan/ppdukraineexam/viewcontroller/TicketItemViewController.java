/*
 * Builds one standalone ticket row from the same tickets_item_view layout the adapter uses,
 * filling it from the TicketStatistic given to the constructor. Each createView call inflates a
 * fresh view and looks up its child views, with no recycling. It picks Ukrainian or Russian labels
 * from the MainActivity passed in.
 */
package com.norbevan.ppdukraineexam.viewcontroller;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.model.TicketStatistic;

public class TicketItemViewController {

	private TicketStatistic ticket;
	private static final String TAG = "myLogs";
	private MainActivity controller;

	public TicketItemViewController(TicketStatistic ticket) {
		super();
		this.ticket = ticket;
	}

	/**
	 * Leaves ticket null; createView dereferences ticket, so only an instance built with a ticket
	 * can produce a view.
	 */
	public TicketItemViewController() {

	}

	/**
	 * The activity must be a MainActivity; it is cast and kept in controller for the language
	 * check. The view is inflated without a parent, so the caller attaches it.
	 */
	public View createView(Activity context) {
		controller = (MainActivity) context;

		View view = context.getLayoutInflater().inflate(
				R.layout.tickets_item_view, null);

		TextView numberTextView = (TextView) view
				.findViewById(R.id.ticketItemNumberTextView);
		TextView allAttempsTextView = (TextView) view
				.findViewById(R.id.ticketItemAllAttempsTextView);
		TextView answersStatisticTextView = (TextView) view
				.findViewById(R.id.ticketItemAnswersStatisticTextView);
		TextView lastAttempTextView = (TextView) view
				.findViewById(R.id.ticketItemLastAttempTextView);
		TextView bestResultTextView = (TextView) view
				.findViewById(R.id.ticketItemBestResultTextView);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.ticketItemBestResultProgressBar);

		if (controller.isUkranian()) {
			// getNumber() is zero-based here too: ticket 4 is labelled №5.
			numberTextView.setText("білет №" + (ticket.getNumber() + 1));
			allAttempsTextView.setText("Всього спроб: "
					+ ticket.getAllAttemps());
			lastAttempTextView.setText("Остання спроба: "
					+ ticket.getLastAttempInText());
			answersStatisticTextView.setText("Відповідей/Правильних: "
					+ ticket.getAllAnswers() + "/" + ticket.getRightAnswers());
			int bestResult = ticket.getBestResult();
			bestResultTextView.setText("Кращий результат: " + bestResult+"%");
		} else {
			numberTextView.setText("билет №" + (ticket.getNumber() + 1));
			allAttempsTextView.setText("Всего попыток: "
					+ ticket.getAllAttemps());
			lastAttempTextView.setText("Последняя попытка: "
					+ ticket.getLastAttempInText());
			answersStatisticTextView.setText("Ответов/Правильных: "
					+ ticket.getAllAnswers() + "/" + ticket.getRightAnswers());
			int bestResult = ticket.getBestResult();
			bestResultTextView.setText("Лучший результат: " + bestResult + "%");
		}

		// The bar takes the same bestResult that the text shows with a percent sign.
		progressBar.setProgress(ticket.getBestResult());

		return view;
	}

}
