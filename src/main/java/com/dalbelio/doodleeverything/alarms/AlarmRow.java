package com.dalbelio.doodleeverything.alarms;

/**
 * One scheduled local notification, as stored by AlarmsDataSource.
 */
public class AlarmRow {
    /**
     * Stored in the database as plain integers, so changing these values misreads rows already
     * saved.
     */
    public static final int STATE_ALARM_SCHEDULED = 0;
    public static final int STATE_NOTIFICATION_SHOWN = 1;

    public int id;
    public String title;
    public String text;
    public String ticker;
    public long triggerAtTimeMillis;
    public int state;

    /**
     * A new alarm with a fresh id, due secondsFromNow seconds from now.
     */
    public AlarmRow(String title, String text, String ticker, long secondsFromNow) {
        // The multiplication is in long, e.g. 3600 s gives now + 3,600,000 ms. The random id is
        // not checked against stored rows, and writeRow replaces any row with the same id.
        this(AlarmManager.getRandom(), title, text, ticker, System.currentTimeMillis() + secondsFromNow * 1000, STATE_ALARM_SCHEDULED);
    }

    /**
     * Used by AlarmsDataSource to rebuild rows read back from the table.
     */
    AlarmRow(int id, String title, String text, String ticker, long triggerAtTimeMillis, int state) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.ticker = ticker;
        this.triggerAtTimeMillis = triggerAtTimeMillis;
        this.state = state;
    }
}
