/*
 * Stand-in for the hrptmc report app's IHRPTMCWorkBenchService: each report's name and workbench
 * config come from its hrptmc_reportmanage row ("name" and "config").
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;

public class HrptmcApp {

    public Map<Long, WorkBenchCfgResultInfo> getBatchReportConfig(List<Long> reportIds) {
        Map<Long, WorkBenchCfgResultInfo> results = new LinkedHashMap<>();
        for (Long reportId : reportIds) {
            results.put(reportId, getWorkBenchConfigInfo(reportId, 0L));
        }
        return results;
    }

    /** The plug-ins pass 0 as the second argument. */
    public WorkBenchCfgResultInfo getWorkBenchConfigInfo(long reportId, long versionId) {
        List<Map<String, Object>> reports = HostDatabase.find("hrptmc_reportmanage", "",
            new QFilter[] {new QFilter("id", "=", reportId)});
        if (reports.isEmpty()) {
            return new WorkBenchCfgResultInfo(false, "report.notfound", "no report " + reportId, null);
        }
        Object config = reports.get(0).get("config");
        if (!(config instanceof JSONObject)) {
            return new WorkBenchCfgResultInfo(false, "config.notfound", "report " + reportId + " has no config", null);
        }
        WorkBenchConfigInfo info = JSON.parseObject(config.toString(), WorkBenchConfigInfo.class);
        info.setName((LocaleString)reports.get(0).get("name"));
        return new WorkBenchCfgResultInfo(true, null, null, info);
    }
}
