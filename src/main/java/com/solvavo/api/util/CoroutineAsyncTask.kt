/*
 * Runs onPreExecute, then doInBackground on the IO dispatcher, then onPostExecute back on Main,
 * all inside one coroutine launched on a fresh Main-dispatcher scope. The launched job is kept so
 * that cancel and isCancelled can act on it. After cancellation, withContext resumes with a
 * CancellationException, so onPostExecute is skipped.
 */
package com.solvavo.api.util

import com.solvavo.android.KonyApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CoroutineAsyncTask<Params, Progress, Result> {

    private val TAG = "CoroutineAsyncTask"
    private lateinit var job: Job

    protected open fun onPreExecute() {}
    protected abstract fun doInBackground(vararg params: Params): Result
    protected open fun onPostExecute(result: Result) {}
    protected open fun onCancelled() {}

    /**
     * Each call replaces job, so cancel and isCancelled only see the latest launch.
     */
    fun execute(vararg params: Params) {
        job = CoroutineScope(Dispatchers.Main).launch {
            onPreExecute()

            val result = withContext(Dispatchers.IO) {
                doInBackground(*params)
            }

            onPostExecute(result)
        }
    }

    /**
     * onCancelled runs on the caller's thread right after job.cancel, even if the work had already
     * finished.
     */
    fun cancel() {
        try {
            if (::job.isInitialized) {
                job.cancel()
                onCancelled()
            } else {
                KonyApplication.getLogger().log(2, TAG, "lateinit property job has not been initialized")
            }
        } catch (e: CancellationException) {
            KonyApplication.getLogger().log(2, TAG, e.message)
        } catch (e: IllegalStateException) {
            KonyApplication.getLogger().log(2, TAG, e.message)
        }
    }

    /**
     * Returns true once the job has been cancelled, and also before execute has ever run.
     */
    fun isCancelled(): Boolean {
        return if (::job.isInitialized) {
            job.isCancelled
        } else {
            KonyApplication.getLogger().log(2, TAG, "lateinit property job has not been initialized")
            true
        }
    }
}
