/*
 * Stand-in for the host AI platform's vector store factory: every model shares the one in-memory
 * store of the run.
 */
package kd.bos.gptas.common.vectordb;

import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.common.vectordb.service.VectorStoreService;

public class VectorStoreFactory {

    public static VectorStoreService create(DynamicEmbeddingModel model) {
        return new VectorStoreService();
    }
}
