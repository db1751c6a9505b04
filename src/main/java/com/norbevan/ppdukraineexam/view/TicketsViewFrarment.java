/*
 * Lists every ticket's statistics through TicketItemAdapter. Tapping a row stores its position
 * under "ticketNumber" and switches to the education state. TicketEducationView then reads that
 * value and uses it as an index into both the statistics and the ticket list.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.viewcontroller.TicketItemAdapter;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController;

public class TicketsViewFrarment extends BaseFragment {

	private ListView listView;
	private LinearLayout statisticLayout;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tickets_view_layout, null);
        listView = (ListView) view.findViewById(R.id.ticketsListView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        TicketItemAdapter adapter = new TicketItemAdapter(controller, controller.getStatistic());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position doubles as the ticket index, so the adapter's rows must follow
                // the same order as controller.getTickets().
                controller.setCommunicationValue("ticketNumber", position);
                controller.setState(ViewStateController.VIEW_STATE.TICKET_EDUCATION);
            }
        });
		super.onActivityCreated(savedInstanceState);
	}

}
