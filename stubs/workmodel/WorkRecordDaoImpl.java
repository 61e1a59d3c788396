// Stand-in for WorkManager's work-spec DAO: the work specs by id, held in memory.
package workmodel;

import java.util.HashMap;
import java.util.Map;

public class WorkRecordDaoImpl {
    public final Map<String, WorkRecord> records = new HashMap<>();

    public WorkRecord getRecord(String id) {
        return records.get(id);
    }
}
