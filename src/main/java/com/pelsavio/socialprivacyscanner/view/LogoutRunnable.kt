/*
 * Runs the post-logout step: clears Facebook pattern data, then, unless the fragment was
 * cancelled, dismisses its dialog and, if still logged in, goes back to login and clears the
 * Facebook cache.
 */
package com.pelsavio.socialprivacyscanner.view

import app.log.Logger2
import com.pelsavio.socialprivacyscanner.core.controller.FacebookPatternController
import com.pelsavio.socialprivacyscanner.manager.FragmentCacheHelper
import com.pelsavio.socialprivacyscanner.util.SocialPrivacyKV

class LogoutRunnable(private val fbPatternController : FacebookPatternController?,
  private val fragment : PrivacyResultFragment) : Runnable {

  override fun run() {
      // Data is cleared even when the fragment was cancelled, since this runs before the mCancel
      // check.
      fbPatternController?.clearData()
      Logger2.info("force close logout progress dialog")

      Logger2.debug("mCancel = " + fragment.mCancel)
      if (fragment.mCancel) {
          return
      }

      fragment.dismissUpdatedDialog()
      if (!SocialPrivacyKV.isFacebookLogin()) {
          return
      }

      // Any exception from navigation or cache clearing is swallowed; if backToLogin throws, the
      // cache clear is skipped.
      try {
          FragmentCacheHelper.backToLogin(fragment.getFragmentManager(), 0, 0)
          fragment.presenter.clearFacebookCacheAfterLogout(fragment.mActivity)
      } catch (e : Exception) {
          return
      }
  }
}
