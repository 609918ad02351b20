/*
 * Holds one upload entry's level, type, title and text, with its creation time taken in the
 * constructor. toString gives the metadata line that LogUtils sends as TagS. Outside this package,
 * entries are made through LogUtils.buildLog, because the constructor is package-private.
 */
package com.selvetix.group.corpfoundation.logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One log entry to upload; serializable, so a crash log can be written to a file and read back.
 */
public class LogInfo implements Serializable {

    /**
     * An explicit value lets a stored entry be read back after recompiling, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public enum Level {
        INFO, ERROR, FATAL
    }

    public enum Type {
        MESSAGE, EXCEPTION
    }

    private Level level;

    private Type tag_type;

    private String title;

    private String value;

    private String valueWithoutTimeStamp;

    private long time;

    LogInfo(Level level, Type tag_type, String title, String value) {
        this.level = level;
        this.tag_type = tag_type;
        // A null title or value becomes empty, so the getters never return null for them.
        this.title = title == null ? "" : title;
        this.value = value == null ? "" : value;
        // This starts equal to value; only the setter makes the two differ.
        this.valueWithoutTimeStamp = this.value;
        this.time = System.currentTimeMillis();
    }

    public static String getTitleForException(Exception e) {
        return e == null ? "" : e.getClass().getName();
    }

    public Level getLevel() {
        return level;
    }

    public Type getTag_type() {
        return tag_type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getValueWithoutTimeStamp() {
        return valueWithoutTimeStamp;
    }

    public void setValueWithoutTimeStamp(String valueWithoutTimeStamp) {
        this.valueWithoutTimeStamp = valueWithoutTimeStamp == null ? "" : valueWithoutTimeStamp;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device language; the time zone is the
        // device's default.
        return "level=" + level + ";type=" + tag_type + ";title=" + title + ";time="
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
