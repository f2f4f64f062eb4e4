package audio;

import app.core.FloatMath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TimeStretcher
{	
	private SampleBuffer outputBuffer, rateBuffer, tempoBuffer, tempoOutput;
	private float[] windowedBuffer, mixBuffer, overlapBuffer;
	private int sampleRate, overlapLength, sequenceMs, sequenceLength;
	private int correlationLength, seekWindowLength, inputThreshold;
	private float skipFraction, nominalSkip, tempo, tempoRatio;
	private float fractionalPos, lastSample;
	private float baseRate, pitchScale, rate;
	private boolean overlapFilled;
	private AudioInfo format;
	private WaveEditor canceller;
	private long startMs, endMs, frameCount;
	private long outputBytes, totalBytes;
	private boolean endOfInput;
	
	public TimeStretcher(AudioInfo format, WaveEditor canceller) {
		this.frameCount = 0;
		this.endOfInput = false;
		this.format = format;
		this.canceller = canceller;
		baseRate = 1.0f;
		tempo = 1.0f;
		pitchScale = 1.0f;
		rate = 1.0f;
		tempoRatio = 0.0f;
		sampleRate = 44100;
		rateBuffer = new SampleBuffer();
		tempoBuffer = new SampleBuffer();
		tempoOutput = new SampleBuffer();
		outputBuffer = tempoOutput;
		fractionalPos = 0.0f;
		lastSample = 0.0f;
		overlapFilled = false;
		sequenceLength = 0;
		sequenceLength = 0;
		// First run uses 44100 Hz, then again with the format's rate once tempoRatio is 1.
		recalculate();
		setTempoRatio(1.0f);
		sampleRate = format.getSampleRate();
		recalculate();
	}
	
	/**
	 * Changes the tempo and pitch of a selection of an audio stream.
	 * @param input source audio source
	 * @param output audio file destination
	 * @param startMs start of the selection to apply the effect, in milliseconds
	 * @param endMs end of the selection to apply the effect, in milliseconds
	 * @param newTempo tempo change for the sound, in %, from -95% to 5000%
	 * @param newPitch pitch shift value for the sound, in semitones, from -60 to 60
	 * @throws IOException if reading or writing the streams fails
	 */
	public final void process(
			final InputStream input, final OutputStream output,
			final long startMs, final long endMs, 
			final float newTempo, final float newPitch) throws IOException {
		
// Ensure that the input parameters are in the correct range
		StringBuffer errors = new StringBuffer("");
		if (newTempo < -95.0f ||
			newTempo > 5000.0f ) 
				errors.append("new tempo is out of range: "+
						"tempo should be a value between -95.0f and 5000.0f");
		if (newPitch < -60.0f ||
				newPitch > 60.0f ) 
					errors.append("\nnew pitch is out of range: "+
							"pitch should be a value between -60.0f and 60.0f");

		// All range errors are reported together, and nothing is changed when any are present.
		if ( !errors.toString().equals("") )
			throw new IllegalArgumentException(errors.toString());

// Set the tempo value		
		setTempo(newTempo);
		
// Set the pitch value
		setPitch(newPitch);
		
		this.startMs = startMs;
		this.endMs = endMs;
		
// Begin streaming the audio
		if (canceller.isEffectCancelled()) return;
		streamAudio(input, output);
		if (canceller.isEffectCancelled()) return;
		
// Update the filesize and data chunk size
		format.setFileSize(totalBytes + 36);
		format.setDataChunkSize(totalBytes);
	}
	
	/**
	 * Reads the input stream, passes the data to a sample buffer,
	 * processes the data, and writes the output to a new stream.
	 * @param input input stream
	 * @param output new output stream
	 * @throws IOException
	 */
	private void streamAudio(final InputStream input, final OutputStream output)
	throws IOException 
	{
		totalBytes = 0;
		
// Working buffer that will store the samples from the stream
		float[] buffer = new float[2048];
		if (input == null || output == null) return;
		
// End of the input stream boolean
		endOfInput = false;
		
// Reset variables
		int byteRead = 0, numShorts = 0;
		long lastCount = 0, totalNumSamples = 0;
		frameCount = 0;
		// Frames of 16-bit mono audio: byte rate / 2 a second, so 1500 ms at 32000 B/s is 24000.
		long startFrames = startMs * format.getByteRate() / 2000;
		long endFrames = endMs * format.getByteRate() / 2000;
		
// Begin reading the input stream
		for (long i = 0; i < startFrames; i++) {
			if (canceller.isEffectCancelled()) return;
// Move data to output as is before effect
			output.write(input.read());
			output.write(input.read());
			frameCount++;
		}
// Total bytes
		totalBytes += (startFrames << 1);

		while (!endOfInput) {
			if (canceller.isEffectCancelled()) return;
			if (frameCount+2048 <= endFrames) {
				numShorts = 2048;
			} else {
				numShorts = (int) (endFrames - frameCount);
				// A partial block is the last one inside the selection.
				endOfInput = true;
			}
			
			if (numShorts > 0) {
				if (canceller.isEffectCancelled()) return;
// Convert the little-endian shorts in the stream to float samples
				int numRead = numShorts;
				for (int i = 0; i < numShorts; i++) {
					if (canceller.isEffectCancelled()) return;
					short tempVal = 0;
					for (int b = 0; b < 2; b++) {
						if (canceller.isEffectCancelled()) break;
						if ((byteRead = input.read()) == -1) {
							endOfInput = true;
							break;
						}
						// Low byte first. The compound assignment narrows to short, so bit 7 of
						// the high byte becomes the sign.
						tempVal |= (byteRead << (b*8));
					}
					// The factor is 1/32768, mapping shorts onto [-1, 1).
					buffer[i] = (float) tempVal * 0.000030517578f;
					
// Stop reading once the end of the input is reached
					if (byteRead == -1) {
						numRead = i;
						break;
					}
				}
// Update the total byte count
				outputBytes += (numRead<<1);
				// A short read means the stream ended.
				if (numRead != 2048) endOfInput = true;
				if (canceller.isEffectCancelled()) return;
				feedInput(buffer, numRead);

// Retrieve the samples that have been stored in the output
				int numSamples = 0;
				// Drains the output fully, at most numShorts per pass to fit the 2048-sample
				// buffer.
				do {
					if (canceller.isEffectCancelled()) return;
					numSamples = outputBuffer.read(buffer, 0, numShorts);
// Convert float samples to short
					writeSamples(buffer, numSamples, output);
				} while (numSamples != 0);
				
				frameCount += numShorts; // Total number of samples processed
			}
		}
		if (canceller.isEffectCancelled()) return;
// Flush the input
		float[] out = new float[128];
		// Feeds 64-sample blocks of silence, at most 128 times, until new output appears, pushing
		// out samples held below inputThreshold.
		int prevSamples = outputBuffer.getCount();
		for (int i = 0; i < 128; i++) {
			feedInput(out, 64);
			if (outputBuffer.getCount() != prevSamples) break;
		}
		
// Retrieve the samples that have been stored in the output
		int samplesReturned = 0;
		do {
			if (canceller.isEffectCancelled()) return;
			samplesReturned = outputBuffer.read(buffer, 0, 2048);
// Convert float samples to short
			writeSamples(buffer, samplesReturned, output);
		} while (samplesReturned != 0);
		
// Write whatever remains to the output
		byteRead = 0;
		int flushCount = 0;
		while (true) {
			if (canceller.isEffectCancelled()) return;
			if ((byteRead = input.read()) == -1) break;
			totalBytes += 1;
			flushCount += 1;
			output.write(byteRead);
			// A trailing odd byte is dropped from the frame count.
			if ((byteRead = input.read()) == -1) break;
			output.write(byteRead);
			totalBytes += 1;
			frameCount++;
// Flush output
			if (++flushCount >= 512) {
				flushCount = 0;
				output.flush();
			}
		}
		// After this the sample buffers are null, so this instance cannot stream again.
		outputBuffer.clear();
// Free up memory...
		outputBuffer = null;
		rateBuffer.clear();
		rateBuffer = null;
		tempoBuffer.clear();
		tempoBuffer = null;
		tempoOutput.clear();
		tempoOutput = null;
		overlapBuffer = null;
		mixBuffer = null;
		windowedBuffer = null;
// Prompt GC
		System.gc();
	}
	
	/**
	 * Sets the tempo change of the sound in +%
	 * @param newTempo input tempo [-95, 5000]
	 */
	private void setTempo(final float newTempo) {
		// Converts a percent change into a factor: 0 gives 1.0, -95 gives 0.05 and 5000 gives 51.
		tempo = 1.0f + (0.01f * newTempo);
		updateRates();
	}
	
	/**
	 * Sets the pitch change of the sound in +semitones
	 * @param newPitch input pitch [-60, 60]
	 */
	private void setPitch(final float newPitch) {
		// The constant is ln(2)/12, so the scale is 2^(semitones/12): +12 gives 2.0 and -12 gives
		// 0.5.
		pitchScale = FloatMath.exp(newPitch * 0.0577622650f);
		updateRates();
	}
	
	/**
	 * Recomputes the tempo ratio and the resampling rate, and switches the
	 * output to the rateBuffer when the rate exceeds 1
	 */
	private void updateRates() {
		float oldTempoRatio = tempoRatio;
// Ensure that the correct tempo ratio is set
		tempoRatio = tempo / pitchScale;
		rate = baseRate * pitchScale;
// New tempo
		if (tempoRatio != oldTempoRatio)
// Update converter tempo ratio
			setTempoRatio(tempoRatio);

		// The switch to rateBuffer happens once and never reverses. Queued output and pending
		// tempo input are resampled first so their order is kept.
		if (rate > 1.0f && outputBuffer != rateBuffer) {
			if (outputBuffer != tempoOutput) throw new IllegalArgumentException("output != tempoBufferOutput");
// Move processed data from tempoOutput to rateBuffer
			int numProcessed = outputBuffer.getCount();
			rateBuffer.write(outputBuffer.getData(), outputBuffer.getReadOffset(), numProcessed);
			outputBuffer.consume(numProcessed);
// Resample the pending tempo input into rateBuffer
			numProcessed = tempoBuffer.getCount();
			interpolate(tempoBuffer.getData(), tempoBuffer.getReadOffset(), numProcessed);
			tempoBuffer.consume(numProcessed);
// Use only the rateBuffer
			outputBuffer = rateBuffer;
		}
	}
	
	/**
	 * Queues the input audio, processes it, and adds the output to a new buffer
	 * if needed
	 * @param data audio sample buffer
	 * @param numSamples number of samples
	 */
	private void feedInput(final float[] data, final int numSamples) {
		// Below or at rate 1 the resampler runs before the tempo stage. Above 1, resampling yields
		// fewer samples than it consumes and runs last.
		if (rate <= 1.0f) {
			if (outputBuffer != tempoOutput) throw new IllegalArgumentException("output != tempoBufferOutput");
// Resample the sound first
			interpolate(data, 0, numSamples);
			int numProcessed = rateBuffer.getCount();
			tempoBuffer.write(rateBuffer.getData(),
					rateBuffer.getReadOffset(), numProcessed);
			processWindows();
			rateBuffer.consume(numProcessed);
		} else {
			if (outputBuffer != rateBuffer) throw new IllegalArgumentException("output != rateBuffer");
// Change the tempo
			tempoBuffer.write(data, 0, numSamples);
			processWindows();
// Resample the tempo output
			int numProcessed = tempoOutput.getCount();
			interpolate(tempoOutput.getData(), 0, numProcessed);
			tempoOutput.consume(numProcessed);
		}
	}
	
	/**
	 * Linearly resamples the input by the current rate into the rateBuffer
	 * @param input input sample buffer
	 * @param idx start index in the sample buffer
	 * @param numSamples number of samples in the buffer
	 */
	private void interpolate(final float[] input, int idx, final int numSamples) {
		if (numSamples == 0) return;
		
		float iFactor = rate;
		// Upper bound on output, for example 2048 samples at rate 2 reserve 1025.
		int maxOutput = (int) (numSamples/iFactor + 1.0f);
		int offset = rateBuffer.reserveWrite(maxOutput), out = offset;
		float[] output = rateBuffer.getData();
		
		// fractionalPos carries over between calls. These first outputs blend the previous block's
		// last sample with the first new one.
		while (fractionalPos <= 1.0f) {
			output[out] = (1.0f - fractionalPos) * lastSample + fractionalPos * input[idx];
			out++;
			fractionalPos += iFactor;
		}
// Update position for a new block of processing
		fractionalPos--;
		
// Now use the regular loop for the rest
		if (numSamples != 1) {
			resample:
			while (true) {
				if (canceller.isEffectCancelled()) {
					rateBuffer.commitWrite(out);
					return;
				}
				do {
					if (!(fractionalPos > 1.0f)) {
						output[out] = (1.0f-fractionalPos) * input[idx] + fractionalPos * input[idx+1];
						out++;
						fractionalPos += iFactor;
						continue resample;
					}
					if (canceller.isEffectCancelled()) {
						rateBuffer.commitWrite(out);
						return;
					}
					fractionalPos--;
					idx++;
				} while (idx < numSamples - 1);
				break;
			}
		}
		
		// Kept so the next block can interpolate across the boundary.
		lastSample = input[numSamples-1];
		rateBuffer.commitWrite(out);
	}
	
	/**
	 * Resets the parameters of the sequence generation
	 */
	private void recalculate() {
// Calculate the new sequence parameters
		sequenceMs = 12;
		// At 44100 Hz this gives correlationLength 617, seekWindowLength 3616 and overlapLength
		// 617.
		correlationLength = sampleRate * 14 / 1000;
		seekWindowLength = sampleRate * 82 / 1000;
		overlapLength = correlationLength;
// Minimum sequence length
		int newLen = (sampleRate * sequenceMs) / 1000;
		if (newLen < 16) newLen = 16;
		// Rounded down to a multiple of 8 with a floor of 16. At 44100 Hz, 529 becomes 528.
		int newSampleLen = newLen - (newLen % 8);
		int oldSampleLen = sequenceLength;
		sequenceLength = newSampleLen;
		
// See whether the buffers need resizing
		if (sequenceLength > oldSampleLen) {
			overlapBuffer = null;
			mixBuffer = null;
			overlapBuffer = null;
			overlapBuffer = new float[sequenceLength << 1];
			overlapFilled = true;
			clearOverlap:
			if (overlapFilled) {
				for (int i = 0; i < (sequenceLength << 1); i++) {
					if (canceller.isEffectCancelled()) break clearOverlap;
					overlapBuffer[i] = 0.0f;
				}
				overlapFilled = false;
			}
			mixBuffer = null;
			mixBuffer = new float[(2 * sequenceLength) + 4];
			windowedBuffer = null;
			int len = mixBuffer.length + 15; // rounded up to a multiple of 16
			// At 44100 Hz, 1060 + 15 = 1075, which masks to 1072.
			windowedBuffer = new float[len & 0xFFFFFFF0];
		}
		setTempoRatio(tempoRatio);
	}
	
	/**
	 * Sets the tempo ratio and updates the skip and input threshold
	 * parameters derived from it
	 * @param tempoRatio new tempo ratio
	 */
	private void setTempoRatio(final float tempoRatio) {
		this.tempoRatio = tempoRatio;
// Calculate new parameters
		nominalSkip = this.tempoRatio * (seekWindowLength - sequenceLength);
		skipFraction = 0.0f;
		// At ratio 1 and 44100 Hz, nominalSkip is 3088 and the threshold is max(3616, 3616) + 617
		// = 4233 buffered samples.
		inputThreshold = Math.max((int) (nominalSkip + 0.5f) + sequenceLength,
				seekWindowLength) + overlapLength;
	}
	
	/**
	 * Sets the internal buffer threshold ptrs and iteratively processes (slices
	 * and skips) and writes intermediate data as it's processed
	 */
	private void processWindows() {
		
		int offset, outputPos;
		
// Ensure that data has been loaded into the overlapBuffer
		if (!overlapFilled) {
			// The first sequenceLength samples only prime the overlap and produce no output.
			if (tempoBuffer.getCount() < sequenceLength) return;
			System.arraycopy(tempoBuffer.getData(),
					tempoBuffer.getReadOffset(), overlapBuffer, 0, sequenceLength);
			tempoBuffer.consume(sequenceLength);
			overlapFilled = true;
		}
		
// Processing loop
		while (tempoBuffer.getCount() >= inputThreshold) {
			if (canceller.isEffectCancelled()) return;
// Get the amount of input samples
			float[] inputBuffer = tempoBuffer.getData();
			int index = tempoBuffer.getReadOffset();
			
			float[] output = new float[correlationLength];

// Sloping correlation window over the overlap samples
			for (int i = 0; i < sequenceLength; i++) {
				if (canceller.isEffectCancelled()) break;
				// Triangular weight i*(L-i) is zero at both ends and peaks mid-sequence.
				windowedBuffer[i] = overlapBuffer[i]*((float) i * (sequenceLength - i));
			}
			
// Search for the offset with the best correlation
			double bestCorr = 0, dtemp;
			int bestOffs = 0;

			for (int i = 0; i < correlationLength; i++) {
				if (canceller.isEffectCancelled()) break;
				output[i] = inputBuffer[index+i];
				dtemp = 0;
				// The overlap is compared with the input shifted by the candidate offset i.
				for (int j = 1; j < sequenceLength; j++) {
					if (canceller.isEffectCancelled()) break;
					dtemp += windowedBuffer[j] * inputBuffer[index+i+j];
				}
				// Only a positive correlation moves the offset, otherwise bestOffs stays 0.
				if (dtemp > bestCorr) {
					bestCorr = dtemp;
					bestOffs = i;
				}
			}
			
// Mix the samples with interpolation
			outputPos = tempoOutput.reserveWrite(sequenceLength);
			float[] pOutput = tempoOutput.getData();
			offset = tempoBuffer.getReadOffset() + bestOffs;
			
			for (int i = 0; i < sequenceLength; i++) {
				if (canceller.isEffectCancelled()) break;
				// Linear crossfade from the stored overlap at i=0 to the new input at the end.
				pOutput[i+outputPos] = ((inputBuffer[i+offset]*i)+(overlapBuffer[i]*(sequenceLength - i))) / sequenceLength;
			}
			tempoOutput.commitWrite(sequenceLength);
			
			// At 44100 Hz, 3616 - 1056 = 2560 samples pass through unchanged.
			int skip = seekWindowLength - (sequenceLength << 1);
// Copy samples from middle of the input buffer to output
			if (skip > 0)
				tempoOutput.write(tempoBuffer.getData(),
						tempoBuffer.getReadOffset() + sequenceLength+bestOffs, skip);
			
// Copy the input overlapBuffer to overlapBuffer
			if ((bestOffs + seekWindowLength) > tempoBuffer.getCount())
				throw new IndexOutOfBoundsException("offset + seekWindowLength > " +
						"inputBuffer.numSamples()\n");
			// The next overlap is taken from the samples before the end of the seek window chosen
			// by bestOffs.
			offset = 1*(bestOffs + seekWindowLength - sequenceLength);
			System.arraycopy(tempoBuffer.getData(),
					tempoBuffer.getReadOffset() + offset, overlapBuffer, 0, sequenceLength);
			overlapFilled = true;
// Sample skip adjustment
			skipFraction += nominalSkip;
			// The fractional remainder accumulates, so consumption averages nominalSkip per
			// window.
			int intSkip = (int) skipFraction;
			skipFraction -= intSkip;
			
// Remove processed samples
			tempoBuffer.consume(intSkip);
		}
	}
				
	/**
	 * Saves the output of the streams buffer to the output stream
	 * @param buffer sample buffer
	 * @param numSamples number of samples
	 * @param output output file
	 * @throws IOException
	 */
	private void writeSamples(final float[] buffer, final int numSamples,
			final OutputStream output) throws IOException {
		
		int tempVal;
		for (int i = 0; i < numSamples; i++) {
			if (canceller.isEffectCancelled()) return;
// Write float samples to stream as little-endian shorts
			tempVal = (int) (32768.0f * buffer[i]);
			if (tempVal < Short.MIN_VALUE) tempVal = Short.MIN_VALUE;
			else if (tempVal > Short.MAX_VALUE) tempVal = Short.MAX_VALUE;
			short sample = (short) tempVal;
			byte[] val = new byte[2];
			for (int j = 0; j < val.length; j++) {
				val[j] = 0;
				// Writes the low byte first to match the input's little-endian order.
				val[j] |= (sample >> (j<<3));
			}
			output.write(val);
		}
		totalBytes += (numSamples<<1);
		output.flush();
	}
	
	/**
	 * Returns the current position of the progress
	 */
	public final long getPosition() {
		// Two bytes per frame, so this is a byte position.
		return (frameCount << 1);
	}
}
