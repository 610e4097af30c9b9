/*
 * Answers feature and product policy questions from one stored integer feature mask and a product
 * list, both read through a single shared VpnSqliteAdapter, and writes the mask back. Queries test
 * groups of bits: mask 3 (bits 1 and 2), mask 0xc (bits 4 and 8), or bit 8 with mask 3. Product
 * checks look for enabled products whose name contains "directpass". Writers read the current
 * mask, change bits, then update the stored record or insert one if none exists. getInstance must
 * run before any instance method, because it alone sets the static adapter.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class FeaturePolicyHelper {
    private static final String TAG = FeaturePolicyHelper.class.getSimpleName();
    /**
     * Shared by every instance; it is set on the first getInstance call and never replaced
     * afterwards.
     */
    private static VpnSqliteAdapter sqliteAdapter;
    private static FeaturePolicyHelper instance;
    /**
     * Overwritten with the latest ctx on every getInstance call, even after the singleton exists.
     */
    private static Context context;

    /**
     * The adapter and the singleton are created together, only while the adapter is still null;
     * later calls return the same instance and only refresh the static context.
     */
    public static FeaturePolicyHelper getInstance(Context ctx) {
        context = ctx;
        if(sqliteAdapter == null) {
            sqliteAdapter = VpnSqliteAdapter.getInstance(ctx);
            instance = new FeaturePolicyHelper();
        }
        return instance;
    }

    //检查yamato是否开启
    public boolean isAnyCloudProductsEnabled() {
        // Keeps bits 1 and 2 of the stored mask. A mask of 5 gives 5 & 3 = 1, so the result is
        // true; a mask of 12 gives 0, so it is false.
        int feat = sqliteAdapter.getCloudFeaures();
        int cloudFeatures = feat & 3;
        boolean isAnyCloudProductsEnabled = cloudFeatures > 0;
        Log.d(TAG, "convertFeature: " + cloudFeatures +  "isAnyCloudProductsEnabled:" + isAnyCloudProductsEnabled);
        return isAnyCloudProductsEnabled;
    }

    public boolean isUsedCloudFeatures() {
        int features = sqliteAdapter.getCloudFeaures();
        Log.d(TAG, "isUsedCloudFeature, features:" + features);
        // Any positive mask counts. Zero gives false, and so does a negative mask with the sign
        // bit set.
        return features > 0 ? true : false;
    }

    //检查是否为云端VPN模式
    public boolean isCloudVPNHost() {
        // Asks the adapter directly, unlike isCloudModeHost, which reads the VPN owner's record.
        return sqliteAdapter.isCloudVPNEnabled();
    }

    public boolean isAnyLocalProducstEnabled() {
        // Keeps bits 4 and 8 (0xc). A mask of 9 gives 9 & 12 = 8, so true; a mask of 3 gives 0, so
        // false.
        int localFeatures =  sqliteAdapter.getCloudFeaures() & 0xc;
        boolean isLocalFeaturesEnabled = localFeatures > 0;
        Log.d(TAG, "convertFeature: " + localFeatures + "isAnyCloudProductsEnabled:" + isLocalFeaturesEnabled);

        return isLocalFeaturesEnabled;
    }

    //get VPN模式的Host
    public boolean isCloudModeHost() {
        // Reads the cloud-mode flag of the product recorded as VPN owner. No owner, or any
        // exception from the lookup, leaves the result false.
        boolean isCloudVPNMode = false;
        try {
            VpnSqliteAdapter.ProductInfo info = sqliteAdapter.getVPNOwner();
            if(info != null) {
                isCloudVPNMode = info.isCloudMode;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isCloudModeHost: " + isCloudVPNMode);
        return isCloudVPNMode;
    }

    //检查是否为本地VPN模式
    public boolean isLocalVPNHost() {
        return sqliteAdapter.isLocalVPNEnabled();
    }

    //get所有产品
    public ArrayList getYamatoProductList() {
        return sqliteAdapter.getProductList();
    }

    //查询所有功能集合
    public int getAllFeatures() {
        // Returns the same stored mask that the bit tests above read; isFeaturesConflict reads it
        // through here.
        return sqliteAdapter.getCloudFeaures();
    }

    public boolean isHostSupportDualVPNMode() {
        boolean isSupportDualMode = false;
        // The owner's version is compared as a number: 1.5 or higher gives true, 1.4 gives false.
        // With no owner recorded, the result is false.
        VpnSqliteAdapter.ProductInfo vpnOwner = sqliteAdapter.getVPNOwner();
        if(vpnOwner != null) {
            isSupportDualMode = vpnOwner.yamatoVersion >= 1.5;
            Log.d(TAG, "owner: " + vpnOwner.productName + " yamato version:" + vpnOwner.yamatoVersion);
            return isSupportDualMode;

        }
        return isSupportDualMode;
    }

    /**
     * 检查是否查询云端VPN模式不支持用本地VPN会影响更新功能
     * @return
     */
    public boolean isCloudSupportedLocal() {
        // The product list is read only when both cloud-mode and local-mode features are on;
        // otherwise the answer is true without reading it.
        boolean isCloudFeatureEnabled = sqliteAdapter.isAnyVPNModeFeatureEnabled(true);
        boolean isLocalFeatureEnabled = sqliteAdapter.isAnyVPNModeFeatureEnabled(false);
        if(isCloudFeatureEnabled && isLocalFeatureEnabled) {
            ArrayList productList = sqliteAdapter.getProductList();
            Iterator iterator = productList.iterator();
            while(iterator.hasNext()) {
                VpnSqliteAdapter.ProductInfo product = (VpnSqliteAdapter.ProductInfo) iterator.next();
                // Matches on a substring of the name. An enabled match ends the scan with false;
                // an empty list or no enabled match falls through to true.
                if(product.productName.contains("directpass") && product.isEnable) {
                    return false;
                }
            }
        }

        return  true;
    }

    /**
     * 重置所有功能
     *
     */
    public void setAllFeatures(int allFeatures) {
        Log.d(TAG, "[setAllFeatures]");
        // Stores allFeatures as the whole mask, replacing every bit. It updates the record when
        // one exists and inserts one the first time.
        boolean isCloudFeatures = sqliteAdapter.isCloudFeatuesRecord();
        if(isCloudFeatures) {
            Log.d(TAG, "[setAllFeatures] isCloudFeatures exist");
            sqliteAdapter.updateCloudFeature(allFeatures);
        } else {
            sqliteAdapter.insertCloudFeature(allFeatures);
        }
        Log.i(TAG, "[setAllFeatures] set features: " + allFeatures);
    }

    public void setFeatures(int commandCode, boolean enabled) {
        Log.d(TAG, "[setFeatures] enabled:" + enabled + " commandCode:" + commandCode);
        // Read-modify-write of the stored mask: every bit set in commandCode is set or cleared,
        // and the other bits are kept. For example, old 11 (binary 1011) with commandCode 8 and
        // enabled false gives 11 & ~8 = 3; with commandCode 4 and enabled true it gives 15.
        int oldFeatures = sqliteAdapter.getCloudFeaures();
        int newFeatures = 0;
        if (enabled) {
            newFeatures = (oldFeatures | commandCode);
        } else {
            newFeatures = (oldFeatures & (~commandCode));
        }

        Log.i(TAG, "existing features: " + oldFeatures + ", newFeatures:" + newFeatures);
        // Same upsert as setAllFeatures, so the first call on an empty table inserts the record.
        boolean isCloudFeatures = sqliteAdapter.isCloudFeatuesRecord();
        if (isCloudFeatures) {
            Log.d("YAMATO_1.5", "isCloudFeatures exist");
            sqliteAdapter.updateCloudFeature(newFeatures);
        } else {
            sqliteAdapter.insertCloudFeature(newFeatures);
        }

        Log.i(TAG, "updated features: " + newFeatures);
    }

    private ArrayList getLocalConflictFeaturesPkg() {
        // Package names treated as conflicting; setConflictFeaturesDisable matches products
        // against each of them by substring.
        ArrayList localyamatoList = new ArrayList();
        localyamatoList.add("directpass");
        return localyamatoList;
    }

    private ArrayList getConflictProductList() {
        ArrayList conflictProducts = new ArrayList();
        ArrayList yamatoList = sqliteAdapter.getProductList();
        Iterator iterator = yamatoList.iterator();

        while(iterator.hasNext()) {
            VpnSqliteAdapter.ProductInfo product = (VpnSqliteAdapter.ProductInfo) iterator.next();
            // Stops at the first enabled product whose name contains "directpass", so the list
            // holds at most one entry and is empty when nothing matches.
            if(product.productName.contains("directpass") && product.isEnable) {
                conflictProducts.add(product);
                return conflictProducts;
            }
        }
        return conflictProducts;
    }

    /**
     * 检查yamato旧版本是否有与directpass冲突的功能开启
     * @return
     */
    public boolean isOlderLocalFeatureConflict() {
        ArrayList productList = sqliteAdapter.getProductList();
        boolean isFeaturesConflcit = false;
        Iterator iterator = productList.iterator();
        while(iterator.hasNext()) {
            VpnSqliteAdapter.ProductInfo product = (VpnSqliteAdapter.ProductInfo) iterator.next();
            // Same match as getConflictProductList, returned as a flag instead of the product.
            if(product.isEnable && product.productName.contains("directpass")) {
                isFeaturesConflcit = true;
                break;
            }
        }
        Log.d(TAG, "isOlderLocalFeaturesConflict: " + isFeaturesConflcit);
        return isFeaturesConflcit;
    }

    public void setConflictFeaturesDisable(boolean enable) {
        ArrayList conflictfeatures = getLocalConflictFeaturesPkg();
        ArrayList yamatoList = sqliteAdapter.getProductList();
        // With enable false, each conflict name disables the first product whose name contains it,
        // whether or not that product is enabled, and clears bit 8 of the mask; break limits this
        // to one product per name.
        if(!enable) {
            Iterator iterator = conflictfeatures.iterator();
            while(iterator.hasNext()) {
                String pkgName = (String) iterator.next();
                Iterator nIterator = yamatoList.iterator();
                while(nIterator.hasNext()) {
                    VpnSqliteAdapter.ProductInfo product = (VpnSqliteAdapter.ProductInfo) nIterator.next();
                    if(product.productName.contains(pkgName)) {
                        sqliteAdapter.setEnableProduct2DB(product.productName, false,product.version);
                        if(pkgName.contains("directpass")) {
                            Log.d(TAG, "set conflict product: " + product.productName + " off");
                            setFeatures(8, false);
                        }
                        break;
                    }
                }
            }

        } else {
            // With enable true, bits 2 and 1 are cleared as two separate read-modify-write updates
            // of the mask; the product list is not changed.
            setFeatures(2, false);
            setFeatures(1, false);
        }
    }

    /**
     * 停用与云端冲突的本地产品
     */
    public void checkNDisableConflictLocal() {
        // Writes enable 0 for the single matching product, if there is one. Unlike
        // setConflictFeaturesDisable, it leaves the feature mask unchanged.
        ArrayList conflictList = getConflictProductList();
        Iterator iterator = conflictList.iterator();
        while(iterator.hasNext()) {
            VpnSqliteAdapter.ProductInfo product = (VpnSqliteAdapter.ProductInfo) iterator.next();
            sqliteAdapter.updateProductEnable2DB(product.productName, 0, product.version);
        }
    }

    /**
     * 检查当前运行的扫描产品是否与VPN产品产生冲突
     * @param pkgName
     * @return
     */
    public boolean checkCurrentPkgConflict(String pkgName) {
        boolean isConflict = false;
        int features = sqliteAdapter.getCloudFeaures();
        VpnSqliteAdapter.ProductInfo vpnOwner = sqliteAdapter.getVPNOwner();

        // pkgName must be non-null. All four conditions must hold: the name contains "directpass",
        // the mask is positive, an owner is recorded, and that owner is in cloud mode.
        if(pkgName.contains("directpass") && features > 0
                && vpnOwner !=null && vpnOwner.isCloudMode) {
            isConflict = true;
            Log.d(TAG, "current pkg:" + pkgName + " , conflict ");
        }
        return isConflict;
    }

    public String formattedProductMajorVersion(String version) {
        // Keeps the first two dot-separated parts, so "2.5.1" gives "2.5". split takes a regex,
        // which is why the dot is escaped. A version with no dot, such as "3", throws
        // ArrayIndexOutOfBoundsException.
        String[] versionArray = version.split("\\.");
        String formatVersion = versionArray[0] + "." + versionArray[1];
        Log.d(TAG, "formatVersion:" + formatVersion);

        return formatVersion;
    }

    public boolean isOlderLocalProductEnabled() {
        boolean isEnabledLocalProduct = false;
        ArrayList productList = sqliteAdapter.getProductList();
        Iterator iterator = productList.iterator();
        while(iterator.hasNext()) {
            VpnSqliteAdapter.ProductInfo product = (VpnSqliteAdapter.ProductInfo) iterator.next();
            // True at the first enabled product of any name or mode; an empty list gives false.
            if(product.isEnable) {
               isEnabledLocalProduct = true;
               return isEnabledLocalProduct;
            }
        }
        return isEnabledLocalProduct;
    }

    /**
     * 仅记录云端与本地模式下的产品, 始终返回false
     * @return
     */
    public boolean isSameModeProductFeaturesEneabled() {
        boolean isAnyCloudVPNFeaturesOn =  sqliteAdapter.isAnyVPNModeFeatureEnabled(true);
        boolean isAnyLocalVPNFeaturesOn =  sqliteAdapter.isAnyVPNModeFeatureEnabled(false);
        Log.d(TAG, "isAnyCloudVPNFeaturesOn:" + isAnyCloudVPNFeaturesOn + ", isAnyLocalVPNFeaturesOn:" + isAnyLocalVPNFeaturesOn);

        ArrayList cloudFeatureList = sqliteAdapter.getProductListByVPNMode(true);
        ArrayList localFeatureList = sqliteAdapter.getProductListByVPNMode(false);
        Log.d(TAG,"################################################");
        Log.i(TAG, "Get All Enabled Products !!");
        Iterator iterator = cloudFeatureList.iterator();
        while (iterator.hasNext()) {
            VpnSqliteAdapter.ProductInfo product = (VpnSqliteAdapter.ProductInfo) iterator.next();
            Log.d(TAG, "cloud mode product:" + product.productName);
        }

        iterator = localFeatureList.iterator();
        while (iterator.hasNext()) {
            VpnSqliteAdapter.ProductInfo product = (VpnSqliteAdapter.ProductInfo) iterator.next();
            Log.d(TAG, "local mode product:" + product.productName);
        }
        Log.d(TAG,"################################################");

        return false;
    }

    public boolean isFeaturesConflict() {
        int features = getAllFeatures();
        // Needs a bit from mask 3 and also bit 8. A mask of 9 gives 1 and 8, so true; 3 lacks bit
        // 8 and 8 alone lacks a low bit, so both give false.
        int cloudFeatures = features & 3;
        int wifisecurity = features & 8;

        return ((cloudFeatures > 0) && (wifisecurity > 0)) ? true : false;
    }


}
