/*
 * Stand-in for the report app's workbench config of one report: a plain bean.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchConfigInfo {
    private LocaleString name;
    private LocaleString description;
    private List<WorkBenchDimFieldInfo> dimensionList;
    private List<WorkBenchIdxFieldInfo> indexList;
    private List<WorkBenchFilterInfo> filter;
    private List<WorkBenchFieldInfo> fieldList;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public List<WorkBenchDimFieldInfo> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<WorkBenchDimFieldInfo> dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<WorkBenchIdxFieldInfo> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<WorkBenchIdxFieldInfo> indexList) {
        this.indexList = indexList;
    }

    public List<WorkBenchFilterInfo> getFilter() {
        return filter;
    }

    public void setFilter(List<WorkBenchFilterInfo> filter) {
        this.filter = filter;
    }

    public List<WorkBenchFieldInfo> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<WorkBenchFieldInfo> fieldList) {
        this.fieldList = fieldList;
    }
}
