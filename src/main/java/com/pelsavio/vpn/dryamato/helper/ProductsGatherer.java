/*
 * Builds the list of product codes, as decimal strings, for products in the VPN database that are
 * installed on the device and allowed by the current feature mask. getProductCodeList reads the
 * product list and the mask once. It then checks each product with a nonzero code against the
 * package manager and against the per-code bit rules in shouldEnableProduct. addProductCode
 * records a name-to-code pair in the static productMapping, which every instance shares, and
 * writes the same code to the database.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Collects product codes of installed products on device.
 */
public class ProductsGatherer {
    private static final String TAG = ProductsGatherer.class.getSimpleName();

    private Context context;

    // Map of pkg name & product code
    public static HashMap productMapping;

    static {
        productMapping = new HashMap();
    }

    public ProductsGatherer(Context context) {
        this.context = context;
    }

    private boolean isAppInstalledDevice(String pkgName) {
        boolean isExistIntalled = false;
        // Scans every installed application for an exact package-name match. getProductCodeList
        // calls this once per product, so each call repeats the full package query.
        PackageManager packageManager = context.getPackageManager();

        //get all installed apps
        List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        Iterator<ApplicationInfo> iterator = list.iterator();
        while(iterator.hasNext()) {
            ApplicationInfo appInfo = iterator.next();
            if(null != appInfo.packageName && appInfo.packageName.equals(pkgName)) {
                isExistIntalled = true;
                break;
            }
        }
        Log.d(TAG, "isAppInstalledDevice pkgName: " + pkgName + " , result:" + isExistIntalled);
        return isExistIntalled;
    }

    /**
     * Whether the yamato productCode can be enabled for the given features
     * @param productCode product code
     * @param feature enabled yamato features
     * @return return true if can enable yamato productCode
     */
    private boolean shouldEnableProduct(int productCode, int feature) {
        boolean result = false;
        boolean isEnable;
        // Each known code tests its own bits of the mask. Code 2 needs bit 1 and code 7 needs bit
        // 0x40. Code 6 needs any bit of 0x1d2, that is 2, 16, 64, 128 or 256, so a mask of 16
        // enables it. Any other code returns false after a warning.
        switch (productCode) {
            case 2:
                result = (feature & 1) != 0;
                break;
            // Server Compression
            case 5:
                // Bit 2 or the stored compression preference proposes enabling;
                // FeatureGatherer.shouldEnableServerCompress then gives the final answer from that
                // proposal.
                isEnable = (feature & 2) != 0 || PreferenceUtils.getCompress(context);
                result = FeatureGatherer.shouldEnableServerCompress(context, isEnable);
                break;
            case 6:
                result = (feature & 0x1d2) != 0;
                break;
            case 7:
                result = (feature & 0x40) != 0;
                break;
            default :
                Log.w(TAG, "[shouldEnableProduct] unhandled product code: " + productCode);
                break;
        }
        Log.d(TAG, "[shouldEnableProduct] return: " + result);
        return result;
    }

    /**
     * Put productName & productCode into productMapping for creating product code list
     * @param productName product name
     * @param productCode product code
     */
    public void addProductCode(String productName, int productCode) {
        Log.d(TAG, "addProductCode:" + productName + " code: " + productCode);
        // Replaces any earlier code for the same name in the map, and also updates the database
        // row for that name.
        productMapping.put(productName, productCode);
        VpnSqliteAdapter.getInstance(context).updateProductCode(productName, productCode);
    }

    /**
     * Get product code list of installed products that may be enabled
     * @return productCodeList yamato productCodeList
     */
    public ArrayList getProductCodeList() {
        ArrayList productCodeList = new ArrayList();
        VpnSqliteAdapter sqliteAdapter = VpnSqliteAdapter.getInstance(context);
        ArrayList productList = sqliteAdapter.getProductList();

        Iterator iterator = productList.iterator();
        // Read once before the loop, so every product is judged against the same mask.
        int features = sqliteAdapter.getCloudFeaures();
        while (iterator.hasNext()) {
            VpnSqliteAdapter.ProductInfo product = (VpnSqliteAdapter.ProductInfo) iterator.next();
            Log.d(TAG, "product : " + product.productName);
            // A product with code 0 is only logged and never reaches the install or mask checks.
            if(product.productCode != 0) {
                if(isAppInstalledDevice(product.productName) && shouldEnableProduct(product.productCode, features)) {
                    // Codes are added as strings in the order of the database list; product code 6
                    // becomes "6".
                    productCodeList.add(String.valueOf(product.productCode));
                }
            } else {
                Log.d(TAG, "pkg:" + product.productName + " , productCode:" + product.productCode);
            }
        }

        Log.d(TAG, "productCodeList length:" + productCodeList.size());
        return productCodeList;
    }
}
