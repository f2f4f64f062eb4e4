package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PollingWorkerTest {

	private volatile int ticks;

	private void awaitTicks(int more) throws InterruptedException {
		int target = ticks + more;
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
		Thread.sleep(50);
		int paused = ticks;
		Thread.sleep(200);
		assertEquals("polled while paused", paused, ticks);
		worker.beginWaiting();
		awaitTicks(3);
		worker.stop();
	}
}
