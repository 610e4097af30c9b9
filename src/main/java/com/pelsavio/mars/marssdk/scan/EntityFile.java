/*
 * Gives the scan code one file type backed either by a java.io.File or by a Storage Access
 * Framework DocumentFile, and sends each operation to whichever backing the instance holds. A
 * static context and tree root are set once by init4QPhase2 and shared by all instances. The
 * document paths need them: fromUri, getPathFile and createNewFile resolve URI strings or relative
 * paths by calling findFile on one segment at a time, starting from a tree root. A URI whose
 * target does not exist yet keeps only its string in mFilePath. createNewFile, getOutputStream or
 * prepareWriter later create it inside its existing parent folder.
 */
package com.pelsavio.mars.marssdk.scan;

import androidx.documentfile.provider.DocumentFile;

import app.permission.util.SystemUtils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * This is the scan File definition. It wraps either a plain file or a
 * document file.
 */
public class EntityFile
{
  public static final int REQUEST_CODE_SAF = 4097;
  public static final boolean USING_SAF = false;
  /**
   * Application context and granted tree root, shared by every instance. Both stay null until
   * init4QPhase2 succeeds, and the document operations and the APP_FILEDIR and APP_EXTERNAL stores
   * dereference sContext.
   */
  private static Context sContext = null;
  private static Uri sSdRoot = null;
  /**
   * The constructors set at most one of mFile and mDocFile, and createNewFile fills mDocFile only
   * when mFile is null, so each instance has one backing or none.
   */
  private File mFile;
  /**
   * The path or URI string given to the string constructor, or the absolute path for the File
   * constructor; it stays null for an instance built from a DocumentFile.
   */
  private String mFilePath;
  private DocumentFile mDocFile;

  /**
   * Chooses the base directory that the string constructor resolves a relative path against; OTHER
   * uses the string as given.
   */
  public static enum Store {
    EXTERNAL_STORAGE,
    APP_EXTERNAL,
    APP_FILEDIR,
    OTHER;
  }

  public static boolean init4QPhase1(Activity activity)
  {
    return true;
  }

  /**
   * A second call, a null argument or a URI from another provider returns false and changes
   * nothing. Only the application context is kept, so no Activity is held in the static field.
   * Flag 3 combines the read (1) and write (2) grant flags so the tree grant persists.
   */
  public static boolean init4QPhase2(Context ctx, Uri sd) {
    if ((sContext != null) || (sSdRoot != null)) {
      return false;
    }

    if ((ctx == null) || (sd == null)) {
      return false;
    }

    if (!checkSdcardAvailable(sd)) {
      return false;
    }

    sContext = ctx.getApplicationContext();
    sSdRoot = sd;
    ctx.getContentResolver().takePersistableUriPermission(sSdRoot, 3);

    return true;
  }

  /**
   * init4QPhase2 uses this to refuse trees from any documents provider other than external
   * storage.
   */
  public static boolean checkSdcardAvailable(Uri sd) {
    return sd != null && "com.android.externalstorage.documents".equals(sd.getAuthority());
  }

  /**
   * Treats docUri as a tree URI, takes the text after that tree's own URI string, decodes it and
   * looks up each separator-delimited segment with findFile. Returns null when docUri does not
   * start with the tree URI or any segment is missing. It creates nothing and needs sContext from
   * init4QPhase2.
   */
  public static DocumentFile fromUri(Uri docUri)
  {
    DocumentFile rootUri = DocumentFile.fromTreeUri(sContext, docUri);

    String rootPath = rootUri.getUri().toString();
    if (docUri.toString().startsWith(rootUri.getUri().toString())) {
      String[] parts = Uri.decode(docUri.toString().substring(rootPath.length())).split(File.separator);
      DocumentFile child = rootUri;
      for (String part : parts) {
        DocumentFile docFile = child.findFile(part);

        if (docFile == null) {
          return docFile;
        }
        child = docFile;
      }

      return child;
    }
    return null;
  }

  /**
   * For OTHER, a string with both a scheme and an authority, such as a content URI, becomes a
   * document lookup, and a bare path such as /sdcard/a.txt becomes a plain File. APP_FILEDIR and
   * APP_EXTERNAL need init4QPhase2 first; EXTERNAL_STORAGE does not.
   */
  public EntityFile(String filepath, Store store)
    throws IllegalStateException
  {
    mFilePath = filepath;
    switch (store)
    {
    case OTHER: default:
      // A path with scheme and authority is treated as a document URI.
      Uri uri = Uri.parse(mFilePath);
      if ((uri != null) && (uri.getScheme() != null) && (uri.getAuthority() != null))
      {
        // fromUri gives null for a document that does not exist yet; then both backings stay null
        // and only mFilePath remains for createNewFile to use.
        mDocFile = fromUri(uri);
        break;
      }

      mFile = new File(mFilePath);

      break;
    case APP_FILEDIR:
      mFile = new File(sContext.getFilesDir(), mFilePath);
      break;
    case APP_EXTERNAL:
      mFile = new File(sContext.getExternalFilesDir(null), mFilePath);
      break;
    case EXTERNAL_STORAGE:
      mFile = new File(Environment.getExternalStorageDirectory(), mFilePath);
      break;
    }
  }

  /**
   * mFilePath stays null, so createNewFile cannot rebuild this document from a path.
   */
  public EntityFile(DocumentFile doc) {
    mDocFile = doc;
  }

  public EntityFile(File file) {
    if (file != null) {
      mFile = file;
      mFilePath = mFile.getAbsolutePath();
    }
  }

  /**
   * Also true for an instance holding only a path once the root is set, because createNewFile can
   * still create that document.
   */
  public boolean isAvailable() {
    return (mFile != null) || (mDocFile != null) || ((sSdRoot != null) && (sContext != null) && (mFilePath != null));
  }

  /**
   * For a document directory, every segment but the last must already exist as a folder, and the
   * last is found or created. So logs/out.txt looks up logs, then finds or creates out.txt in it;
   * a missing folder or a failed creation gives null. For a plain directory it only builds the
   * child File and creates nothing on disk.
   */
  public EntityFile getOutputFile(String filename)
  {
    if ((mDocFile != null) && (mDocFile.exists()) && (filename != null) && (!filename.isEmpty())) {
      String[] parts = filename.split(File.separator);
      DocumentFile child = mDocFile;
      int i = 0;
      for (; (i < parts.length - 1) && (child != null); i++) {
        child = child.findFile(parts[i]);
      }
      if (child != null) {
        DocumentFile file = child.findFile(parts[(parts.length - 1)]);
        if (file == null) {
          file = child.createFile("*./*", parts[(parts.length - 1)]);
        }
        if (file != null) {
          return new EntityFile(file);
        }
      }
    } else if (mFile != null) {
      File file = new File(mFile, filename);
      return new EntityFile(file);
    }

    return null;
  }

  /**
   * Get the part of the file path after the last colon.
   */
  public String getStoragePath()
  {
    // For example primary:Download/a.txt gives Download/a.txt; a path with no colon is returned
    // whole.
    int lastColon = mFilePath.lastIndexOf(':');
    if (lastColon >= 0) {
      return mFilePath.substring(lastColon + 1);
    }

    return mFilePath;
  }

  /**
   * Get listing of files under this directory.
   */
  public EntityFile[] listFiles() {

    EntityFile[] emptyList = new EntityFile[0];
    // Only plain directories are listed; document-backed instances and directories for which
    // File.listFiles gives null both yield the empty array.
    if ((mFile != null) && (mFile.isDirectory())) {
      File[] files = mFile.listFiles();
      if ((files != null) && (files.length > 0)) {
        emptyList = new EntityFile[files.length];
        for (int i = 0; i < files.length; i++) {
          emptyList[i] = new EntityFile(files[i]);
        }
      }
    }

    return emptyList;
  }

  /**
   * Return Absolute path of entity file.
   */
  public String getAbsolutePath() {
    if (mFile != null) {
      return mFile.getAbsolutePath();
    }

    // A document-backed instance has no file-system path.
    return "";
  }

  /**
   * A plain file delegates to File.createNewFile. For a URI held only in mFilePath, the tree is
   * derived from that URI and the remainder is decoded into segments. The walk keeps lastDir as
   * the last folder found. Returns whether the resulting document is writable, or false when
   * nothing could be resolved.
   */
  public boolean createNewFile()
    throws IOException
  {
    if (mFile != null) {
      return mFile.createNewFile();
    }

    if (((mDocFile == null) || (!mDocFile.exists())) && (sSdRoot != null) && (sContext != null) && (mFilePath != null)) {
      DocumentFile rootUri = DocumentFile.fromTreeUri(sContext, Uri.parse(mFilePath));
      DocumentFile parent = rootUri;

      String root = rootUri.getUri().toString();
      if (mFilePath.startsWith(root)) {
        String[] parts = Uri.decode(mFilePath.substring(root.length())).split(File.separator);
        DocumentFile lastDir = null;
        int i = 0;
        // Example: with segments a and b.txt, where a exists and b.txt does not, the first pass
        // sets lastDir to the root and parent to a. The second pass sets lastDir to a and parent
        // to null, leaving i at 2, so b.txt is created in a.
        while ((i < parts.length) && (parent != null)) {
          lastDir = parent;
          parent = parent.findFile(parts[i]);
          i++;
        }
        // i below the length means a folder before the last segment was missing, so nothing is
        // created; when every segment was found, mDocFile is left as it was.
        if (i < parts.length)
          mDocFile = null;
        else if (parent == null)
          mDocFile = lastDir.createFile("*/*", parts[(parts.length - 1)]);
      }
      if (mDocFile != null) {
        return mDocFile.canWrite();
      }

      return false;
    }

    return false;
  }

  /**
   * Walks a relative path such as Download/x down from the saved tree root and returns null at the
   * first missing segment; needs init4QPhase2 first.
   */
  public DocumentFile getPathFile(String path) {
    String[] parts = path.split(File.separator);
    DocumentFile docFile = DocumentFile.fromTreeUri(sContext, sSdRoot);
    for (String p : parts) {
      docFile = docFile.findFile(p);
      if (docFile == null) {
        return docFile;
      }
    }

    return docFile;
  }

  public boolean exists() {
    if (mFile != null) {
      return mFile.exists();
    }

    if (mDocFile != null) {
      return mDocFile.exists();
    }

    return false;
  }

  public boolean canRead() {
    if (mFile != null) {
      return mFile.canRead();
    }

    if (mDocFile != null) {
      return mDocFile.canRead();
    }

    return false;
  }

  public boolean canWrite() {
    if (mFile != null) {
      return mFile.canWrite();
    }

    if (mDocFile != null) {
      return mDocFile.canWrite();
    }

    // With no backing, the answer comes from SystemUtils.isWritableDocument on the saved tree
    // root.
    if ((sContext != null) && (sSdRoot != null)) {
      return SystemUtils.isWritableDocument(sContext, sSdRoot);
    }

    return false;
  }

  public boolean isFile() {
    if (mFile != null) {
      return mFile.isFile();
    }

    if (mDocFile != null) {
      return mDocFile.isFile();
    }

    return false;
  }

  public boolean isDirectory() {
    if (mFile != null) {
      return mFile.isDirectory();
    }

    if (mDocFile != null) {
      return mDocFile.isDirectory();
    }

    return false;
  }

  /**
   * The delete result is not reported. A document reference is dropped so exists is false
   * afterwards, while a plain File keeps its reference.
   */
  public void delete() {
    if (mFile != null) {
      mFile.delete();
    } else if (mDocFile != null) {
      mDocFile.delete();
      mDocFile = null;
    }
  }

  public Uri getUri() {
    if (mFile != null) {
      return Uri.parse(mFile.toURI().toString());
    }
    if (mDocFile != null) {
      return mDocFile.getUri();
    }

    return null;
  }

  /**
   * Creates the target when missing, then opens it; FileOutputStream truncates a plain file,
   * whereas prepareWriter appends. Creation failures, open failures and access denials are logged
   * and give null instead of an exception.
   */
  public OutputStream getOutputStream() {
    try {
      if ((exists()) || (createNewFile())) {
        if (mDocFile != null) {
          return sContext.getContentResolver().openOutputStream(mDocFile.getUri());
        }
        if (mFile != null) {
          return new FileOutputStream(mFile);
        }
      }
    }
    catch (IOException e) {
      Log.w("EntityFile", "Unable to open file " + getUri());
    } catch (SecurityException se) {
      Log.w("EntityFile", "Can't access to file " + getUri());
    }

    return null;
  }

  /**
   * Readers use the platform default charset; a missing or unreadable target throws
   * InvalidObjectException.
   */
  public Reader prepareReader()
    throws IOException
  {
    if ((exists()) && (canRead())) {
      if ((mDocFile != null) && (mDocFile.canRead())) {
        InputStream in = sContext.getContentResolver().openInputStream(mDocFile.getUri());

        return new InputStreamReader(in);
      }

      if ((mFile != null) && (mFile.canRead())) {
        return new FileReader(mFile);
      }
    }

    throw new InvalidObjectException("EntityFile is not instanced correctly");
  }

  /**
   * Appends, creating the target first when needed: documents open in mode wa and plain files
   * through an appending FileWriter. Throws InvalidObjectException when the target cannot be
   * created or is not writable.
   */
  public Writer prepareWriter()
    throws IOException
  {
    if ((exists()) || (createNewFile()) || (exists())) {
      if (mDocFile != null) {
        if (!mDocFile.canWrite()) {
          throw new InvalidObjectException("mDocFile cannot write");
        }

        OutputStream out = sContext.getContentResolver().openOutputStream(mDocFile.getUri(), "wa");

        return new OutputStreamWriter(out);
      }
      if (mFile != null) {
        if (!mFile.canWrite()) {
          throw new InvalidObjectException("mFile cannot write");
        }

        FileWriter out = new FileWriter(mFile, true);
        return out;
      }

      throw new InvalidObjectException("EntityFile is not instanced correctly,file exist=[" + (exists() ? "True" : "False") + "]");
    }

    throw new InvalidObjectException("Create file [" + mFilePath + "] failed.");
  }

  /**
   * Gives native code a raw descriptor for a document URI string in a mode such as r or rw,
   * creating the document first when it is missing and the mode contains w. Returns -1 before
   * init4QPhase2, when the document cannot be found or created, or when opening fails.
   */
  public static int openUriFD(String uri, String mode)
  {
    Uri docUri = Uri.parse(uri);

    if ((docUri == null) || (sContext == null) || (sSdRoot == null)) {
      return -1;
    }

    DocumentFile uriFile = fromUri(docUri);

    if (((uriFile == null) || (!uriFile.exists())) && 
      (mode.contains("w"))) {
      // The new instance keeps the URI string in mFilePath, so createNewFile can create the file
      // in its existing parent; if it cannot, mDocFile stays null and the check below returns -1.
      EntityFile file = new EntityFile(docUri.toString(), Store.OTHER);
      try
      {
        file.createNewFile();
      }
      catch (IOException e) {
        Log.e("openUriFD", "Can't create file " + uri + " for writing", e);

        return -1;
      }
      uriFile = file.mDocFile;
    }

    if ((uriFile == null) || (!uriFile.exists())) {
      return -1;
    }

    Log.w("openFileFD", "uri = " + docUri.toString() + "; docUri = " + uriFile.getUri().toString());
    try (ParcelFileDescriptor fd = sContext.getContentResolver().openFileDescriptor(uriFile.getUri(), mode)) {
      // detachFd gives ownership to the caller, so closing the ParcelFileDescriptor at the end of
      // the try does not close the returned descriptor; the caller must close it.
      return fd.detachFd();
    }
    catch (IOException e)
    {
      Log.e("openFileFD", "Failed to open file " + uri + " in mode '" + mode + "'", e); }
    return -1;
  }

  /**
   * Writes one debug log entry with every component of getUri and then getStoragePath.
   */
  public void dumpUri()
  {
    Uri uri = getUri();
    String log = uri.toString() + "\n";
    log = log + "scheme = " + uri.getScheme() + "\n";
    log = log + "schemeSpecificPart = " + uri.getSchemeSpecificPart() + "\n";
    log = log + "userinfo = " + uri.getUserInfo() + "\n";
    log = log + "authority = " + uri.getAuthority() + "\n";
    log = log + "host = " + uri.getHost() + "\n";
    log = log + "port = " + uri.getPort() + "\n";
    log = log + "path = " + uri.getPath() + "\n";
    log = log + "fragment = " + uri.getFragment() + "\n";
    log = log + "query = " + uri.getQuery() + "\n";
    log = log + "lastPathSegment = " + uri.getLastPathSegment() + "\n";
    log = log + "encodedAuthority = " + uri.getEncodedAuthority() + "\n";
    log = log + "encodedFragment = " + uri.getEncodedFragment() + "\n";
    log = log + "encodedPath = " + uri.getEncodedPath() + "\n";
    log = log + "encodedQuery = " + uri.getEncodedQuery() + "\n";
    log = log + "encodedUserInfo = " + uri.getEncodedUserInfo() + "\n";
    log = log + "encodedSchemeSpecificPart = " + uri.getEncodedSchemeSpecificPart() + "\n";
    log = log + "StoragePath = " + getStoragePath();

    Log.d("dumpUri", log);
  }

  /**
   * Renames the source in place: the target's last path segment is decoded and only the text after
   * its last slash is kept. So primary:Download/new.txt gives new.txt and the folder stays the
   * same. Returns false when the source cannot be resolved, before init4QPhase2, or when the
   * provider reports it not found.
   */
  public static boolean rename(String source, String target) {
    EntityFile docFile = new EntityFile(source, EntityFile.Store.OTHER);
    Uri docUri = docFile.getUri();

    if ((docUri == null) || (sContext == null) || (sSdRoot == null)) {
      return false;
    }
    ContentResolver cr = sContext.getContentResolver();
    Uri uriTarget = Uri.parse(target);
    String decTarget = Uri.decode(uriTarget.getLastPathSegment());
    String nameTarget = decTarget.substring(decTarget.lastIndexOf('/') + 1);
    boolean ret = false;
    try
    {
      DocumentsContract.renameDocument(cr, docUri, nameTarget);
      ret = true;
    }
    catch (FileNotFoundException e)
    {
      ret = false;
    }
    return ret;
  }

  /**
   * Returns -1 when the document does not exist and 0 once deletion has been requested; uses
   * sContext.
   */
  public static int unlinkUriFile(String fileUri)
  {
    Uri docUri = Uri.parse(fileUri);

    DocumentFile docFile = DocumentFile.fromSingleUri(sContext, docUri);
    EntityFile f = new EntityFile(docFile);

    if (!f.exists()) {
      return -1;
    }
    f.delete();
    return 0;
  }

  /**
   * Wraps the shared external storage directory as a plain File, so it works without init4QPhase2.
   */
  public static EntityFile getStorage()
  {
    return new EntityFile(Environment.getExternalStorageDirectory());
  }
}
