/*
 * A pipeline step: takes response handler, detail and config, returns int.
 */
package app.pipeline;

import reputation.GzipResponseHandler;
import reputation.ReputationDetail;

public interface StepHandler {
    int handle(GzipResponseHandler responseHandler, ReputationDetail reputationDetail, CheckConfig checkConfig);
}
