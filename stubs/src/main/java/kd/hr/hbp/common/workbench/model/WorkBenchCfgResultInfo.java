/*
 * Stand-in for the report app's result of a workbench config request: the config on success, an
 * error code and message on failure.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchCfgResultInfo {
    private final boolean success;
    private final String errorCode;
    private final String message;
    private final WorkBenchConfigInfo data;

    public WorkBenchCfgResultInfo(boolean success, String errorCode, String message, WorkBenchConfigInfo data) {
        this.success = success;
        this.errorCode = errorCode;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public WorkBenchConfigInfo getData() {
        return data;
    }
}
