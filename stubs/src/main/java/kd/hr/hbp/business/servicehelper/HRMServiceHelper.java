/*
 * Stand-in for the HR platform's remote service call; the hrmp cloud is the default.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class HRMServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
        Object[] args) {
        return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, args);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return invokeBizService("hrmp", appId, serviceName, methodName, args);
    }
}
