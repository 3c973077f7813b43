/*
 * Plays a frame-by-frame animation in a Fresco image view from image files in the app's assets or
 * in a storage directory. Control runs through a blocking queue of message types consumed by one
 * background loop thread: play() queues STOP, READY and START, READY lists frame paths, and START
 * resets the index. Each RUNNING then posts the previously decoded bitmap to the handler's thread,
 * starts a background decode of the frame at mIdx, queues the next RUNNING and sleeps. A pass ends
 * in END, in another pass when looping, or in STOP at the loop limit. Visibility, window focus and
 * detaching drive play, stop and release.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import app.core.stat.StatManager;
import qsbk.app.core.utils.BitmapUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.RemixLogger;

/**
 * Android帧动画。
 * <p></p>
 * 使用方法：
 * <pre>
 * <code>
 XML中加入：
 <FrameAnimationView 	android:id="@+id/view" android:layout_width="fill_parent"
        android:layout_height="fill_parent" />

 Java中调用：
 FrameAnimationView view = (FrameAnimationView) findViewById(R.id.view);
 view.setFramesInSdCard(Environment.getExternalStorageDirectory() + "/test/frames/");
 //或者
 view.setFramesInAssets("frames");

 view.setFreq(23);
 view.setLoopCount(100);
 view.loop(true);
 view.setFillAfter(false);
 view.enableCache(true);
 view.play();
 </code>
 * </pre>
 */
public class FrameAnimationView extends SimpleDraweeView {

    private static final String TAG = "FrameAnimationView";
    /**
     * One cached pool shared by every instance runs both each view's message loop thread and its
     * per-frame decode tasks.
     */
    private static final ExecutorService sExecutorService =
        Executors.newCachedThreadPool(new PriorityThreadFactory(-2, "FrameAnimExecutor", true));
    /**
     * Ordered frame paths. READY fills them only while the list is empty, so a replay reuses it;
     * the frame-source setters and release() clear it, so the next READY lists again.
     */
    private final ArrayList<String> mFrames = new ArrayList<String>();
    private AnimationListener mAnimationListener;
    /**
     * Index of the frame the current RUNNING step decodes; that frame appears one step later. The
     * value runs from 0 up to the frame count, which marks the end of a pass.
     */
    private int mIdx = 0;
    /**
     * Milliseconds the loop thread sleeps after each RUNNING step; the default 40 gives about 25
     * steps per second.
     */
    private long mFreq = 40;
    private boolean mLoop = false;
    /**
     * When above zero, replaces mFreq as the pause after a completed pass in looping mode.
     */
    private int mLoopDelay = 0;

    /**
     * 暂定为播放120次
     */
    private int mLoopCount = 0;
    /**
     * Completed passes are counted in mLoopCount, which play() resets. Once the count exceeds this
     * limit a STOP is queued, so the default 120 allows 121 passes.
     */
    private int mMaxLoopCount = 120;
    /**
     * Created by the first decode and shared by all later ones. inSampleSize is set on each pass's
     * frame 0, and inBitmap chooses the bitmap to overwrite.
     */
    private BitmapFactory.Options mOptions;
    /**
     * decodeBitmap can switch this off when a frame is too large for the cache or fails to decode.
     */
    private boolean mEnableCache = false;
    /**
     * Set by the loop thread when it starts and cleared when it takes RELEASE; play() checks it so
     * it does not start a second loop thread.
     */
    private volatile boolean mLoopingMessages = false;
    private FrameAnimateType mFrameAnimateType = FrameAnimateType.ASSETS;
    /**
     * Time of the previous RUNNING step, used only to log the interval between steps.
     */
    private long mLastTime = System.currentTimeMillis();
    private String mFileDirPath;
    /**
     * True from START until STOP, END or RELEASE; the RUNNING chain and decodeNextBitmap check it
     * to stop work.
     */
    private volatile boolean mPlaying = false;
    /**
     * onVisibilityChanged and onWindowFocusChanged play or stop only while this is set; END and
     * release() clear it.
     */
    private volatile boolean mStarted = false;
    private boolean mFillAfter = false;
    /**
     * Cleared by disableChangedByWindowFocus, after which window focus changes leave playback
     * alone.
     */
    private boolean mChangedByWindowFocus = true;

    /**
     * Created with the view, so it is bound to the thread that builds it. Runnables posted to it
     * set images and call the listener there rather than on the loop thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 解码所花的时间
     */
    private int mTotalDecodeTime = 0;
    /**
     * Latest decoded frame. The next RUNNING posts it for display, the next decode overwrites it
     * in place through inBitmap, and END recycles it unless mFillAfter is set.
     */
    private Bitmap mNextBitmap;
    /**
     * Created by the first play() and cleared on each later one; while it is null, stop(), goOn()
     * and release() leave the queue alone.
     */
    private LinkedBlockingQueue<MessageType> mMessageQueue;

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Decodes mFrames[mIdx] into mNextBitmap with mOptions, from assets or from a file, sending
     * ".ecp" files through decrypt. With caching on, a cached, unrecycled bitmap for the path is
     * used instead. IOException from opening an asset propagates to decodeNextBitmap's catch.
     */
    private void decodeBitmap() throws IOException {
        final String path = mFrames.get(mIdx);

        if (mEnableCache) {
            Bitmap bitmap = BitmapMemoryCache.instance().getBitmapFromCache(path);
            if (bitmap != null && !bitmap.isRecycled()) {
                mNextBitmap = bitmap;
                RemixLogger.d(TAG, "decodeBitmap: get from cache");
                return;
            }
            // On a cache miss the decode must not reuse mNextBitmap, which may itself be a cached
            // frame; overwriting it would change the pixels later lookups return.
            mOptions.inBitmap = null;
        }

        if (mFrameAnimateType == FrameAnimateType.SD_CARD) {
            if (path.endsWith(".ecp")) {
                mNextBitmap = decrypt(path);
            } else {
                mNextBitmap = BitmapFactory.decodeFile(path, mOptions);
            }

        } else if (mFrameAnimateType == FrameAnimateType.ASSETS) {
            try (InputStream inputStream = getResources().getAssets().open(path)) {
                mNextBitmap = BitmapFactory.decodeStream(inputStream, null, mOptions);
            }
        }

        // 如果有缓存对象, 存储起来
        if (mEnableCache && !mOptions.inJustDecodeBounds) {
            if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                // A single frame at or above the cache's size limit turns caching off until
                // enableCache(true) or loop(true) sets it again.
                if (mNextBitmap.getByteCount() >= BitmapMemoryCache.getPicUpLimitSize()) {
                    mEnableCache = false;
                } else {
                    BitmapMemoryCache.instance().addBitmapToCache(path, mNextBitmap);
                    RemixLogger.d(TAG, "decodeBitmap: add to cache");
                }

            } else {
                mEnableCache = false;
            }
        }
    }

    /**
     * 尽量复用bitmap, 减少GC次数
     * <p>Synchronized: a decode slower than the frame interval overlaps the next one, and the two
     * would share mOptions and decode into the same bitmap at once.
     */
    private synchronized void decodeNextBitmap() {
        // Does nothing once mIdx reaches the frame count or playback has stopped, so a decode task
        // started just before a STOP does no work.
        if (mIdx < mFrames.size() && isPlaying()) {

            try {
                if (mOptions == null) {
                    mOptions = new BitmapFactory.Options();
                }

                // On each pass's frame 0, when the view has a size and runs on KitKat or later, a
                // bounds-only decode reads the frame dimensions so inSampleSize can shrink frames
                // to the view. Without a cache hit that decode leaves mNextBitmap null, so frame 0
                // gets a freshly allocated bitmap.
                if (mIdx == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && getWidth() > 0 && getHeight() > 0) {
                        mOptions.inJustDecodeBounds = true;
                        mOptions.inBitmap = null;
                        decodeBitmap();
                        mOptions.inSampleSize = BitmapUtils.calculateInSampleSize(
                            mOptions, getWidth(), getHeight());
                        RemixLogger.d(TAG, "decodeNextBitmap: inSampleSize = " +
                            mOptions.inSampleSize
                            + ", w " + getWidth() + " - h " + getHeight());
                    } else {
                        // Otherwise frames decode at full size.
                        mOptions.inSampleSize = 1;
                    }
                }

                mOptions.inJustDecodeBounds = false;
                mOptions.inMutable = true;
                // Reusing the previous frame as inBitmap overwrites it in place, which needs
                // inMutable; a null or recycled bitmap makes the decoder allocate.
                if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                    mOptions.inBitmap = mNextBitmap;
                } else {
                    mOptions.inBitmap = null;
                }
                decodeBitmap();

            } catch (Throwable throwable) {
                // Any Throwable, including an Error such as running out of memory, is reported
                // here instead of ending the pool thread.
                handleError(throwable);
            }
        }

    }

    /**
     * Reads the whole file, XORs each of its first 100 bytes with its own index, then decodes the
     * result with mOptions. A file shorter than 100 bytes throws inside the loop, which sits
     * outside the try below, so decodeNextBitmap's catch reports it. Returns null if decoding
     * throws.
     */
    private Bitmap decrypt(String path) {
        byte[] bytes = FileUtils.fileToBytes(path);
        // 前100个字节按下标异或
        for (int i = 0; i < 100; i++) {
            bytes[i] = (byte) (bytes[i] ^ i);
        }

        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(bytes);
            // Keeps the decode from targeting a bitmap that is missing or already recycled.
            if (mNextBitmap == null || mNextBitmap.isRecycled()) {
                mOptions.inBitmap = null;
            }
            return BitmapFactory.decodeStream(inputStream, null, mOptions);

        } catch (Throwable throwable) {
            handleError(throwable);

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable throwable) {
                    handleError(throwable);
                }
            }
        }

        return null;
    }

    /**
     * Frame path used as a label in log lines; "" when no frames are listed.
     */
    private String getFirstFrame() {

        try {
            return (mFrames != null && mFrames.size() > 0 ? mFrames.get(0) : "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs on the loop thread after a non-looping pass, or when START finds no frames. The flags
     * are cleared at once, before the posted runnable runs, so visibility and focus changes no
     * longer restart the animation.
     */
    private void handleEndMessage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mFillAfter) {
                    setController(null);
                    setBackground(null);
                    // recycleBitmap holds the view's monitor like decodeNextBitmap, so recycling
                    // waits for a decode in progress to finish.
                    recycleBitmap(mNextBitmap);
                }

                if (mAnimationListener != null) {
                    mAnimationListener.onEnd();
                }
            }
        });

        // Mark this task is finished.
        mPlaying = false;
        mStarted = false;
    }

    /**
     * Shared error path for decoding, sleeping, queue and executor failures. It prints the trace,
     * requests a garbage collection and reports the formatted trace as the "showFrameAnimError"
     * stat event.
     */
    private void handleError(Throwable throwable) {
        throwable.printStackTrace();
        System.gc();
        StatManager.onEvent("showFrameAnimError", RemixLogger.getFormattedStackTrace(throwable));
    }

    /**
     * Runs only on the loop thread, one message at a time, so a RUNNING step's sleep delays every
     * later message, STOP included.
     */
    private void handleMessage(MessageType messageType) {
        switch (messageType) {
            // READY builds the frame list. START, queued right after it by play(), then resets
            // the index and queues the first RUNNING on the finished list.
            case MESSAGE_READY:
                handleMessageReady();
                break;
            case MESSAGE_START:
                handleStartMessage();
                break;
            case MESSAGE_RUNNING:
                handleRunningMessage();
                break;
            case MESSAGE_STOP:
                handleStopMessage();
                break;
            case MESSAGE_END:
                handleEndMessage();
                break;
        }
    }

    /**
     * Lists frame paths only when the list is empty and a path is set. Asset frames are listed as
     * "dir/name" in the asset manager's order. An empty or missing source leaves the list empty,
     * and START then queues END.
     */
    private void handleMessageReady() {
        try {
            if (mFrames.isEmpty() && !TextUtils.isEmpty(mFileDirPath)) {
                switch (mFrameAnimateType) {
                    case ASSETS:
                        String fileDir = mFileDirPath;
                        String[] fileNames = getResources().getAssets().list(fileDir);
                        if (fileNames != null && fileNames.length > 0) {
                            for (String file : fileNames) {
                                mFrames.add(fileDir + "/" + file);
                            }
                        }
                        break;
                    case SD_CARD:
                        break;
                    default:
                        return;
                }
                File fileDirFile = new File(mFileDirPath);
                if (fileDirFile.isDirectory()) {
                    File[] files = fileDirFile.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            mFrames.add(file.getAbsolutePath());
                        }
                        // Sorting compares whole path strings, so "f10.png" comes before "f2.png";
                        // frame names need zero padding to play in numeric order.
                        Collections.sort(mFrames);
                    }
                }
            }

        } catch (Throwable throwable) {
            handleError(throwable);
        }
    }

    /**
     * One animation step on the loop thread. An index beyond the frame count, as left when the
     * loop limit stopped a pass and goOn() then queued a step, only logs and queues nothing.
     */
    private void handleRunningMessage() {
        if (mFrames == null || mIdx > mFrames.size()) {
            RemixLogger.e(TAG, "handleRunningMessage: " +
                getFirstFrame() + " run status error");
            return;
        } else {
            // The frame is shown on the handler's thread. At a run's first step mNextBitmap is
            // still null from START, so the screen does not change.
            mHandler.post(new Runnable() {
                @Override
                public synchronized void run() {
                    if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                        setImageBitmap(mNextBitmap);
                    }
                }
            });

            long currentTime = System.currentTimeMillis();
            RemixLogger.d(TAG, "handleRunningMessage: %s: index = %d, animationTime = %d",
                getFirstFrame(), mIdx, (currentTime - mLastTime));
            mLastTime = currentTime;

            // Each RUNNING shows the frame decoded during the step before, so the step after the
            // last index shows the last frame and completes the pass.
            if (mFrames == null || mIdx >= mFrames.size()) { // play completed

                if (mFrames != null) {
                    int count = mFrames.size();
                    if (count > 0) {
                        RemixLogger.d(TAG, "handleRunningMessage: %s: average decode time = %d",
                            getFirstFrame(), (mTotalDecodeTime / count));
                        mTotalDecodeTime = 0;
                    }
                }

                // Counts the completed pass. Beyond mMaxLoopCount the run gets STOP rather than
                // END, so the listener's onEnd is not called.
                mLoopCount++;
                if (mLoopCount > mMaxLoopCount) {
                    stop();

                } else if (mLoop) {
                    mIdx = 0;
                    // Each RUNNING queues the next one, so this chain drives playback. A stopped
                    // run, or a STOP or END waiting in the queue, ends the chain without queuing
                    // more.
                    MessageType messageType = mMessageQueue.peek();
                    if (!mPlaying || messageType == MessageType.MESSAGE_STOP
                        || messageType == MessageType.MESSAGE_END) {
                        // 如果立即要停止, 直接返回
                        mIdx++;
                        return;
                    }
                    // Frame 0 decodes during the pause, for the next pass's first RUNNING to show.
                    loadNextImage();
                    mMessageQueue.add(MessageType.MESSAGE_RUNNING);

                    if (mLoopDelay > 0) {
                        try {
                            Thread.sleep(mLoopDelay);
                        } catch (Throwable e) {
                            handleError(e);
                        }
                    } else {
                        try {
                            Thread.sleep(mFreq);
                        } catch (Throwable e) {
                            handleError(e);
                        }
                    }

                } else {
                    // A non-looping run ends here; END clears the view unless mFillAfter is set
                    // and calls onEnd.
                    mMessageQueue.add(MessageType.MESSAGE_END);
                }
            } else {
                // Stopping mid-pass advances mIdx without decoding this index. After goOn(), the
                // next step shows the previously decoded frame again, and this index is skipped.
                MessageType messageType = mMessageQueue.peek();
                if (!mPlaying || messageType == MessageType.MESSAGE_STOP
                    || messageType == MessageType.MESSAGE_END) {
                    // 如果立即要停止, 直接返回
                    mIdx++;
                    return;
                }
                // The decode task reads mIdx when it runs, and mIdx advances only after the sleep
                // below, so it decodes this step's index if it starts within mFreq.
                loadNextImage();
                mMessageQueue.add(MessageType.MESSAGE_RUNNING);
                try {
                    // This sleep paces playback while decoding runs in parallel. A decode longer
                    // than mFreq can still be running when the next step posts mNextBitmap.
                    Thread.sleep(mFreq);
                } catch (Throwable e) {
                    handleError(e);
                }
            }

        }

        // mIdx now names the frame the next step decodes; after the last frame it equals the frame
        // count, the end-of-pass marker.
        mIdx++;
    }

    /**
     * Starts a run. Dropping mNextBitmap makes the first step show nothing and the first decode
     * allocate. With no frames, END follows at once, so the listener gets onStart and then onEnd.
     */
    private void handleStartMessage() {
        mPlaying = true;
        mNextBitmap = null;
        if (mAnimationListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAnimationListener != null) {
                        mAnimationListener.onStart();
                    }
                }
            });
        }

        mIdx = 0;
        if (mFrames != null && mIdx < mFrames.size()) {
            mMessageQueue.add(MessageType.MESSAGE_RUNNING);
        } else { // no frames, path not exists
            mMessageQueue.add(MessageType.MESSAGE_END);
        }
    }

    /**
     * Only clears mPlaying. The RUNNING chain stops at its next step and goOn() can resume it; no
     * END or onEnd follows.
     */
    private void handleStopMessage() {
        mPlaying = false;
    }

    /**
     * Starts decoding on the shared pool and returns at once; mTotalDecodeTime is added to from
     * the pool thread and read on the loop thread.
     */
    private void loadNextImage() {
        startNewThread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                decodeNextBitmap();
                long decodeTime = System.currentTimeMillis() - startTime;
                RemixLogger.d(TAG, "loadNextImage: decodeTime = " + decodeTime);
                mTotalDecodeTime += decodeTime;
            }
        });
    }

    /**
     * Starts the single consumer of mMessageQueue on the shared pool. take() blocks while the
     * queue is empty, so an idle view parks this thread until RELEASE ends it. Other messages are
     * handled in order, and an exception in one is reported while the loop goes on.
     */
    private void loopMessages() {
        startNewThread(new Runnable() {
            @Override
            public void run() {
                RemixLogger.d(TAG, "loopMessages: start looping, queue size = " + mMessageQueue.size());

                mLoopingMessages = true;
                while (mLoopingMessages) {
                    try {
                        MessageType messageType = mMessageQueue.take();
                        RemixLogger.d(TAG, "loopMessages: messageType = " + messageType);
                        if (messageType == MessageType.MESSAGE_RELEASE) {
                            mStarted = false;
                            mPlaying = false;
                            mLoopingMessages = false;
                        } else {
                            handleMessage(messageType);
                        }
                    } catch (Throwable throwable) {
                        handleError(throwable);
                    }
                }
            }
        });
    }

    /**
     * 回收Bitmap
     */
    private synchronized void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A task is dropped with a log line if the pool is shut down; a failed submission is reported,
     * and that loop or decode then never runs.
     */
    private void startNewThread(Runnable runnable) {
        try {
            if (!sExecutorService.isShutdown()) {
                sExecutorService.execute(runnable);

            } else {
                RemixLogger.d(TAG, "startNewThread failed: ExecutorService.isShutdown = true");
            }
        } catch (Throwable throwable) {
            handleError(throwable);
            System.gc();
            RemixLogger.d(TAG, "startNewThread failed: " + throwable.getMessage());
        }
    }


    /**
     * Disable change by onWindowFocusChanged callback.
     */
    public void disableChangedByWindowFocus() {
        mChangedByWindowFocus = false;
    }

    /**
     * Takes effect at the next decode; loop(true) also sets it.
     */
    public void enableCache(boolean enable) {
        mEnableCache = enable;
    }

    /**
     * Go on to show animations.
     */
    public void goOn() {
        // Resumes a run paused by STOP without listing frames again or resetting the index. It
        // does nothing before the first play() or while already playing.
        if (!mPlaying) {
            if (mMessageQueue != null) {
                mPlaying = true;
                mMessageQueue.add(MessageType.MESSAGE_RUNNING);
            }
        }
    }

    /**
     * True only after a READY has listed frames, and false again after release().
     */
    public boolean hasFrames() {
        return mFrames.size() > 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * loop(true) also enables the cache so later passes reuse decoded frames; loop(false) leaves
     * caching as it was.
     */
    public void loop(boolean loop) {
        if (loop) {
            mEnableCache = true;
        }
        mLoop = loop;
    }

    /**
     * 循环, 并设置循环延迟
     */
    public void loopDelay(int loopDelay) {
        // Turns on looping, and with it caching, then sets the pause in milliseconds between
        // passes.
        loop(true);
        mLoopDelay = loopDelay;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RemixLogger.d(TAG, "onAttachedToWindow() called");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching ends the loop thread and clears the frames, so a view attached again needs a
        // new play().
        RemixLogger.d(TAG, "onDetachedFromWindow() called");
        release();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing errors from the superclass are printed and swallowed instead of propagating.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor. isVisible reflects that view's change,
        // while getVisibility() below checks this view itself.
        boolean isVisible = (visibility == VISIBLE);

        RemixLogger.d(TAG, "onVisibilityChanged: visibility = " + isVisible);

        // Becoming visible restarts from frame 0 through play(), not goOn(). When the view is
        // hidden in non-looping mode, the extra END fires onEnd and clears mStarted, so showing
        // the view again does not replay it.
        if (getVisibility() == VISIBLE && mStarted) {
            if (isVisible) {
                play();
            } else { // 停了
                stop();
                // 当前在非循环状态下，一定要发END消息
                if (!mLoop && mMessageQueue != null) {
                    mMessageQueue.add(MessageType.MESSAGE_END);
                }
            }
        }
    }

    /**
     * Call back when {@code Window} gain or lose focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        RemixLogger.d(TAG, "onWindowFocusChange: hasWindowFocus = " + hasWindowFocus);

        // Losing focus pauses through STOP, but regaining it calls play(), which starts again from
        // the first frame.
        if (mChangedByWindowFocus && mStarted && getVisibility() == VISIBLE) {
            if (!hasWindowFocus) {
                stop();

            } else {
                play();
            }
        }
    }

    /**
     * Restarts from scratch. Clearing the queue drops any pending step or RELEASE, and STOP is
     * queued ahead of READY and START so a step still running ends its chain. Posted frames and
     * callbacks are removed, and the pass counter resets.
     */
    public synchronized void play() {
        mStarted = true;

        RemixLogger.d(TAG, "play: looping = " + mLoopingMessages);

        if (mMessageQueue == null) {
            mMessageQueue = new LinkedBlockingQueue<MessageType>();
        } else {
            mMessageQueue.clear();
        }

        if (!mLoopingMessages) { // 避免重复
            loopMessages();
        }

        stop(); // Stop at first.
        // The reference is dropped without recycling, so the old frame stays on screen until the
        // new run posts its first decoded frame.
        mNextBitmap = null;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        mMessageQueue.add(MessageType.MESSAGE_READY);
        mMessageQueue.add(MessageType.MESSAGE_START);

        mLastTime = System.currentTimeMillis();
        mLoopCount = 0;
    }

    /**
     * Release all resources.
     */
    public void release() {
        // Clearing the queue first makes RELEASE the next message taken; clearing the frames makes
        // a later play() list them again.
        RemixLogger.d(TAG, "release() called");
        if (mMessageQueue != null) {
            mMessageQueue.clear();
            mMessageQueue.add(MessageType.MESSAGE_RELEASE);
        }
        mStarted = false;
        mPlaying = false;
        // The loop thread clears mLoopingMessages itself when it takes RELEASE. A play() before
        // that drops the RELEASE and keeps that thread instead of starting a second one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mFrames != null) {
            mFrames.clear();
        }
    }

    public void setAnimationListener(AnimationListener animationListener) {
        // The listener's methods are called on the handler's thread.
        mAnimationListener = animationListener;
    }

    /**
     * @param fillAfter: 停止动画之后是否显示最后一帧
     */
    public void setFillAfter(boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    /**
     * @param fileDirPath : assets下的路径
     */
    public void setFramesInAssets(String fileDirPath) {
        // Takes effect on the next play(); clearing the list makes that run's READY list this
        // path.
        mFrames.clear();
        mFrameAnimateType = FrameAnimateType.ASSETS;
        mFileDirPath = fileDirPath;
    }

    public void setFramesInSdCard(String fileDirPath) {
        // Same as setFramesInAssets but for a file system directory; files ending in ".ecp" go
        // through decrypt.
        mFrames.clear();
        mFrameAnimateType = FrameAnimateType.SD_CARD;
        mFileDirPath = fileDirPath;
    }

    public void setFreq(int freq) {
        // Milliseconds between steps. 0 means no pause; a negative value makes Thread.sleep throw,
        // which handleError reports before the step continues.
        mFreq = freq;
    }

    /**
     * @param loopCount : 循环次数
     */
    public void setLoopCount(int loopCount) {
        // A run stops with STOP once more than this many passes complete, so 100 allows 101
        // passes. A value of 0 stops even a non-looping run after its first pass, with no END.
        mMaxLoopCount = loopCount;
    }

    public void start() {
        // Only marks the view as started so a later visibility or focus change calls play();
        // nothing is queued.
        mStarted = true;
    }

    public void stop() {
        // STOP is handled after messages already queued; the RUNNING chain notices it by peeking
        // at the head of the queue.
        RemixLogger.d(TAG, "stop() called");
        if (mMessageQueue != null) {
            mMessageQueue.add(MessageType.MESSAGE_STOP);
        }
    }

    private enum FrameAnimateType {
        ASSETS, SD_CARD
    }

    /**
     * Commands for the loop thread. RELEASE is handled in loopMessages itself and never reaches
     * handleMessage.
     */
    private enum MessageType {
        MESSAGE_READY, MESSAGE_START, MESSAGE_RUNNING,
        MESSAGE_STOP, MESSAGE_END, MESSAGE_RELEASE;
    }

    /**
     * Both callbacks are posted to the handler's thread. onEnd follows only END, never STOP.
     */
    public interface AnimationListener {
        public void onEnd();

        public void onStart();
    }
}
