package com.sonyericsson.android.camera.recentshot;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.sonyericsson.android.camera.util.ApplicationLauncher;
import com.sonyericsson.android.camera.view.slidingdrawer.SlidingDrawerController;

/**
 * Keeps the thumbnail adapter in step with stores in progress, the loader and the right drawer
 * state. Selecting an idle thumbnail opens it in a viewer.
 */
public class RecentShotController implements SlidingDrawerController.SlidingDrawerStateListener,
        RecentShotLoader.RecentShotLoaderListener, AbsListView.RecyclerListener,
        AbsListView.OnScrollListener, RecentShotGridView.OnThumbnailSelectListener {

    private static final String TAG = RecentShotController.class.getSimpleName();
    // Number of recent thumbnails.
    private static final int RECENT_THUMBNAIL_COUNT = 5;
    // Number of reserved thumbnails.
    private static final int RESERVE_THUMBNAIL_COUNT = 80;
    // The number of thumbnails to be preloaded.
    private static final int PRELOAD_THUMBNAIL_COUNT = 20;
    private static final int REVIEWIMAGE_PRELOAD_COUNT = 5;
    // Offset from the first cached index used when restoring the scroll position.
    private static final int REVIEWIMAGE_SCROLL_OFFSET = 5;

    private final ThumbnailAdapter mThumbnailAdapter;
    private final RecentShotViewFactory mRecentShotViewFactory;
    private RecentShotGridView mRecentShotGridView;
    private final RecentShotLoader mRecentShotLoader;
    // The drawer event listener.
    private SlidingDrawerController.EventListener mDrawerListener;
    // Right drawer state: 4 is fully open, 3 shows the recent shots, 0 is reached on closing.
    private int mDrawerOpenState;
    private final Handler mHandler;
    private boolean mHoldScrollPosition;

    /**
     * Constructs the object.
     * @param context
     *            The application context.
     */
    public RecentShotController(Context context) {
        mRecentShotLoader = new RecentShotLoader(context, this);
        mRecentShotViewFactory = new RecentShotViewFactory(context);
        mThumbnailAdapter = new ThumbnailAdapter(RECENT_THUMBNAIL_COUNT,
                RESERVE_THUMBNAIL_COUNT,
                PRELOAD_THUMBNAIL_COUNT,
                mRecentShotLoader,
                mRecentShotViewFactory,
                context);
        // Starts in the recent-shot state, which matches the grid view's initial drawer state.
        mDrawerOpenState = SlidingDrawerController.STATE_HALF;
        mHandler = new Handler();
        mHoldScrollPosition = false;
    }

    /**
     * Initializes the controller.
     * @param parent
     *            The parent view.
     * @param gridview
     *            The associated grid view.
     */
    public void init(View parent, RecentShotGridView gridview) {
        // Must run before addComplete, arrangeThumbnails, setOrientation or setSensorOrientation,
        // because those use the grid view directly.
        mRecentShotGridView = gridview;
        mRecentShotGridView.setRecyclerListener(this);
        mRecentShotGridView.setOnScrollListener(this);
        mRecentShotGridView.setOnThumbnailSelectListener(this);
        mRecentShotGridView.setAdapter(mThumbnailAdapter);
    }

    /**
     * Releases the resources held.
     */
    public void release() {
        mThumbnailAdapter.resetThumbnails();
        mRecentShotLoader.pause();
    }

    /**
     * Retrieves the associated grid view.
     * @return The RecentShotGridView object.
     */
    public View getRecentShotGridView() {
        return mRecentShotGridView;
    }

    /**
     * Adds a new thumbnail.
     * @return The assigned request id.
     */
    public int add() {
        // Stays 0 when the adapter gives no thumbnail to insert.
        int requestID = 0;
        // Paired with the unlock in addComplete. Every add needs a matching addComplete, or the
        // lock is never released.
        mRecentShotLoader.lock();
        ThumbnailCache.Thumbnail thumbnail = mThumbnailAdapter.insertThumbnail();
        if (null != thumbnail) {
            requestID = thumbnail.getRequestID();
            thumbnail.startStoring();
        }
        mThumbnailAdapter.notifyDataSetChanged();
        return requestID;
    }

    /**
     * Completes the storing of a thumbnail.
     * @param requestID
     *            The request id assigned on add.
     * @param mediaId
     *            The user specified media id.
     * @param orientation
     *            The user specified orientation value.
     * @param type
     *            The media type.
     * @param uri
     *            The original image uri.
     * @param mime
     *            The MIME type.
     * @param success
     *            True if successful, false otherwise.
     */
    public void addComplete(int requestID, int mediaId, int orientation,
            int type, Uri uri, String mime, boolean success) {
        // When no thumbnail matches the request id, only the drawer notice and the unlock below
        // run.
        int index = mThumbnailAdapter.indexOfRecentThumbnail(requestID);
        ThumbnailCache.Thumbnail thumbnail = mThumbnailAdapter.getRecentThumbnailAt(index);
        if (null != thumbnail) {
            if (success) {
                // Media info is looked up by the same index the adapter gave for the request id.
                ThumbnailCache.MediaInfo mediainfo = mRecentShotLoader.getThumbnailInfo(index);
                if (null == mediainfo) {
                    // No media info loaded yet. Just completes the media info.
                    mediainfo = new ThumbnailCache.MediaInfo();
                    mediainfo.mId = mediaId;
                    mediainfo.mOrientation = orientation;
                    mediainfo.mOriginalUri = uri;
                    mediainfo.mOriginalPath = null;
                    mediainfo.mType = type;
                    mediainfo.mMimeType = mime;
                    mediainfo.mExistThumbnail = false;
                    thumbnail.setMediaInfo(mediainfo);
                } else if (mediainfo.mId != mediaId) {
                    // ID is different. Need to update and reload.
                    mediainfo.mId = mediaId;
                    mediainfo.mOrientation = orientation;
                    mediainfo.mOriginalUri = uri;
                    mediainfo.mOriginalPath = null;
                    mediainfo.mType = type;
                    mediainfo.mMimeType = mime;
                    mediainfo.mExistThumbnail = false;
                    thumbnail.setMediaInfo(mediainfo);
                    // The loaded entry belonged to another media id, so the older thumbnails are
                    // reloaded as well.
                    mThumbnailAdapter.reloadPastThumbnails();
                    mThumbnailAdapter.notifyDataSetChanged();
                }
                // Storing is completed in every success case, including when the loaded media id
                // already matched.
                thumbnail.completeStoring();
                mRecentShotGridView.updateThumbnail(thumbnail);
            } else {
                // A failed store removes the thumbnail that add inserted.
                mThumbnailAdapter.removeThumbnailByRequestId(requestID);
                mThumbnailAdapter.notifyDataSetChanged();
            }
        }
        // The drawer hears empty or loaded after every completion, whether the store succeeded or
        // failed.
        if (null != mDrawerListener) {
            if (mThumbnailAdapter.getCount() <= 0) {
                mDrawerListener.onEmpty();
            } else {
                mDrawerListener.onLoaded();
            }
        }
        // Unlock always runs, even when no thumbnail was found. Loading resumes only when the
        // loader reports true.
        if (mRecentShotLoader.unlock()) {
            mThumbnailAdapter.resumeLoading();
        }
    }

    /**
     * Reloads the thumbnail loader for requerying.
     */
    public void reload() {
        mRecentShotLoader.requery();
    }

    /**
     * Stops the thumbnail loading for saving memory.
     */
    public void stopLoading() {
        // Clears the same state as release, and also reports empty to the drawer and refreshes the
        // grid.
        mThumbnailAdapter.resetThumbnails();
        mRecentShotLoader.pause();
        if (null != mDrawerListener) {
            mDrawerListener.onEmpty();
        }
        mThumbnailAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the thumbnail loading for loading thumbnails again.
     */
    public void startLoading() {
        mRecentShotLoader.reload();
    }

    /**
     * Arranges data set of ThumbnailAdapter depending on the drawer state.
     */
    private void arrangeThumbnails() {
        mRecentShotGridView.setDrawerState(mDrawerOpenState);
        switch (mDrawerOpenState) {
            case SlidingDrawerController.STATE_FULL:
                // Fully open turns recent-shot mode off. The next scroll event then restores the
                // position.
                mThumbnailAdapter.showRecentShot(false);
                // The next scroll event restores the scroll position.
                mHoldScrollPosition = true;
                break;
            case SlidingDrawerController.STATE_HALF:
                mThumbnailAdapter.showRecentShot(true);
                break;
            // Other states, including 0, leave the data set unchanged, but the grid still gets the
            // state and a change notice.
            default:
                // not applied
                break;
        }
        mThumbnailAdapter.notifyDataSetChanged();
    }

    /**
     * Determines the drawer event listener object.
     * @param listener
     *            The event listener object.
     */
    public void setDrawerListener(SlidingDrawerController.EventListener listener) {
        mDrawerListener = listener;
    }

    /**
     * Notifies the orientation change.
     * @param orientation
     *            The orientation changed.
     */
    public void setOrientation(int orientation) {
        mRecentShotGridView.setOrientation(orientation);
    }

    public void closeReview() {
        /* DO NOTHING */
    }

    @Override
    public void onLoaded(RecentShotLoader sender, final int index,
            final ThumbnailCache.Thumbnail thumb) {
        if (null != thumb) {
            // Posted to the handler made in the constructor, so the view update runs on the looper
            // of the thread that built this controller.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A negative index means the position is unknown, so the view is found by its
                    // request id instead.
                    if (index < 0) {
                        mRecentShotGridView.updateThumbnail(thumb);
                    } else {
                        mRecentShotGridView.updateThumbnail(index, thumb);
                    }
                    if (null != mDrawerListener) {
                        mDrawerListener.onLoaded();
                    }
                }
            });
        }
    }

    @Override
    public void onResume(RecentShotLoader sender) {
        mThumbnailAdapter.reloadThumbnails();
        if ((mThumbnailAdapter.getCount() <= 0) && (null != mDrawerListener)) {
            mDrawerListener.onEmpty();
        }
        mThumbnailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(int top, boolean isTopTracking,
            int bottom, boolean isBottomTracking) {
        // Only the bottom drawer state is used. A repeat of the current state changes nothing.
        if (mDrawerOpenState == bottom) {
            return;
        }

        boolean ModeChanged = false;
        int prevState = mDrawerOpenState;
        int nextState = bottom;
        // Bounds are reset only when the drawer closes further: STATE_FULL to STATE_HALF or
        // STATE_GONE, or STATE_HALF to STATE_GONE. Opening never resets them.
        if (prevState == SlidingDrawerController.STATE_FULL) {
            if ((nextState == SlidingDrawerController.STATE_HALF)
                    || (nextState == SlidingDrawerController.STATE_GONE)) {
                ModeChanged = true;
            }
        } else if (prevState == SlidingDrawerController.STATE_HALF) {
            if (nextState == SlidingDrawerController.STATE_GONE) {
                ModeChanged = true;
            }
        }

        mDrawerOpenState = bottom;

        arrangeThumbnails();
        if (ModeChanged) {
            mThumbnailAdapter.resetVisibleBounds();
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        mRecentShotViewFactory.destroy(view);
    }

    @Override
    public void onScroll(
            AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Visible bounds are tracked only while the drawer is fully open.
        boolean nowFullopen = (mDrawerOpenState == SlidingDrawerController.STATE_FULL)
                ? true : false;

        int requestHead = firstVisibleItem;
        int requestTail = requestHead + visibleItemCount;
        // Right after the drawer is fully opened, the scroll position is
        // moved near the first cached thumbnail.
        if (nowFullopen) {
            if (mHoldScrollPosition){
                int head = mThumbnailAdapter.getFirstCachedIndex();
                int tail = mThumbnailAdapter.getLastCachedIndex();
                // Moves only when the cached range starts before or ends after the visible range.
                if ((head < requestHead) || (tail > requestTail)) {
                    // Example: cached head 12 gives selection 17, capped at the last item.
                    int newSelection = Math.min(head + REVIEWIMAGE_SCROLL_OFFSET,
                            totalItemCount - 1);
                    mRecentShotGridView.setSelection(newSelection);
                }
                // The hold lasts for one scroll event. Later events update the visible bounds
                // instead.
                mHoldScrollPosition = false;
            } else {
                boolean update = mThumbnailAdapter.updateVisibleBounds(requestHead, requestTail);
                if (update) {
                    mRecentShotGridView.updateThumbnails();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Not used here.
    }

    @Override
    public void onThumbnailSelect(RecentShotGridView sender, final int position) {
        ThumbnailCache.Thumbnail thumbnail = mThumbnailAdapter.getThumbnailAt(position);
        // Thumbnails that are still being stored cannot be opened.
        if ((null != thumbnail) &&
                (thumbnail.getStoringState() == ThumbnailCache.StoringState.Idle)) {
            // Activity is necessary for executing the other apps.
            Activity act = (Activity)sender.getContext();
            ThumbnailCache.MediaInfo mediainfo = thumbnail.getMediaInfo();
            ApplicationLauncher.launchView(act,
                    (mediainfo.mType == 1), mediainfo.mOriginalUri);
        }
    }

    /**
     * Sets the accelerometer orientation for View instance.
     * @param orientation The accelerometer orientation.
     */
    public void setSensorOrientation(int orientation) {
        // The adapter and factory keep the value for views made later. The grid applies it to
        // views already shown.
        mThumbnailAdapter.setSensorOrientation(orientation);
        mRecentShotViewFactory.setSensorOrientation(orientation);
        mRecentShotGridView.setSensorOrientation(orientation);
    }

}
