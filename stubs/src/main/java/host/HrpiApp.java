/*
 * Stand-in for the hrpi app's IHRPIPersonService and IHRPIEmployeeService, answering from the
 * hrpi_* tables.
 */
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class HrpiApp {

    /** {"data": {"employee": id}} from the user's first enabled link; data is empty when none. */
    public Map<String, Object> getPersonModelIdByUserId(long userId) {
        Map<String, Object> data = new HashMap<>(2);
        for (Map<String, Object> link : HostDatabase.find("hrpi_personuserrel", "employee",
            new QFilter[] {new QFilter("user", "=", userId), new QFilter("enable", "=", "1")})) {
            data.put("employee", link.get("employee.id"));
            break;
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("data", data);
        return result;
    }

    /** The employee's current hrpi_empentrel record, or an empty map. */
    public Map<String, Object> getEmpentrel(Long employeeId) {
        List<Map<String, Object>> rows = HostDatabase.find("hrpi_empentrel", "",
            new QFilter[] {new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        return rows.isEmpty() ? new HashMap<>() : rows.get(0);
    }

    /**
     * The rows of the attach entity that belong to one of the employees and match the filter; as a
     * remote map, a row gives each reference x's id under x too.
     */
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, QFilter filter,
        String attachEntityName) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Long employeeId : employeeIds) {
            for (Map<String, Object> row : HostDatabase.find(attachEntityName, "",
                new QFilter[] {new QFilter("employee", "=", employeeId), filter})) {
                new HashMap<>(row).forEach((key, value) -> {
                    if (key.endsWith(".id")) {
                        row.put(key.substring(0, key.length() - 3), value);
                    }
                });
                rows.add(row);
            }
        }
        return rows;
    }
}
