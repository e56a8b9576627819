/*
 * Exercises PullRefreshView with touches dispatched straight to the view. Each test wraps a
 * scrolling content view, attaches a listener that records every event name, and drags. It then
 * checks the scroll offset and the exact sequence of events. Each edge reports reached-top or
 * reached-bottom before its pull or push refresh. The listener's enable switch and a null listener
 * decide which of these are heard.
 */
package app.pullrefresh;

import static org.junit.Assert.assertEquals;


import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PullRefreshViewTest extends KonyTestCase {
    /** A caller's listener, as the widget that owns the view would give it. */
    private static final class Listener implements PullRefreshListener {
        /**
         * This is the only switch a test flips; the other three enable checks always answer true.
         */
        boolean pullEnabled = true;
        /**
         * Names of raised events, in the order they fired; the assertions compare the whole list.
         */
        final List<String> raised = new ArrayList<>();

        public boolean isPullToRefreshEnabled() { return pullEnabled; }
        public boolean isPushToRefreshEnabled() { return true; }
        public boolean isReachedTopEnabled() { return true; }
        public boolean isReachedBottomEnabled() { return true; }
        public void raisePullToRefresh() { raised.add("pull"); }
        public void raisePushToRefresh() { raised.add("push"); }
        public void raiseReachedTop() { raised.add("top"); }
        public void raiseReachedBottom() { raised.add("bottom"); }
    }

    private final Listener listener = new Listener();
    private ScrollView content;
    private PullRefreshView view;

    /** KonyMain shows a pull view around a tall scrolling content. */
    private void show(boolean top, boolean bottom) {
        KonyMain main = startApp("");
        content = new ScrollView(main);
        View tall = new View(main);
        // A 3000 px child makes the content scrollable, and a new ScrollView starts at its top.
        tall.setMinimumHeight(3000);
        content.addView(tall);
        view = new PullRefreshView(main, top, bottom, null);
        view.setContent(content);
        view.setRefreshListener(listener);
        main.setContentView(view);
        idle();
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0. The event goes directly to the view's
        // dispatch and is then recycled to the pool that obtain draws from.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger down at the first height, moved through the others and lifted at the last. */
    private void drag(float... ys) {
        touch(MotionEvent.ACTION_DOWN, 100, ys[0]);
        for (int i = 1; i < ys.length; i++) {
            touch(MotionEvent.ACTION_MOVE, 100, ys[i]);
        }
        // The lift repeats the last height, so release happens where the finger stopped.
        touch(MotionEvent.ACTION_UP, 100, ys[ys.length - 1]);
    }

    @Test
    public void aPullAtTheTopRevealsTheTopViewAndRefreshes() {
        show(true, false);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 150);
        // The finger has travelled 300 px down from 100. The test expects the view scrolled to
        // -200, with the top view showing above the content.
        touch(MotionEvent.ACTION_MOVE, 100, 400);
        assertEquals(-200, view.getScrollY());
        touch(MotionEvent.ACTION_UP, 100, 400);
        // On release the view springs back to scroll 0 and raises reached-top before the pull
        // refresh.
        assertEquals(0, view.getScrollY());
        assertEquals(Arrays.asList("top", "pull"), listener.raised);
    }

    @Test
    public void aPushAtTheBottomRefreshes() {
        show(false, true);
        // ScrollView clamps a scroll past the end to its last position, so the content sits at its
        // bottom for the upward drag.
        content.scrollTo(0, 3000);
        drag(400, 350, 100);
        assertEquals(Arrays.asList("bottom", "push"), listener.raised);
    }

    @Test
    public void shortDisabledSidewaysAndUnheardPullsDoNotRefresh() {
        show(true, true);
        // Only 6 px of travel, too short to count as a pull.
        drag(100, 104, 106);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The first move goes 200 px sideways against 30 px down, and the later move to 400 must
        // not start a pull.
        touch(MotionEvent.ACTION_MOVE, 300, 130);
        touch(MotionEvent.ACTION_MOVE, 300, 400);
        touch(MotionEvent.ACTION_UP, 300, 400);
        listener.pullEnabled = false;
        drag(100, 150, 400);
        view.setRefreshListener(null);
        drag(100, 150, 400);
        // the disabled pull still reaches the top; the short, the sideways and the unheard one do nothing
        assertEquals(Arrays.asList("top"), listener.raised);
    }

    @Test
    public void aListPullsOnlyAtItsFirstRowsTopAndPushesOnlyAtItsLastRowsBottom() {
        KonyMain main = startApp("");
        ListView list = new ListView(main);
        // The twenty null strings only set the row count. getView makes every row a 100 px view,
        // so resource 0 is never inflated.
        list.setAdapter(new ArrayAdapter<String>(main, 0, new String[20]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(main);
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
        });
        view = new PullRefreshView(main, true, true, null);
        view.setContent(list);
        view.setRefreshListener(listener);
        main.setContentView(view);
        idle();
        int height = list.getHeight();
        // the first row partly scrolled off, then the second-to-last row at the bottom with the last hidden
        list.setSelectionFromTop(0, -50);
        idle();
        drag(100, 150, 400);
        // Row 18's top at height - 100 puts its bottom on the list's bottom edge, with row 19
        // still below it.
        list.setSelectionFromTop(18, height - 100);
        idle();
        drag(400, 350, 100);
        // Neither drag raised anything, not even the edge events.
        assertEquals(Arrays.asList(), listener.raised);

        list.setSelectionFromTop(0, 0);
        idle();
        drag(100, 150, 400);
        // Row 19, the last row, now ends exactly at the list's bottom, so the upward drag pushes.
        list.setSelectionFromTop(19, height - 100);
        idle();
        drag(400, 350, 100);
        assertEquals(Arrays.asList("top", "pull", "bottom", "push"), listener.raised);
    }
}
