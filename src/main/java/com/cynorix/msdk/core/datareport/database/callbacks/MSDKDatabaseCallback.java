/*
 * Groups five single-method listener interfaces that receive the results of asynchronous
 * ReportEvent database work: a new row id, an updated row count, delete completion, the fetched
 * events, and an event count.
 */
package com.cynorix.msdk.core.datareport.database.callbacks;

import com.cynorix.msdk.core.datareport.database.ReportEvent;

import java.util.List;

public class MSDKDatabaseCallback {

    public interface MSDKDatabaseInsertCallback{
        /**
         * insert的异步回调
         * @param id 在数据库中的自增id
         */
        void onInsertSuccess(long id);
    }

    public interface MSDKDatabaseUpdateCallback{
        /**
         * update的异步回调
         * @param res 更新的条数
         */
        void onUpdateFinished(int res);
    }

    public interface MSDKDatabaseDeleteCallback{
        /**
         * delete的异步回调
         */
        void onDeleteEventFinish();
    }

    public interface MSDKDatabaseQueryCallback{
        /**
         * query的异步回调
         * @param events 数据库中的event列表
         */
        void onQueryFinish(List<ReportEvent> events);
    }

    /**
     * Shares the method name onQueryFinish with the list query interface but takes an int, so a
     * class implementing both gets two overloads.
     */
    public interface MSDKDatabaseQuerySizeCallback{
        /**
         * query size的异步回调
         * @param size 数据库中的此种类型的event个数
         */
        void onQueryFinish(int size);
    }

}
