/*
 * Stand-in for the host AI platform's embedding factory.
 */
package kd.bos.gptas.common.embedding;

import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.common.embedding.service.EmbeddingService;

public class EmbeddingFactory {

    public static EmbeddingService create(DynamicEmbeddingModel model) {
        return new EmbeddingService(model);
    }
}
