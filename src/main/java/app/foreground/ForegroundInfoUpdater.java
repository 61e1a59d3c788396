package app.foreground;

import androidx.work.impl.WorkDatabase;

import workmodel.WorkRecord;
import workmodel.WorkRecordDaoImpl;

/**
 * Runnable that records one work spec with the processor, if it exists and needs tracking.
 */
public final class ForegroundInfoUpdater implements Runnable {
    public final androidx.work.impl.foreground.a_2 processor;
    public final WorkDatabase workDatabase;
    public final String workSpecId;

    public ForegroundInfoUpdater(
            androidx.work.impl.foreground.a_2 processor,
            WorkDatabase workDatabase,
            String workSpecId) {
        this.processor = processor;
        this.workDatabase = workDatabase;
        this.workSpecId = workSpecId;
    }

    @Override
    public final void run() {
        WorkRecordDaoImpl workSpecDao = (WorkRecordDaoImpl) this.workDatabase.n();
        WorkRecord workSpec = workSpecDao.getRecord(this.workSpecId);
        // A missing record, or one that does not need tracking, leaves the processor untouched.
        if (workSpec != null && workSpec.needsTracking()) {
            // Track the record and pass the updated tracked list on.
            synchronized (this.processor.l) {
                // All three steps run under the processor's lock, so the map, the list and the
                // list handed on always change together.
                this.processor.o.put(this.workSpecId, workSpec);
                this.processor.p.add(workSpec);
                this.processor.q.b(this.processor.p);
            }
        }
    }
}
