/*
 * Runs a batch of Callables on a fixed pool created for each call and collects their results in
 * completion order, not submission order. Every task is awaited; failure messages are joined by
 * newlines and thrown as one Exception after the pool has terminated.
 */
package com.ixletia.workflow.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiThreadHandler {

    private MultiThreadHandler() {

    }

    /**
     * 执行异步任务
     */
    public static <T> List<T> executeMultiThread(int threadNum, Collection<Callable<T>> collCallable) throws Exception {
        List<T> resultList = new ArrayList<>();

        StringBuffer exMsgSb = new StringBuffer();

        // threadNum must be positive, or newFixedThreadPool throws IllegalArgumentException.
        ExecutorService pool = Executors.newFixedThreadPool(threadNum);
        CompletionService<T> completionService = new ExecutorCompletionService<>(pool);
        try {
            for (Callable<T> task : collCallable) {
                completionService.submit(task);
            }

            // Taking one completed future per submitted task waits for all of them, including
            // those that fail.
            for (int i = 0; i < collCallable.size(); i++) {
                try {
                    resultList.add(completionService.take().get());
                } catch (Exception e) {
                    exMsgSb.append(e.getLocalizedMessage()).append("\n");
                }
            }
        } finally {
            pool.shutdown();
            // TODO 忙等待线程池结束, 写法不规范.
            while (!pool.isTerminated()) {
            }
        }

        if (exMsgSb.length() > 0) {
            throw new Exception(exMsgSb.toString());
        }

        return resultList;
    }

}
