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
    private String groupId = null;

    /**
     * String fields start as null and numeric ones as 0, so those values mean not set.
     */
    private String formatChunkId = null;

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
    
    private String dataChunkId = null;
    
    
    /**
     * dataChunkSize and fileSize are long, unlike the int counts above, so values beyond 2147483647
     * fit.
     */
    private long dataChunkSize = 0;
    
    private long fileSize = 0;
    
    private String riffType = null;
    
// =========================================================================
// ---------- Getter und Setter
// =========================================================================
    /**
     * getGroupId.
     * 
     * @return Returns the groupId.
     */
    public final String getGroupId()
    {
        return groupId;
    }
    
    /**
     * setGroupId.
     * 
     * @param groupId The groupId to set.
     */
    public final void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }
    
    /**
     * getFormatChunkId.
     * 
     * @return Returns the formatChunkId.
     */
    public final String getFormatChunkId()
    {
        return formatChunkId;
    }
    
    /**
     * setFormatChunkId.
     * 
     * @param formatChunkId The formatChunkId to set.
     */
    public final void setFormatChunkId(String formatChunkId)
    {
        this.formatChunkId = formatChunkId;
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
     * getDataChunkId.
     * 
     * @return Returns the dataChunkId.
     */
    public final String getDataChunkId()
    {
        return dataChunkId;
    }
    
    /**
     * setDataChunkId.
     * 
     * @param dataChunkId The dataChunkId to set.
     */
    public final void setDataChunkId(String dataChunkId)
    {
        this.dataChunkId = dataChunkId;
    }
    
    /**
     * getDataChunkSize.
     * 
     * @return Returns the dataChunkSize.
     */
    public final long getDataChunkSize()
    {
        return dataChunkSize;
    }
    
    /**
     * setDataChunkSize.
     * 
     * @param dataChunkSize The dataChunkSize to set.
     */
    public final void setDataChunkSize(long dataChunkSize)
    {
        this.dataChunkSize = dataChunkSize;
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
     * getRiffType.
     * 
     * @return Returns the riffType.
     */
    public final String getRiffType()
    {
        return riffType;
    }
    
    /**
     * setRiffType.
     * 
     * @param riffType The riffType to set.
     */
    public final void setRiffType(String riffType)
    {
        this.riffType = riffType;
    }
}
