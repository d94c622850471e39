/*
 * Gives view models a coroutine scope bound to their lifecycle. The scope combines the main
 * dispatcher with one parent job, so coroutines launched through getScope run on the main thread
 * and stop when onCleared runs.
 */
package com.obbedex.app.common.base;

import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public class BaseViewModel extends ViewModel {
    private final CompletableJob job;
    private final CoroutineScope scope;

    public BaseViewModel() {
        // A plain Job with no parent: if one child coroutine fails with an exception, this job is
        // cancelled, and so is every other coroutine in the scope.
        CompletableJob newJob = JobKt.Job(null);
        this.job = newJob;
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(newJob));
    }

    public final CoroutineScope getScope() {
        return this.scope;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancelling the job also cancels every coroutine started in the scope
        this.job.cancel(null);
    }
}
