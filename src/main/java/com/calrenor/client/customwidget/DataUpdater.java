/*
 * Singleton fan-out of events. notifyObservers passes the same four values to each registered
 * observer's update, in registration order.
 */
package com.calrenor.client.customwidget;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the recorder's events on to every observer registered with it.
 */
public class DataUpdater {
	public interface DataObserver {
		void update(int what, int arg1, int arg2, Object obj);
	}

	private static DataUpdater instance;
	/**
	 * Copy-on-write lets an observer unregister during notifyObservers without breaking the loop.
	 * addIfAbsent keeps each observer in the list once.
	 */
	private final CopyOnWriteArrayList<DataObserver> observers = new CopyOnWriteArrayList<DataObserver>();

	public static synchronized DataUpdater getInstance() {
		if (instance == null) {
			instance = new DataUpdater();
		}
		return instance;
	}

	public void registerObserver(DataObserver observer) {
		observers.addIfAbsent(observer);
	}

	public void unRegisterObserver(DataObserver observer) {
		observers.remove(observer);
	}

	public void notifyObservers(int what, int arg1, int arg2, Object obj) {
		for (DataObserver observer : observers) {
			observer.update(what, arg1, arg2, obj);
		}
	}
}
