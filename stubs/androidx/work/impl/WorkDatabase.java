// Stand-in for WorkManager's database (its classes are not served under these names): workSpecDao()
// is the work-spec DAO.
package androidx.work.impl;

import workmodel.WorkRecordDaoImpl;

public class WorkDatabase {
    public final WorkRecordDaoImpl workRecordDao = new WorkRecordDaoImpl();

    public WorkRecordDaoImpl workSpecDao() {
        return workRecordDao;
    }
}
