/*
 * Sets the user's area in two ways: from a device location that the app turns into province and
 * city names, and by picking a province and then a city from the lists. Location fixes are
 * injected through Robolectric's LocationManager shadow, either as the last known location or as
 * simulated updates. Each result is checked on the profile row, in the server profile and in the
 * saved user data.
 */
package com.jalrelix.android.my;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.my.MySupport.*;
import static com.jalrelix.android.my.ProfileEditTest.profile;
import static com.jalrelix.android.my.ProfileEditTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.my.activity.UserAreaActivity;
import com.jalrelix.android.fragment.my.activity.UserCityActivity;
import com.jalrelix.android.fragment.my.activity.UserInfoActivity;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: the area, by location (geo/geoDecoder) or by the province and city lists. */
@RunWith(RobolectricTestRunner.class)
public class AreaTest {

    private static Location at(double lat, double lng) {
        // A GPS-provider fix stamped with the current time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void pick(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items must match exactly; performItemClick gets no view, with the position used as
            // the row id.
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    @Test
    public void setsTheAreaFromTheLocationAndFromTheLists() {
        Account me = appUser("13400000021");
        // The last known location is set before the screen opens, so a fix is available
        // immediately; 22.54, 114.06 is expected to read as the located text awaited below.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(22.54, 114.06));
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        info.findViewById(R.id.areaView).performClick();
        UserAreaActivity area = follow(info, UserAreaActivity.class);
        TextView located = (TextView) area.findViewById(R.id.getlocation);
        waitFor("the located area", () -> "广东省 深圳市".equals(located.getText().toString()));
        located.performClick();
        // Tapping the located text saves the area and closes the screen.
        waitFor("the save", area::isFinishing);
        assertEquals("广东省 深圳市", row(info, R.id.areaView));
        JsonObject u = profile(me);
        assertEquals("广东省", u.get("province").getAsString());
        assertEquals("深圳市", u.get("city").getAsString());

        info.findViewById(R.id.areaView).performClick();
        UserAreaActivity lists = follow(info, UserAreaActivity.class);
        pick((ListView) lists.findViewById(R.id.province_listview), "浙江");
        UserCityActivity city = follow(lists, UserCityActivity.class);
        // The city screen gets the picked province's list key as its "area" extra.
        assertEquals("c10", city.getIntent().getStringExtra("area"));
        pick((ListView) city.findViewById(R.id.city_listview), "杭州");
        waitFor("the save", city::isFinishing);
        // Picking a city closes both the city screen and the province screen.
        assertTrue(lists.isFinishing());
        assertEquals("浙江 杭州", row(info, R.id.areaView));
        assertEquals("杭州", profile(me).get("city").getAsString());
        // The saved "udistrict" is the province and city joined by a space.
        assertEquals("浙江 杭州", SaveUtil.getIntance().getSaveUser("udistrict"));
    }

    @Test
    public void aLaterFixIsLookedUpOnceAndTheSavedProvinceOpensItsCities() {
        appUser("13400000022");
        // A saved province is preset so that select_city has a province to open.
        SaveUtil.getIntance().setStr("uprovince", "重庆市");
        UserAreaActivity area = open(UserAreaActivity.class, new Intent());
        TextView located = (TextView) area.findViewById(R.id.getlocation);
        // Before any fix the located text does nothing and the screen stays open.
        located.performClick();
        assertFalse(area.isFinishing());

        shadowOf(locations()).simulateLocation(at(31.23, 121.47));
        waitFor("the located area", () -> "上海市 上海市".equals(located.getText().toString()));
        // A second, different fix followed by 2 s of time leaves the text unchanged, so only the
        // first fix was looked up.
        shadowOf(locations()).simulateLocation(at(39.90, 116.40));
        pass(2000);
        idle();
        assertEquals("上海市 上海市", located.getText().toString());

        area.findViewById(R.id.select_city).performClick();
        UserCityActivity city = follow(area, UserCityActivity.class);
        assertEquals("c3", city.getIntent().getStringExtra("area"));
        assertEquals("重庆市", city.getIntent().getStringExtra("province"));
        ListView list = (ListView) city.findViewById(R.id.city_listview);
        assertTrue(list.getAdapter().getCount() > 0);
        // The city list must hold one row for each entry of the c3 array resource.
        String[] raw = city.getResources().getStringArray(R.array.c3);
        assertEquals(raw.length, list.getAdapter().getCount());
    }
}
