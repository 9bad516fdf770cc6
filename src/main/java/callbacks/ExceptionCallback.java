/*
 * Adapts the exception listener to one request: it holds a RequestTask and a CompletionSource and,
 * when onException fires, passes all three to TaskHandler.access$2100. Instances come only from
 * create, because the constructor is private.
 */
package callbacks;

import completion.CompletionSource;

import listeners.ExceptionListener;

import tasks.RequestTask;

final class ExceptionCallback implements ExceptionListener {
    private final RequestTask source;
    private final CompletionSource target;

    private ExceptionCallback(RequestTask task, CompletionSource taskCompletionSource) {
        this.source = task;
        this.target = taskCompletionSource;
    }

    public static ExceptionListener create(RequestTask task, CompletionSource taskCompletionSource) {
        return new ExceptionCallback(task, taskCompletionSource);
    }

    @Override
    public void onException(Exception exception) {
        TaskHandler.access$2100(source, target, exception);
    }
}
