/*
 * Looks up one work record by id when run and, if the record exists and needsTracking returns
 * true, registers it in the dispatcher's id map and tracked set, then hands the whole tracked set
 * to the constraints tracker.
 */
package app.foreground;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import workmodel.WorkRecord;
import workmodel.WorkRecordDaoImpl;

public final class ForegroundInfoUpdater implements Runnable {
    public final SystemForegroundDispatcher processor;
    public final WorkDatabase workDatabase;
    public final String workSpecId;

    public ForegroundInfoUpdater(
            SystemForegroundDispatcher processor,
            WorkDatabase workDatabase,
            String workSpecId) {
        this.processor = processor;
        this.workDatabase = workDatabase;
        this.workSpecId = workSpecId;
    }

    @Override
    public final void run() {
        WorkRecordDaoImpl workSpecDao = this.workDatabase.workSpecDao();
        WorkRecord workSpec = workSpecDao.getRecord(this.workSpecId);
        // A missing record, or one not needing tracking, leaves the dispatcher untouched.
        if (workSpec != null && workSpec.needsTracking()) {
            // Track the record and pass the updated tracked list on.
            synchronized (this.processor.mLock) {
                this.processor.mWorkSpecById.put(this.workSpecId, workSpec);
                this.processor.mTrackedWorkSpecs.add(workSpec);
                // The tracker gets the full set, so records added earlier stay tracked.
                this.processor.mConstraintsTracker.replace(this.processor.mTrackedWorkSpecs);
            }
        }
    }
}
