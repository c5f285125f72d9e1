/*
 * Plays the host platform for the plug-in: loads the data (stubs/data.json, or the file given),
 * logs in the first enabled user of hrpi_personuserrel and calls each entry point as the platform
 * would, printing what each gives.
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.hros.hraic.business.enquiry.MyAttEnquiryService;
import kd.hros.hraic.business.service.HraicAppParamService;
import kd.hros.hraic.business.service.HrpiService;
import kd.hros.hraic.business.service.ReportConfigSyncService;
import kd.hros.hraic.business.service.ReportConfigVectorService;
import kd.hros.hraic.business.service.ReportDeleteEventPlugin;
import kd.hros.hraic.business.service.ReportSaveEventPlugin;
import kd.hros.hraic.business.task.ReportConfigSyncTask;

public class HostMain {
    private static final String COLLECTION = "hraic_report_config";

    public static void main(String[] args) throws Exception {
        // The scheduler's task log shows each run of the sync task, whatever level mvn -q sets.
        System.setProperty("org.slf4j.simpleLogger.log.kd.hros.hraic.business.task", "info");
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        HostDatabase.load(args.length > 0 ? args[0] : HostDatabase.DEFAULT_DATA);
        RequestContext context = RequestContext.getOrCreate();
        for (Map<String, Object> link : HostDatabase.rows("hrpi_personuserrel")) {
            if ("1".equals(String.valueOf(link.get("enable")))) {
                context.setCurrUserId(Long.parseLong(link.get("user.id").toString()));
                break;
            }
        }
        System.out.println("logged in user: " + context.getCurrUserId());

        HraicAppParamService appParams = HraicAppParamService.getInstance();
        appParams.saveParam("defaultorg_id", "100010");
        appParams.saveParam("greeting", "  ");
        System.out.println("app param defaultorg: " + appParams.getBaseDataParam("defaultorg")
            + ", greeting: " + appParams.getStringParam("greeting"));
        System.out.println("person data: " + new TreeMap<>(HrpiService.getInstance().buildParamsForMatch()));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        MyAttEnquiryService enquiry = new MyAttEnquiryService();
        System.out.println("daily detail 2026-12-02: " + enquiry.askMyDailyDetail(format.parse("2026-12-02")));
        System.out.println("quota 2026: " + enquiry.askMyQuota(2026));
        System.out.println("period summary 2026-12-05..2026-12-20: "
            + JSON.toJSONString(enquiry.askMyPeriodSummary(format.parse("2026-12-05"), format.parse("2026-12-20"))));

        new ReportConfigSyncTask().execute(context, new HashMap<>());
        System.out.println("sync task: vectors " + HostDatabase.VECTORS.get(COLLECTION).keySet()
            + ", embeddingmodel_id " + appParams.getParam("embeddingmodel_id")
            + ", embeddingmodel_last_id " + appParams.getParam("embeddingmodel_last_id"));
        ReportConfigSyncService.getInstance().triggerAsyncSync();
        System.out.println("trigger: done, vectors " + HostDatabase.VECTORS.get(COLLECTION).keySet());

        List<Map<String, Object>> reports = HostDatabase.rows("hrptmc_reportmanage");
        Map<String, Object> saved = reports.get(0);
        ((JSONObject)saved.get("config")).getJSONObject("description").put("zh_CN", "按部门统计员工的年假、病假和事假天数");
        new ReportSaveEventPlugin().handleEvent(new EntityEvent(Collections.singletonList(saved.get("id").toString())));
        VectorChunk chunk = HostDatabase.VECTORS.get(COLLECTION).get(Long.valueOf(saved.get("id").toString()));
        System.out.println("save event: report " + saved.get("id") + " now holds " + chunk.getContent());

        Map<String, Object> deleted = reports.remove(reports.size() - 1);
        new ReportDeleteEventPlugin().handleEvent(new EntityEvent(Collections.singletonList(deleted.get("id").toString())));
        System.out.println("delete event: report " + deleted.get("id") + " removed, vectors "
            + HostDatabase.VECTORS.get(COLLECTION).keySet());

        String question = "上个月每个公司的实发工资和个税是多少";
        Long modelId = ReportConfigSyncService.getInstance().resolveEmbeddingModel();
        System.out.println("search \"" + question + "\" with model " + modelId + ":");
        for (VectorResult hit : ReportConfigVectorService.getInstance().searchReportConfigs(question, modelId, 3)) {
            System.out.printf("  rank %d, score %.3f, %s%n", hit.getRank(), hit.getScore(), hit.getChunk().getKnowledgeName());
        }
    }
}
