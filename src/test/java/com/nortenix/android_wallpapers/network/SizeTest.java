package com.nortenix.android_wallpapers.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** The image and thumbnail sizes that NetworkRequest asks for, by screen. */
@RunWith(RobolectricTestRunner.class)
public class SizeTest {

    private static NetworkRequest.Image_Size pick(String method) throws Exception {
        Method m = NetworkRequest.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return (NetworkRequest.Image_Size) m.invoke(null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void fullHdScreen() throws Exception {
        assertEquals(NetworkRequest.Image_Size.$1080x1920, pick("findBestImageSize"));
        // a third of 1080 is 360: 317 is nearest
        assertEquals(NetworkRequest.Image_Size.$317x477, pick("findBestThumbnailSize"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void width720() throws Exception {
        assertEquals(NetworkRequest.Image_Size.$750x1334, pick("findBestImageSize"));
        assertEquals(NetworkRequest.Image_Size.$210x316, pick("findBestThumbnailSize"));
    }

    @Test
    @Config(qualifiers = "w320dp-h568dp-xhdpi")
    public void equalWidthsPickTheNearerAspectRatio() throws Exception {
        // 640x1136: both 640-wide sizes are as near; 640x1136 has the screen's ratio
        assertEquals(NetworkRequest.Image_Size.$640x1136, pick("findBestImageSize"));
    }

    @Test
    @Config(qualifiers = "w627dp-h1000dp-mdpi")
    public void equalThumbnailDistancesPickTheNarrower() throws Exception {
        // a third of 627 is 209: 208 and 210 are as near
        assertEquals(NetworkRequest.Image_Size.$208x369, pick("findBestThumbnailSize"));
    }
}
