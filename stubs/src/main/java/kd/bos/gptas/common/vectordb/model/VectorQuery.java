/*
 * Stand-in for the host AI platform's vector search request: a plain bean.
 */
package kd.bos.gptas.common.vectordb.model;

import java.util.List;

public class VectorQuery {
    private List<String> repositoryIds;
    private List<Float> queryVector;
    private String queryText;
    private int topK;

    public List<String> getRepositoryIds() {
        return repositoryIds;
    }

    public void setRepositoryIds(List<String> repositoryIds) {
        this.repositoryIds = repositoryIds;
    }

    public List<Float> getQueryVector() {
        return queryVector;
    }

    public void setQueryVector(List<Float> queryVector) {
        this.queryVector = queryVector;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public int getTopK() {
        return topK;
    }

    public void setTopK(int topK) {
        this.topK = topK;
    }
}
