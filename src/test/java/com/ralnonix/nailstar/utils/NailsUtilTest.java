/*
 * Checks that NailsUtil.sortNails orders designs by their timestamps, newest first, within the
 * list it is given. It also checks that timestamps it cannot read neither drop designs nor break
 * the sort.
 */
package com.ralnonix.nailstar.utils;

import com.ralnonix.nailstar.models.Nails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class NailsUtilTest {

    /**
     * Only the name and the timestamp are set, since the sort is tested on these alone.
     */
    private static Nails design(String name, String timeStamp) {
        Nails nails = new Nails();
        nails.setNailName(name);
        nails.setTimeStamp(timeStamp);
        return nails;
    }

    @Test
    public void sortNailsPutsTheNewestFirstInPlace() {
        // Timestamps are written with DateUtils.convertDateToString, the list format, so the sort
        // gets text it can order.
        String older = DateUtils.convertDateToString(new Date(1_000_000_000_000L));
        String newer = DateUtils.convertDateToString(new Date(1_600_000_000_000L));
        String middle = DateUtils.convertDateToString(new Date(1_300_000_000_000L));
        List<Nails> list = new ArrayList<>(Arrays.asList(
                design("old", older), design("new", newer), design("mid", middle)));
        // The same list object comes back, reordered.
        assertSame(list, NailsUtil.sortNails(list));
        List<String> names = new ArrayList<>();
        for (Nails n : list) names.add(n.getNailName());
        assertEquals(Arrays.asList("new", "mid", "old"), names);

        list = new ArrayList<>(Arrays.asList(design("a", "no date"), design("b", null), design("c", newer)));
        // An unreadable stamp and a null stamp neither throw nor lose a design.
        assertEquals(3, NailsUtil.sortNails(list).size());

        list = new ArrayList<>(Arrays.asList(design("old", older), design("x", "no date"), design("new", newer)));
        names.clear();
        for (Nails n : NailsUtil.sortNails(list)) names.add(n.getNailName());
        // In this list the design with unreadable text ends up after both dated ones.
        assertEquals(Arrays.asList("new", "old", "x"), names);
    }
}
