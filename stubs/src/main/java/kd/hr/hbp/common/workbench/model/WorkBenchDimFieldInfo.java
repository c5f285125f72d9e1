/*
 * Stand-in for the report app's dimension of a workbench config: a plain bean.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchDimFieldInfo {
    private String dimKey;
    private LocaleString dimName;

    public String getDimKey() {
        return dimKey;
    }

    public void setDimKey(String dimKey) {
        this.dimKey = dimKey;
    }

    public LocaleString getDimName() {
        return dimName;
    }

    public void setDimName(LocaleString dimName) {
        this.dimName = dimName;
    }
}
