/*
 * Runnable queued by LogReporter that serializes one record and appends it to the reporter's file
 * store; a null record writes nothing.
 */
package com.cyroza.engine.log;

import com.cyroza.engine.log.entry.Record;

final class ResultEventTask implements Runnable {
	final LogReporter owner;
	private Record record;

	public ResultEventTask(LogReporter reporter, Record r) {
		owner = reporter;
		record = r;
	}

	@Override
	public final void run() {
		if (record != null) {
			String serialized = record.serialize();
			owner.store.writeLog(serialized);
		}
	}
}
