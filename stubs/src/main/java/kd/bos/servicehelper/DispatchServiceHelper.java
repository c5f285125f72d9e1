/*
 * Stand-in for the host's remote app service call: each cloud/app/service name stands for a
 * stand-in service of package host, whose method of that name and argument count is called.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import host.HrpiApp;
import host.HrptmcApp;
import host.WtpApp;
import host.WtssApp;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        HrpiApp hrpi = new HrpiApp();
        SERVICES.put("hrmp/hrpi/IHRPIPersonService", hrpi);
        SERVICES.put("hrmp/hrpi/IHRPIEmployeeService", hrpi);
        SERVICES.put("wtc/wtp/IPerAttPeriodService", new WtpApp());
        SERVICES.put("wtc/wtss/IPersonHomePCStats", new WtssApp());
        SERVICES.put("hrmp/hrptmc/IHRPTMCWorkBenchService", new HrptmcApp());
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
        Object[] args) {
        String name = cloudId + "/" + appId + "/" + serviceName;
        Object service = SERVICES.get(name);
        if (service == null) {
            throw new KDException("no such service: " + name);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException ex) {
                    throw new KDException(name + "." + methodName + " failed", ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new KDException(name + "." + methodName + " failed", ex);
                }
            }
        }
        throw new KDException("no such method: " + name + "." + methodName);
    }
}
