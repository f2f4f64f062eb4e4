/*
 * Tests PollingWorker, which calls a TimeoutListener at a set interval once beginWaiting is
 * called. The first test covers pausing and resuming; the second starts 500 workers after random
 * short delays and expects every one to poll.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class PollingWorkerTest {

	private volatile int ticks;

	private void awaitTicks(int more) throws InterruptedException {
		int target = ticks + more;
		// Waits at most five seconds, so a worker that never polls fails the assertion instead of
		// hanging the test.
		long end = System.currentTimeMillis() + 5000;
		while (ticks < target && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertTrue("no timeouts while polling", ticks >= target);
	}

	/** Polls once per interval, stops calling while paused and calls again once resumed. */
	@Test
	public void pausesAndResumes() throws Exception {
		PollingWorker worker = new PollingWorker(new TimeoutListener() {
			public void onTimeout() {
				ticks++;
			}
		}, 10);
		Thread.sleep(100);
		assertEquals("polled before being started", 0, ticks);
		worker.beginWaiting();
		awaitTicks(3);
		worker.pause();
		// The 50 ms lets a call already under way finish before the count is taken.
		Thread.sleep(50);
		int paused = ticks;
		Thread.sleep(200);
		assertEquals("polled while paused", paused, ticks);
		worker.beginWaiting();
		awaitTicks(3);
		worker.stop();
	}

	/** Started at any moment of its thread's first steps, a new worker polls. */
	@Test
	public void pollsWhenStartedRightAfterCreation() throws Exception {
		final int[] polled = new int[500];
		PollingWorker[] workers = new PollingWorker[polled.length];
		Random random = new Random(1);
		for (int i = 0; i < workers.length; i++) {
			final int k = i;
			workers[i] = new PollingWorker(new TimeoutListener() {
				public void onTimeout() {
					polled[k]++;
				}
			}, 20);
			// Busy-waits up to 0.3 ms so that beginWaiting lands at varied points of the new
			// worker thread's first steps.
			long start = System.nanoTime() + random.nextInt(300000);
			while (System.nanoTime() < start) {
			}
			workers[i].beginWaiting();
		}
		int idle = workers.length;
		for (long end = System.currentTimeMillis() + 5000; idle > 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle = 0;
			for (int i = 0; i < workers.length; i++) {
				if (polled[i] == 0) {
					idle++;
				}
			}
		}
		for (int i = 0; i < workers.length; i++) {
			workers[i].stop();
		}
		assertEquals("workers that never polled", 0, idle);
	}
}
