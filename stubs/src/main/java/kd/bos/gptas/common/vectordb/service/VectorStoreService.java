/*
 * Stand-in for the host AI platform's vector store, over the in-memory collections of
 * host.HostDatabase: a chunk goes to the collection named by its entity id, under its id. A chunk
 * without a vector, or of another dimension than its collection's, is refused. Search ranks the
 * chunks of the asked collections by cosine similarity.
 */
package kd.bos.gptas.common.vectordb.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.HostDatabase;
import kd.bos.exception.KDException;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.gptas.common.vectordb.model.VectorQuery;
import kd.bos.util.Pair;

public class VectorStoreService {

    public void store(VectorChunk chunk) {
        Map<Object, VectorChunk> collection = HostDatabase.VECTORS.computeIfAbsent(chunk.getEntityId(),
            name -> new LinkedHashMap<>());
        int dimension = collection.isEmpty() ? -1 : collection.values().iterator().next().getVector().size();
        if (chunk.getVector() == null || chunk.getVector().isEmpty()
            || dimension >= 0 && chunk.getVector().size() != dimension) {
            throw new KDException("vector dimension mismatch in " + chunk.getEntityId() + ", chunk " + chunk.getId());
        }
        collection.put(chunk.getId(), chunk);
    }

    /** The stored chunks, and those refused. */
    public Pair<List<VectorChunk>, List<VectorChunk>> doBatchStore(List<VectorChunk> chunks) {
        List<VectorChunk> stored = new ArrayList<>();
        List<VectorChunk> failed = new ArrayList<>();
        for (VectorChunk chunk : chunks) {
            try {
                store(chunk);
                stored.add(chunk);
            } catch (KDException ex) {
                failed.add(chunk);
            }
        }
        return new Pair<>(stored, failed);
    }

    public void delete(String collectionName, List<?> ids) {
        Map<Object, VectorChunk> collection = HostDatabase.VECTORS.get(collectionName);
        if (collection != null) {
            ids.forEach(collection::remove);
        }
    }

    public void deleteAll(String collectionName) {
        HostDatabase.VECTORS.remove(collectionName);
    }

    public List<VectorResult> search(VectorQuery query) {
        List<VectorChunk> chunks = new ArrayList<>();
        for (String name : query.getRepositoryIds()) {
            Map<Object, VectorChunk> collection = HostDatabase.VECTORS.get(name);
            if (collection == null) {
                throw new KDException("CollectionNotExists: " + name);
            }
            chunks.addAll(collection.values());
        }
        Map<VectorChunk, Double> scores = new LinkedHashMap<>();
        chunks.forEach(chunk -> scores.put(chunk, cosine(query.getQueryVector(), chunk.getVector())));
        chunks.sort(Comparator.comparing(scores::get).reversed());
        List<VectorResult> results = new ArrayList<>();
        for (int i = 0; i < chunks.size() && i < query.getTopK(); i++) {
            results.add(new VectorResult(chunks.get(i), i + 1, scores.get(chunks.get(i))));
        }
        return results;
    }

    private static double cosine(List<Float> left, List<Float> right) {
        double dot = 0;
        double leftNorm = 0;
        double rightNorm = 0;
        for (int i = 0; i < Math.min(left.size(), right.size()); i++) {
            dot += left.get(i) * right.get(i);
            leftNorm += left.get(i) * left.get(i);
            rightNorm += right.get(i) * right.get(i);
        }
        return leftNorm == 0 || rightNorm == 0 ? 0 : dot / Math.sqrt(leftNorm * rightNorm);
    }
}
