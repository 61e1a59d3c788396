// Stand-in for WorkManager's foreground dispatcher: its lock, the tracked specs by id, the tracked
// list, and the constraints tracker that takes the tracked list.
package androidx.work.impl.foreground;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import workmodel.WorkRecord;

public class SystemForegroundDispatcher {
    public final Object mLock = new Object();
    public final Map<String, WorkRecord> mWorkSpecById = new HashMap<>();
    public final List<WorkRecord> mTrackedWorkSpecs = new ArrayList<>();
    public final WorkConstraintsTracker mConstraintsTracker = new WorkConstraintsTracker();

    public static class WorkConstraintsTracker {
        public List<WorkRecord> tracked = new ArrayList<>();

        public void replace(List<WorkRecord> workRecords) {
            tracked = new ArrayList<>(workRecords);
        }
    }
}
