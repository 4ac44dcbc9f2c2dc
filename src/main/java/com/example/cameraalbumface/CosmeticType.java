package com.example.cameraalbumface;

/**
 * One make-up style of the list: its name and the drawable that shows it.
 */
class CosmeticType {

    private String name;

    private int imageId;

    CosmeticType(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    String getName() {
        return name;
    }

    int getImageId() {
        return imageId;
    }
}
