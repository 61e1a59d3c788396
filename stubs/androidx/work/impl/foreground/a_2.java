// Stand-in for WorkManager's foreground processor: its lock l, the tracked specs by id o, the
// tracked list p, and the constraints tracker q that takes the tracked list.
package androidx.work.impl.foreground;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import workmodel.WorkRecord;

public class a_2 {
    public final Object l = new Object();
    public final Map<String, WorkRecord> o = new HashMap<>();
    public final List<WorkRecord> p = new ArrayList<>();
    public final Tracker q = new Tracker();

    public static class Tracker {
        public List<WorkRecord> tracked = new ArrayList<>();

        public void b(List<WorkRecord> workRecords) {
            tracked = new ArrayList<>(workRecords);
        }
    }
}
