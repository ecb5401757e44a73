/*
 * A FrameLayout base for ad views that reports an impression through AdReportManager.reportAdPv
 * once the view is seen on screen. A visibility check runs when the view first gets a non-zero
 * size and when bind switches to a different template. If the view is not yet visible, a scroll
 * listener on the ViewTreeObserver rechecks on each scroll, and the listener is removed after the
 * report or on detach. isClickTooFast adds click debouncing.
 */
package com.kwad.sdk.view;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.FrameLayout;

import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.report.AdReportManager;
import com.kwad.sdk.sync.AdOnCloseListener;
import com.kwad.sdk.sync.AdViewControlInterface;
import com.kwad.sdk.utils.SystemUtils;
import com.kwad.sdk.utils.ViewLocationHelper;

public abstract class AdContainerBase<T extends AdTemplateBase> extends FrameLayout implements AdViewControlInterface, AdBaseInterface<T> {

    protected AdOnCloseListener mCloseListener;
    
    private ViewLocationHelper mLocationHelperPv;
    
    private OnScrollChangedListener mOnScrollListenerPv;
    
    /**
     * Read once in the constructor and never updated afterwards.
     */
    private int mScreenHeight;
    
    private ViewTreeObserver mViewTreeObserver;
    
    /**
     * Set to true once the size goes from 0x0 to non-zero. It is reset on detach, so a reattached
     * view fires onFirstFrame again.
     */
    private boolean mSizeInited;
    
    protected T mTemplate;

    private boolean mFirstVisableEnable = true;

    public AdContainerBase(Context context, AdTemplateBase template) {
        super(context);
        mLocationHelperPv = new ViewLocationHelper(this);
        mScreenHeight = SystemUtils.getScreenHeight(getContext());
        mTemplate = (T)template;
        // onCreateView runs inside this superclass constructor, before subclass field
        // initialisers, so overrides must not rely on subclass fields set in declarations.
        // firstVisableEnable is read after it.
        onCreateView(mTemplate);
        mFirstVisableEnable = firstVisableEnable();
    }
    
    /**
     * 判断当前视图是否在屏幕中可见
     */
    private boolean checkRectVisiable() {
        if (mLocationHelperPv.refreshGlobalPosition()) {
            // 允许误差
            if (Math.abs(mLocationHelperPv.mTrackRect.height() - this.getHeight()) > this.getHeight() * 0.9f) {
                return false;
            }
            // Visible means a non-zero size and some overlap with the vertical range 0 to
            // mScreenHeight. If refreshGlobalPosition returns false, the result is false.
            if (getHeight() > 0 && getWidth() > 0 && mLocationHelperPv.mTrackRect.bottom > 0 && mLocationHelperPv.mTrackRect.top < mScreenHeight) {
                return true;
            }
        }
        return false;
    }
    
    private void initPvListener() {
        // Registers at most one listener at a time, and only once a template exists. It stays
        // registered until onFirstVisiable or detach removes it.
        if ( mOnScrollListenerPv == null && mTemplate != null) {
            mOnScrollListenerPv = new OnScrollChangedListener() {
                
                @Override
                public void onScrollChanged() {
                    if ( mTemplate != null && checkRectVisiable()) {
                        onFirstVisiable();
                    }
                }
            };
            mViewTreeObserver = getViewTreeObserver();
            if (mViewTreeObserver != null) {
                mViewTreeObserver.addOnScrollChangedListener(mOnScrollListenerPv);
            }
        }
    }
    
    private void pvCheckRefresh() {
        
        if (checkRectVisiable()) {
            onFirstVisiable();
        } else {
            initPvListener();
        }
    }
    
    /**
     * bind adtemplate
     * 
     * @param template
     */
    public void bind(T template) {
        // Only a rebind from one template to a different one triggers a fresh visibility check.
        // The first bind, and rebinding the same template, rely on onFirstFrame and the scroll
        // listener.
        final boolean singleBind = mTemplate != null && mTemplate != template;
        onBindView(template);
        if (singleBind) {
            pvCheckRefresh();
        }
    }

    protected boolean firstVisableEnable() {
        return true;
    }

    @Override
    public Object getExtra(String key) {
    	return null;
    }
    
    @Override
    public int getPosId() {
        
        return mTemplate != null ? mTemplate.posId : 0;
    }
    
    public T getTemplate() {
        return mTemplate;
    }

    /** 检测是否点击太快了 **/
    private long mClickInterval = 500;
    private long mLastClickTs;

    protected boolean isClickTooFast() {
        boolean result = false;
        long cur = SystemClock.uptimeMillis();
        // Example: with the last accepted click at 1000 ms, a click at 1300 is 300 ms later, under
        // 500, so it is too fast and the timestamp stays 1000. A click at 1600 is accepted and
        // becomes the new timestamp.
        if (Math.abs(cur - mLastClickTs) < mClickInterval) {
            result = true;
        } else {
            mLastClickTs = cur;
            result = false;
        }
        return result;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initPvListener();
    }
    
    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    @Override
    public void onDestroy() {
        
    }
    
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unInitPvScrollListener();
        mSizeInited = false;
    }

    protected void onFirstFrame() {
        if (mFirstVisableEnable) {
            pvCheckRefresh();
        }
    }

    protected void onFirstVisiable() {
        // pv首次报告
        AdReportManager.reportAdPv(getTemplate());
        unInitPvScrollListener();
    }
    
    @Override
    public void onPause() {
    }
    
    @Override
    public void onResume() {
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        boolean firstFrame = false;
        // 0宽高改变为非0宽高为首帧
                if(!mSizeInited && (w!=0 || h!=0)) {
            if(oldw==0 && oldh==0) {
                mSizeInited = true;
                firstFrame = true;
            }
        }
                
        super.onSizeChanged(w, h, oldw, oldh);
        
        if(firstFrame) {
            onFirstFrame();
        }
    }
    
    @Override
    public void onVisiableChange(boolean isVisiable) {
        
    }
    
    @Override
    public void setExtra(String key, Object... value) {
    }

    @Override
    public void setOnCloseListener(AdOnCloseListener listener) {
        mCloseListener = listener;
    }
    
    protected void unInitPvScrollListener() {
        try {
            if(mOnScrollListenerPv != null && mViewTreeObserver != null) {
                // Cleared only when the observer is known, so a listener left without an observer
                // stays set and blocks re-registration. Removed through the view's current observer:
                // one taken before the view was attached is merged into the window's and no longer alive.
                getViewTreeObserver().removeOnScrollChangedListener(mOnScrollListenerPv);
                mOnScrollListenerPv = null;
            }
        } catch( Exception e) {
            e.printStackTrace();
        }
    }
}
