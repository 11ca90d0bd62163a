package com.cynorix.msdk.core.datareport.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "ReportEvent")
public class ReportEvent {
    // 事件ID，自增
    @PrimaryKey(autoGenerate = true)
    public int id;
    // 跟踪ID
    @ColumnInfo(name = "trace_id")
    public String traceId;
    // 事件发生时间 时间戳
    @ColumnInfo(name = "event_time")
    public long eventTime;
    // 事件内容 json string
    @ColumnInfo(name = "event_content")
    public String eventContent;
    // 是否上传 0-未上传 1-已上传
    @ColumnInfo(name = "upload")
    public int upload;

    /**
     * Meant for logging; text fields are quoted, so a null value prints as 'null'.
     */
    @Override
    public String toString() {
        return "ReportEvent{" +
                "id=" + id +
                ", traceId='" + traceId + '\'' +
                ", eventTime=" + eventTime +
                ", eventContent='" + eventContent + '\'' +
                ", upload=" + upload +
                '}';
    }
}
