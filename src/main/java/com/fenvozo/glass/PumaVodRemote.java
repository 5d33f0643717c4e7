/*
 * Routes D-pad keys on the movie and series browse screens, where a category grid sits beside a
 * poster grid and filter, search and sort views sit above them. handle decides which area owns a
 * key and computes the next position itself. categoryKey turns an OK press-and-release into a
 * category click and can then jump to the first poster. Every focus move goes through select,
 * which jumps or scrolls to the item and posts a PumaVodFocusTask to confirm it. Static fields
 * carry the single pending task, the held-key state, the last up press and the OK press from one
 * event to the next. Grids are held through WeakReference so these fields do not keep old views
 * alive.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.activities.MovieActivity;
import com.fenvozo.livestore.activities.SeriesActivity;
import com.fenvozo.livestore.view.LiveVerticalGridView;
import com.pumatv.one.R;

import java.lang.ref.WeakReference;

public final class PumaVodRemote {
    /**
     * lastGrid is the grid that last handled vertical movement. lastUp is the event time of its
     * last up press, or 0 when there is none.
     */
    private static WeakReference lastGrid;
    private static long lastUp;
    /**
     * okGrid, okPosition and okTime hold the OK key-down seen on the category grid, so it can be
     * matched with its release.
     */
    private static WeakReference okGrid;
    private static int okPosition;
    private static long okTime;
    /**
     * The only live focus task. Replacing it makes the older task stop at its current() check.
     */
    private static PumaVodFocusTask pending;
    /**
     * repeatKey and repeatTime are the key code and down time of the last vertical key handled.
     * lockedGrid compares them to keep a held key on the same grid.
     */
    private static int repeatKey;
    private static long repeatTime;

    public static void cancel() {
        // pending is cleared before the callback is removed, so a run that was already dequeued
        // still stops at its current() check.
        PumaVodFocusTask task = pending;
        if (task != null) {
            pending = null;
            task.grid.removeCallbacks(task);
        }
    }

    /**
     * Resets all navigation state: the pending task, the OK press, the last grid and the held key.
     */
    public static void cancelInput() {
        cancel();
        okGrid = null;
        lastGrid = null;
        repeatKey = 0;
        repeatTime = 0;
    }

    /**
     * Returns true when the event was consumed. On any key other than OK, a key-down drops the
     * recorded OK press, and keys outside the contiguous DPAD_UP..DPAD_RIGHT range reset all
     * state; those events are never consumed.
     */
    public static boolean categoryKey(Activity activity, KeyEvent event) {
        int key = event.getKeyCode();
        if (key != KeyEvent.KEYCODE_DPAD_CENTER && key != KeyEvent.KEYCODE_ENTER
                && key != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                okGrid = null;
                if (key < KeyEvent.KEYCODE_DPAD_UP || key > KeyEvent.KEYCODE_DPAD_RIGHT) {
                    cancelInput();
                }
            }
            return false;
        }
        View categoryView = activity.findViewById(R.id.recycler_category);
        if (!(categoryView instanceof LiveVerticalGridView)) {
            return false;
        }
        LiveVerticalGridView categoryGrid = (LiveVerticalGridView) categoryView;
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (!has(categoryGrid)) {
                cancelInput();
                return false;
            }
            int position = position(categoryGrid);
            // Auto-repeat downs, and downs with no focused item, are swallowed without being
            // recorded, so holding OK never fires repeated clicks.
            if (position < 0 || event.getRepeatCount() != 0) {
                return true;
            }
            cancel();
            okGrid = new WeakReference(categoryGrid);
            okPosition = position;
            okTime = event.getDownTime();
            return true;
        }
        // 1 is KeyEvent.ACTION_UP. Other actions are left to normal dispatch.
        if (action != 1) {
            return false;
        }
        WeakReference ok = okGrid;
        if (ok == null) {
            return false;
        }
        okGrid = null;
        if (ok.get() != categoryGrid) {
            return false;
        }
        // only a full press and release on the same category counts as a click
        if (event.getDownTime() != okTime || event.isCanceled()) {
            return true;
        }
        int position = position(categoryGrid);
        // If focus moved to another category between down and up, the click is dropped but the
        // event is still consumed.
        if (position != okPosition || position < 0) {
            return true;
        }
        View focused = categoryGrid.getFocusedChild();
        if (focused == null || !focused.performClick()) {
            return true;
        }
        // After a successful click, focus moves to item 0 of the body grid only when the
        // activity's selectedCategory equals the clicked position and bodyGrid has window focus
        // and at least one item.
        int selected;
        LiveVerticalGridView body;
        if (activity instanceof MovieActivity) {
            MovieActivity movie = (MovieActivity) activity;
            selected = movie.selectedCategory;
            body = movie.bodyGrid;
        } else if (activity instanceof SeriesActivity) {
            SeriesActivity series = (SeriesActivity) activity;
            selected = series.selectedCategory;
            body = series.bodyGrid;
        } else {
            // Other activity types get the click but no jump to the poster grid.
            return true;
        }
        if (selected != position || body == null || !body.hasWindowFocus() || count(body) <= 0) {
            return true;
        }
        select(body, 0);
        return true;
    }

    /**
     * Returns 0 when the grid has no adapter.
     */
    private static int count(LiveVerticalGridView grid) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        return adapter != null ? adapter.getItemCount() : 0;
    }

    public static boolean current(PumaVodFocusTask task) {
        return pending == task;
    }

    /**
     * Focuses the grid at the position returned by target, which may be a pending target, the
     * focused item, the selected item or 0.
     */
    private static boolean enter(LiveVerticalGridView grid) {
        if (grid == null) {
            return false;
        }
        return select(grid, target(grid));
    }

    /**
     * The identity check stops an outdated task from clearing a newer one.
     */
    public static void finish(PumaVodFocusTask task) {
        if (pending == task) {
            pending = null;
        }
    }

    /**
     * Fails while a layout is pending, since the laid-out views may not match the adapter yet.
     * Success also requires the view to be shown and to take focus, and the grid's focused adapter
     * position must then equal the target.
     */
    public static boolean focusAt(LiveVerticalGridView grid, int position) {
        if (grid.isLayoutRequested()) {
            return false;
        }
        RecyclerView.LayoutManager layout = grid.getLayoutManager();
        View view = layout != null ? layout.findViewByPosition(position) : null;
        return view != null
                && view.isShown()
                && view.requestFocus()
                && position(grid) == position;
    }

    /**
     * Returns true when the key was consumed. Ownership is checked in order: a grid locked by a
     * pending task or a held key, then focus in the categories, then focus in the header views
     * while the poster grid lacks it. Otherwise the poster grid owns the key.
     */
    public static boolean handle(Activity activity, KeyEvent event) {
        int key = event.getKeyCode();
        View categoryView = activity.findViewById(R.id.recycler_category);
        if (!(categoryView instanceof LiveVerticalGridView)) {
            return false;
        }
        LiveVerticalGridView categoryGrid = (LiveVerticalGridView) categoryView;
        View movieView = activity.findViewById(R.id.recycler_movie);
        if (movieView == null) {
            movieView = activity.findViewById(R.id.recycler_series);
        }
        if (!(movieView instanceof LiveVerticalGridView)) {
            return false;
        }
        LiveVerticalGridView movieGrid = (LiveVerticalGridView) movieView;
        View filter = activity.findViewById(R.id.ly_back);
        View search = activity.findViewById(R.id.ly_search);
        View sort = activity.findViewById(R.id.sort_spinner);
        LiveVerticalGridView locked = lockedGrid(categoryGrid, movieGrid, event);
        // Up and down move one item in the categories (one column), right enters the poster grid,
        // and every other key is consumed.
        if (locked == categoryGrid || (locked != movieGrid && has(categoryGrid))) {
            if (key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN) {
                return vertical(categoryGrid, 1, event, filter);
            }
            if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
                enter(movieGrid);
            }
            return true;
        }
        // Filter and search: right enters the posters only from search, and down enters the
        // categories. Sort: down enters the posters and left moves to search. All other cases are
        // left to the platform.
        if (locked != movieGrid && !has(movieGrid)) {
            if (has(filter) || has(search)) {
                if (key == KeyEvent.KEYCODE_DPAD_RIGHT && !has(filter)) {
                    enter(movieGrid);
                    return true;
                }
                if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
                    enter(categoryGrid);
                    return true;
                }
                return false;
            }
            if (!has(sort)) {
                return false;
            }
            if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
                enter(movieGrid);
                return true;
            }
            if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                request(search);
                return true;
            }
            return false;
        }
        // Passing the column count makes up and down move a full row, with the sort view as the
        // target above the top row.
        if (key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN) {
            return vertical(movieGrid, PumaPosterGrid.columns(movieGrid), event, sort);
        }
        int count = count(movieGrid);
        if (count <= 0) {
            return true;
        }
        int columns = PumaPosterGrid.columns(movieGrid);
        // With 5 columns, position 12 is column 2, so left selects 11 and right selects 13.
        // Position 10 is column 0, so left returns to the categories.
        int position = Math.min(target(movieGrid), count - 1);
        int column = position % columns;
        if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
            // left from the first column goes back to the categories
            if (column == 0) {
                enter(categoryGrid);
            } else {
                select(movieGrid, position - 1);
            }
            return true;
        }
        // The last column and the last item are dead ends to the right: the key is consumed
        // without moving.
        if (column >= columns - 1 || position >= count - 1) {
            return true;
        }
        select(movieGrid, position + 1);
        return true;
    }

    private static boolean has(View view) {
        return view != null && view.hasFocus();
    }

    /**
     * Settled means no scroll is running and no layout is pending.
     */
    public static boolean idle(LiveVerticalGridView grid) {
        return grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !grid.isLayoutRequested();
    }

    /**
     * The grid of a pending task wins. Otherwise, an up or down whose key code and down time match
     * the recorded key is a held key, and it stays on the grid that handled it even while focus is
     * changing. null means the caller decides by current focus.
     */
    private static LiveVerticalGridView lockedGrid(LiveVerticalGridView category, LiveVerticalGridView movie,
            KeyEvent event) {
        PumaVodFocusTask task = pending;
        if (task != null && (task.grid == category || task.grid == movie)) {
            return task.grid;
        }
        int key = event.getKeyCode();
        if ((key != KeyEvent.KEYCODE_DPAD_UP && key != KeyEvent.KEYCODE_DPAD_DOWN) || key != repeatKey
                || event.getDownTime() != repeatTime) {
            return null;
        }
        WeakReference last = lastGrid;
        if (last != null) {
            Object grid = last.get();
            if (grid == category || grid == movie) {
                return (LiveVerticalGridView) grid;
            }
        }
        return null;
    }

    /**
     * Returns true for a fresh up press: no repeat count, and either a new grid, no earlier up, or
     * at least 180 ms since the last up. For example, ups at 1000 ms and 1150 ms on the same grid
     * are 150 ms apart, so the second returns false. lastUp is updated either way, and any non-up
     * key clears it so the next up counts as fresh.
     */
    private static boolean mark(LiveVerticalGridView grid, KeyEvent event) {
        boolean repeat = false;
        boolean after = lastGrid != null && lastGrid.get() == grid;
        if (!after) {
            lastGrid = new WeakReference(grid);
            lastUp = 0;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            long time = event.getEventTime();
            long previous = lastUp;
            lastUp = time;
            repeat = event.getRepeatCount() == 0
                    && (!after || previous == 0 || time - previous >= 180);
            return repeat;
        }
        lastUp = 0;
        return repeat;
    }

    /**
     * Returns -1 when nothing is focused. getAdapterPosition also returns -1 (NO_POSITION) while
     * adapter updates are pending.
     */
    private static int position(LiveVerticalGridView grid) {
        View child = grid.getFocusedChild();
        RecyclerView.ViewHolder holder = child != null ? grid.getChildViewHolder(child) : null;
        return holder != null ? holder.getAdapterPosition() : -1;
    }

    private static void record(LiveVerticalGridView grid, KeyEvent event) {
        remember(grid);
        repeatTime = event.getDownTime();
        repeatKey = event.getKeyCode();
    }

    /**
     * Switching to a different grid also clears the timing of the last up press.
     */
    private static void remember(LiveVerticalGridView grid) {
        if (lastGrid == null || lastGrid.get() != grid) {
            lastGrid = new WeakReference(grid);
            lastUp = 0;
        }
    }

    /**
     * Acts only when a layout has settled and the target has no view. A Leanback grid moves its
     * selection and re-lays out; any other layout manager scrolls.
     */
    public static void reposition(LiveVerticalGridView grid, int position) {
        if (grid.isLayoutRequested()) {
            return;
        }
        RecyclerView.LayoutManager layout = grid.getLayoutManager();
        if (layout == null || layout.findViewByPosition(position) != null) {
            return;
        }
        if (isLeanbackGrid(layout)) {
            grid.setSelectedPosition(position);
            grid.requestLayout();
        } else {
            grid.scrollToPosition(position);
        }
    }

    private static boolean request(View view) {
        return view != null && view.isShown() && view.requestFocus();
    }

    /**
     * Clamps the position, so 25 becomes 19 and -3 becomes 0 when there are 20 items. A task is
     * posted even when the immediate focus worked, so focus is checked until it holds on a settled
     * grid. Returns false only for a hidden or empty grid.
     */
    private static boolean select(LiveVerticalGridView grid, int position) {
        if (grid == null || !grid.isShown()) {
            return false;
        }
        int count = count(grid);
        if (count <= 0) {
            return false;
        }
        position = Math.min(Math.max(position, 0), count - 1);
        cancel();
        remember(grid);
        if (!focusAt(grid, position)) {
            if (isLeanbackGrid(grid.getLayoutManager())) {
                grid.setSelectedPosition(position);
            } else {
                grid.scrollToPosition(position);
            }
        }
        PumaVodFocusTask task = new PumaVodFocusTask(grid, position);
        pending = task;
        grid.postOnAnimation(task);
        return true;
    }

    /**
     * The order is: the pending task's target on this grid, then the focused item, then a Leanback
     * grid's selected position, then 0.
     */
    private static int target(LiveVerticalGridView grid) {
        PumaVodFocusTask task = pending;
        if (task != null && task.grid == grid) {
            return task.position;
        }
        int position = position(grid);
        if (position >= 0) {
            return position;
        }
        RecyclerView.LayoutManager layout = grid.getLayoutManager();
        if (isLeanbackGrid(layout)) {
            position = grid.getSelectedPosition();
            if (position >= 0) {
                return position;
            }
        }
        return 0;
    }

    /**
     * mark runs before record so it sees the previous last-up time.
     */
    private static boolean vertical(LiveVerticalGridView grid, int columns, KeyEvent event, View filter) {
        int count = count(grid);
        if (count <= 0) {
            return true;
        }
        boolean handoff = mark(grid, event);
        record(grid, event);
        int position = Math.min(target(grid), count - 1);
        // Up moves one row higher. On the top row, a fresh up with no pending task, settled focus
        // on that item, and a filter view that accepts focus hands focus upward. Otherwise the
        // position stays the same and is re-selected.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (position >= columns) {
                position -= columns;
            } else if (handoff
                    && pending == null
                    && position(grid) == position
                    && idle(grid)
                    && request(filter)) {
                // a fresh up press on the top row hands focus to the view above
                cancelInput();
                return true;
            }
        } else if (position / columns < (count - 1) / columns) {
            position = Math.min(position + columns, count - 1);
        }
        select(grid, position);
        return true;
    }

    /** Leanback keeps its GridLayoutManager package-private, so it is recognised by name. */
    private static boolean isLeanbackGrid(RecyclerView.LayoutManager layout) {
        return layout != null && layout.getClass().getName().equals("androidx.leanback.widget.GridLayoutManager");
    }
}
