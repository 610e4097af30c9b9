/*
 * One class whose two fields change meaning with the constructor used, and each method casts data
 * to the type its role needs. Built with kind 8, it is a Glide transcoder that compresses a Bitmap
 * to JPEG at quality 100. Built with any other kind, it holds an HMAC-SHA1 Mac whose length goes
 * in intValue. Other constructors make it an index over an ArrayList, a position in a B_2 array,
 * or a SparseArray of s_2 entries parsed from a StateSet XML element. Calling a method that does
 * not match the constructor throws ClassCastException.
 */
package app.layout.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.Xml;

import androidx.constraintlayout.widget.p_2;
import androidx.constraintlayout.widget.s_2;
import androidx.constraintlayout.widget.t_2;
import androidx.work.B_2;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParserException;

public final class ConstraintStateSet implements ResourceTranscoder<Bitmap, byte[]> {

    /**
     * Its actual type is set by the constructor; every method casts it.
     */
    public Object data;

    public int intValue;

    public ConstraintStateSet(int i, Object[] array) {
        this.intValue = i;
        this.data = array;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> fragment, Options options) {
        // Quality is intValue (0 to 100) and the format comes from data.
        Bitmap bitmap = (Bitmap) fragment.get();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress((Bitmap.CompressFormat) data, intValue, byteArrayOutputStream);
        // The source bitmap is released only after compress has copied its pixels into the stream;
        // recycling earlier would lose the image.
        fragment.recycle();

        return new BytesResource(byteArrayOutputStream.toByteArray());
    }

    public boolean hasNext() {
        // intValue acts as the current position, so this is true while position 2 is below a size
        // of 3.
        return intValue < ((ArrayList<?>) data).size();
    }

    public void initKey(byte[] key) {
        try {
            ((Mac) data).init(new SecretKeySpec(key, "HmacSHA1"));
        } catch (InvalidKeyException e) {
            // The checked exception is rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public void scheduleNext() {
        // With intValue 4, element 5 gets a new instance positioned at 5; indexes of 20 or more,
        // or past the array end, stop the chain.
        int nextIndex = this.intValue + 1;
        if (nextIndex < 20) {
            B_2[] actions = (B_2[]) this.data;
            if (nextIndex < actions.length) {
                // The new instance is stored in the element's field c before v() is called on it.
                actions[nextIndex].c = new ConstraintStateSet(nextIndex, actions);
                actions[nextIndex].v();
            }
        }
    }

    // Looks up a state and returns the constraint id of its first variant matching an
    // unset size, or the state's own constraint id when no variant matches.
    public int getCacheEnabled(int charCode) {
        float size = -1;
        // Keys are constraint ids, and values are the s_2 entries stored by the XML constructor.
        SparseArray states = (SparseArray) this.data;
        int match = 0;
        if (-1 == charCode) {
            s_2 state;
            if (charCode == -1) {
                // Taking index 0 by position, not by key, picks the entry with the smallest key.
                state = (s_2) states.valueAt(0);
            } else {
                state = (s_2) states.get(-1);
            }
            if (state != null) {
                while (true) {
                    ArrayList variants = state.b;
                    // The scan stops at the first variant whose a(-1, -1) returns true; reaching
                    // the end sets match to -1.
                    if (match >= variants.size()) {
                        match = -1;
                        break;
                    }
                    if (((t_2) variants.get(match)).a(size, size)) {
                        break;
                    }
                    match++;
                }
                if (-1 == match) {
                    // On this first-entry path, a miss returns -1 and not the entry's c.
                    return -1;
                }
                if (match == -1) {
                    return state.c;
                }
                return ((t_2) state.b.get(match)).e;
            }
        } else {
            s_2 state = (s_2) states.get(charCode);
            if (state != null) {
                while (true) {
                    ArrayList variants = state.b;
                    if (match >= variants.size()) {
                        match = -1;
                        break;
                    }
                    if (((t_2) variants.get(match)).a(size, size)) {
                        break;
                    }
                    match++;
                }
                if (match == -1) {
                    return state.c;
                }
                return ((t_2) state.b.get(match)).e;
            }
        }
        // Reached when no entry exists for the key, or when the map has no first entry to read.
        return -1;
    }

    public ConstraintStateSet(Object data, int i) {
        this.data = data;
        this.intValue = i;
    }

    /**
     * Kind 8 prepares JPEG at quality 100 for transcode; every other value prepares an HMAC-SHA1
     * Mac, whose length of 20 bytes goes into intValue.
     */
    public ConstraintStateSet(int kind) {
        switch (kind) {
            case 8:
                {
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    data = format;
                    intValue = 100;
                    return;
                }
            default:
                try {
                    Mac mac = Mac.getInstance("HmacSHA1");
                    data = mac;
                    intValue = mac.getMacLength();
                    return;
                } catch (NoSuchAlgorithmException e) {
                    // A missing algorithm is rethrown unchecked.
                    throw new RuntimeException(e);
                }
        }
    }

    // Reads the default state id and the State and Variant entries of a StateSet element
    public ConstraintStateSet(Context context, XmlResourceParser parser) {
        // -1 stays the default id when the element lacks the attribute at index 0.
        intValue = -1;
        data = new SparseArray<>();
        new SparseArray<>();
        TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), p_2.n);
        int indexCount = array.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = array.getIndex(i);
            if (index == 0) {
                intValue = array.getResourceId(index, intValue);
            }
        }
        // The TypedArray must be recycled after reading so the platform can reuse it.
        array.recycle();
        try {
            // Parser events follow XmlPullParser: 0 start document, 1 end document, 2 start tag, 3
            // end tag; the loop ends at the end of the document or at the closing StateSet tag.
            int eventType = parser.getEventType();
            s_2 state = null;
            while (true) {
                // Reset for each event, so a tag code never carries over from the previous
                // element.
                int tag = 1;
                if (eventType == 1) {
                    return;
                }
                if (eventType != 0) {
                    if (eventType != 2) {
                        if (eventType == 3 && "StateSet".equals(parser.getName())) {
                            return;
                        }
                    } else {
                        String name = parser.getName();
                        switch (name) {
                            case "State":
                                tag = 2;
                                break;
                            case "LayoutDescription":
                                tag = 0;
                                break;
                            case "StateSet":
                                break;
                            case "Variant":
                                tag = 3;
                                break;
                            default:
                                tag = -1;
                                break;
                        }
                        if (tag != 2) {
                            // A Variant is appended to the latest State; a Variant that comes
                            // before any State is dropped.
                            if (tag == 3) {
                                t_2 variant = new t_2(context, parser);
                                if (state != null) {
                                    state.b.add(variant);
                                }
                            }
                        } else {
                            // The entry is stored under its field a; a later State with the same
                            // key replaces the earlier one.
                            state = new s_2(context, parser);
                            ((SparseArray) data).put(state.a, state);
                        }
                    }
                } else {
                    parser.getName();
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error is printed, and construction ends with whatever entries were read so
            // far.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves data null and intValue 0, so every method that casts data throws NullPointerException
     * until data is set.
     */
    public ConstraintStateSet() {}
}
