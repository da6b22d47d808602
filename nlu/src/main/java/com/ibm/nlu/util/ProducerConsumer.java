package com.ibm.nlu.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * An abstract producer-consumer class for handling a queue of producing and
 * consuming behaviors.
 * 
 */
public abstract class ProducerConsumer {

	/**
	 * Individual list calls are synchronized, but a size check followed by a separate removal is
	 * not atomic across threads.
	 */
	List queue = Collections.synchronizedList(new LinkedList());

	protected boolean isRunning;
	protected int emptyQueueTimeout;

	public ProducerConsumer(int emptyQueueTimeout) {
		this.emptyQueueTimeout = emptyQueueTimeout;
	}

	/**
	 * Start the consumer and producer threads, with both defaulting to daemon
	 * threads.
	 */
	public void start() {
		this.start(true, true);
	}

	/**
	 * Start the consumer and producer threads.
	 * 
	 * @param isProducerDaemon
	 *            daemonize the producer thread
	 * @param isConsumerDaemon
	 *            daemonize the consumer thread
	 */
	public void start(final boolean isProducerDaemon,
			final boolean isConsumerDaemon) {
		this.isRunning = true;

		/**
		 * constructs a consumer thread with daemon status defined by
		 * isConsumerDaemon parameter.
		 */
		Thread consumerThread = new Thread() {
			public synchronized void start() {
				this.setDaemon(isConsumerDaemon);
				super.start();
			}

			public void run() {
				// isRunning is not volatile, so a loop may keep seeing true for some time after
				// stop().
				while (isRunning) {
					// With a non-empty queue this loop calls consume() with no pause, so consume()
					// must remove items or the thread spins.
					if (queue.size() > 0) {
						/**
						 * subclasses should define consume strategy
						 */
						consume();
					} else {
						try {
							// An empty queue is polled every emptyQueueTimeout milliseconds; zero
							// makes the loop busy-wait, and a negative value makes sleep throw
							// IllegalArgumentException.
							Thread.sleep(emptyQueueTimeout);
						} catch (InterruptedException e) {
							onEmptyQueueTimeoutInterrupt(e);
						}
					}
				}
			}
		};

		// The consumer starts before the producer, so its first polls usually find an empty queue.
		consumerThread.start();

		/**
		 * constructs a producer thread with daemon status defined by
		 * isProducerDaemon parameter.
		 */
		Thread producerThread = new Thread() {
			public synchronized void start() {
				this.setDaemon(isProducerDaemon);
				super.start();
			}

			public void run() {
				// produce while running
				while (isRunning) {
					/**
					 * subclasses should define produce strategy
					 */
					produce();
				}
			}
		};

		producerThread.start();
	}

	/**
	 * Setting <code>isRunning</code> val to <code>false</code> stops the run
	 * loops of any spawned threads derived from this Consumer object.
	 */
	public void stop() {
		// Threads only notice this between calls; a produce() or consume() that blocks keeps its
		// thread alive.
		this.isRunning = false;
	}

	/**
	 * Should be overridden by subclasses to define behavior in the case of a
	 * called timeout.
	 * 
	 * @param e
	 *            the <code>InterruptedException</code> thrown while sleeping
	 *            on an empty queue.
	 */
	protected void onEmptyQueueTimeoutInterrupt(InterruptedException e) {
	}

	protected List getQueue() {
		return this.queue;
	}

	public abstract void produce();

	public abstract void consume();

}
