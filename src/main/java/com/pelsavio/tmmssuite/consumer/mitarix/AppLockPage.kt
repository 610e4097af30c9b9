package com.pelsavio.tmmssuite.consumer.mitarix

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.pelsavio.tmmssuite.consumer.mitarix.ui.MitaRixColoredCircle
import com.pelsavio.tmmssuite.consumer.mitarix.ui.MitaRixPromoteBanner

/** The views of the Things-to-fix screen (R.layout.activity_things_to_fix), looked up once. */
class AppLockPage(
    val root: RelativeLayout,
    val appBar: AppBarLayout,
    val badgeText: TextView,
    val animationView: LottieAnimationView,
    val expiredContainer: LinearLayout,
    val expiredIcon: ImageView,
    val headerLayout: RelativeLayout,
    val subtitleView: AppCompatTextView,
    val pager: ViewPager,
    val circle: MitaRixColoredCircle,
    val contentContainer: FrameLayout,
    val secondPager: ViewPager,
    val tabLayout: TabLayout,
    val secondTabLayout: TabLayout,
    val button: Button,
    val statusText: AppCompatTextView,
    val promoteBanner: MitaRixPromoteBanner,
    val headerContainer: FrameLayout,
    val topLayout: RelativeLayout,
    val bannerImage: ImageView
)
