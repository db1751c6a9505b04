/*
 * Turns a list of TicketStatistic records into rows of the tickets_item_view layout for a list
 * widget, one row per ticket. getView inflates a row only when the list offers no recycled view.
 * It caches that row's child views in a ViewHolder stored as the row's tag, then fills the texts
 * and progress bar from getItem. Labels are written in Ukrainian or Russian depending on the
 * owning MainActivity's isUkranian(), which is why the activity is kept.
 */
package com.norbevan.ppdukraineexam.viewcontroller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.model.TicketStatistic;

import java.util.List;

public class TicketItemAdapter extends ArrayAdapter {
	protected MainActivity controller;
	private List<TicketStatistic> data;
	/**
	 * Holds the item bound by the latest getView call; it is overwritten for every row.
	 */
	private TicketStatistic ticketStatistic;

	/**
	 * The context must be a MainActivity or the cast throws ClassCastException. The superclass
	 * gets an array copied from the list at this moment and takes the row count from it, while
	 * getItem reads the list itself, so the row count reflects the list only as it was when the
	 * adapter was built.
	 */
	public TicketItemAdapter(Activity context, List<TicketStatistic> data) {
		super(context, 0, data.toArray());
		controller = (MainActivity) context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.tickets_item_view, null, true);

			holder = new ViewHolder();
			holder.numberTextView = (TextView) rowView
					.findViewById(R.id.ticketItemNumberTextView);
			holder.allAttempsTextView = (TextView) rowView
					.findViewById(R.id.ticketItemAllAttempsTextView);
			holder.answersStatisticTextView = (TextView) rowView
					.findViewById(R.id.ticketItemAnswersStatisticTextView);
			holder.lastAttempTextView = (TextView) rowView
					.findViewById(R.id.ticketItemLastAttempTextView);
			holder.bestResultTextView = (TextView) rowView
					.findViewById(R.id.ticketItemBestResultTextView);
			holder.progressBar = (ProgressBar) rowView
					.findViewById(R.id.ticketItemBestResultProgressBar);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		ticketStatistic = getItem(position);

		if (controller.isUkranian()) {
			// Ticket numbers are zero-based, so number 0 is shown as №1.
			holder.numberTextView.setText("білет №" + (ticketStatistic.getNumber() + 1));
			holder.allAttempsTextView.setText("Всього спроб: "
					+ ticketStatistic.getAllAttemps());
			holder.lastAttempTextView.setText("Остання спроба: "
					+ ticketStatistic.getLastAttempInText());
			holder.answersStatisticTextView.setText("Відповідей/Правильних: "
					+ ticketStatistic.getAllAnswers() + "/"
					+ ticketStatistic.getRightAnswers());
			int bestResult = ticketStatistic.getBestResult();
			holder.bestResultTextView.setText("Кращий результат: "
					+ bestResult+"%");
		} else {
			holder.numberTextView.setText("билет №" + (ticketStatistic.getNumber() + 1));
			holder.allAttempsTextView.setText("Всего попыток: "
					+ ticketStatistic.getAllAttemps());
			holder.lastAttempTextView.setText("Последняя попытка: "
					+ ticketStatistic.getLastAttempInText());
			holder.answersStatisticTextView.setText("Ответов/Правильных: "
					+ ticketStatistic.getAllAnswers() + "/"
					+ ticketStatistic.getRightAnswers());
			int bestResult = ticketStatistic.getBestResult();
			holder.bestResultTextView.setText("Лучший результат: "
					+ bestResult+"%");
		}

		// The same bestResult value shown as a percentage also sets the bar, so both read one
		// value.
		holder.progressBar.setProgress(ticketStatistic.getBestResult());

		return rowView;
	}

	@Override
	public TicketStatistic getItem(int position) {
		return data.get(position);
	}

	/**
	 * Cached child views of one row, so a recycled row skips repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView numberTextView;
		TextView allAttempsTextView;
		TextView answersStatisticTextView;
		TextView lastAttempTextView;
		TextView bestResultTextView;
		ProgressBar progressBar;
	}

}
