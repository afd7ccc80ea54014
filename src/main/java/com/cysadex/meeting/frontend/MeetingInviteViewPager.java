/*
 * Switches a ViewPager's paging on and off at runtime. While pagingEnabled is false, touch events
 * are neither intercepted nor handled and scrollTo is ignored, freezing the current page.
 */
package com.cysadex.meeting.frontend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;
import kotlin.jvm.internal.Intrinsics;


/**
 * This view adapts ViewPager to disable itself if
 * the value of pagingEnabled is false.
 */
public final class MeetingInviteViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager behaves like a plain ViewPager until setPagingEnabled(false).
     */
    public boolean pagingEnabled = true;

    public MeetingInviteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    public final void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Returning false here and in onTouchEvent means a disabled pager neither steals gestures
        // from its children nor consumes them.
        return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        return pagingEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Blocking scrollTo also stops programmatic scrolls from moving the page while disabled.
        if (pagingEnabled) {
            super.scrollTo(x, y);
        }
    }
}
