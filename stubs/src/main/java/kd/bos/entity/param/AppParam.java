/*
 * Stand-in for the host's app parameter scope: app, view type and org.
 */
package kd.bos.entity.param;

public class AppParam {
    private final String appId;
    private final String viewType;
    private final long orgId;
    private final long actBookId;

    public AppParam(String appId, String viewType, long orgId, long actBookId) {
        this.appId = appId;
        this.viewType = viewType;
        this.orgId = orgId;
        this.actBookId = actBookId;
    }

    public long getOrgId() {
        return orgId;
    }

    @Override
    public String toString() {
        return appId + "/" + viewType + "/" + orgId + "/" + actBookId;
    }
}
