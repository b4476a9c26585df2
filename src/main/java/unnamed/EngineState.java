/*
 * One page-loading flag, volatile so a write on one thread is seen by reads on other threads.
 */
package unnamed;

public final class EngineState {

    private volatile boolean pageLoading;

    public boolean isPageLoading() {
        return pageLoading;
    }

    public void setPageLoading(boolean pageLoading) {
        this.pageLoading = pageLoading;
    }
}
