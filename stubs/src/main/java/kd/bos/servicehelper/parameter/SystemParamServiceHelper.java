/*
 * Stand-in for the host's parameter service: the parameters of each app scope kept in
 * host.HostDatabase; saving null clears the key.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import host.HostDatabase;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.ParamOperationResult;

public class SystemParamServiceHelper {

    public static Object loadAppParameterFromCache(AppParam appParam, String paramKey) {
        return HostDatabase.PARAMS.getOrDefault(appParam.toString(), new HashMap<>()).get(paramKey);
    }

    public static ParamOperationResult saveAppParameter(AppParam appParam, Map<String, Object> params) {
        Map<String, Object> stored = HostDatabase.PARAMS.computeIfAbsent(appParam.toString(), scope -> new HashMap<>());
        params.forEach((key, value) -> {
            if (value == null) {
                stored.remove(key);
            } else {
                stored.put(key, value);
            }
        });
        return new ParamOperationResult(true, "saved " + params.keySet() + " of " + appParam);
    }
}
