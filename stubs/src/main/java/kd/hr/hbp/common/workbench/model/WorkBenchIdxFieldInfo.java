/*
 * Stand-in for the report app's index of a workbench config: a plain bean.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchIdxFieldInfo {
    private String indexKey;
    private LocaleString indexName;

    public String getIndexKey() {
        return indexKey;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }

    public LocaleString getIndexName() {
        return indexName;
    }

    public void setIndexName(LocaleString indexName) {
        this.indexName = indexName;
    }
}
