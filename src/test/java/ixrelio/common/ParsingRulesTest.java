/*
 * Checks four helpers without any screen: ShareParam's parsing of a share string, resizing of a
 * share image, an AES round trip, and building an OrderTrace from APK billing JSON. Each test
 * builds its input directly; only the order test depends on state set elsewhere, the server id in
 * UserInfo.
 */
package ixrelio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;

import ixrelio.SdkTestBase;

/** The parsing, image and cipher rules that the community share and the purchase analytics rest on. */
public class ParsingRulesTest extends SdkTestBase {

    @Test
    public void shareParamSplitsLinksTitleMessagesAndImages() {
        ShareParam full = new ShareParam("fb.example*https://tw.example|Title|Hello|img.example/a.png");
        assertEquals("Title", full.getTitle());
        assertEquals("Hello", full.getMessage());
        assertEquals("https://img.example/a.png", full.getImageURL());
        assertEquals("http://fb.example", full.getURI(ShareApp.FaceBooK).toString());
        assertEquals("https://tw.example", full.getURI("com.twitter.android").toString());
        assertNull(full.getURI(ShareApp.LINE));             // no link at LINE's index
        assertNull(full.getURI("com.example.unknown"));
        assertEquals("https://img.example/b.png", new ShareParam("a|b|c|https://img.example/b.png").getImageURL());

        // Missing fields read as empty strings, and missing links as null.
        ShareParam fewer = new ShareParam("fb.example|Title");
        assertEquals("Title", fewer.getTitle());
        assertEquals("http://fb.example", fewer.getURI(ShareApp.FaceBooK).toString());
        assertNull(fewer.getURI(ShareApp.Twitter));
        assertEquals("", fewer.getMessage());
        assertEquals("", new ShareParam("fb.example").getTitle());
    }

    @Test
    public void shareImageAtTheMinimumWidthStaysUsable() {
        // decoded images are immutable; this one is as wide as the minimum and taller
        Bitmap decoded = Bitmap.createBitmap(Const.MIN_IMG_WIDTH, 600, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, false);
        // An image exactly at the minimum width, and immutable as decoded images are, must come
        // back unrecycled and so still usable.
        assertFalse(AndroidUtility.resizedBitmap(decoded, Const.MIN_IMG_WIDTH, Const.MIN_IMG_HEIGHT).isRecycled());
    }

    @Test
    public void communityDataDecryptsToWhatWasEncrypted() {
        AesUtility aes = new AesUtility("0123456789abcdef", "fedcba9876543210");
        // Only the round trip is checked, not a fixed ciphertext.
        assertEquals("{sid:7, isLike:true}", aes.decrypt(aes.encrypt("{sid:7, isLike:true}")));
    }

    @Test
    public void orderFromApkBillingTakesFieldsDefaultsAndSurvivesBadJson() {
        // Set before parsing, because the order takes its server id from UserInfo, even when the
        // text is not JSON.
        UserInfo.setServerId(4);
        OrderTrace order = OrderTrace.fromAPKBilling("{\"cmid\":\"GT9\",\"pid\":\"gem\",\"money\":\"30\",\"point\":\"300\"}");
        assertEquals(4, order.getServerId());
        assertEquals("GT9", order.getGtOrderId());
        assertEquals("gem", order.getProductId());
        assertEquals("gem", order.getProductInfo().productId);
        assertEquals("30", order.getProductInfo().money);
        assertEquals("300", order.getProductInfo().point);
        assertEquals("", order.getGoogleReceipt());

        // Absent fields give empty ids and 0 for money and point; text that is not JSON gives null
        // product info.
        OrderTrace empty = OrderTrace.fromAPKBilling("{}");
        assertEquals("", empty.getGtOrderId());
        assertEquals("", empty.getProductId());
        assertEquals("0", empty.getProductInfo().money);
        assertEquals("0", empty.getProductInfo().point);

        OrderTrace bad = OrderTrace.fromAPKBilling("card declined");
        assertEquals(4, bad.getServerId());
        assertNull(bad.getProductInfo());
    }
}
