// Stand-in for the swipe-reveal row library (not served here): remembers which rows are open by
// their ids, so a reused row layout shows the state of the row it is bound to.
package com.chauthai.swipereveallayout;

import java.util.HashSet;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openIds = new HashSet<String>();

    public void bind(SwipeRevealLayout layout, String id) {
        layout.bind(openIds, id);
    }
}
