// Stand-in for WorkManager's work spec: its id and whether its constraints need tracking.
package workmodel;

public class WorkRecord {
    public final String id;
    public final boolean hasConstraints;

    public WorkRecord(String id, boolean hasConstraints) {
        this.id = id;
        this.hasConstraints = hasConstraints;
    }

    public boolean needsTracking() {
        return hasConstraints;
    }
}
