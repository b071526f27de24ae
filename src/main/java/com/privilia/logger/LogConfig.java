package com.privilia.logger;

/**
 * Settings of the file log of LogTool: default tag, folder, file name prefix, size of one file
 * in MB and the number of files kept.
 */
public class LogConfig {

    /**
     * maxSize is in MB and fileCount is in files. The constructor sets every value once and checks
     * none of them.
     */
    private final String defaultTag;
    private final String logPath;
    private final String logName;
    private final int maxSize;
    private final int fileCount;

    public LogConfig(String defaultTag, String logPath, String logName, int maxSize, int fileCount) {
        this.defaultTag = defaultTag;
        this.logPath = logPath;
        this.logName = logName;
        this.maxSize = maxSize;
        this.fileCount = fileCount;
    }

    /**
     * All getters return the constructor's values unchanged.
     */
    public String getDefaultTag() {
        return defaultTag;
    }

    public String getLogPath() {
        return logPath;
    }

    public String getLogName() {
        return logName;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getFileCount() {
        return fileCount;
    }
}
