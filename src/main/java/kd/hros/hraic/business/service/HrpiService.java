/*
 * Gathers HR person data for an employee, both through RPCs to the hrpi app in the hrmp cloud and
 * through direct HRBaseServiceHelper loads of hrpi entities. buildParamsForMatch maps the request
 * user to an employee and loads the employee's basic, primary position, job and cadre records. It
 * puts each record into one map twice: whole under its entity name, and flattened field by field
 * by transferToMapForMatch. Only current-version rows are read, and the job and cadre lookups also
 * require business status "1". The static queryPersonInfoByUserIds gives MyAttEnquiryService a
 * plain user-to-employee lookup.
 */
package kd.hros.hraic.business.service;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hros.hraic.util.ObjectUtils;

public class HrpiService {
    private static final Log LOGGER = LogFactory.getLog(HrpiService.class);

    private static final String FUNCTION_QUERYPERSONINFOBYUSERIDS = "queryPersonInfoByUserIds";

    private static final String APP_ID = "hrpi";

    private static final String CLOUD_ID = "hrmp";

    private static final String HRPI_PERSONSERVICE = "IHRPIPersonService";

    /**
     * 单例持有类
     */
    private static class InstanceHolder {
        private static final HrpiService INSTANCE = new HrpiService();
    }

    public static HrpiService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null only when the user has no person model data; any exception after that point is
     * logged and the map built so far is returned, which may be partial or empty.
     */
    public Map<String, Object> buildParamsForMatch() {
        long userId = RequestContext.getOrCreate().getCurrUserId();
        Map<String, Object> params = new HashMap<>(16);

        try {
            Map<String, Object> personModelIdInfo = getPersonModelIdByUserId(userId);
            if (ObjectUtils.isEmpty(personModelIdInfo)) {
                LOGGER.info("personModelIdInfo isEmpty, userId:{}", userId);
                return null;
            }

            // Example: personModelIdInfo {"employee": 1001} gives employeeId 1001 for all four
            // lookups below.
            long employeeId = ObjectUtils.getLongValOfObject(personModelIdInfo.get("employee"));
            // 需要获取绑定的多张表信息为各个列赋值
            // 基本信息 hrpi_empentrel
            DynamicObject empentrelInfo = getEmpentrel(employeeId);
            if (ObjectUtils.isNotEmpty(empentrelInfo)) {
                params.put("hrpi_empentrel", empentrelInfo);
                // 需要将基本信息中字段也再装配得到一份以供筛选时使用
                params.putAll(transferToMapForMatch("hrpi_empentrel." + "hrpi_empentrel.", empentrelInfo));
            }

            // 任职信息：hrpi_empposorgrel
            DynamicObject empposorgrel = getEmpposorgrelByEmployeeId(employeeId, "");
            if (ObjectUtils.isNotEmpty(empposorgrel)) {
                params.put("hrpi_empposorgrel", empposorgrel);
                params.putAll(transferToMapForMatch("hrpi_empposorgrel." + "hrpi_empposorgrel.", empposorgrel));
            }

            // 从业信息 hrpi_empjobrel
            DynamicObject empjobrelDy = getEmpjobrelByEmployeeId(employeeId);
            if (ObjectUtils.isNotEmpty(empjobrelDy)) {
                params.put("hrpi_empjobrel", empjobrelDy);
                // 需要将从业信息中字段也再装配得到一份以供筛选时使用
                params.putAll(transferToMapForMatch("hrpi_empjobrel." + "hrpi_empjobrel.", empjobrelDy));
            }

            // 干部信息 hrpi_empcadre
            DynamicObject empcadreDy = getEmpcadreByEmployeeId(employeeId);
            if (ObjectUtils.isNotEmpty(empcadreDy)) {
                params.put("hrpi_empcadre", empcadreDy);
                // 需要将干部信息中字段也再装配得到一份以供筛选时使用
                params.putAll(transferToMapForMatch("hrpi_empcadre." + "hrpi_empcadre.", empcadreDy));
            }
        } catch (Throwable throwable) {
            LOGGER.error(throwable);
        }

        return params;
    }

    /**
     * 将 attachInfo 的所有字段, 统一封装为标准的map面, 以供筛选、规则匹配等使用
     * 
     * @param prefix
     * @param attachInfoDy
     * @return
     */
    private Map<String, Object> transferToMapForMatch(String prefix, DynamicObject attachInfoDy) {
        // Null input gives an immutable empty map, which the caller's putAll accepts with no
        // effect.
        if (attachInfoDy == null) {
            // 返回不可变空集合, 避免后续被修改
            return Collections.emptyMap();
        }

        DataEntityPropertyCollection properties = attachInfoDy.getDataEntityType().getProperties();
        Map<String, Object> attachInfoMap = new HashMap<>(properties.size());
        properties.forEach(property -> {
            // 需要特殊处理下基础资料字段, 取id
            if (property instanceof BasedataProp) {
                String key = property.getName() + ".id";
                attachInfoMap.put(prefix + key, attachInfoDy.get(key));
            } else if (property instanceof MuliLangTextProp) {
                // 取当前kd语言的值
                attachInfoMap.put(prefix + property.getName(), attachInfoDy.getLocaleString(property.getName()).getLocaleValue());
            } else {
                attachInfoMap.put(prefix + property.getName(), attachInfoDy.get(property.getName()));
            }
        });
        return attachInfoMap;
    }

    // 根据userId获取人员id
    public Map<String, Object> getPersonModelIdByUserId(long userId) {
        Map<String, Object> result =
            (Map<String, Object>)HRMServiceHelper.invokeHRMPService(APP_ID, HRPI_PERSONSERVICE, "getPersonModelIdByUserId",
                new Object[] {userId});
        if (result == null) {
            return null;
        }
        return (Map<String, Object>)result.get("data");
    }

    // 根据人员id获取基本信息
    public DynamicObject getEmpentrel(Long employeeId) {
        // Only the id of the returned map is used; the full record is then loaded from
        // hrpi_empentrel, and an id of 0 means no record and returns null.
        Map<String, Object> empentrelInfo = (Map<String, Object>)HRMServiceHelper.invokeHRMPService(APP_ID, "IHRPIEmployeeService",
            "getEmpentrel", new Object[] {employeeId});
        long empentrelId = ObjectUtils.getLongValOfObject(empentrelInfo.get("id"));
        if (empentrelId == 0) {
            return null;
        }

        HRBaseServiceHelper hrpiEmpentrel = new HRBaseServiceHelper("hrpi_empentrel");
        return hrpiEmpentrel.loadSingle(empentrelId);
    }

    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, QFilter qFilter, String attachEntityName) {
        return (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService(APP_ID, "IHRPIEmployeeService", "listBatchEmployeeAttachs",
            new Object[] {employeeIds, qFilter, attachEntityName});
    }

    public Map<Long, Map<String, Object>> getCurrentAttachInfoByEmployeeIds(List<Long> employeeIds, QFilter qFilter, String attachEntityName) {
        // Every lookup here is limited to the current version with business status "1"; a caller's
        // filter is ANDed onto these and never replaces them.
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        currentFilter.and(new QFilter("businessstatus", "=", "1"));
        if (qFilter != null) {
            currentFilter.and(qFilter);
        }
        List<Map<String, Object>> rpcData = listBatchEmployeeAttachs(employeeIds, currentFilter, attachEntityName);
        if (CollectionUtils.isEmpty(rpcData)) {
            return Collections.emptyMap();
        }

        // The result is keyed by employee id; if one employee has several rows, the merge function
        // keeps newValue, so the last row in the RPC list is kept.
        return rpcData.stream()
            .collect(Collectors.toMap(empAttachInfoMap -> ObjectUtils.getLongValOfObject(empAttachInfoMap.get("employee")),
                empAttachInfoMap -> empAttachInfoMap, (oldValue, newValue) -> newValue));

    }

    public DynamicObject getEmpjobrelByEmployeeId(Long employeeId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empjobrel");
        // All three filters are ANDed: employee, current version and business status "1".
        return serviceHelper.loadDynamicObject(new QFilter[] {new QFilter("employee", "=", employeeId),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
    }

    public DynamicObject getEmpcadreByEmployeeId(Long employeeId) {
        Map<Long, Map<String, Object>> empcadresMap =
            getCurrentAttachInfoByEmployeeIds(Lists.newArrayList(employeeId), null, "hrpi_empcadre");
        // Only this employee's entry is read; its id is used to load the full hrpi_empcadre
        // object, and a missing entry returns null.
        if (!ObjectUtils.isEmpty(empcadresMap) && !ObjectUtils.isEmpty(empcadresMap.get(employeeId))) {
            Long cadreInfoId = ObjectUtils.getLongValOfObject(empcadresMap.get(employeeId).get("id"));
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empcadre");
            return serviceHelper.loadSingle(cadreInfoId);
        }
        return null;
    }

    /**
     * 返回 hrpi_empposorgrel 表中 isprimary = 1 & iscurrentversion = 1 的一条数据
     * 
     * @param employeeId 人员id
     * @param properties 返回的字段
     * @return
     */
    public DynamicObject getEmpposorgrelByEmployeeId(Long employeeId, String properties) {
        // The employee filter is ANDed with isprimary and iscurrentversion, so only the current
        // primary assignment matches.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter idFilter = new QFilter("employee", "=", employeeId);
        QFilter qFilter = new QFilter("isprimary", "=", "1");
        qFilter.and("iscurrentversion", "=", "1");
        DynamicObject empposorgrel;
        // With properties given, queryOne fetches only those fields; otherwise the full object is
        // loaded.
        if (ObjectUtils.isEmpty(properties)) {
            empposorgrel = serviceHelper.loadDynamicObject(new QFilter[] {idFilter, qFilter});
        } else {
            empposorgrel = serviceHelper.queryOne(properties, new QFilter[] {idFilter, qFilter});
        }
        return empposorgrel;
    }

    /**
     * 通过userId获得人员id
     * 
     * @param userId 用户id
     * @return
     */
    public static Map<String, Object> queryPersonInfoByUserIds(Long userId) {
        // Reads the user-to-person link table, keeping only links whose enable flag is "1".
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_personuserrel");
        QFilter idFilter = new QFilter("user", "=", userId);
        idFilter.and("enable", "=", "1");
        DynamicObject[] queryArray = serviceHelper.load("user,employee", new QFilter[] {idFilter});
        // When several links match, the first element of the array is used; no match returns an
        // empty mutable map, so callers get null for "employee".
        if (null != queryArray && queryArray.length != 0) {
            DynamicObject dynamicObject = queryArray[0];
            // "employee.id" reads the id of the linked employee, converted to Long through
            // ObjectUtils.
            Long employeeId = ObjectUtils.getLongValOfObject(dynamicObject.get("employee.id"));
            Map<String, Object> map = new HashMap<>(2);
            map.put("user", userId);
            map.put("employee", employeeId);
            return map;
        } else {
            return new HashMap<>();
        }
    }
}
