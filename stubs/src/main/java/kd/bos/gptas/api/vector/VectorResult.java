/*
 * Stand-in for the host AI platform's search hit: the chunk, its rank from 1 and its score.
 */
package kd.bos.gptas.api.vector;

public class VectorResult {
    private final Chunk chunk;
    private final int rank;
    private final double score;

    public VectorResult(Chunk chunk, int rank, double score) {
        this.chunk = chunk;
        this.rank = rank;
        this.score = score;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public int getRank() {
        return rank;
    }

    public double getScore() {
        return score;
    }
}
