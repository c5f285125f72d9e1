/*
 * Stand-in for the host's result of a parameter save.
 */
package kd.bos.entity.param;

public class ParamOperationResult {
    private final boolean success;
    private final String message;

    public ParamOperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    @Override
    public String toString() {
        return "success:" + success + ", " + message;
    }
}
