package audio;

/**
 * Mutable holder of audio file properties. Setters accept any value without checks and nothing is
 * derived from other fields, so callers keep the fields consistent with each other.
 */
public final class AudioInfo
{
// =========================================================================
// ---------- Instanzvariablen
// =========================================================================
    private String name = null;

    /**
     * String fields start as null and numeric ones as 0, so those values mean not set.
     */
    private String format = null;

    private int formatChunkSize = 0;

    /**
     * Held as short, so values above 32767 cannot be stored; casting a larger int wraps it.
     */
    private short channels = 0;

    private short bitsPerSample = 0;

    private int sampleRate = 0;

    /**
     * byteRate is an int, so it tops out at 2147483647.
     */
    private int byteRate = 0;

    /**
     * blockAlign and formatTag are also short, with the same 32767 limit.
     */
    private short blockAlign = 0;

    private short formatTag = 0;
    
    private String encoding = null;
    
    
    /**
     * duration and fileSize are long, unlike the int counts above, so values beyond 2147483647
     * fit.
     */
    private long duration = 0;
    
    private long fileSize = 0;
    
    private String path = null;
    
// =========================================================================
// ---------- Getter und Setter
// =========================================================================
    /**
     * getName.
     * 
     * @return Returns the name.
     */
    public final String getName()
    {
        return name;
    }
    
    /**
     * setName.
     * 
     * @param name The name to set.
     */
    public final void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * getFormat.
     * 
     * @return Returns the format.
     */
    public final String getFormat()
    {
        return format;
    }
    
    /**
     * setFormat.
     * 
     * @param format The format to set.
     */
    public final void setFormat(String format)
    {
        this.format = format;
    }
    
    /**
     * getFormatChunkSize.
     * 
     * @return Returns the formatChunkSize.
     */
    public final int getFormatChunkSize()
    {
        return formatChunkSize;
    }
    
    /**
     * setFormatChunkSize.
     * 
     * @param formatChunkSize The formatChunkSize to set.
     */
    public final void setFormatChunkSize(int formatChunkSize)
    {
        this.formatChunkSize = formatChunkSize;
    }
    
    /**
     * getChannels.
     * 
     * @return Returns the channels.
     */
    public final short getChannels()
    {
        return channels;
    }
    
    /**
     * setChannels.
     * 
     * @param channels The channels to set.
     */
    public final void setChannels(short channels)
    {
        this.channels = channels;
    }
    
    /**
     * getBitsPerSample.
     * 
     * @return Returns the bitsPerSample.
     */
    public final short getBitsPerSample()
    {
        return bitsPerSample;
    }
    
    /**
     * setBitsPerSample.
     * 
     * @param bitsPerSample The bitsPerSample to set.
     */
    public final void setBitsPerSample(short bitsPerSample)
    {
        this.bitsPerSample = bitsPerSample;
    }
    
    /**
     * getSampleRate.
     * 
     * @return Returns the sampleRate.
     */
    public final int getSampleRate()
    {
        return sampleRate;
    }
    
    /**
     * setSampleRate.
     * 
     * @param sampleRate The sampleRate to set.
     */
    public final void setSampleRate(int sampleRate)
    {
        this.sampleRate = sampleRate;
    }
    
    /**
     * getByteRate.
     * 
     * @return Returns the byteRate.
     */
    public final int getByteRate()
    {
        return byteRate;
    }
    
    /**
     * setByteRate.
     * 
     * @param byteRate The byteRate to set.
     */
    public final void setByteRate(int byteRate)
    {
        this.byteRate = byteRate;
    }
    
    /**
     * getBlockAlign.
     * 
     * @return Returns the blockAlign.
     */
    public final short getBlockAlign()
    {
        return blockAlign;
    }
    
    /**
     * setBlockAlign.
     * 
     * @param blockAlign The blockAlign to set.
     */
    public final void setBlockAlign(short blockAlign)
    {
        this.blockAlign = blockAlign;
    }
    
    /**
     * getFormatTag.
     * 
     * @return Returns the formatTag.
     */
    public final short getFormatTag()
    {
        return formatTag;
    }
    
    /**
     * setFormatTag.
     * 
     * @param formatTag The formatTag to set.
     */
    public final void setFormatTag(short formatTag)
    {
        this.formatTag = formatTag;
    }
    
    /**
     * getEncoding.
     * 
     * @return Returns the encoding.
     */
    public final String getEncoding()
    {
        return encoding;
    }
    
    /**
     * setEncoding.
     * 
     * @param encoding The encoding to set.
     */
    public final void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }
    
    /**
     * getDuration.
     * 
     * @return Returns the duration.
     */
    public final long getDuration()
    {
        return duration;
    }
    
    /**
     * setDuration.
     * 
     * @param duration The duration to set.
     */
    public final void setDuration(long duration)
    {
        this.duration = duration;
    }
    
    /**
     * getFileSize.
     * 
     * @return Returns the fileSize.
     */
    public final long getFileSize()
    {
        return fileSize;
    }
    
    /**
     * setFileSize.
     * 
     * @param fileSize The fileSize to set.
     */
    public final void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }
    
    /**
     * getPath.
     * 
     * @return Returns the path.
     */
    public final String getPath()
    {
        return path;
    }
    
    /**
     * setPath.
     * 
     * @param path The path to set.
     */
    public final void setPath(String path)
    {
        this.path = path;
    }
}
