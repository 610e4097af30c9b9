/*
 * Decides whether a URL is blocked, either by matching its category against parental category
 * lists and comparing its reputation score with a level threshold, or by recognising fixed demo
 * URLs. Type 0 runs the parental check first and then the reputation check only if nothing blocked
 * it, honouring the exception flags already set in the ReputationDetail. Any other type reads
 * info.callback and, for either demo URL, writes fixed values into the result.
 */
package app.urlcheck

import app.dispatch2.TypeIdLists
import app.log.Logger2
import app.pipeline.CheckConfig
import app.pipeline.StepHandler
import category.CategorySelection
import android.text.TextUtils
import reputation.GzipResponseHandler
import reputation.ReputationDetail

class ParentalWebChecker(
    val type: Int
) : StepHandler {

    override fun handle(info: GzipResponseHandler, result: ReputationDetail, config: CheckConfig): Int {
        when (type) {
            0 -> {
                var isBlocked = false

                if (CategorySelection.isParentalEnabled() && !result.pcException) {
                    val parentalType = CategorySelection.getParentalType()
                    val selectedCategory = result.category

                    // Only these four parental types have id lists here, and any other type skips
                    // the category check.
                    if (parentalType == 0
                        || parentalType == 1
                        || parentalType == 2
                        || parentalType == 9
                    ) {
                        val categoryIds = TypeIdLists.getTypeIds(parentalType)
                        // Splits the category value into its four bytes, most significant first.
                        val categoryBytes = IntArray(4) { i ->
                            selectedCategory shl (i * 8) shr 24
                        }

                        Logger2.logInfo(
                            "In checkParentControl, nType = " + selectedCategory +
                                ", type=" + categoryBytes[0] + ", " + categoryBytes[1] + ", " + categoryBytes[2] + ", " + categoryBytes[3]
                        )

                        // The URL is blocked with type 1 if any id equals any of the four bytes,
                        // and both loops stop at the first match.
                        for (i in categoryIds.indices) {
                            for (j in 0..3) {
                                if (categoryIds[i] == categoryBytes[j]) {
                                    result.blockedType = 1
                                    isBlocked = true
                                    break
                                }
                            }

                            if (isBlocked) {
                                break
                            }
                        }
                    }
                }

                // The reputation check runs only when the category check did not block and no
                // reputation exception was set.
                if (!isBlocked && CategorySelection.isWebReputationEnabled() && !result.wrsException) {
                    val wrsLevel = CategorySelection.getWrsLevel()
                    val score = result.score

                    // With config.exemptCode71 set, a score of exactly 71 is never compared, and
                    // levels outside 0 to 2 skip the check, which also keeps the LEVELS index in
                    // range.
                    if ((wrsLevel == 0 || wrsLevel == 1 || wrsLevel == 2)
                        && (!config.exemptCode71 || 71 != score)
                    ) {
                        Logger2.logWarning(
                            "In checkWebReputation, nScore = " + score +
                                " WtpBlockConfig.WRS_LEVEL_SCORES[nWRSLevel] = " + TypeIdLists.LEVELS[wrsLevel]
                        )

                        // A score at or below the level's threshold blocks with type 0, so a lower
                        // score is treated as worse.
                        if (score <= TypeIdLists.LEVELS[wrsLevel]) {
                            result.blockedType = 0
                            isBlocked = true
                        }
                    }
                }

                // 1 means blocked and 2 means not blocked.
                return if (isBlocked) 1 else 2
            }

            else -> {
                val url = info.callback as String?
                if (!CategorySelection.isWebReputationEnabled() || TextUtils.isEmpty(url)) {
                    return 3
                }

                // The match is a case-sensitive substring test, so the demo paths may appear
                // anywhere in the URL.
                if (!url!!.contains("vendor.example/app-c/FeatureDemo", false) &&
                    !url.contains("qa-lab.example/web_demo", false)
                ) {
                    return 3
                }

                Logger2.logInfo("feature demo test url:$url")
                // These fixed values make a demo URL look like a real reputation hit blocked with
                // type 0.
                result.blockedType = 0
                result.risk = 1
                result.score = 49
                result.category = 49
                result.wildcardLevel = -1
                return 1
            }
        }
    }
}
