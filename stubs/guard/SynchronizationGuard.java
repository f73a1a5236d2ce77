/* Stand-in for the data transport library's synchronization guard (not served): runs a critical section. */
package guard;

public interface SynchronizationGuard {
    void runCriticalSection(Runnable criticalSection);
}
