/*
 * Prepares an on-device nginx proxy: it builds a directory tree, writes the root CA certificate
 * and key, fills a trusted-CA folder from the system store plus one bundled certificate, and
 * generates nginx.conf and mime.types from string templates. doInBackground handles directories
 * and certificates off the main thread, while generateNginxConfig writes the config files when
 * called directly. The ports, the product flags and the CA strings are static, so every instance
 * shares them, and a port moved by one instance shows up in all. checkEnableProduct sets the flags
 * that the templates read, so it has to run before generateNginxConfig for the output to reflect
 * the stored product settings.
 */
package com.pelsavio.proxy.nginx;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.mup.MUPAccount;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.TrustedCertificateManager.TrustedCertificateSource;

/**
 * The String parameters of execute are not read. The Boolean result tells whether the directories,
 * the root CA files and the trusted folder were prepared.
 */
public class NginxConfigureTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "NginxConfigureTask";

    public static final String NGINX_CACERT_FILENAME = "rootca.crt";
    public static final String NGINX_CAKEY_FILENAME = "rootca.key";
    public static final String DIRECTPASS_CERT_FILENAME = "dp.crt";
    public static final String NGINX_CONF_FILENAME = "nginx.conf";
    public static final String NGINX_MIMETYPES_FILENAME = "mime.types";
    /**
     * Capacity of the two native root CA output buffers, and the read limit readFromFile uses when
     * loading the PEM files back. A larger file is read only up to this many bytes.
     */
    private static final int ROOTCA_BUFFER_SIZE = 8192;
    /**
     * Chunk size copyNginxConf uses when streaming content to a file.
     */
    private static final int READ_BUFFER_SIZE = 1024;

    private static Logger logger = Logger.getLogger("nginx.android");

    /**
     * Starting ports. updateListenPorts may replace either one with an OS-chosen free port, and
     * since the fields are static the new number persists for later instances and for
     * getProxyPorts.
     */
    private static int HTTP_PROXY_PORT = 35428; // 0 = find random port
    private static int HTTPS_PROXY_PORT = 35429; // 0 = find random port

    /**
     * Used as the upstream name, the server_name and the script host. A null or empty value makes
     * genDirectPassHeaderConfig emit nothing.
     */
    public static String DP_SERVER = "pwm-mubeta.example";
    /**
     * Set by checkEnableProduct and read only while the config text and dp.crt are being
     * generated. Changing either flag has no effect until generateNginxConfig runs again.
     */
    public static boolean enableDP = false;
    public static boolean enableTMMS = false;
    /**
     * Both values are placed on the resolver line, primary first. An empty primary just leaves an
     * extra space there.
     */
    private String PROXY_DNS = "8.8.8.8 8.8.4.4";
    private String PROXY_DNS_PRIMARY = "";

    private File nginxDirectory;
    private File logsDirectory;
    private File confDirectory;
    private File certDirectory;
    private File certTempDirectory;
    private File certTrustedDirectory;

    /**
     * PEM text of the root CA certificate and key, cached across instances. Each stays null until
     * updateRootCA reads the files or the native call succeeds.
     */
    private static String caCert;
    private static String caKey;

    /**
     * Leaves every directory field null, so this instance suits only methods that touch no
     * directory, such as checkEnableProduct or getProxyPorts.
     */
    public NginxConfigureTask() {
    }

    /**
     * All paths hang off nginxDir. The certs folders sit under conf because the generated config
     * refers to certs/rootca.crt, certs/rootca.key and certs/dp.crt by relative paths.
     */
    public NginxConfigureTask(File nginxDir) {
        nginxDirectory = nginxDir;
        logsDirectory = new File(nginxDirectory, "logs");
        confDirectory = new File(nginxDirectory, "conf");
        certDirectory = new File(nginxDirectory, "conf/certs");
        certTempDirectory = new File(nginxDirectory, "conf/certs/temp");
        certTrustedDirectory = new File(nginxDirectory, "conf/certs/trustedca");
    }

    /**
     *
     * @param dir directory whose plain files are deleted; subdirectories are kept.
     */
    private void cleanDirectoryFiles(File dir){
        // A null or missing directory is a no-op, so callers need not check first.
        if(dir==null||!dir.exists()) return;
        if(dir.isDirectory()){
            Log.d(TAG, ">>>>> clean directory files:"+dir.getAbsolutePath());
            String[] filenames = dir.list();
            if(filenames!=null) {
                for (int i = 0; i < filenames.length; i++) {
                    File file = new File(dir, filenames[i]);
                    // Only plain files are removed, and the delete result is ignored, so a file
                    // that cannot be deleted stays without any report.
                    if(file.isFile()) file.delete();
                }
            }
        }
    }

    /**
     * Deletes rootca.crt, rootca.key and dp.crt along with any other plain file in certs. The temp
     * and trustedca subfolders survive because they are directories.
     */
    private void cleanNgxRootCA(){
        cleanDirectoryFiles(certDirectory);
    }

    private void cleanNgxTrustedCerts(){
        cleanDirectoryFiles(certTrustedDirectory);
    }

    /**
     * Streams input into dest, replacing any existing content. Despite the name, it backs every
     * file generateFile writes. It closes only the output; the caller owns and closes input. A
     * write error is logged and rethrown after the output is closed in finally.
     */
    private void copyNginxConf(InputStream input, File dest) throws IOException {
        Log.d(TAG, "copy nginx config dest:"+dest.getPath());
        OutputStream output = null;
        try {
            output = new FileOutputStream(dest);
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            int size;
            // read returns -1 at end of stream, so a zero-byte read keeps the loop going instead
            // of ending it.
            while ((size = input.read(buffer)) >= 0) {
                output.write(buffer, 0, size);
            }
        } catch (IOException e) {
            logger.severe(e.toString());
            Log.d(TAG, "copy nginx config error:"+e.toString());
            throw e;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    logger.warning(e.toString());
                }
            }
        }
    }

    /**
     * Builds an upstream plus a server block for DP_SERVER. With bSupportTmns true, it listens on
     * the HTTPS port with the SSL bump settings, adds account headers and verifies the upstream
     * against certs/dp.crt. With false, it uses the HTTP port without any of these. The only
     * caller passes true.
     */
    private String genDirectPassHeaderConfig(boolean bSupportTmns) {
        String directPassHeaderConfig = "";
        if (null!=DP_SERVER&&DP_SERVER.length()!=0){
            String directPassCert = "";
            String PPassAdd = "";
            String directPassCertVerify = "";
            // Shares a port with one of the main server blocks. nginx picks this block only when
            // the request's host matches DP_SERVER, and the main HTTPS server is marked default
            // for everything else.
            Integer PPass = HTTP_PROXY_PORT;
            if (bSupportTmns) {
                PPass = HTTPS_PROXY_PORT;
                directPassCert = getHTTPsConfig();

                // The account values are concatenated unquoted, so each must be a single nginx
                // token with no spaces or semicolons to keep the config parseable.
                PPassAdd = "\t\t\t\tproxy_set_header X-YAMATO-AUTHKEY " + MUPAccount.authKey + ";\t\n" +
                        "\t\t\t\tproxy_set_header X-YAMATO-ACCOUNTID " + MUPAccount.accountID + ";\t\n" +
                        "\t\t\t\tproxy_set_header X-YAMATO-PID " + MUPAccount.pID + ";\t\t\n" +
                        "\t\t\t\tproxy_set_header X-YAMATO-LOCALE " + MUPAccount.locale + ";\t\n" +
                        "\t\t\t\tproxy_set_header X-YAMATO-GUID " + MUPAccount.deviceGUID + ";\t\n";

                // Checks the upstream chain up to depth 3 against dp.crt. generateNginxConfig
                // writes that file only when enableDP is set, which is also the only case in which
                // this block is emitted.
                directPassCertVerify = "" +
                        "\t\t\t\tproxy_ssl_verify on;\t\t\t\t\t\t\t\n" +
                        "\t\t\t\tproxy_ssl_ciphers DEFAULT:!EXPORT;\t\t\t\t\n" +
                        "\t\t\t\tproxy_ssl_verify_depth 3;\t\t\t\t\t\t\n" +
                        "\t\t\t\tproxy_ssl_trusted_certificate certs/dp.crt;\n" ;
            }
            // Passing true leaves out the content_script tag, so pages served from DP_SERVER get
            // only the inline info script.
            String directPassJS = getDirectPassConfig(true);
            String directPass = "   \tupstream " + DP_SERVER + " {                    \n" +
                    "\t\t\tserver " + DP_SERVER + ":443;\t\t\t\t\n" +
                    " \t\tkeepalive 10;\t\t\t\t\t\t\t\n" +
                    "\t  \t}\t\t\t\t\t\t\t\t\t\t\t\n";

            directPassHeaderConfig += directPass + "\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                    "\t\tserver {\t\t\t\t\t\t\t\t\t\n" +
                    "\t\t\tlisten       127.0.0.1:" + PPass + ";\t\t\t\n" +
                    "\t\t\tserver_name  " + DP_SERVER + ";\t\t\n" +
                    "\t\t\t" + directPassCert + "\t\t\t\t\t\t\t\n" +
                    "\t\t\tlocation / {\t\t\t\t\t\t\t\t\t\n" +
                    "\t\t\t\t\t" + getNginxGZIPConfig() + "\t\t\t\t\n" +
                    "\t\t\t\tproxy_pass      " + getProxyPassConfig() + ";\t\n" +
                    "\t\t\t\tproxy_buffers   256 16k;\t\t\t\t\t\t\n" +
                    "\t\t\t\tproxy_buffer_size   16k;\t\t\t\t\n" +
                    "\t\t\t\tproxy_max_temp_file_size        0k;\t\t\n" +
                    "\t\t\t\tproxy_http_version 1.1;\t\t\t\t\t\n" +
                    "\t\t\t\tproxy_set_header Connection \"\";\t\t\n" +
                    "\t\t\t\t" + PPassAdd + "\t\t\t\t\t\t\t\n" +
                    "\t\t\t\t" + directPassCertVerify + "\t\t\t\t\t\t\t\t\n" +
                    "\t\t\t\t" + directPassJS + "\t\t\t\t\t\n" +
                    "\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\n" +
                    "\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\n";
        }
        return directPassHeaderConfig;
    }

    /**
     * Writes dp.crt only when it is missing. An existing file is kept as is, whatever it contains.
     */
    private boolean generateDPCert() {

        File dpCert = new File(certDirectory, DIRECTPASS_CERT_FILENAME);
        if (dpCert.exists()) {
            return true;
        }
        return generateFile(getDPCert(), dpCert);
    }

    /**
     * Writes fileContent as UTF-8 to dest and returns false on failure instead of throwing.
     * fileContent must be non-null, since only encoding and I/O errors are caught.
     */
    private boolean generateFile(String fileContent, File dest) {
        InputStream input = null;
        boolean result = false;
        try {
            input = new ByteArrayInputStream(fileContent.getBytes("UTF-8"));
            copyNginxConf(input, dest);
            result = true;
        } catch (UnsupportedEncodingException e1) {
            Log.e(TAG, "can not generate " + dest.getName() + ": " + e1.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "can not generate " + dest.getName() + ": " + e.getMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "can not close input stream of " + dest.getName() + ": " + e.getMessage());
                }
            }
        }
        Log.d(TAG, "generateFile result : " + result);
        return result;
    }

    /**
     * Loads lazily through updateRootCA on first use. The result can still be null when neither
     * the files nor the native call produce a key.
     */
    private synchronized String getCAKey() {
        if (caKey == null) {
            updateRootCA();
        }
        return caKey;
    }

    /**
     * PEM text written to certs/dp.crt and named by proxy_ssl_trusted_certificate in the
     * DirectPass block.
     */
    private String getDPCert() {
        return "-----BEGIN CERTIFICATE-----\n" +
                "MIIFujCCA6KgAwIBAgIJALtAHEP1Xk+wMA0GCSqGSIb3DQEBBQUAMEUxCzAJBgNV\n" +
                "BAYTAkNIMRUwEwYDVQQKEwxTd2lzc1NpZ24gQUcxHzAdBgNVBAMTFlN3aXNzU2ln\n" +
                "biBHb2xkIENBIC0gRzIwHhcNMDYxMDI1MDgzMDM1WhcNMzYxMDI1MDgzMDM1WjBF\n" +
                "MQswCQYDVQQGEwJDSDEVMBMGA1UEChMMU3dpc3NTaWduIEFHMR8wHQYDVQQDExZT\n" +
                "d2lzc1NpZ24gR29sZCBDQSAtIEcyMIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIIC\n" +
                "CgKCAgEAr+TufoskDhJuqVAtFkQ7kpJcyrhdhJJCEyq8ZVeCQD5XJM1QiyUqt2/8\n" +
                "76LQwB8CJEoTlo8jE+YoWACjR8cGp4QjK7u9lit/VcyLwVcfDmJlD909Vopz2q5+\n" +
                "bbqBHH5CjCA12UNNhPqE21Is8w4ndwtrvxEvcnifLtg+5hg3Wipy+dpikJKVyh+c\n" +
                "6bM8K8vzARO/Ws/BtQpgvd21mWRTuKCWs2/iJneRjOBiEAKfNA+k1ZIzUd6+jbqE\n" +
                "emA8atufK+ze3gE/bk3lUIbLtK/tREDFylqM2tIrfKjuvqblCqoOpd8FUrdVxyJd\n" +
                "MmqXl2MT28nbeTZ7hTpKxVKJ+STnnXepgv9VHKVxaSvRAiTysybUa9oEVeXBCsdt\n" +
                "MDeQKuSeFDNeFhdVxVu1yzSJkvGdJo+hB9TGsnhQ2wwMC3wLjEHXuendjIj3o02y\n" +
                "MszYF9rNt85mndT9Xv+9lz4pded+p2JYryU0pUHHPbwNUMoDAw8IWh+Vc3hiv69y\n" +
                "FGkOpeUDDniOJihC8AcLYiAQZzlG+qkDzAQ4embvIIO1jEpWjpEA/I5cgt6IoMPi\n" +
                "aG59je883WX0XaxR7ySArqpWl2/5rX3aYT+YdzylkbYcjCbaZaIJbcHiVOO5ykxM\n" +
                "gI93e2CaHt+28kgeDrpOVG2Y4OGiGqJ3UM/EY5LsRxmd6+ZrzsECAwEAAaOBrDCB\n" +
                "qTAOBgNVHQ8BAf8EBAMCAQYwDwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQUWyV7\n" +
                "lqRlUX64OfPAeGZe6Drn8O4wHwYDVR0jBBgwFoAUWyV7lqRlUX64OfPAeGZe6Drn\n" +
                "8O4wRgYDVR0gBD8wPTA7BglghXQBWQECAQEwLjAsBggrBgEFBQcCARYgaHR0cDov\n" +
                "L3JlcG9zaXRvcnkuc3dpc3NzaWduLmNvbS8wDQYJKoZIhvcNAQEFBQADggIBACe6\n" +
                "45R88a7A3hfm5djV9VSwg/S7zV4Fe0+fdWavPOhWfvxyeDgD2StiGwC5+OlgzczO\n" +
                "UYrHUDFu4Up+GC9pWbY9ZIEr44OE5iKHjn3g7gKZYbge9LgriBIWhMIxkziWMaa5\n" +
                "O1M/wySTVltpkuzFwbs4AOPsF6m43Md8AYOfMke6UiI0HTJ6CVanfCU2qT1L2sCC\n" +
                "bwq7EsiHSycR+R4tx5M/nttfJmtS2S6K8RTGRI0Vqbe/vd6mGu6uLftIdxf+u+yv\n" +
                "GPUqUfA5hJeVbG4bwyvEdGB5JbAKJ9/fXtI5z0V9QkvfsywexcZdylU6oJxpmo/a\n" +
                "77KwPJ+HbBIrZXAVUjEaJM9vMSNQH4xPjyPDdEFjHFWoFN0+4FFQz/EbMFYOkrCC\n" +
                "hdiDyyJkvC24JdVUorgG6q2SpCSgwYa1ShNqR88uC1aVVMvOmttqtKay20EIhid3\n" +
                "92qgQmwLOM7XdVAyksLfKzAiSNDVQTglXaTpXZ/GlHXQRf0wl0OPkKsKx4ZzYEpp\n" +
                "Ld6leNcG2mqeSz53OiATIgHQv2ieY2BrNU0LbbqhPcCT4H8js1WtciVORvnSFu+w\n" +
                "ZMEBnunKoGqYDs/YYPIvSbjkQuE4NRb0yG5P94FW6LqjviOvrv1vA+ACOzB2+htt\n" +
                "Qc8Bsem4yWb02ybzOqR08kkkW8mw0FfB+j564ZfJ\n" +
                "-----END CERTIFICATE-----";
    }

    /**
     * With enableDP set, it returns sub_filter directives that replace the first '>' of a response
     * with '>' followed by a script defining an info object (proxy type, app version, PID).
     * Because sub_filter_once is on, only that first match changes. An inject_if_no_head directive
     * carries the same markup inside a head element. With enableDP off, it emits only
     * sub_filter_once off and no substitution.
     */
    private String getDirectPassConfig(boolean isDirectHeader) {
        Log.e(TAG, "DP Server: " + DP_SERVER);
        String proxyType = "proxyType:\"android\"";

        // These values end up inside double-quoted JavaScript strings that themselves sit in a
        // single-quoted nginx string, so they must contain neither kind of quote.
        String vinfo = "<script type=\"text/javascript\">var yamatoInfo={" + proxyType +
                ",proxyVersion:\"" + VersionInfo.getFullVerString() + "\",PID:\"" + MUPAccount.pID + "\"}</script>";
        String dpscript = "<script src=\"https://" + DP_SERVER + "/extensionFrame/content_script.js\"></script>";

        // the content script is only injected into proxied pages, not the DirectPass server block
        if(!isDirectHeader){
            vinfo += dpscript;
        }

        String jsInject = "";
        if(enableDP) {
            jsInject += "" +
                    "\t\t\t\t\t\t\tsub_filter   >\t\t\t\t\t\t\t\t\n" +
                    "\t\t\t\t\t\t\t'>" + vinfo + "';\t\t\t\t\t\t\t\t\n" +
                    "\t\t\t\t\t\t\tsub_filter_once on;\t\t\t\t\t\t\t\n" +
                    "\t\t\t\t\t\t\tinject_if_no_head '<head>" + vinfo + "</head><';\t\n";
        } else {
            jsInject += "" +
                    "\t\t\t\t\tsub_filter_once off;\t\t\t\n";
        }

        return jsInject;
    }

    /**
     * Empty unless enableDP is set. The result is placed inside the http block, after the two main
     * server blocks.
     */
    private String getDirectPassHeaderConfig(){
        String directPassJS = "";
        if(enableDP){
            directPassJS = "\n\t\t\t" + genDirectPassHeaderConfig(true) + "\t\t\t\n";
        }
        return directPassJS;
    }

    /**
     * Counts every entry, including subdirectories, and returns 0 for a missing directory.
     */
    private int getDirectoryFileNum(File dir){
        int count = 0;
        if(dir!=null&&dir.exists()&&dir.isDirectory()){
            String[] filenames = dir.list();
            if(filenames!=null){
                count = filenames.length;
            }
        }
        Log.d(TAG, ">>>>> directory "+dir.getAbsolutePath()+" has "+count+" files");
        return count;
    }

    /**
     * SSL bump settings shared by the main HTTPS server and the DirectPass block. The temp and
     * trusted directories go in through File.toString, as constructed, while the root CA files are
     * named relative to the conf folder. The ssl_force_v12_url line appears only when enableDP is
     * set and DP_SERVER is non-empty.
     */
    private String getHTTPsConfig() {
        String SafeBrowsing = "";
        if(enableDP && null!=DP_SERVER && DP_SERVER.length() > 0){
            SafeBrowsing = "ssl_force_v12_url " + DP_SERVER + ";";
        }
        return " \t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                "\t\t\t\tssl on;\t\t\t\t\t\t\t\t\t\t\n" +
                "\t\t\t\tssl_bump on;\t\t\t\t\t\t\t\t\n" +
                "\t\t\t\tssl_cert_cache_file on;\t\t\t\t\t    \n" +
                "\t\t\t\tssl_certs_temp " + certTempDirectory + ";\n" +
                "\t\t\t\tssl_bump_mimic_server on; \t\t\t\t\t\n" +
                "\t\t\t\tssl_bump_verify_server on;\t\t\t\t\t\n" +
                "              ssl_trusted_server_cas " + certTrustedDirectory + "; \n" +
                "\t\t\t\tssl_certificate certs/rootca.crt;\t\t\t\n" +
                "\t\t\t\tssl_certificate_key certs/rootca.key;\t\t\n" +
                "\t\t\t\tssl_ciphers  HIGH:!aNULL:!MD5;\t\t\t\t\n" +
                "\t\t\t    " + SafeBrowsing + "\t\t\t\t\t\t\t\n";
    }

    /**
     * Content of mime.types, which nginx.conf includes. Everything is on one line, since nginx
     * splits entries on semicolons rather than newlines.
     */
    private String getMimeType() {
        return "types {" +
                "text/html                             html htm shtml;" +
                "text/css                              css;" +
                "text/xml                              xml;" +
                "image/gif                             gif;" +
                "image/jpeg                            jpeg jpg;" +
                "application/javascript                js;" +
                "application/atom+xml                  atom;" +
                "application/rss+xml                   rss;" +
                "text/mathml                           mml;" +
                "text/plain                            txt;" +
                "text/vnd.sun.j2me.app-descriptor      jad;" +
                "text/vnd.wap.wml                      wml;" +
                "text/x-component                      htc;" +
                "image/png                             png;" +
                "image/tiff                            tif tiff;" +
                "image/vnd.wap.wbmp                    wbmp;" +
                "image/x-icon                          ico;" +
                "image/x-jng                           jng;" +
                "image/x-ms-bmp                        bmp;" +
                "image/svg+xml                         svg svgz;" +
                "image/webp                            webp;" +
                "application/font-woff                 woff;" +
                "application/java-archive              jar war ear;" +
                "application/json                      json;" +
                "application/mac-binhex40              hqx;" +
                "application/msword                    doc;" +
                "application/pdf                       pdf;" +
                "application/postscript                ps eps ai;" +
                "application/rtf                       rtf;" +
                "application/vnd.ms-excel              xls;" +
                "application/vnd.ms-fontobject         eot;" +
                "application/vnd.ms-powerpoint         ppt;" +
                "application/vnd.wap.wmlc              wmlc;" +
                "application/vnd.google-earth.kml+xml  kml;" +
                "application/vnd.google-earth.kmz      kmz;" +
                "application/x-7z-compressed           7z;" +
                "application/x-cocoa                   cco;" +
                "application/x-java-archive-diff       jardiff;" +
                "application/x-java-jnlp-file          jnlp;" +
                "application/x-makeself                run;" +
                "application/x-perl                    pl pm;" +
                "application/x-pilot                   prc pdb;" +
                "application/x-rar-compressed          rar;" +
                "application/x-redhat-package-manager  rpm;" +
                "application/x-sea                     sea;" +
                "application/x-shockwave-flash         swf;" +
                "application/x-stuffit                 sit;" +
                "application/x-tcl                     tcl tk;" +
                "application/x-x509-ca-cert            der pem crt;" +
                "application/x-xpinstall               xpi;" +
                "application/xhtml+xml                 xhtml;" +
                "application/zip                       zip;" +
                "application/octet-stream              bin exe dll;" +
                "application/octet-stream              deb;" +
                "application/octet-stream              dmg;" +
                "application/octet-stream              iso img;" +
                "application/octet-stream              msi msp msm;" +
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document    docx;" +
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet          xlsx;" +
                "application/vnd.openxmlformats-officedocument.presentationml.presentation  pptx;" +
                "audio/midi                            mid midi kar;" +
                "audio/mpeg                            mp3;" +
                "audio/ogg                             ogg;" +
                "audio/x-m4a                           m4a;" +
                "audio/x-realaudio                     ra;" +
                "video/3gpp                            3gpp 3gp;" +
                "video/mp4                             mp4;" +
                "video/mpeg                            mpeg mpg;" +
                "video/quicktime                       mov;" +
                "video/webm                            webm;" +
                "video/x-flv                           flv;" +
                "video/x-m4v                           m4v;" +
                "video/x-mng                           mng;" +
                "video/x-ms-asf                        asx asf;" +
                "video/x-ms-wmv                        wmv;" +
                "video/x-msvideo                       avi;" +
                "}";
    }

    private String getNginxConfig(boolean isReload) {
        String errorlevel = "error_log  logs/error.log  debug;";

        String NginxLog = "\t\tlog_format yamato " +
                "'[$time_local] [$request_time $upstream_response_time] [$request_length $bytes_sent] [$remote_addr] $status $request " +
                "[$host] " +
                "[$scheme $connection' '-' '$connection_requests]';\n" +
                "     access_log logs/access.log yamato;\t\t\t\t\t\t\t\n";
        // Production builds and API levels 21 and 22 send errors only at crit level to /dev/null
        // and turn the access log off.
        if (PackageChecker.isProduction() || (Build.VERSION.SDK_INT == 21) || (Build.VERSION.SDK_INT == 22)) {
            errorlevel = "error_log  /dev/null  crit;";
            NginxLog = "access_log off;";
        }

        String directPassJS = getDirectPassConfig(false);
        String TMMSEnable = getTMMSConfig();
        // Has to run before the concatenation below, because the listen lines read both port
        // fields.
        if(!isReload) updateListenPorts();
        // A proxy_pass built from variables makes nginx resolve host names at request time, hence
        // the resolver line with 3600-second caching. client_max_body_size 0 lifts the upload size
        // limit. The monitor location answers with an empty GIF and is not logged.
        String conf =
                "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "worker_processes  1;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "pid        logs/nginx.pid;\t\t\t\t\t\t\t\t\t\t\n" +
                        "daemon      off;\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "master_process off;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        errorlevel + "\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "worker_rlimit_nofile 4096;\t\t\t\t\t\t\t\t\t\t\n" +
                        "events {worker_connections  1024;}\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "http {\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\tsendfile\ton;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\tkeepalive_timeout  30;\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\tserver_names_hash_bucket_size 64;\t\t\t\t\t\t\t\n" +
                        "\t\tinclude       mime.types;\t\t\t\t\t\t\t\t\t\n" +
                        "\t\tdefault_type  application/octet-stream;\t\t\t\t\t\t\n" +
                        "\t\tresolver " + PROXY_DNS_PRIMARY + " " + PROXY_DNS + " valid=3600s;\n" +
                        "\t\t" + NginxLog + "\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "     client_max_body_size 0;\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\tserver {\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\tlisten   127.0.0.1:" + HTTP_PROXY_PORT + ";\t\t\n" +
                        "\t\t\t\tlocation / {\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t" + getNginxGZIPConfig() + "\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t" + "proxy_pass      " + getProxyPassConfig() + ";\n" +
                        "\t\t\t\t\t\t\t" + "proxy_buffers   256 16k;\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t" + "proxy_buffer_size   16k;\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t" + "proxy_read_timeout \t180;\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t" + directPassJS + "\t\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t" + TMMSEnable + "\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\tlocation /yamato_monitor { empty_gif;access_log\t\toff;} \n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\tserver {\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\tlisten   127.0.0.1:" + HTTPS_PROXY_PORT + " default ssl;\t\n" +
                        "\t\t\t\t" + getHTTPsConfig() + "\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\tlocation / {\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t" + getNginxGZIPConfig() + "\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t" + "proxy_pass      " + getProxyPassConfig() + ";\t\t\n" +
                        "\t\t\t\t\t" + "proxy_buffers   256 16k;\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t" + "proxy_buffer_size   16k;\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t" + "proxy_read_timeout \t180;\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t" + directPassJS + "\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t" + TMMSEnable + "\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t" + getDirectPassHeaderConfig() + "\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
        // The caller writes this text to conf/nginx.conf through generateFile.
        return conf;
    }

    /**
     * The same two gunzip lines go into every proxying location, each with 256 buffers of 16k.
     */
    private String getNginxGZIPConfig() {
        String GZIPConfig = "\t\t\tgunzip on;\t\t\t\t\n" +
                "\t\t\tgunzip_buffers  256 16k;\t\n";

        return GZIPConfig;
    }

    /**
     * Forwards to whatever host the client asked for, on the same scheme it arrived on. Names are
     * looked up through the resolver set in the http block.
     */
    private String getProxyPassConfig() {
        String config = "$scheme://$host";
        return config;
    }

    /**
     * Makes a single read of at most min(available, bufferSize) bytes and decodes it with the
     * platform charset. For example, a 12000-byte file with bufferSize 8192 yields at most 8192
     * characters' worth of bytes. The result is null when the file is unreadable, empty or fails
     * with an I/O error.
     */
    private static String readFromFile(File file, int bufferSize) {

        FileInputStream inStream = null;
        String fileContent = null;

        if(file.canRead()) {
            try {
                inStream = new FileInputStream(file);
                byte[] buffer = new byte[bufferSize];
                int read = inStream.read(buffer, 0, Math.min(inStream.available(), buffer.length));
                Log.d(TAG, "readFromFile input stream read:" + read);
                if (read > 0){
                    fileContent = new String(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileContent;
    }

    /**
     * Emits url_inspect on or off according to enableTMMS. The same line goes into both main
     * server locations.
     */
    private String getTMMSConfig(){
        String config = "";
        if(enableTMMS)
            config += "\t\t\t\t\turl_inspect on;\t\t\t\t\t\t\t\n";
        else
            config += "\t\t\t\t\turl_inspect off;\t\t\t\t\t\t\n";
        return config;
    }

    /**
     * Raw list of PEM strings, with one entry here, converted into the trusted folder alongside
     * the system CAs. updateTrustedCerts casts each entry to String.
     */
    private ArrayList getTrustedCerts(){
        ArrayList list = new ArrayList();
        String cert = "-----BEGIN CERTIFICATE-----\n" +
                "MIICPDCCAaUCEHC65B0Q2Sk0tjjKewPMur8wDQYJKoZIhvcNAQECBQAwXzELMAkG\n" +
                "A1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFz\n" +
                "cyAzIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2\n" +
                "MDEyOTAwMDAwMFoXDTI4MDgwMTIzNTk1OVowXzELMAkGA1UEBhMCVVMxFzAVBgNV\n" +
                "BAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAzIFB1YmxpYyBQcmlt\n" +
                "YXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUAA4GN\n" +
                "ADCBiQKBgQDJXFme8huKARS0EN8EQNvjV69qRUCPhAwL0TPZ2RHP7gJYHyX3KqhE\n" +
                "BarsAx94f56TuZoAqiN91qyFomNFx3InzPRMxnVx0jnvT0Lwdd8KkMaOIG+YD/is\n" +
                "I19wKTakyYbnsZogy1Olhec9vn2a/iRFM9x2Fe0PonFkTGUugWhFpwIDAQABMA0G\n" +
                "CSqGSIb3DQEBAgUAA4GBALtMEivPLCYATxQT3ab7/AoRhIzzKBxnki98tsX63/Do\n" +
                "lbwdj2wsqFHMc9ikwFPwTtYmwHYBV4GSXiHx0bH/59AhWM1pF+NEHJwZRDmJXNyc\n" +
                "AA9WjQKZ7aKQRUzkuxCkPfAyAw7xzvjoyVGM5mKf5p/AfbdynMk2OmufTqj/ZA1k\n" +
                "-----END CERTIFICATE-----";
        list.add(cert);

        return list;
    }

    /**
     * Creates one level only (mkdir, not mkdirs), which is why doInBackground creates parents
     * before children. An existing path counts as success even if it is a file.
     */
    private boolean makeDirectory(File directory) {
        if (directory.exists()) {
            return true;
        }
        return directory.mkdir();
    }

    /**
     * Binds and closes a ServerSocket to test a port. It returns the bound port, or 0 when binding
     * fails. With 0 as the argument, the OS picks a free port and that number is returned.
     */
    private int probeListenPort(int defPortNum){
        int port=0;
        try {
            //check if Listening Port can be created
            ServerSocket s1 = new ServerSocket(defPortNum);
            port = s1.getLocalPort();
            s1.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return port ;
    }

    /**
     *
     * @param fileAliveMS max alive time in milliseconds since the file was last modified
     */
    private void purgeTempCerts(long fileAliveMS){
        if(!certTempDirectory.exists()) return;
        // Cutoff timestamp. For 30 days, it is the current time minus 2,592,000,000 ms, and any
        // file modified before it is deleted.
        final long invalidLastModified = new Date().getTime() - fileAliveMS;
        FileFilter fileFilter = new FileFilter(){
            @Override
            public boolean accept(File file) {
                return file.lastModified()<invalidLastModified;
            }
        };
        File[] files = certTempDirectory.listFiles(fileFilter);
        if(files!=null) {
            Log.d(TAG, ">>>>> purgeTempCerts delete " + files.length+" cert(s)");
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Keeps a port only when probing it returns the same number. For example, if 35428 is busy,
     * the probe returns 0, and since 0 differs from 35428 the field gets a fresh OS-chosen port. A
     * configured 0 also ends up as a real port number, because a successful probe never returns 0.
     */
    private void updateListenPorts(){
        if(HTTP_PROXY_PORT!=probeListenPort(HTTP_PROXY_PORT))
            HTTP_PROXY_PORT = probeListenPort(0);
        if(HTTPS_PROXY_PORT!=probeListenPort(HTTPS_PROXY_PORT))
            HTTPS_PROXY_PORT = probeListenPort(0);
        Log.d(TAG, "updateListenPorts http: " +HTTP_PROXY_PORT+" https: "+HTTPS_PROXY_PORT);
    }

    /**
     * When both PEM files exist, they are read back into the static fields. Otherwise the temp and
     * certs folders are cleared and the native call asked for a new pair. If that call fails, the
     * fields keep their previous values, possibly null.
     */
    private void updateRootCA() {
        File CACert = new File(certDirectory, NGINX_CACERT_FILENAME);
        File CAKey = new File(certDirectory, NGINX_CAKEY_FILENAME);

        if(CACert.exists()&&CAKey.exists()) {
            caCert = readFromFile(CACert, ROOTCA_BUFFER_SIZE);
            caKey = readFromFile(CAKey,ROOTCA_BUFFER_SIZE);
        } else {
            cleanNgxTempCerts();
            cleanNgxRootCA();
            // These locals shadow the static fields, which is why the assignments below qualify
            // the fields with the class name.
            byte[] caCert = new byte[ROOTCA_BUFFER_SIZE];
            byte[] caKey = new byte[ROOTCA_BUFFER_SIZE];
            int[] certLen = new int[1];
            int[] keyLen = new int[1];
            // The native call fills the byte arrays and stores each length in the first slot of
            // its int array. A return of 0 means success.
            int ret = Nginx.getRootCA(caCert, certLen, caKey, keyLen);
            if (ret == 0) {
                Log.d(TAG, "certLen:" + certLen[0] + " keyLen:" + keyLen[0]);
                NginxConfigureTask.caCert = new String(caCert, 0, certLen[0]);
                NginxConfigureTask.caKey = new String(caKey, 0, keyLen[0]);
            }
        }
        Log.d(TAG, "caCert:"+caCert);
        Log.d(TAG, "caKey loaded:"+(caKey != null));
    }

    /**
     * Rebuilds the trusted folder only when it holds fewer than twice as many entries as there are
     * certificates. For example, 150 system certs plus 1 bundled need 302 entries, so 301 triggers
     * a rebuild. Any exception returns false and can leave the folder partly filled.
     */
    private synchronized boolean updateTrustedCerts(){
        TrustedCertificateManager trustedCertificateManager;
        trustedCertificateManager = TrustedCertificateManager.getInstance().load();
        Hashtable<String, X509Certificate> certs = trustedCertificateManager.getCACertificates(TrustedCertificateSource.SYSTEM);
        ArrayList trustedCerts = getTrustedCerts();
        int sizeCerts = certs.size()+trustedCerts.size();
        int count = getDirectoryFileNum(certTrustedDirectory);
        // each converted certificate leaves two files in the trusted folder
        if(sizeCerts*2<=count){
            return true;
        }
        cleanNgxTrustedCerts();
        try {
            Enumeration<X509Certificate> valuesEnum = certs.elements();
            while(valuesEnum.hasMoreElements()){
                StringBuilder builder = new StringBuilder();
                builder.append("-----BEGIN CERTIFICATE-----\n");
                // Base64.DEFAULT wraps lines and ends with a newline, so the END marker lands on
                // its own line as PEM requires.
                builder.append(Base64.encodeToString(valuesEnum.nextElement().getEncoded(), Base64.DEFAULT));
                builder.append("-----END CERTIFICATE-----");
                Nginx.convertCACert(builder.toString().getBytes("UTF-8"),
                        certTrustedDirectory.getAbsolutePath());
            }
            for (Object s:trustedCerts){
                String cert = (String) s;
                Nginx.convertCACert(cert.getBytes("UTF-8"),
                        certTrustedDirectory.getAbsolutePath());
            }
            Log.i(TAG, "Convert "+certs.size()+" system certs and "+trustedCerts.size()+" trusted certs to trusted folder");
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resets both flags, then sets them from the stored product list. DirectPass needs its product
     * enabled and either an auth key other than the literal "X-YAMATO-AUTHKEY" or one of the two
     * test entries enabled. The flags are static, so the result applies to every instance.
     */
    public void checkEnableProduct(Context context) {
        enableTMMS = false;
        enableDP = false;
        VpnSqliteAdapter vpnSqliteAdapter = VpnSqliteAdapter.getInstance(context);
        boolean isTestAPP = vpnSqliteAdapter.getProductEnableFromDB("com.pelsavio.vpn.module");
        boolean isTestDPAPP = vpnSqliteAdapter.getProductEnableFromDB("com.pelsavio.vpn.directpass");
        Log.d(TAG, "isTestAPP : " + isTestAPP + " isTestDPAPP : " + isTestDPAPP);

        ArrayList<VpnSqliteAdapter.ProductInfo> productList = vpnSqliteAdapter.getProductList();
        if(productList != null){
            for(VpnSqliteAdapter.ProductInfo info: productList){
                // Names are matched by substring. A name containing both markers takes only the
                // directpass branch.
                if(info.productName.contains("directpass")){
                    if (info.isEnable){
                        // Reduces to: the key differs from the literal, or a test flag is set. For
                        // example, the literal key with both test flags false leaves DirectPass
                        // off.
                        if (!MUPAccount.authKey.equals("X-YAMATO-AUTHKEY") || (MUPAccount.authKey.equals("X-YAMATO-AUTHKEY") && (isTestAPP || isTestDPAPP))) {
                            enableDP = true;
                        }
                    }
                }else if(info.productName.contains("tmms")){
                    if (info.isEnable){
                        enableTMMS = true;
                    }
                }
            }
        }
        Log.d(TAG, "product status >>> dp : " + enableDP + " tmms : " + enableTMMS);
    }

    /**
     * Empties the logs folder but keeps any subfolders.
     */
    public void cleanNgxLogs(){
        cleanDirectoryFiles(logsDirectory);
    }

    /**
     * Empties the per-site temp certificate folder. updateRootCA also calls it before regenerating
     * the root CA.
     */
    public void cleanNgxTempCerts(){
        cleanDirectoryFiles(certTempDirectory);
    }

    /**
     * Creates the folders parent-first, writes the root CA files when either is missing, refreshes
     * the trusted folder, then purges temp certs older than 30 days. When no CA can be obtained,
     * the CA files are skipped and the task can still return true.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        if(!makeDirectory(nginxDirectory))
            return false;
        if (!makeDirectory(logsDirectory))
            return false;
        if (!makeDirectory(confDirectory))
            return false;
        if (!makeDirectory(certDirectory))
            return false;
        if (!makeDirectory(certTempDirectory))
            return false;
        if (!makeDirectory(certTrustedDirectory))
            return false;

        File CACert = new File(certDirectory, NGINX_CACERT_FILENAME);
        File CAKey = new File(certDirectory, NGINX_CAKEY_FILENAME);

        if(!(CACert.exists()&&CAKey.exists())) {
            // Calling getCACert here runs updateRootCA, which, with a file missing, clears the
            // certs folder and asks the native code for a new pair.
            if (getCACert() != null && getCAKey() != null) {
                if (!generateFile(getCACert(), CACert))
                    return false;
                if (!generateFile(getCAKey(), CAKey))
                    return false;
            }
        }

        if(!updateTrustedCerts())
            return false;

        // 86,400,000 ms fits in int arithmetic, and the multiplication by 30 is done in long
        // because DAY_IN_MS is long.
        long DAY_IN_MS = 1000 * 60 * 60 * 24;
        purgeTempCerts(30*DAY_IN_MS);
        return true;
    }

    /**
     * Short-circuits at the first failing step, so a failure after nginx.conf leaves the new
     * nginx.conf without a fresh mime.types. dp.crt is required only when enableDP is set.
     */
    public boolean generateNginxConfig(boolean isReload) {
        boolean result = false;
        if (makeDirectory(nginxDirectory)
                && makeDirectory(confDirectory)
                && generateFile(getNginxConfig(isReload), new File(confDirectory, NGINX_CONF_FILENAME))
                && generateFile(getMimeType(), new File(confDirectory, NGINX_MIMETYPES_FILENAME))
                && (!enableDP || generateDPCert())) {
            result = true;
        }
        Log.d(TAG, "generateNginxConf reload : " + isReload + " result : " + result);
        return result;
    }

    /**
     * Public lazy accessor. Like getCAKey, it may return null when neither the files nor the
     * native call produce a certificate.
     */
    public synchronized String getCACert() {
        if (caCert == null) {
            updateRootCA();
        }
        return caCert;
    }

    /**
     * Points at the file generateNginxConfig writes, whether or not it exists yet.
     */
    public File getNginxConfLocation() {
        return new File(confDirectory, NGINX_CONF_FILENAME);
    }

    public File getNginxPrefix() {
        return nginxDirectory;
    }

    /**
     * Reports the current static ports, such as "http:35428 https:35429", including any change
     * updateListenPorts made.
     */
    public String getProxyPorts() {
        StringBuilder ports = new StringBuilder();
        ports.append("http:");
        ports.append(HTTP_PROXY_PORT);
        ports.append(" ");
        ports.append("https:");
        ports.append(HTTPS_PROXY_PORT);
        Log.d(TAG, "getProxyPorts: "+ports.toString());
        return ports.toString();
    }

    /**
     * Returns false when either CA string is still null, because this method does not load them
     * lazily. Otherwise it parses the PEM certificate and reports whether its signature algorithm
     * name contains "sha1" in any case, such as SHA1withRSA. A parse failure also gives false.
     */
    public boolean isSHA1Used(){
        Log.d("SHA2", "isSHA1Used");
        if(caCert==null||caKey==null) return false;

        boolean result = false;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            byte[] bytes = caCert.getBytes(Charset.forName("UTF-8"));
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bytes));
            String sigAlgName = cert.getSigAlgName();
            if(sigAlgName!=null&&sigAlgName.toLowerCase().contains("sha1"))
                result = true;
            Log.d("SHA2", "getSigAlgName:"+cert.getSigAlgName());
        } catch (CertificateException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates only the top nginx folder and logs the outcome. The subfolders are left to
     * doInBackground.
     */
    public void startCreateFolder(){
        boolean flag = makeDirectory(nginxDirectory);
        Log.d(TAG,"make "+nginxDirectory+" : "+flag);
    }
}
