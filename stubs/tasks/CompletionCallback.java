/* Stand-in for the Play services task completion source (not served): completes once with a result. */
package tasks;

public final class CompletionCallback {
    private boolean complete;
    private Object result;

    public synchronized void setResult(Object result) {
        if (!trySetResult(result)) throw new IllegalStateException("already complete");
    }

    public synchronized boolean trySetResult(Object result) {
        if (complete) return false;
        complete = true;
        this.result = result;
        return true;
    }

    public synchronized boolean isComplete() {
        return complete;
    }
}
