/*
 * Holds the result for one analysed face: the raw image bytes, the estimated age and beauty score
 * as boxed Doubles, and a date string. The constructor sets them once and the getters only read
 * them.
 */
package com.example.cameraalbumface;

class FaceInfo {

    private byte[] imageBytes;

    private Double age, beauty;

    private String date;

    FaceInfo(byte[] imageBytes, Double age, Double beauty, String date) {
        this.imageBytes = imageBytes;
        this.age = age;
        this.beauty = beauty;
        this.date = date;
    }

    byte[] getImageBytes() {
        return imageBytes;
    }

    Double getAge() {
        return age;
    }

    Double getBeauty() {
        return beauty;
    }

    String getDate() {
        return date;
    }
}
