package audio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import fileio.FileUtil;

/* Cuts, joins and applies effects to PCM mono wave files */
public final class WaveEditor {
    // Used to cancel running joining; set from another thread, hence volatile
    private volatile boolean joinCancelled = false;
    // Used to cancel running cutting; set from another thread, hence volatile
    private volatile boolean cutCancelled = false;
    // For which bytes the joining is already done
    private long joinedBytes = 0;
    // Bytes per second of the file being joined
    private int joinByteRate = 1;
    // For which bytes the cutting is already done
    private long cutBytes = 0;
    // Bytes per second of the file being cut
    private int cutByteRate = 1;

    public WaveEditor() {
    }

    // An operation to cancel a running joining
    // Note that joining method could not immediately stop
    // after calling of this method
    public final void cancelJoin() {
        // The running join polls this flag before each byte it copies, so it stops at its next
        // check and its cleanup deletes the target file.
        joinCancelled = true;
    }

    // An operation to cancel a running cutting
    // Note that cutting method could not immediately stop
    // after calling of this method
    public final void cancelCut() {
        // The running cut polls this flag before each byte it copies or skips, so it stops at its
        // next check and its cleanup deletes targetFile if removeOnCancel was given.
        cutCancelled = true;
    }

    // Returns joined part in milliseconds
    public final long getJoinedMillis() {
        // Bytes are divided before multiplying, so progress moves in whole seconds: 12000 bytes at
        // 8000 bytes per second gives 1000, not 1500. The rate starts at 1, so there is no
        // division by zero before a header is read.
        return (joinedBytes / joinByteRate) * 1000;
    }

    // Returns cutted part in milliseconds
    public final long getCutMillis() {
        // Same whole-second truncation as getJoinedMillis.
        return (cutBytes / cutByteRate) * 1000;
    }

    // Joins the given wave files to another one
    public final void join(String file1, String file2,
            String targetFile) {
        try {
            // Progress and the cancel flag are reset first, so a cancel requested before this call
            // is discarded.
            joinedBytes = 0;
            joinByteRate = 1;
            joinCancelled = false;
            FileConnection conn0 = null;
            InputStream is0 = null;
            FileConnection conn1 = null;
            InputStream is1 = null;
            FileConnection so = null;
            OutputStream os = null;
            try {
                // Read the wave header out of first file
                conn0 = FileUtil.openConnection(file1, false, Connector.READ);
                is0 = conn0.openInputStream();
                final AudioInfo info0 = readHeader(is0);
                // Check the format of first file, currently only pcm MONO supported
                validateHeader(info0);
                validateFormat(info0);
                // Read the wave header out of second file
                conn1 = FileUtil.openConnection(file2, false, Connector.READ);
                is1 = conn1.openInputStream();
                final AudioInfo info1 = readHeader(is1);
                // Check the format of second file, currently only pcm MONO supported
                validateHeader(info1);
                validateFormat(info1);
                // Check formats of both files, should be the same
                if (info0.getFormatTag() != info1.getFormatTag()) {
                    throw new Exception("Format tag of file 1: "
                            + info0.getFormatTag() + " is not equal the format tag of file "
                            + "2: " + info1.getFormatTag());
                } else if (info0.getChannels() != info1.getChannels()) {
                    throw new Exception("The number of channels of file 1: "
                            + info0.getChannels() + " is not equal the number of channels "
                            + "of file 2: " + info1.getChannels());
                } else if (info0.getSampleRate() != info1.getSampleRate()) {
                    throw new Exception("The number of samples per second of file 1: "
                            + info0.getSampleRate() + " is not equal the number of sampels "
                            + "per second of file 2: " + info1.getSampleRate());
                } else if (info0.getByteRate() != info1.getByteRate()) {
                    throw new Exception("The number of bytes per second of file 1: "
                            + info0.getByteRate() + " is not equal the number of bytes per second of file "
                            + "2: " + info1.getByteRate());
                } else if (info0.getBlockAlign() != info1.getBlockAlign()) {
                    throw new Exception("The block align of file 1: "
                            + info0.getBlockAlign() + " is not equal the block align of file "
                            + "2: " + info1.getBlockAlign());
                } else if (info0.getBitsPerSample() != info1.getBitsPerSample()) {
                    throw new Exception("The number of bits per sample of file 1: "
                            + info0.getBitsPerSample() + " is not equal the number of bits per sample "
                            + "of file 2: " + info1.getBitsPerSample());
                }
                // Binary data could be appended in one part from the first file
                joinByteRate = info0.getByteRate();
                // The data size of file 2 is added to both the RIFF size and the data chunk size
                // of file 1's header. For example, data sizes 40000 and 24000 give a data size of
                // 64000 and a RIFF size 24000 larger.
                info0.setFileSize(info0.getFileSize() + info1.getDataChunkSize());
                info0.setDataChunkSize(info0.getDataChunkSize() + info1.getDataChunkSize());
                // Write the wave header
                so = FileUtil.openConnection(targetFile, true, Connector.READ_WRITE);
                os = so.openOutputStream();
                // The header is written once, before any data, so the summed sizes must already be
                // set above.
                writeHeader(os, info0);
                // Read the binary part out of the first file and write it to the target
                int b;
                int count = 0;
                // Copies everything after file 1's 44-byte header up to end of stream, one byte
                // per read, checking the cancel flag before each byte.
                while ((b = is0.read()) != -1 && joinCancelled == false) {
                    os.write(b);
                    joinedBytes++;
                }
                os.flush();
                if (joinCancelled == true) {
                    return;
                }
                // Read the binary part out of the second file and write it to the target
                count = 0;
                // File 2's header was already consumed by readHeader, so only its data bytes are
                // appended.
                while ((b = is1.read()) != -1 && joinCancelled == false) {
                    os.write(b);
                    joinedBytes++;
                    count++;
                    // Flushes after every 51200 bytes copied.
                    if (count == 51200) {
                        count = 0;
                        os.flush();
                    }
                }
            } finally {
                // Streams are closed before their connections, and the target is closed before it
                // may be deleted below.
                if (is0 != null) {
                    is0.close();
                }
                if (conn0 != null) {
                    conn0.close();
                }
                if (is1 != null) {
                    is1.close();
                }
                if (conn1 != null) {
                    conn1.close();
                }
                if (os != null) {
                    os.close();
                }
                if (so != null) {
                    so.close();
                }
                // If the joining was canceled, the file should be removed
                if (joinCancelled == true) {
                    FileUtil.deleteFile(targetFile);
                }
                // Reset progress
                joinedBytes = 0;
            }
        } catch (Throwable t) {
            // Checked exceptions reach the caller unchanged, without being declared.
            throw WaveEditor.<RuntimeException>sneakyThrow(t);
        }
    }

    // Cuts the given wave file to the start time and end time.
    // Time should be given in milliseconds
    public final void cut(String filename, String targetFile,
            long startTime, long endTime, boolean removeOnCancel) {
        try {
            cutBytes = 0;
            cutByteRate = 1;
            cutCancelled = false;
            FileConnection fc0 = null;
            InputStream is0 = null;
            FileConnection fc1 = null;
            OutputStream os = null;
            try {
                // Read the wave header out of first file
                fc0 = FileUtil.openConnection(filename, false, Connector.READ);
                is0 = fc0.openInputStream();
                final AudioInfo info = readHeader(is0);
                // Check the format of first file, currently only pcm MONO supported
                validateHeader(info);
                validateFormat(info);
                // Check start time and end time
                long fileLength = (long) ((((double) info.getDataChunkSize()) / info.getByteRate()) * 1000.0d);
                // The start must lie before the end of the data, while the end may equal it.
                if (startTime >= fileLength) {
                    throw new Exception("The start time is invalid. The duration is: "
                            + fileLength + ", but the start time is: " + startTime);
                }
                if (endTime > fileLength) {
                    throw new Exception("The end time is invalid. The duration is: "
                            + fileLength + ", but the end time is: " + endTime);
                }
                // Whole sample frames times the block align, so the cut keeps the samples aligned.
                // startTime is a long, so the product does not overflow int. For example, 1500 ms
                // at 8000 Hz is byte 12000 of 8-bit mono data, and 10 ms at 22050 Hz is frame 220
                // (not 220.5), byte 440 of 16-bit mono data.
                long startBytes = (info.getSampleRate() * startTime) / 1000 * info.getBlockAlign();
                long endBytes = (info.getSampleRate() * endTime) / 1000 * info.getBlockAlign();
                // Open the second file for writing
                fc1 = FileUtil.openConnection(targetFile, true, Connector.READ_WRITE);
                os = fc1.openOutputStream();
                // Every return here passes through the finally block, which deletes targetFile
                // while the cancel flag is set, if removeOnCancel asks for it.
                if (cutCancelled == true) {
                    return;
                }
                // Read the binary part out of the first file and write it to the second
                // Size of cuted wave file will be smaller as the original one
                cutByteRate = info.getByteRate();
                int count;
                count = 0;
                if (cutCancelled == true) {
                    return;
                }
                // Remove exactly the bytes skipped below from the data size
                long newDataChunkSize = info.getDataChunkSize() - (endBytes - startBytes);
                // The RIFF size shrinks by the same amount. With 80000 data bytes and a cut from
                // 12000 to 40000, 52000 data bytes remain and the RIFF size drops by 28000.
                info.setFileSize(info.getFileSize() - info.getDataChunkSize() + newDataChunkSize);
                info.setDataChunkSize(newDataChunkSize);
                if (cutCancelled == true) {
                    return;
                }
                writeHeader(os, info);
                // Copies the data before startBytes unchanged.
                for (int i = 0; i < startBytes; i++) {
                    if (cutCancelled == true) {
                        return;
                    }
                    os.write(is0.read());
                    cutBytes++;
                    count++;
                    if (count == 51200) {
                        count = 0;
                        os.flush();
                    }
                }
                // Bytes from startBytes up to endBytes are read and dropped.
                for (long i = startBytes; i < endBytes; i++) {
                    if (cutCancelled == true) {
                        return;
                    }
                    is0.read();
                }
                int b;
                count = 0;
                // Copies the rest of the input up to end of stream.
                while ((b = is0.read()) != -1) {
                    if (cutCancelled == true) {
                        return;
                    }
                    os.write(b);
                    cutBytes++;
                    count++;
                    if (count == 51200) {
                        count = 0;
                        os.flush();
                    }
                }
            } finally {
                if (is0 != null) {
                    is0.close();
                }
                if (fc0 != null) {
                    fc0.close();
                }
                if (os != null) {
                    os.close();
                }
                if (fc1 != null) {
                    fc1.close();
                }
                // If the cutting was canceled, the file should be removed when the caller asks
                if (cutCancelled == true && removeOnCancel) {
                    FileUtil.deleteFile(targetFile);
                }
                // Reset progress
                cutBytes = 0;
            }
        } catch (Throwable t) {
            throw WaveEditor.<RuntimeException>sneakyThrow(t);
        }
    }

    // Checks the common wave header
    private static void validateHeader(final AudioInfo info) throws Exception {
        // Each id is compared with the four bytes read at its fixed place in the 44-byte layout.
        if (!"RIFF".equals(info.getGroupId())) {
            throw new Exception("Expected group id of the riff chunk is RIFF, but found: "
                    + info.getGroupId());
        }
        if (!"WAVE".equals(info.getRiffType())) {
            throw new Exception("Expected riff type of the riff chunk is WAVE, but found: "
                    + info.getRiffType());
        }
        if (!"fmt ".equals(info.getFormatChunkId())) {
            throw new Exception("Expected id of the format chunk is fmt , but found: "
                    + info.getFormatChunkId());
        }
        // readHeader reads exactly 16 bytes of format fields. Only files whose fmt chunk is
        // directly followed by the data chunk find "data" here.
        if (!"data".equals(info.getDataChunkId())) {
            throw new Exception("Expected id of the data chunk is data, but found: "
                    + info.getDataChunkId());
        }
    }

    // Checks the format of the wave files
    private static void validateFormat(final AudioInfo info) throws Exception {
        // Currently only MONO supported
        if (1 != info.getChannels()) {
            throw new Exception("Supported are only MONO wave files, but found number of channels: "
                    + info.getChannels());
        }
        // Currently only PCM compressed supported
        if (1 != info.getFormatTag()) {
            throw new Exception("Supported are only PCM compressed wave files, but the value found: "
                    + info.getFormatTag());
        }
    }

    // Writes the wave header to the output stream
    private void writeHeader(final OutputStream os,
            final AudioInfo info) throws IOException {
        // Fields go out in the same order readHeader reads them: 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44
        // bytes. The ids were validated as ASCII, so each writes four bytes.
        os.write(info.getGroupId().getBytes());
        os.write(longToBytes(info.getFileSize()));
        os.write(info.getRiffType().getBytes());
        os.write(info.getFormatChunkId().getBytes());
        os.write(intToBytes(info.getFormatChunkSize()));
        os.write(shortToBytes(info.getFormatTag()));
        os.write(shortToBytes(info.getChannels()));
        os.write(intToBytes(info.getSampleRate()));
        os.write(intToBytes(info.getByteRate()));
        os.write(shortToBytes(info.getBlockAlign()));
        os.write(shortToBytes(info.getBitsPerSample()));
        os.write(info.getDataChunkId().getBytes());
        os.write(longToBytes(info.getDataChunkSize()));
    }

    // Converts long to 4 little-endian bytes
    private static byte[] longToBytes(long n) {
        // Only the low 32 bits are written, lowest byte first; 0x12345678 becomes 78 56 34 12. The
        // compound |= narrows to byte, keeping the low 8 bits of each shift.
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = 0;
            b[i] |= n >> (i << 3);
        }
        return b;
    }

    // Converts int to bytes
    private static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = 0;
            b[i] |= n >> (i << 3);
        }
        return b;
    }

    // Converts short to bytes
    private static byte[] shortToBytes(short n) {
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = 0;
            // A negative short sign-extends on the shift, but narrowing to byte keeps only the low
            // 8 bits, so the two's-complement bytes come out exact.
            b[i] |= n >> (i << 3);
        }
        return b;
    }

    // Returns the wave header information
    private static AudioInfo readHeader(final InputStream is) throws IOException {
        // Reads the fixed 44-byte header in order: ids as four raw bytes, numbers little-endian.
        // The stream is left at the first data byte, which join, cut and applyEffect rely on.
        final AudioInfo info = new AudioInfo();
        final byte[] bytes4 = new byte[4];
        int n4 = 0;
        for (int i = 0; i < bytes4.length; i++) {
            bytes4[i] = 0;
            bytes4[i] |= is.read();
        }
        info.setGroupId(new String(bytes4));
        for (int i = 0; i < bytes4.length; i++) {
            // Assembles a little-endian int; for example, bytes 10 00 00 00 give 16.
            n4 |= (is.read() << (i * 8));
        }
        info.setFileSize(n4);
        for (int i = 0; i < bytes4.length; i++) {
            bytes4[i] = 0;
            bytes4[i] |= is.read();
        }
        info.setRiffType(new String(bytes4));
        for (int i = 0; i < bytes4.length; i++) {
            bytes4[i] = 0;
            bytes4[i] |= is.read();
        }
        info.setFormatChunkId(new String(bytes4));
        int m4 = 0;
        for (int i = 0; i < bytes4.length; i++) {
            m4 |= (is.read() << (i * 8));
        }
        info.setFormatChunkSize(m4);
        final byte[] bytes2 = new byte[2];
        short n2 = 0;
        for (int i = 0; i < bytes2.length; i++) {
            // The compound |= narrows the result back to short.
            n2 |= (is.read() << (i * 8));
        }
        info.setFormatTag(n2);
        n2 = 0;
        for (int i = 0; i < bytes2.length; i++) {
            n2 |= (is.read() << (i * 8));
        }
        info.setChannels(n2);
        m4 = 0;
        for (int i = 0; i < bytes4.length; i++) {
            m4 |= (is.read() << (i * 8));
        }
        info.setSampleRate(m4);
        m4 = 0;
        for (int i = 0; i < bytes4.length; i++) {
            m4 |= (is.read() << (i * 8));
        }
        info.setByteRate(m4);
        n2 = 0;
        for (int i = 0; i < bytes2.length; i++) {
            n2 |= (is.read() << (i * 8));
        }
        info.setBlockAlign(n2);
        n2 = 0;
        for (int i = 0; i < bytes2.length; i++) {
            n2 |= (is.read() << (i * 8));
        }
        info.setBitsPerSample(n2);
        for (int i = 0; i < bytes4.length; i++) {
            bytes4[i] = 0;
            bytes4[i] |= is.read();
        }
        info.setDataChunkId(new String(bytes4));
        m4 = 0;
        for (int i = 0; i < bytes4.length; i++) {
            m4 |= (is.read() << (i * 8));
        }
        info.setDataChunkSize((long) m4);
        return info;
    }

    // Checks if joining was canceled
    public final boolean isJoinCancelled() {
        return this.joinCancelled;
    }
    // Used to cancel a running effect; set from another thread, hence volatile
    private volatile boolean effectCancelled = false;
    // Bytes per second of the file being processed
    private int effectByteRate = 1;
    /**
     * Set only while applyEffect runs; getEffectProgressMillis reports 0 while it is null.
     */
    private TimeStretcher processor;

    public final long applyEffect(String filename, String targetFile,
            final long startPoint, final long endPoint, float timeFactor,
            float pitchShift) {
        try {
            // The byte rate stays 1 until the header is read, so progress never divides by zero.
            effectCancelled = false;
            effectByteRate = 1;
            FileConnection fc0 = null;
            InputStream is0 = null;
            FileConnection fc1 = null;
            OutputStream os = null;
            try {
                // Read the wave header of the first file
                fc0 = FileUtil.openConnection(filename, false, Connector.READ);
                is0 = fc0.openInputStream();
                final AudioInfo info = readHeader(is0);
                // Check of the first file, currently only MONO compressed pcm supported           
                validateHeader(info);
                validateFormat(info);
                effectByteRate = info.getByteRate();
                if (effectCancelled == true) {
                    return -1;
                }
                processor = new TimeStretcher(info, this);
                if (effectCancelled == true) {
                    return -1;
                }
                // Open second file for writing, and start writing
                fc1 = FileUtil.openConnection(targetFile, true, Connector.READ_WRITE);
                os = fc1.openOutputStream();
                if (effectCancelled == true) {
                    return -1;
                }
                // Write temporarly wave header to the second file
                writeHeader(os, info);
                if (effectCancelled == true) {
                    return -1;
                }
                // Process the first file and save it in second one
                processor.process(is0, os, startPoint, endPoint, timeFactor, pitchShift);
                if (effectCancelled == true) {
                    return -1;
                }
                // Add a final wave header to the second file
                os.close();
                // Per the FileConnection contract, a new output stream starts at the beginning of
                // the file, so this overwrites the header written first.
                os = fc1.openOutputStream();
                writeHeader(os, info);
                // Return the length of processed file
                double secsLengthFactor = ((double) info.getDataChunkSize() / info.getByteRate());
                // Length in milliseconds from the header's data size; for example, 24000 bytes at
                // 8000 bytes per second give 3000. A cancelled run returns -1 instead.
                return (long) (secsLengthFactor * 1000.0d);
            } finally {
                if (is0 != null) {
                    is0.close();
                }
                if (fc0 != null) {
                    fc0.close();
                }
                if (os != null) {
                    os.close();
                }
                if (fc1 != null) {
                    fc1.close();
                }
                // If the applying of effect was cancelled, the empty second file should be removed
                if (effectCancelled == true) {
                    FileUtil.deleteFile(targetFile);
                }
                // Cleared even when processing fails, so progress reads 0 once no effect runs.
                processor = null;
            }
        } catch (Throwable t) {
            throw WaveEditor.<RuntimeException>sneakyThrow(t);
        }
    }

    public final void cancelEffect() {
        effectCancelled = true;
    }

    public final boolean isEffectCancelled() {
        return effectCancelled;
    }

    // Returns the progress of applying effect in milliseconds
    public final long getEffectProgressMillis() {
        // No effect is running
        if (processor == null) {
            return 0;
        }
        // Whole-second truncation as in getJoinedMillis.
        return ((processor.getPosition() / effectByteRate) * 1000);
    }

    // Returns the lenght of the given wave file in millisseconds
    public final long getDuration(final String filename) {
        try {
            FileConnection fc0 = null;
            InputStream is0 = null;
            try {
                // Open connection
                fc0 = FileUtil.openConnection(filename, false, Connector.READ);
                is0 = fc0.openInputStream();
                final AudioInfo info = readHeader(is0);
                // Check the format of the file, currently only MONO pcm supported
                validateHeader(info);
                validateFormat(info);
                // Return the length of file
                return info.getDataChunkSize() * 1000 / info.getByteRate();
            } finally {
                if (is0 != null) {
                    is0.close();
                }
                if (fc0 != null) {
                    fc0.close();
                }
            }
        } catch (Throwable t) {
            throw WaveEditor.<RuntimeException>sneakyThrow(t);
        }
    }

    // Rethrows the given throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is.
        // Callers write throw sneakyThrow(t) so the compiler sees the method end.
        throw (T) thrown;
    }
}
