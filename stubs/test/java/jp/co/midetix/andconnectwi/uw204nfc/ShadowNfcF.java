package jp.co.midetix.andconnectwi.uw204nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcF;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stands in for the NFC-F radio link (android.nfc.tech.NfcF), which Robolectric does not shadow:
 * frames go to the card held near that tag ({@link #hold}); {@link #takeAway} removes it, and
 * the link then fails as a lost tag does.
 */
@Implements(NfcF.class)
public class ShadowNfcF extends ShadowBasicTagTechnology {
    /** A FeliCa card: answers one frame. */
    public interface Card {
        byte[] transceive(byte[] frame) throws IOException;
    }

    private static final Map<Tag, Card> cards = java.util.Collections.synchronizedMap(new WeakHashMap<>());
    @RealObject private NfcF realNfcF;
    private boolean connected;

    public static void hold(Tag tag, Card card) {
        cards.put(tag, card);
    }

    public static void takeAway(Tag tag) {
        cards.remove(tag);
    }

    private Card card() throws IOException {
        Card c = cards.get(realNfcF.getTag());
        if (c == null) {
            connected = false;
            throw new IOException("Tag was lost.");
        }
        return c;
    }

    @Implementation
    protected void connect() throws IOException {
        card();
        connected = true;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!connected) throw new IOException("Not connected");
        return card().transceive(data);
    }
}
