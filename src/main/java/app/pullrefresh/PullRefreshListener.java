/*
 * Callbacks a pull-to-refresh view raises at the list edges; each raise method pairs with an
 * enabled check of the same name.
 */
package app.pullrefresh;

/**
 * Told by PullRefreshView of pulls at the top, pushes at the bottom and edges reached; each raise
 * is asked for by its enabled check first.
 */
public interface PullRefreshListener {
    boolean isPullToRefreshEnabled();

    boolean isPushToRefreshEnabled();

    boolean isReachedTopEnabled();

    boolean isReachedBottomEnabled();

    void raisePullToRefresh();

    void raisePushToRefresh();

    void raiseReachedTop();

    void raiseReachedBottom();
}
