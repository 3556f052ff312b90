package com.lanrivel.recharge;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationID {
	private final static AtomicInteger lastId = new AtomicInteger(0);

	// A new id on each call, for notifications and their pending intents.
	public static int getID() {
		// Counts from 1 and doesn't repeat within a process; it starts over when the process
		// restarts.
		return lastId.incrementAndGet();
	}
}
