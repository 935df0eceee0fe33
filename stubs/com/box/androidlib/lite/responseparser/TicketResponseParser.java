// Stand-in for the Box lite library's TicketResponseParser: the status and ticket of a
// BoxSynchronous.getTicket answer.
package com.box.androidlib.lite.responseparser;

/**
 * Answer to get_ticket.
 */
public class TicketResponseParser extends DefaultResponseParser {
	private final String mTicket;

	public TicketResponseParser(String status, String ticket) {
		super(status);
		mTicket = ticket;
	}

	public String getTicket() {
		return mTicket;
	}
}
