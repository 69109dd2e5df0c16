/*
 * Holds three Android resource ids for one intro page: title text, description text and image.
 * IntroViewPagerAdapter reads them for the page at its position.
 */
package com.calrazo.microlifehomea;

public class IntroScreenItem {
    /**
     * Resource ids, not text. The adapter passes them to setText(int) and setImageResource.
     */
    int title;
    int descrption;
    int screenitem;

    public IntroScreenItem(int title, int descrption, int screenitem) {
        this.screenitem = screenitem;
        this.title = title;
        this.descrption = descrption;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }


    public void setDescrption(int descrption) {
        this.descrption = descrption;
    }

    public int getDescrption() {
        return descrption;
    }


    public int getScreenitem() {
        return screenitem;
    }

    public void setScreenitem(int screenitem) {
        this.screenitem = screenitem;
    }
}
