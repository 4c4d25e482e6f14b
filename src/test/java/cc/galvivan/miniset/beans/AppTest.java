/*
 * Checks that App and its nested Part and Menu come back unchanged after being written to an
 * Android Parcel and rebuilt through their CREATOR, running under Robolectric. Distinct values in
 * every field make any read out of write order show up as a value under the wrong getter.
 */
package cc.galvivan.miniset.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds so the creator reads from the first written byte rather than from the end of the
        // data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void parcelKeepsEachFieldInItsPlace() {
        App app = new App();
        app.setTitle("t");
        app.setUa("ua");
        app.setCss("css");
        app.setJs("js");
        app.setSearch("s");
        app.setColor("#123456");
        app.setBlock(Arrays.asList("b"));
        app.setDetail(null);
        App copy = roundTrip(app, App.CREATOR);
        assertEquals(Arrays.asList("t", "ua", "css", "js", "s", "#123456"), Arrays.asList(copy.getTitle(),
                copy.getUa(), copy.getCss(), copy.getJs(), copy.getSearch(), copy.getColor()));
        assertEquals(Arrays.asList("b"), copy.getBlock());
        // A null detail must stay null, and tabs that were never set come back as an empty list.
        assertNull(copy.getDetail());
        assertTrue(copy.getTabs().isEmpty());

        App.Part part = new App.Part();
        part.setUrl("u");
        part.setCss("c");
        part.setJs("j");
        App.Part partCopy = roundTrip(part, App.Part.CREATOR);
        // The label was never set, yet the copy reports the url as its label.
        assertEquals(Arrays.asList("u", "u", "c", "j"), Arrays.asList(partCopy.getLabel(), partCopy.getUrl(),
                partCopy.getCss(), partCopy.getJs()));

        App.Menu menu = new App.Menu();
        menu.setName("n");
        menu.setUrl("u");
        menu.setJs("j");
        App.Menu menuCopy = roundTrip(menu, App.Menu.CREATOR);
        assertEquals(Arrays.asList("n", "u", "j"), Arrays.asList(menuCopy.getLabel(), menuCopy.getUrl(), menuCopy.getJs()));
    }
}
