package com.calrenor.client.viewdata;

/**
 * A mode button's icon and its selected icon. The view id and the tool bar icon that callers
 * also name are not needed to draw the button.
 */
public class MenuData {
    private int image;
    private int imagePre;

    public MenuData(int id, int image, int imagePre) {
        this.image = image;
        this.imagePre = imagePre;
    }

    public MenuData(int id, int image, int imagePre, int toolbarImage) {
        this(id, image, imagePre);
    }

    public int getImage() {
        return image;
    }

    public int getImagePre() {
        return imagePre;
    }
}
