/*
 * Maps a WelcomeIntroFeatureItem to its name and can be passed wherever a plain function is
 * expected.
 */
package app.onboarding

object BindingExtractor : (WelcomeIntroFeatureItem) -> String {
    override fun invoke(item: WelcomeIntroFeatureItem): String {
        return item.name
    }
}
