/*
 * Runs one HTTP job from start to end and turns every failure into a numeric error code. execute
 * calls beforeExecution and then internalExecute. internalExecute checks the stored retry count,
 * gets the request text from genRequestString, wraps it as a JSON body, builds the request for
 * httpMethod and sends it through HttpJobExecutor. Each reply goes to processResponseBody, and
 * that result goes to couldBreakLoop; this repeats up to breakMaxTry times. Exceptions are mapped
 * in execute to handleRecoverableError or handleUnRecoverableError, and the finally block runs
 * afterExecution and unLockJobWake.
 */
package com.pelsavio.tmmssuite.service

import alarm.AlarmScheduler
import android.text.TextUtils
import app.log.Logger2
import app.util3.TypefaceCompatUtil
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request as HttpRequest
import okhttp3.RequestBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

/**
 * Subclasses supply genRequestString, processResponseBody and couldBreakLoop. All constructor
 * arguments go to NetworkBaseJob unchanged.
 */
abstract class NetworkBodyJob(jobId: String?, jobUrl:String?, startAction : String?, wake: Boolean?, saveToDisk: Boolean?, isHttp: Boolean?, stopAction: String?) : NetworkBaseJob(jobId, jobUrl, startAction, wake, saveToDisk, isHttp, stopAction) {
    companion object {
        private val TAG = ServiceConfig.makeLogTag(
            NetworkBodyJob::class.java
        )
    }

    /**
     * Returns the text sent as a JSON body. A null result leaves requestBody as it was, which is
     * null unless something set it earlier.
     */
    @Throws(JSONException::class, ServiceErrorException::class)
    /*
     * Gen request string for the job.
     */
    abstract fun genRequestString(): String?

    /*
     * 1. Parse response body to object
     * 2. Detect if meet error or return success
     * 3. Call callback and return success
     */
    @Throws(JSONException::class, ResponseDecodingException::class, ServiceErrorException::class, IOException::class)
    abstract fun processResponseBody(response: String?): String?

    @JvmField
    protected var happenException = true

    /**
     * Wraps the request string with the application/json media type. Subclasses may override this
     * to send a different body.
     */
    open fun createPostBody(requestString: String): RequestBody {
        Logger2.w(TAG, "createPostBody")
        return RequestBody.create(
            TypefaceCompatUtil.parseMediaTypeOrNull("application/json"),
            requestString
        )
    }

    /**
     * Returns null when jobURL is null or cannot be parsed as an HTTP or HTTPS URL. A body is
     * attached only for POST, PUT or DELETE with a non-null requestBody. Any other method leaves
     * the builder's method untouched.
     */
    private fun buildRequest(method: HttpMethod): HttpRequest? {
        var httpUrl: HttpUrl? = null
        try {
            httpUrl = this.jobURL?.toHttpUrlOrNull()
        } catch (e: IllegalArgumentException) {
            // an invalid URL leaves httpUrl null
        }
        if (httpUrl == null)
            return null
        requestBuilder.url(httpUrl)

        if (requestBody != null) {
            when (method) {
                HttpMethod.POST -> requestBuilder.post(requestBody!!)
                HttpMethod.PUT -> requestBuilder.method("PUT", requestBody!!)
                HttpMethod.DELETE -> requestBuilder.method("DELETE", requestBody!!)
                else -> {
                }
            }
        }
        return requestBuilder.build()
    }

    /**
     * Call this before execute. buildRequest reads httpMethod, and the 403 remapping in execute
     * checks it.
     */
    open fun setHttpMethod(method : HttpMethod) {
        httpMethod = method
    }

    /**
     * Uses a 20-second timeout.
     */
    open fun execute(bDelayNextRequest: Boolean) {
        execute(20L, bDelayNextRequest)
    }

    /**
     * Uses a 20-second timeout, but skips execute's handling, so every exception propagates to the
     * caller.
     */
    @Throws(ServiceErrorException::class, JSONException::class, ResponseDecodingException::class, IOException::class)
    open fun internalExecute() {
        internalExecute(20L)
    }

    /**
     * With bDelayNextRequest, markRequestExecuteTimes records the run under startJobIntentAction.
     * This happens after a success, after a socket or connect timeout, or after a
     * ServiceErrorException whose code is above 1099 or equal to 1008.
     */
    open fun execute(timeoutInSecond : Long, bDelayNextRequest: Boolean) {
        var ex: Exception? = null
        try {
            try {
                beforeExecution()
                internalExecute(timeoutInSecond)
                if (bDelayNextRequest) {
                    ServiceUtil.markRequestExecuteTimes(
                        serviceDelegate.applicationContext, startJobIntentAction
                    )
                }
            } catch (ex1: JSONException) {
                ex = ex1
                ex1.printStackTrace()
                Logger2.w(
                    TAG, "parameter encoding error for " +
                            jobID
                )
                // Parameter encoding errors are unrecoverable with code 1010, while response
                // decoding errors below are recoverable with 1009.
                handleUnRecoverableError(1010)
            } catch (ex1: ResponseDecodingException) {
                ex = ex1
                ex1.printStackTrace()
                Logger2.w(
                    TAG, "parameter decoding error for " +
                            jobID
                )
                handleRecoverableError(1009)
            } catch (ex1: UnknownHostException) {
                ex = ex1
                ex1.printStackTrace()
                handleRecoverableError(1001)
            } catch (ex1: SocketTimeoutException) {
                // UnknownHostException, SocketTimeoutException and ConnectTimeoutException are all
                // IOException subclasses. Their catches must stay above the IOException catch to
                // be reached.
                ex = ex1
                ex1.printStackTrace()
                if (bDelayNextRequest) {
                    ServiceUtil.markRequestExecuteTimes(
                        serviceDelegate.applicationContext, startJobIntentAction
                    )
                }
                handleRecoverableError(1009)
            } catch (ex1: ConnectTimeoutException) {
                ex = ex1
                ex1.printStackTrace()
                if (bDelayNextRequest) {
                    ServiceUtil.markRequestExecuteTimes(
                        serviceDelegate.applicationContext, startJobIntentAction
                    )
                }
                handleRecoverableError(1009)
            } catch (ex1: IOException) {
                ex = ex1
                ex1.printStackTrace()
                handleRecoverableError(1009)
            } catch (ex1: ServiceErrorException) {
                ex = ex1
                ex1.printStackTrace()
                // errno() is the code used from here on unless the 403 check replaces it. For
                // example, 95000507 is above 1099, so it records the execution time, while 1011
                // does not.
                var errorCode = ex1.errno()
                Logger2.w(
                    TAG,
                    "ServiceErrorException, errno: $errorCode"
                )

                // We use these error codes to delay the next request.
                if (errorCode > 1099 || errorCode == 1008) {
                    if (bDelayNextRequest) {
                        ServiceUtil.markRequestExecuteTimes(
                            serviceDelegate.applicationContext, startJobIntentAction
                        )
                    }
                }
                // set different error code for the PUT/DELETE and access token cases
                val code : Int = ex1.statusCode() ;
                // A 403 status becomes 95000505 only for DELETE or PUT jobs, or for the access
                // token start action. A 403 on any other POST job keeps its errno.
                if ( code == 403 ) {
                    if( httpMethod == HttpMethod.DELETE || httpMethod == HttpMethod.PUT ||
                        ( !TextUtils.isEmpty(startJobIntentAction) && startJobIntentAction.equals("com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest"))) {
                        errorCode = 95000505 ;
                    }
                }

                // The check uses the code after remapping, so a remapped 95000505 is recoverable
                // only if the set contains it.
                if (recoverableErrorSet.contains(errorCode)) {
                    handleRecoverableError(errorCode)
                } else {
                    // These four codes are only logged here before the shared unrecoverable
                    // handler.
                    if (errorCode == 95000507
                        || errorCode == 95000506
                        || errorCode == 95000505
                        || errorCode == 93000007
                    ) {
                        Logger2.e(
                            TAG,
                            "Meet error, delete authkey!"
                        )
                    } else if (errorCode == 95000606) {
                        Logger2.e(TAG, "Meet EOL error!")
                        serviceDelegate.prefHelper.setEOL(
                            true
                        )
                    } else if (errorCode == 95000518 || errorCode == 95000519) {
                        Logger2.e(TAG, "Meet EOS error!")
                        // End of support cancels the product update alarm before setting the EOS
                        // flag.
                        AlarmScheduler.cancelProductUpdateAlarm(serviceDelegate.applicationContext)
                        serviceDelegate.prefHelper.setEOS(
                            true
                        )
                    }

                    handleUnRecoverableError(errorCode)
                }
            } catch (ex1: Exception) {
                // Any other exception maps to unrecoverable 1008 without recording the execution
                // time, unlike a ServiceErrorException that carries 1008.
                ex = ex1
                Logger2.w(
                    TAG, "!!Unknown exception happen in job " + jobID +
                            " url " +
                            jobURL + " exception " + ex1.toString()
                )
                ex1.printStackTrace()
                handleUnRecoverableError(1008)
            }
        } finally {
            // afterExecution runs after success or any caught exception, and afterException gets
            // only the caught exception. unLockJobWake runs last.
            Logger2.i(TAG, "Job finally for $jobID")
            afterExecution()
            if (ex != null) {
                afterException(ex)
            }

            unLockJobWake()
        }
    }

    /*
     * Prepare request content, genRequestString and create the request object.
     */
    @Throws(ServiceErrorException::class, JSONException::class, ResponseDecodingException::class, IOException::class)
    open fun internalExecute(timeoutInSecond : Long) {
        Logger2.i(
            TAG, "Set request body for " +
                    jobID
        )
        // A maxRetry of 0 or less, such as the default -1, skips this gate. Otherwise the stored
        // count is compared before it is incremented: with maxRetry 5, a count of 5 passes and is
        // raised to 6, and a count of 6 throws 1011.
        if (maxRetry > 0) {
            val retryTimes = serviceDelegate.jobStore.getRetryTimes(jobID)
            Logger2.i(
                TAG, "Current retry times is $retryTimes for job $jobID"
            )
            if (retryTimes > maxRetry) {
                Logger2.e(TAG, "Exceed max retry time!")
                throw ServiceErrorException(1011)
            } else {
                serviceDelegate.jobStore.addRetryTimes(jobID)
            }
        }

        var httpRequest: HttpRequest? = null
        // Any exception while generating or building, including JSONException and
        // ServiceErrorException from genRequestString, is printed and not rethrown. In that case
        // httpRequest reaches HttpJobExecutor.execute as null.
        try {
            val reqbody = genRequestString()
            if( null != reqbody ) {
                requestBody = createPostBody(reqbody)
            }

            httpRequest = buildRequest(httpMethod)
        } catch (e : Exception) {
            e.printStackTrace()
        }

        // Run the request again while the job asks to recover, up to breakMaxTry times
        var i = 0
        var couldBreak = false
        // With breakMaxTry 2, the loop sends at most two requests (i = 1, 2). An exception from
        // the executor or from processResponseBody leaves the loop at once.
        while (++i <= breakMaxTry) {
            val responseBody =
                HttpJobExecutor.execute(timeoutInSecond, httpRequest, jobID)
            couldBreak = couldBreakLoop(processResponseBody(responseBody))

            if (couldBreak) {
                break
            }
            Logger2.e(
                TAG, "Already try to recover, continue run job " + jobID
            )
        }
        // When couldBreakLoop never returned true, the job fails with 95000507. execute treats
        // that code as recoverable only if recoverableErrorSet contains it.
        if (!couldBreak) {
            Logger2.e(
                TAG, "Current job exceeds max recover retry times " + breakMaxTry
            )
            throw ServiceErrorException(95000507)
        }
        // These lines are reached only on success; happenException starts as true.
        happenException = false
        NetworkJobManager.resetBackoffMs()
    }

    /**
     * Receives the return value of processResponseBody. True ends the send loop, and false sends
     * the same request again.
     */
    @Throws(ServiceErrorException::class)
    abstract fun couldBreakLoop(processResult: String?): Boolean

    /**
     * The default -1 turns off the retry-count check in internalExecute.
     */
    @JvmField
    protected var maxRetry = -1
    /**
     * Set from the output of genRequestString and read by buildRequest.
     */
    @JvmField
    protected var requestBody: RequestBody? = null
    @JvmField
    protected var breakMaxTry = 2

    @JvmField
    protected var httpMethod : HttpMethod = HttpMethod.POST

}
