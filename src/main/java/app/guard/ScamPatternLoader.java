/*
 * Loads scam patterns from an encrypted XML file under StoragePaths.rootDir into the shared static
 * patterns list. loadPatterns reads and decrypts Library/scam_pattern/scam_pattern.xml. It then
 * parses the text while holding the write lock of patternLock. parseXml records the VERSION text
 * and turns each item element into a MultiPurposeHandler that holds the item's name attribute as
 * target and its trimmed text as value.
 */
package app.guard;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import app.log.Logger2;
import app.login.MultiPurposeHandler;
import app.util.AppUtils;

import crypto.AesDecryptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xmlpull.v1.XmlPullParser;

public abstract class ScamPatternLoader {
    public static String patternVersion = "";
    public static final ArrayList patterns = new ArrayList();
    public static final ReentrantReadWriteLock patternLock = new ReentrantReadWriteLock();

    public static void parseXml(ByteArrayInputStream inputStream) {
        ArrayList list = patterns;
        try {
            // The list is cleared first, so a parse that stops early keeps only the items read
            // before the failure.
            list.clear();
            XmlPullParser newPullParser = Xml.newPullParser();
            int i = 1;
            newPullParser.setInput(inputStream, "UTF-8");
            // In XmlPullParser, event 1 is END_DOCUMENT and event 2 is START_TAG. Element names
            // are matched case-insensitively, and other tags are skipped.
            for (int eventType = newPullParser.getEventType(); eventType != i; eventType = newPullParser.next()) {
                try {
                    String name = newPullParser.getName();
                    String attributeValue = newPullParser.getAttributeValue(null, "name");
                    if (eventType == 2) {
                        if ("VERSION".equalsIgnoreCase(name)) {
                            // A later VERSION element overwrites an earlier one. The value also
                            // persists when a later load finds no file.
                            patternVersion = newPullParser.nextText();
                            Logger2.debug("ScamPattern", "Scam Pattern Version:" + patternVersion);
                        } else if ("item".equalsIgnoreCase(name)) {
                            MultiPurposeHandler handler = new MultiPurposeHandler(2);
                            String trim = newPullParser.nextText().trim();
                            handler.target = attributeValue;
                            handler.value = trim;
                            list.add(handler);
                            Logger2.trace("ScamPattern", "node: " + name + ", name: " + attributeValue + ", key: " + trim);
                        }
                    }
                    i = 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void loadPatterns(Context context) {
        context.getApplicationContext();
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            File file = new File(Logger2.joinPath(StoragePaths.rootDir, "Library", "scam_pattern"), "scam_pattern.xml");
            // If the file is missing, or decryption yields null or empty text, parsing is skipped
            // and the previous patterns and version stay in place.
            String decryptCbc = file.exists() ? AesDecryptor.decryptCbc(AppUtils.readFile(file.getAbsolutePath(), false)) : null;
            if (!TextUtils.isEmpty(decryptCbc)) {
                byteArrayInputStream = new ByteArrayInputStream(decryptCbc.getBytes());
            }
            if (byteArrayInputStream != null) {
                Lock lock = patternLock.writeLock();
                lock.lock();
                parseXml(byteArrayInputStream);
                lock.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure; byteArrayInputStream may still be null here.
            Logger2.closeQuietly(byteArrayInputStream);
        }
        Logger2.verbose("ScamPattern", "Pattern Version in Xml: " + patternVersion + ", Num: " + patterns.size());
    }
}
