package app.teltebex.ui;

import com.pelsavio.tmmspersonal.R;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.log.Logger2;
import app.evrivo.ui.EvriVoAppListFragment;
import app.evrivo.ui.EvriVoStatusFragment;
import app.evrivo.ui.WifiStatusFragment;
import app.lock.ui.AppLockFragment;
import app.lock.ui.WebsiteFilterFragment;

import com.pelsavio.billingsecurity.ui.EvriVoResultActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.io.Serializable;

/**
 * Pager adapter shared by the content shield, EvriVo result and parental controls screens.
 */
public final class PageAdapter extends FragmentPagerAdapter {

    /**
     * pageType selects the page set: 0 gives two content shield pages, 1 gives three EvriVo
     * pages, and any other value gives two parental controls pages. Each branch casts activity to
     * the activity class for its type, so the two must match.
     */
    public final TrackedActivity activity;
    public final Object pageTitle;
    /**
     * This holds a String (the second title) when built by the text constructor, or an int array
     * of three drawables when built by the EvriVo constructor. The title methods read it only as
     * a String, and they are never reached when pageType is 1.
     */
    public final Serializable pageTitlesOrIcons;
    public final int pageType; // 0 = ContentShield, 1 = EvriVo, otherwise ParentalControls
    
    /**
     * Constructor for pages with text titles
     */
    public PageAdapter(TrackedActivity activity, FragmentManager fm, String shieldTitle, String listTitle, int type) {
        super(fm);
        this.pageType = type;
        this.activity = activity;
        this.pageTitle = shieldTitle;
        this.pageTitlesOrIcons = listTitle;
    }
    
    /**
     * Constructor for EvriVo pages
     */
    public PageAdapter(EvriVoResultActivity activity, FragmentManager fm, EvriVoResultActivity shieldTitle) {
        super(fm);
        this.pageType = 1; // EvriVo type
        this.activity = activity;
        // There is one icon for each of the three pages that getCount reports for EvriVo.
        this.pageTitlesOrIcons = new int[]{R.drawable.ps, R.drawable.pszig, R.drawable.pts};
        this.pageTitle = shieldTitle;
    }

    @Override
    public int getCount() {
        switch (pageType) {
            case 0: // ContentShield
                return 2;
            case 1: // EvriVo
                return 3;
            default:
                return 2;
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (pageType) {
            case 0: // ContentShield
                return getContentShieldItem(position);
            case 1: // EvriVo
                return getEvriVoItem(position);
            default: // ParentalControls
                return getParentalControlsItem(position);
        }
    }
    
    private Fragment getContentShieldItem(int position) {
        Logger2.debug(ContentShieldActivity.LOG_TAG, "MyPageAdapter, getItem: " + position);
        Fragment current = null;
        ContentShieldActivity shieldActivity = (ContentShieldActivity) activity;
        // The first page reuses the activity's pageState instance instead of creating a new
        // fragment.
        switch (position % 2) {
            case 0:
                current = shieldActivity.pageState;
                break;
            case 1:
                current = new ShieldListFragment();
                break;
            default:
                break;
        }
        // This records the page in the activity map. instantiateItem overwrites the same key with
        // the fragment it actually returns.
        shieldActivity.callbacks.put(position, current);
        return current;
    }
    
    private Fragment getEvriVoItem(int position) {
        Logger2.debug(EvriVoResultActivity.TAG, "MyPageAdapter, getItem: " + position);
        Fragment current = null;
        // The three pages are 0 Wi-Fi status, 1 EvriVo status and 2 app list.
        switch (position % 3) {
            case 0:
                current = new WifiStatusFragment();
                break;
            case 1:
                current = new EvriVoStatusFragment();
                break;
            case 2:
                current = new EvriVoAppListFragment();
                break;
            default:
                break;
        }
        ((EvriVoResultActivity) activity).tabViews.put(position, current);
        return current;
    }
    
    private Fragment getParentalControlsItem(int position) {
        Fragment current = null;
        // Only positions 0 and 1 produce a page. Any other position returns null, and nothing is
        // cached.
        if (position == 0) {
            current = new AppLockFragment();
        } else if (position == 1) {
            current = new WebsiteFilterFragment();
        }
        if (current != null)
            ((ParentalControlsActivity) activity).cachedPages.put(position, current);
        return current;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (pageType) {
            case 0: // ContentShield
                return getContentShieldPageTitle(position);
            case 1: // EvriVo
                return null; // EvriVo uses icons, not titles
            default: // ParentalControls
                return getParentalControlsPageTitle(position);
        }
    }
    
    /**
     * Even positions use pageTitle and odd positions use the second title. The "Error" branch is
     * reached only for a negative position, where % 2 gives -1.
     */
    private CharSequence getContentShieldPageTitle(int position) {
        switch (position % 2) {
            case 0:
                return (String) pageTitle;
            case 1:
                return (String) pageTitlesOrIcons;
            default:
                return "Error";
        }
    }
    
    private CharSequence getParentalControlsPageTitle(int position) {
        switch (position % 2) {
            case 0:
                return (String) pageTitle;
            case 1:
                return (String) pageTitlesOrIcons;
            default:
                return "Error";
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        switch (pageType) {
            case 0: // ContentShield
                Logger2.debug(ContentShieldActivity.LOG_TAG, "MyPageAdapter, instantiateItem: " + position);
                // The fragment returned by the superclass is recorded so the map holds the
                // instance this call hands back, whether or not getItem ran.
                Fragment fragm0 = (Fragment) super.instantiateItem(container, position);
                ((ContentShieldActivity) activity).callbacks.put(position, fragm0);
                return fragm0;
            case 1: // EvriVo
                Logger2.debug(EvriVoResultActivity.TAG, "MyPageAdapter, instantiateItem: " + position);
                Fragment fragm1 = (Fragment) super.instantiateItem(container, position);
                ((EvriVoResultActivity) activity).tabViews.put(position, fragm1);
                return fragm1;
            default: // ParentalControls
                // Parental controls pages are cached only in getItem, not here.
                return super.instantiateItem(container, position);
        }
    }
}
