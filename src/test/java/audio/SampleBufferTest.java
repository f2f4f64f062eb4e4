package audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SampleBufferTest {

	/** Samples read land in the destination from the given offset on, after what it already holds. */
	@Test
	public void readFillsTheDestinationFromTheOffset() {
		SampleBuffer buffer = new SampleBuffer();
		buffer.write(new float[] { 3f, 4f }, 0, 2);
		float[] samples = { 1f, 2f, 0f, 0f };
		assertEquals(2, buffer.read(samples, 2, 2));
		assertArrayEquals(new float[] { 1f, 2f, 3f, 4f }, samples, 0f);
	}

	/** A cleared buffer takes new samples and gives back only those. */
	@Test
	public void aClearedBufferTakesNewSamples() {
		SampleBuffer buffer = new SampleBuffer();
		buffer.write(new float[] { 1f, 2f }, 0, 2);
		buffer.clear();
		buffer.write(new float[] { 3f }, 0, 1);
		float[] samples = new float[2];
		assertEquals(1, buffer.read(samples, 0, 2));
		assertEquals(3f, samples[0], 0f);
	}
}
