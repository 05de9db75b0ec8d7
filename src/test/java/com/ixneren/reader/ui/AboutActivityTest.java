package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyroren.ledushu.R;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.network.UrlManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }

    @Test
    public void showsVersionFromManifestAndChannel() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) activity.findViewById(R.id.txt_version_info);
        assertEquals("版本号：1.0——" + UrlManager.CNID, version.getText().toString());
    }
}
