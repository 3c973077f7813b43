package qsbk.app.core.widget.tab;

/**
 * A tab page that names itself; the name tags its requests, statistics and empty state.
 */
public interface EmptyStateProvider {

    String getTabIndex();
}
