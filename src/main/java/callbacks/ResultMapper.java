/*
 * A stateless Function shared as a single instance. apply casts its argument to TaskResult, so any
 * other type throws ClassCastException, and returns whatever TaskHandler.access$2200 gives back.
 */
package callbacks;

import listeners.Function;

import results.TaskResult;

final class ResultMapper implements Function {
    private static final ResultMapper INSTANCE = new ResultMapper();

    private ResultMapper() {}

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object result) {
        return TaskHandler.access$2200((TaskResult) result);
    }
}
