/*
 * Runs queued upload tasks one at a time on a single background thread. Each task passes through a
 * fixed chain: token fetch, compression, then server upload. newCall queues a task and starts the
 * worker when needed. The worker takes each task and walks it through the interceptors via
 * callbacks. It waits on a latch sized to the chain, then reports success or failure to the task's
 * listener through AppHelper's handler. Interceptor failures reach the worker through the task's
 * tag.
 */
package qsbk.app.core.upload;

import com.alibaba.android.arouter.thread.CancelableCountDownLatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;

public class UploadManager {

    public static final String TAG = "UploadManager";
    private ExecutorService mExecutor;

    /**
     * Created without a capacity bound, so offer fails only at Integer.MAX_VALUE entries.
     */
    private LinkedBlockingQueue<UploadTask> mQueue = new LinkedBlockingQueue<>();
    /**
     * Order matters: compression must precede the server upload, which uses the compressed path.
     */
    private List<UploadInterceptor> mInterceptors = new ArrayList<UploadInterceptor>();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UploadManager mInstance;
    /**
     * Checked by the worker loop only between tasks.
     */
    private volatile boolean isQuit = false;

    private UploadManager() {
        // 加入拦截器链，包括获取上传KeyToken、压缩、上传等
        mInterceptors.add(new UploadTokenGetInterceptor());
        mInterceptors.add(new UploadCompressInterceptor());
        mInterceptors.add(new UploadServerInterceptor());
    }

    /**
     * Runs interceptor index, and each onContinue moves to the next one, possibly on another
     * thread when an interceptor answers asynchronously. Every onContinue counts the latch down
     * once, so with three interceptors the count reaches zero only after all three continued. An
     * index past the end does nothing.
     */
    private void doInterceptor(final int index, final CancelableCountDownLatch counter, final UploadTask task) {
        RemixLogger.d(TAG, "doInterceptor[" + index + "] " + task.path);
        if (index < mInterceptors.size()) {
            mInterceptors.get(index).process(task, new UploadInterceptorCallback() {

                @Override
                public void onContinue(UploadTask task2) {
                    counter.countDown();
                    doInterceptor(index + 1, counter, task2);
                }

                @Override
                public void onInterrupt(Throwable e) {
                    // A non-null tag marks the task as failed. The worker reads it once the
                    // cancelled latch releases its wait, and hands it on with its code.
                    task.setTag(e == null ? new UploadException("No message.") : e);
                    counter.cancel();
                }
            });
        }
    }

    /**
     * Double-checked locking: the synchronized block runs only while no instance exists yet.
     */
    public static UploadManager getInstance() {
        if (mInstance == null) {
            synchronized (UploadManager.class) {
                if (mInstance == null) {
                    mInstance = new UploadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Already queued tasks are dropped without listener callbacks. A task the worker has already
     * taken runs to its end.
     */
    public void cancelAll() {
        mQueue.clear();
        isQuit = true;
    }

    /**
     * take removes a task from the queue, so the task being processed is not counted.
     */
    public boolean isUploading() {
        return !mQueue.isEmpty();
    }

    /**
     * 新创建的上传任务，需要加入队列中
     */
    public void newCall(final UploadTask task) {
        if (task != null) {
            if (!mQueue.offer(task)) {
                // 队列已满，需要拒绝
                UploadListener listener = task.getUploadListener();
                if (listener != null) {
                    listener.onFailed(-1, "上传队列已满，请稍候");
                }
            }
        }
        // Starts a worker when no executor exists, the old one was shut down, or its loop was told to quit.
        if (!mQueue.isEmpty() && (mExecutor == null || mExecutor.isShutdown() || isQuit)){
            start();
        }
    }

    /**
     * Reuses the live executor when one exists; its single thread runs submitted loops one after
     * another.
     */
    public void start() {
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, "UploadThread");
                }
            });
        }
        // Cleared before submitting, or the new loop would exit at once.
        isQuit = false;
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                while (!isQuit){
                    try {
                        // Blocks until a task is queued, so an idle worker stays here.
                        final UploadTask task = mQueue.take();
                        RemixLogger.d(TAG, "queue take task[" + task.type + "] " + task.path);
                        // Reports results through AppHelper's handler and clears the listener
                        // afterwards, so a listener is told at most once.
                        final UploadInterceptorCallback callback = new UploadInterceptorCallback() {

                            @Override
                            public void onContinue(final UploadTask task) {
                                AppHelper.getInstance().getHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        UploadListener listener = task.getUploadListener();
                                        if (listener != null) {
                                            listener.onSuccess(task.getUploadResult());
                                            task.setUploadListener(null);
                                        }
                                    }
                                });
                            }


                            @Override
                            public void onInterrupt(final Throwable exception) {
                                AppHelper.getInstance().getHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        UploadListener listener = task.getUploadListener();
                                        if (listener != null) {
                                            listener.onFailed(exception instanceof UploadException ? ((UploadException) exception)
                                                    .getCode() : -1, exception.getMessage());
                                            task.setUploadListener(null);
                                        }
                                    }
                                });
                            }
                        };
                        // One count per interceptor; zero means the whole chain continued.
                        CancelableCountDownLatch countDownLatch = new CancelableCountDownLatch(mInterceptors.size());
                        try {
                            doInterceptor(0, countDownLatch, task);
                            // A count still above zero after the wait means some interceptor
                            // neither continued nor interrupted in time.
                            countDownLatch.await(task.getTimeout(), TimeUnit.SECONDS);
                            if (countDownLatch.getCount() > 0){
                                callback.onInterrupt(new UploadException("The interceptor processing timed out."));
                            }else {
                                Object tag = task.getTag();
                                if (tag != null) {
                                    // 处理过程中报错了
                                    callback.onInterrupt((Throwable) tag);
                                }else {
                                    callback.onContinue(task);
                                }
                            }
                        } catch (Exception e) {
                            // Covers an interrupted wait and exceptions thrown synchronously by an
                            // interceptor.
                            callback.onInterrupt(e);// 阻塞时出现异常
                        }
                    } catch (Throwable e) {
                        // Catches anything else so the loop keeps taking tasks.
                        RemixLogger.e(TAG, "queue poll error", e);
                    }
                }
            }
        });
    }
}
