package binding

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/** The views of the premium features purchase page, looked up once when the page is created. */
class PremiumFeaturePurchaseBinding {
    lateinit var closeBtn: ImageButton
    lateinit var headerImage: ImageView
    lateinit var btnTrial: AppCompatTextView
    lateinit var txtTips2: AppCompatTextView
    lateinit var rltAgreement: RelativeLayout
    lateinit var rltPrice: RelativeLayout
    lateinit var scrollView: ScrollView
    lateinit var optOutTrialIntro: TextView
    lateinit var txtPriceYearlyFormat: TextView
    lateinit var ctlTrialVer: TextView
    lateinit var txtPhone: TextView
    lateinit var txtPriceMonthly: TextView
    lateinit var txtPriceYearlySubTips: TextView
    lateinit var txtPriceYearly: TextView
    lateinit var badgeImage: ImageView
    /** The plan rows and the price summary that TaskDispatcher kind 19 fills once the plans load. */
    lateinit var yearlyLayout: RelativeLayout
    lateinit var monthlyLayout: RelativeLayout
    lateinit var priceText: TextView
}
