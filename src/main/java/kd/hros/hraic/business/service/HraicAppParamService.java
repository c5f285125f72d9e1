/*
 * Reads and writes the parameters of one fixed application, always scoped to the HR root
 * organisation. Every call builds a fresh AppParam through buildAppParam, so a change of root org
 * takes effect on the next call. Reads go through the SystemParamServiceHelper parameter cache.
 * getStringParam and getBaseDataParam normalise raw values, treating blank text and an id of 0 as
 * absent. saveParam writes one key at a time and turns values for keys ending in "_id" into Long.
 */
package kd.hros.hraic.business.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.ParamOperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hros.hraic.util.ObjectUtils;

/**
 * HRAIC应用参数服务类
 * 用于管理HRAIC应用的系统参数，按HR根组织读取和保存参数
 * 
 * 设计特点：
 * 1. 单例模式：确保全局只有一个实例
 * 2. 缓存机制：利用SystemParamServiceHelper的缓存功能读取参数
 * 
 * 使用示例：
 * <pre>
 * // 获取字符串参数
 * String apiUrl = HraicAppParamService.getInstance().getStringParam("apiUrl");
 * 
 * // 获取基础资料参数
 * Long defaultOrgId = HraicAppParamService.getInstance().getBaseDataParam("defaultOrg");
 * 
 * // 保存参数
 * HraicAppParamService.getInstance().saveParam("timeout", 30000);
 * </pre>
 * 
 * @see kd.bos.servicehelper.parameter.SystemParamServiceHelper
 * @see kd.bos.entity.param.AppParam
 */
public class HraicAppParamService {
    private static final Log LOGGER = LogFactory.getLog(HraicAppParamService.class);

    /**
     * 单例模式 - 使用静态内部类实现线程安全的延迟初始化
     */
    private static class InstanceHolder {
        private static final HraicAppParamService INSTANCE = new HraicAppParamService();
    }

    public static HraicAppParamService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 构建应用参数对象
     * 
     * @return 应用参数对象
     */
    private AppParam buildAppParam() {
        // The root org id is looked up on every call, not kept in a field.
        long rootOrgId = OrgServiceUtil.getHRRootOrgId();
        // Every read and write in this class uses this one key, so all of them see the same
        // parameter set for the root org.
        return new AppParam("4INK7LF=P9SO", "15", rootOrgId, 0L);
    }

    /**
     * 获取应用参数值
     * 
     * @param paramKey 参数键
     * @return 参数值，可能为null
     */
    public Object getParam(String paramKey) {
        AppParam apm = buildAppParam();
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(apm, paramKey);
        LOGGER.info("getParam, paramKey:{}, value:{}, orgId:{}", paramKey, value, apm.getOrgId());

        return value;
    }

    /**
     * 获取字符串类型的参数值
     * 
     * @param paramKey 参数键
     * @return 字符串参数值，可能为null
     */
    public String getStringParam(String paramKey) {
        Object value = this.getParam(paramKey);
        if (value == null) {
            return null;
        }

        // A value of only whitespace, e.g. "  ", trims to "" and is returned as null.
        String str = value.toString().trim();
        return str.isEmpty() ? null : str;
    }

    /**
     * 获取基础资料类型的参数值
     * 
     * <p>
     * 注意：基础资料参数在数据库中存储的是ID值，读取时直接使用对象值返回
     * 
     * @param paramKey 参数键
     * @return 基础资料ID，可能为null
     */
    public Long getBaseDataParam(String paramKey) {
        AppParam apm = buildAppParam();
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(apm, paramKey);
        LOGGER.info("getBaseDataParam, paramKey:{}, value:{}", paramKey, value);
        // Fallback example: if "defaultOrg" has no value, "defaultOrg_id" is read; as below, a
        // stored 0 comes back as null.
        if (value == null) {
            // 兼容处理：若直接 key 未读到值，则尝试读取约定后缀 "_id"
            String idParamKey = paramKey + "_id";
            Object idValue = SystemParamServiceHelper.loadAppParameterFromCache(apm, idParamKey);
            LOGGER.info("getBaseDataParam, idParamKey:{}, idValue:{}", idParamKey, idValue);
            long id = idValue == null ? 0L : ObjectUtils.getLongValOfObject(idValue);
            return id == 0 ? null : id;

        }

        // 直接使用对象值作为基础资料ID返回
        // 如果值为Map类型，尝试获取id字段
        if (value instanceof Map) {
            Object idObj = ((Map<?, ?>)value).get("id");
            if (idObj == null) {
                return null;
            }

            long id = ObjectUtils.getLongValOfObject(idObj);
            return id == 0 ? null : id;
        }

        // Any other value is converted with ObjectUtils.getLongValOfObject, and 0 maps to null.
        long id = ObjectUtils.getLongValOfObject(value);
        return id == 0 ? null : id;
    }

    /**
     * 保存应用参数值
     * 
     * @param paramKey 参数键
     * @param value 要保存的值，可以是String、Number、Map等类型
     *            注意：基础资料参数在数据库中存储的是ID值，直接保存ID即可
     */
    public void saveParam(String paramKey, Object value) {
        AppParam apm = buildAppParam();

        Map<String, Object> params = new HashMap<>(2);
        // 若为约定的后缀 "_id" 的基础资料参数，统一以 Long 类型落库
        if (paramKey != null && paramKey.endsWith("_id") && value != null && !(value instanceof Long)) {
            params.put(paramKey, ObjectUtils.getLongValOfObject(value));
        } else {
            params.put(paramKey, value);
        }
        // The result is only logged, never returned or checked, so a failed save shows up only in
        // the log.
        ParamOperationResult result = SystemParamServiceHelper.saveAppParameter(apm, params);
        LOGGER.info("saveParam, paramKey:{}, value:{}, orgId:{}, result:{}", paramKey, value, apm.getOrgId(), result);
    }

}
