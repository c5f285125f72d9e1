/*
 * Stand-in for the report app's filter of a workbench config: a plain bean.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchFilterInfo {
    private String filterKey;
    private LocaleString filterName;
    private boolean filterMustSelect;

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public LocaleString getFilterName() {
        return filterName;
    }

    public void setFilterName(LocaleString filterName) {
        this.filterName = filterName;
    }

    public boolean isFilterMustSelect() {
        return filterMustSelect;
    }

    public void setFilterMustSelect(boolean filterMustSelect) {
        this.filterMustSelect = filterMustSelect;
    }
}
