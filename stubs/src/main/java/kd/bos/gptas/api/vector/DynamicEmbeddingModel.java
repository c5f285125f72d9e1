/*
 * Stand-in for the host AI platform's embedding model reference: the aicc_service id.
 */
package kd.bos.gptas.api.vector;

public class DynamicEmbeddingModel {
    private final Long serviceId;

    public DynamicEmbeddingModel(Long serviceId) {
        this.serviceId = serviceId;
    }

    public Long getServiceId() {
        return serviceId;
    }
}
