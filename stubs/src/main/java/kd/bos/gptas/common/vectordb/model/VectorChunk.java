/*
 * Stand-in for the host AI platform's stored chunk: a chunk with its vector.
 */
package kd.bos.gptas.common.vectordb.model;

import java.util.List;

import kd.bos.gptas.api.vector.Chunk;

public class VectorChunk extends Chunk {
    private List<Float> vector;

    public static VectorChunk asVector(Chunk chunk, List<Float> vector) {
        VectorChunk vectorChunk = new VectorChunk();
        vectorChunk.setId(chunk.getId());
        vectorChunk.setEntityId(chunk.getEntityId());
        vectorChunk.setKnowledgeId(chunk.getKnowledgeId());
        vectorChunk.setKnowledgeName(chunk.getKnowledgeName());
        vectorChunk.setContent(chunk.getContent());
        vectorChunk.setGroupId(chunk.getGroupId());
        vectorChunk.vector = vector;
        return vectorChunk;
    }

    public List<Float> getVector() {
        return vector;
    }
}
