/*
 * Holds one timing span: a type name, a success flag, a base time given at construction, and
 * wall-clock start and end times in milliseconds. From these it derives the duration and the
 * seconds elapsed from the base to the end. MSDKTrace finds items by type through isMyTrace.
 */
package com.cynorix.msdk.core.trace;

import android.text.TextUtils;

public class TraceItem {
    public String traceType;
    public boolean traceResult;
    public long traceTimeZero;
    public long traceTimeStart;
    public long traceTimeEnd;
    public int traceTimeByZero;


    public TraceItem(String aTraceType, long aTraceTimeZero) {
        traceType = aTraceType;
        traceTimeZero = aTraceTimeZero;
    }

    public void startTrace() {
        traceTimeStart = System.currentTimeMillis();
    }

    public void endTrace() {
        traceTimeEnd = System.currentTimeMillis();
        if (traceTimeEnd > traceTimeZero) {
            // Integer division truncates: a base of 10000 and an end of 14500 give 4. An end at or
            // before the base gives 0.
            this.traceTimeByZero = (int) ((traceTimeEnd - traceTimeZero) / 1000);
        } else {
            this.traceTimeByZero = 0;
        }
    }

    public long getTraceTimeUsed() {
        // Returns -1 when the end is earlier than the start, for example after a restart that has
        // no newer end. Before endTrace is called the end is 0, so any started item also gives -1.
        if (traceTimeEnd >= traceTimeStart) {
            return traceTimeEnd - traceTimeStart;
        }
        return -1;
    }

    public long getTraceTimeByZero() {
        return this.traceTimeByZero;
    }

    boolean isMyTrace(TraceItem traceItem) {
        // False for a null argument or an empty own type.
        if (TextUtils.isEmpty(this.traceType) || traceItem == null) {
            return false;
        }
        return this.traceType.equals(traceItem.traceType);
    }

    boolean isMyTrace(String aTraceType) {
        // An item with an empty type never matches, not even an empty argument.
        if (!TextUtils.isEmpty(this.traceType)) {
            return this.traceType.equals(aTraceType);
        }
        return false;
    }

    @Override
    public String toString() {
        return "TraceItem{" +
                "traceType='" + traceType +
                ", traceResult=" + traceResult +
                ", traceTimeUsed=" + getTraceTimeUsed() +
                ", traceTimeByZero=" + getTraceTimeByZero() +
                '}';
    }
}
