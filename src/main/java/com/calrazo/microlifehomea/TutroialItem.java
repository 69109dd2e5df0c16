/*
 * Holds one drawable resource id: the image the pager adapter shows for one tutorial page.
 */
package com.calrazo.microlifehomea;

public class TutroialItem {
    int subitem;

    public TutroialItem(int subitem) {
        this.subitem = subitem;
    }

    public int getSubitem() {
        return subitem;
    }

    public void setSubitem(int subitem) {
        this.subitem = subitem;
    }
}
