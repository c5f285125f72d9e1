/*
 * Stand-in for the host AI platform's embedding endpoint of one aicc_service row: the vector
 * counts the text's characters and character pairs hashed into DIMENSION slots, normalised to
 * length 1, so texts sharing words score higher. A missing row fails with model_not_found, a row
 * marked down ("down": "1", a failing endpoint) with 503.
 */
package kd.bos.gptas.common.embedding.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;
import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.common.embedding.model.EmbeddingVector;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class EmbeddingService {
    private static final int DIMENSION = 512;

    private final DynamicEmbeddingModel model;

    public EmbeddingService(DynamicEmbeddingModel model) {
        this.model = model;
    }

    public EmbeddingVector embed(String text) {
        DynamicObject service = QueryServiceHelper.queryOne("aicc_service", "id,down",
            new QFilter[] {new QFilter("id", "=", model.getServiceId())});
        if (service == null) {
            throw new KDException("model_not_found: aicc_service " + model.getServiceId());
        }
        if ("1".equals(service.getString("down"))) {
            throw new KDException("503 Service Unavailable: aicc_service " + model.getServiceId());
        }
        float[] counts = new float[DIMENSION];
        for (int i = 0; i < text.length(); i++) {
            counts[Math.floorMod(text.substring(i, i + 1).hashCode(), DIMENSION)]++;
            if (i + 1 < text.length()) {
                counts[Math.floorMod(text.substring(i, i + 2).hashCode(), DIMENSION)]++;
            }
        }
        double norm = 0;
        for (float count : counts) {
            norm += count * count;
        }
        List<Float> vector = new ArrayList<>(DIMENSION);
        for (float count : counts) {
            vector.add(norm == 0 ? 0f : (float)(count / Math.sqrt(norm)));
        }
        return new EmbeddingVector(vector);
    }
}
